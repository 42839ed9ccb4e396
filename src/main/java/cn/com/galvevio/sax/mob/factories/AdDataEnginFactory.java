/*
 * Builds an AdDataEngin for an ad type and three SaxMobSplashAd callbacks: the material-exists
 * checker, the stop-timer listener and the evoke listener. The static create forwards every
 * argument unchanged to internalCreate on a protected static instance, so a subclass can override
 * how the engine is constructed.
 */
package cn.com.galvevio.sax.mob.factories;

import android.content.Context;

import cn.com.galvevio.sax.mob.AdDataEngin;
import cn.com.galvevio.sax.mob.SaxMobSplashAd;

public class AdDataEnginFactory {
    
    protected static AdDataEnginFactory instance = new AdDataEnginFactory();

    public static AdDataEngin create(Context context, String adType, 
            SaxMobSplashAd.ICheckIsMaterialExistListener checker, 
            SaxMobSplashAd.OnStopTimerListenter timerListenter, 
            SaxMobSplashAd.OnEvokeListenter evokeListenter) {
        return instance.internalCreate(context, adType, checker, timerListenter, evokeListenter);
    }
    
    protected AdDataEngin internalCreate(Context context, String adType, 
            SaxMobSplashAd.ICheckIsMaterialExistListener checker, 
            SaxMobSplashAd.OnStopTimerListenter timerListenter, 
            SaxMobSplashAd.OnEvokeListenter evokeListenter) {
        return new AdDataEngin(context, adType, checker, timerListenter, evokeListenter);
    }

}

/*
 * Builds an AdCacheManager from a Context by routing the static create call through internalCreate
 * on a replaceable protected static instance.
 */
package cn.com.galvevio.sax.mob.factories;

import android.content.Context;

import cn.com.galvevio.sax.mob.AdCacheManager;

public class AdCacheManagerFactory {
    
    protected static AdCacheManagerFactory instance = new AdCacheManagerFactory();

    public static AdCacheManager create(Context context) {
        return instance.internalCreate(context);
    }
    
    protected AdCacheManager internalCreate(Context context) {
        return new AdCacheManager(context);
    }

}

/*
 * Creates AdFetcherTask objects from a context, an engine and a timeout in milliseconds. The
 * static create delegates to the overridable internalCreate of a protected static instance.
 */
package cn.com.galvevio.sax.mob.factories;

import android.content.Context;

import cn.com.galvevio.sax.mob.AdDataEngin;
import cn.com.galvevio.sax.mob.AdFetcherTask;

public class AdFetchTaskFactory {
    
    protected static AdFetchTaskFactory instance = new AdFetchTaskFactory();

    public static AdFetcherTask create(Context context, AdDataEngin adDataEngin, int timeoutMilliseconds) {
        return instance.internalCreate(context, adDataEngin, timeoutMilliseconds);
    }
    
    protected AdFetcherTask internalCreate(Context context, AdDataEngin adDataEngin, int timeoutMilliseconds) {
        return new AdFetcherTask(context, adDataEngin, timeoutMilliseconds);
    }

}

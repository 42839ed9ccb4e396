/*
 * A static create hands back AdCacheFetcherTask objects by delegating to internalCreate on a
 * protected static instance, which a subclass can replace.
 */
package cn.com.galvevio.sax.mob.factories;

import android.content.Context;

import cn.com.galvevio.sax.mob.AdCacheFetcherTask;
import cn.com.galvevio.sax.mob.AdDataEngin;

public class AdCacheFetchTaskFactory {
    
    protected static AdCacheFetchTaskFactory instance = new AdCacheFetchTaskFactory();

    public static AdCacheFetcherTask create(Context context, AdDataEngin adDataEngin, int timeoutMilliseconds) {
        return instance.internalCreate(context, adDataEngin, timeoutMilliseconds);
    }
    
    protected AdCacheFetcherTask internalCreate(Context context, AdDataEngin adDataEngin, int timeoutMilliseconds) {
        // The context argument is not passed on; the task receives only the engine and the
        // timeout.
        return new AdCacheFetcherTask(adDataEngin, timeoutMilliseconds);
    }

}

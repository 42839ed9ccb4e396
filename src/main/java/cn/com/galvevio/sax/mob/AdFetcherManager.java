/*
 * Starts the main ad fetch. Each fetchAdForUrl cancels any earlier task, builds a new
 * AdFetcherTask through AdFetchTaskFactory with the engine's current timeout, and runs it with the
 * URL; cancelFetch cancels the task started last.
 */
package cn.com.galvevio.sax.mob;

import android.content.Context;

import cn.com.galvevio.sax.mob.common.AsyncTasks;
import cn.com.galvevio.sax.mob.common.util.SaxLog;
import cn.com.galvevio.sax.mob.factories.AdFetchTaskFactory;

public class AdFetcherManager {

    private Context mContext;
    private AdFetcherTask mCurrentTask;
    private AdDataEngin mAdDataEngin;

    public AdFetcherManager(Context context, AdDataEngin dataEngin) {
        mContext = context;
        mAdDataEngin = dataEngin;
    }

    public void fetchAdForUrl(String url) {
        if (mCurrentTask != null) {
            mCurrentTask.cancel(true);
        }

        // The timeout is read from the engine at each call, so setTimeout takes effect on the next
        // fetch.
        mCurrentTask =
                AdFetchTaskFactory.create(
                        mContext,
                        mAdDataEngin,
                        mAdDataEngin.getTimeout());

        try {
            AsyncTasks.safeExecuteOnExecutor(mCurrentTask, url);
        } catch (Exception exception) {
            // Failures are only logged; the engine's mIsLoading is not cleared here.
            SaxLog.d("Error executing AdFetchTask", exception);
        }
    }

    public void cancelFetch() {
        if (mCurrentTask != null) {
            mCurrentTask.cancel(true);
        }
    }

}

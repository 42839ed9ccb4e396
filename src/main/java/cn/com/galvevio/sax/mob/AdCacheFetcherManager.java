/*
 * Starts the background prefetch that refreshes the cached ad response. Each fetchAdForUrl call
 * cancels any earlier task, builds a new one through AdCacheFetchTaskFactory with a fixed timeout,
 * and runs it with the URL; cancelFetch cancels whichever task was started last.
 */
package cn.com.galvevio.sax.mob;

import android.content.Context;

import cn.com.galvevio.sax.mob.common.AsyncTasks;
import cn.com.galvevio.sax.mob.common.util.SaxLog;
import cn.com.galvevio.sax.mob.factories.AdCacheFetchTaskFactory;

public class AdCacheFetcherManager {

    /**
     * Fixed timeout handed to every cache task. AdFetcherManager instead reads the timeout from
     * the engine.
     */
    private static final int CACHE_TIME_OUT = 2000;

    private Context mContext;

    private AdCacheFetcherTask mCurrentTask;

    private AdDataEngin mAdDataEngin;


    public AdCacheFetcherManager(Context context, AdDataEngin dataEngin) {
        mContext = context;
        mAdDataEngin = dataEngin;
    }

    public void fetchAdForUrl(String url) {
        if (mCurrentTask != null) {
            // Interrupts an earlier prefetch; that task checks isCancelled before posting, so if
            // it has not reached that check it writes nothing.
            mCurrentTask.cancel(true);
        }

        mCurrentTask =
                AdCacheFetchTaskFactory.create(
                        mContext,
                        mAdDataEngin,
                        CACHE_TIME_OUT);

        try {
            AsyncTasks.safeExecuteOnExecutor(mCurrentTask, url);
        } catch (Exception exception) {
            // Failures are only logged; mCurrentTask still refers to the new task, so cancelling
            // it later stays harmless.
            SaxLog.d("Error executing AdFetchTask", exception);
        }
    }

    public void cancelFetch() {
        if (mCurrentTask != null) {
            // mCurrentTask is not cleared, so a later fetchAdForUrl cancels it again, which does
            // nothing to a task that is already cancelled.
            mCurrentTask.cancel(true);
        }
    }

}

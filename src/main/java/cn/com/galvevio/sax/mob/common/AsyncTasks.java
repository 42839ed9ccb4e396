/*
 * Runs an AsyncTask on AsyncTask's shared thread pool, so tasks run in parallel rather than one
 * after another.
 */
package cn.com.galvevio.sax.mob.common;

import android.os.AsyncTask;

public class AsyncTasks {

	/**
	 * 在 AsyncTask 的线程池上执行任务
	 */
	@SafeVarargs
	public static <P> void safeExecuteOnExecutor(AsyncTask<P, ?, ?> asyncTask, P... params) {
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}

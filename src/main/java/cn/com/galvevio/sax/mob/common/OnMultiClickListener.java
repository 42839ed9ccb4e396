/*
 * Click listener that passes a click on to onMultiClick only when at least one second has passed
 * since the last click it passed on.
 */
package cn.com.galvevio.sax.mob.common;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：距上一次传递的点击不足间隔时，忽略本次点击
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_INTERVAL = 1000;
	/**
	 * Starting at minus the interval lets the first click through, even when elapsedRealtime is
	 * still under 1000 ms.
	 */
	private long mLastClickTime = -MIN_CLICK_INTERVAL;

	public abstract void onMultiClick(View v);

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - mLastClickTime >= MIN_CLICK_INTERVAL) {
			mLastClickTime = now;
			onMultiClick(v);
		}
	}
}

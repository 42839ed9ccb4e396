/*
 * Callback with no arguments, for reporting a video error.
 */
package cn.com.galvevio.sax.mob.common;

public interface OnVideoErrorListener {
	void onError();
}

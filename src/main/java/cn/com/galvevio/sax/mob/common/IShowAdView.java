/*
 * Contract for a view that receives an ad's remaining countdown time.
 */
package cn.com.galvevio.sax.mob.common;

/**
 * 展示广告的View，接收倒计时
 */
public interface IShowAdView {
	void onTimeCountDown(long time);
}

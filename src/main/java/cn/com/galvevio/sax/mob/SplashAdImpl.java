/*
 * Shows one cached splash ad (an H5 page, an image, a video or a full-screen video) inside a
 * caller-supplied container, and runs the countdown that ends it. show picks the first ad type
 * whose material the cache manager reports as present. The matching option method builds a hidden
 * view, reports presentation, adds the view through the main-thread Handler and, after the display
 * delay, makes it visible and starts the one shared Timer. The Timer, the skip button, video
 * errors and H5 URL commands all end in onSplashAdDismissInner, while clicks and H5 redirects open
 * a browser built from mAdActivityContext.
 */
package cn.com.galvevio.sax.mob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.galvevio.sax.mob.common.IShowAdView;
import cn.com.galvevio.sax.mob.common.NetWorkHelper;
import cn.com.galvevio.sax.mob.common.OnMultiClickListener;
import cn.com.galvevio.sax.mob.common.OnVideoErrorListener;
import cn.com.galvevio.sax.mob.common.SPHelper;
import cn.com.galvevio.sax.mob.common.SaxMobBrowser;
import cn.com.galvevio.sax.mob.common.util.MD5;
import cn.com.galvevio.sax.mob.common.util.SaxLog;
import cn.com.galvevio.sax.mob.factories.AdCacheManagerFactory;
import cn.com.galvevio.sax.mob.ui.SplashAdView;
import cn.com.galvevio.sax.mob.ui.SplashAdView_H5;
import cn.com.galvevio.sax.mob.ui.SplashAdView_Video;
import cn.com.galvevio.sax.mob.ui.SplashAdView_VideoFullScreen;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 展示广告的逻辑都在此处
 */
public class SplashAdImpl {

    // 控制广告显示的
    private static final String func_h5shake = "sina://h5shake";
    /**
     * The H5 page sends these prefixes as navigation URLs, and InnerWebViewClient matches them
     * with startsWith.
     */
    private static final String func_closeAD = "sina://p_timeout";
    private static final String func_stopTimer = "sina://stopTimer";
    private static final String func_openBrowser = "sina://openBrowser||";

    // 刷新时间(毫秒)
    private static final int refresh_time_milliseconds = 3000;
    /**
     * Countdown lengths for resetRefreshTimer: the image path uses 3000, and the H5 and both video
     * paths use 5000.
     */
    private static final int refresh_time_milliseconds_h5 = 5000;

    // 广告
    private AdConfiguration mAdConfiguration;
    /**
     * Cache lookups for each material type, and where video and H5 files are found on disk.
     */
    private AdCacheManager mAdCacheManager;

    // 上下文
    private Context mContext, mAdActivityContext;

    // 获取广告数据
    private AdDataEngin mAdDataEngin;

    // 开屏广告交互回调
    private OnSplashAdEventListener mSplashAdEventListener;

    // 摇一摇
    private SensorManager mSensorManager = null;
    /**
     * Both are fetched in the constructor from mContext and used for shake feedback and for
     * stopping vibration on skip.
     */
    private Vibrator mVibrator = null;
    private SensorEventListener sensorEventListener = null;

    // 开发者指定browser
    private int mBrowserCloseButtonResId;
    /**
     * Set by the public setters; a non-null Intent replaces the built-in SaxMobBrowser in
     * useDefineBrowser.
     */
    private Intent mCustomBrowserIntent;

    /**
     * One Timer for the whole object: every countdown and every cancel go through it, and a
     * cancelled java.util.Timer rejects later schedule calls with IllegalStateException.
     */
    private Timer timer = new Timer();
    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that constructs this
     * object; the view changes below expect that to be the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Takes the context and a first configuration from the engine; show may replace the
     * configuration before any ad is built.
     */
    public SplashAdImpl(AdDataEngin adDataEngin, OnSplashAdEventListener splashAdEventListener) {
        mContext = adDataEngin.getContext();
        mAdDataEngin = adDataEngin;
        mAdConfiguration = adDataEngin.getCachedAdConfiguration();
        mAdCacheManager = AdCacheManagerFactory.create(mContext);
        this.mSplashAdEventListener = splashAdEventListener;

        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Order matters: H5 is tried before image, video and full-screen video, so a configuration
     * that passes more than one check shows as the first. If none has cached material, only the
     * second-check listener hears of it, the engine is marked as jumped and the listener is
     * released; no view is added.
     */
    public void show(Context activity, final ViewGroup adContainerView, long splash_display_time) {
        if (mAdDataEngin.isFromCache()) {
            String json = SPHelper.getString(activity, SPHelper.KEY_AD_JSON);
            mAdConfiguration = mAdDataEngin.getAdConfiguration(json);
        } else {
            mAdConfiguration = mAdDataEngin.getCachedAdConfiguration();
        }

        if (mAdConfiguration.isH5() && mAdCacheManager.hasH5Cache(mAdConfiguration.getH5Url())) {
            optionH5Ad(activity, adContainerView, splash_display_time);
        } else if (mAdConfiguration.isImage() && mAdCacheManager.hasImageCache(mAdConfiguration.getImageUrl())) {
            optionImageAd(activity, adContainerView, splash_display_time);
        } else if (mAdConfiguration.isVideo() && mAdCacheManager.hasVideoCache(mAdConfiguration.getVideoUrl())) {
            optionVideoAd(activity, adContainerView, splash_display_time);
        } else if (mAdConfiguration.isSplashVideo() && mAdCacheManager.hasVideoCache(mAdConfiguration.getSplashVideoUrl())) {
            optionSplashAd(activity, adContainerView, splash_display_time);
        } else {
            if (mAdDataEngin.getSecondCheckIsMaterialExistListener() != null) {
                mAdDataEngin.getSecondCheckIsMaterialExistListener().onNonExistMaterial();
                mAdDataEngin.setmIsJumped(true);
                mAdDataEngin.releaseCheckIsMaterialExistListener();
            }
        }
    }

    // 视频插片
    private void optionVideoAd(Context activity, final ViewGroup adContainerView, long splash_display_time) {
        // The video file name is the MD5.getMD5 text of the URL plus ".mp4", looked up in
        // getFilesDir, the same name used later for setVideoPath.
        String videoName = MD5.getMD5(mAdConfiguration.getVideoUrl()) + ".mp4";
        if (!TextUtils.isEmpty(mAdConfiguration.getVideoUrl())
                && isFileExist(videoName)) {
            trackImpression();
        }
        final SplashAdView_Video videoView = new SplashAdView_Video(activity);
        // The view starts INVISIBLE and only becomes visible in the delayed Runnable, after the
        // container has had it added.
        videoView.setVisibility(View.INVISIBLE);
        mAdActivityContext = videoView.getContext();

        mSplashAdEventListener.onSplashAdPresentInner();
        videoView.setOnVideoErrorListener(new OnVideoErrorListener() {
            @Override
            public void onError() {
                closeAd();
            }
        });
        if (mAdConfiguration.isClickable()) {
            videoView.setOnClickListener(new OnClickAdListener());
            // The 3 passed here is the first countdown value shown; the Timer then takes over from
            // the 5000 ms countdown.
            videoView.onTimeCountDown(3L);
        }
        videoView.setCouldJumpOver(new OnClickJumpOverListener());

        // Raised to at least 1000 ms, e.g. 300 becomes 1000, so the video never starts before a
        // one-second delay.
        if (splash_display_time < 1000L) {
            splash_display_time = 1000L;
        }

        // add view
        mHandler.postDelayed(new Runnable() {
            // Both Runnables use the same delay on the same Handler, so they run in post order:
            // the view is added first, then shown and given its path.
            public void run() {
                if (adContainerView != null) {
                    adContainerView.addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        }, splash_display_time);

        // 显示并播放
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (adContainerView != null) {
                    videoView.setVisibility(View.VISIBLE);
                    File file = new File(mContext.getFilesDir(), videoName);
                    String path = file.getAbsolutePath();
                    videoView.setVideoPath(path);
                }
                // The countdown starts even when the container is null, so the ad still ends by
                // timer.
                resetRefreshTimer(refresh_time_milliseconds_h5, videoView);
            }
        }, splash_display_time);
    }

    // 视频开屏
    private void optionSplashAd(Context activity, final ViewGroup adContainerView, long splash_display_time) {
        // Same flow as optionVideoAd, using the full-screen video URL and view instead.
        String videoName = MD5.getMD5(mAdConfiguration.getSplashVideoUrl()) + ".mp4";
        if (!TextUtils.isEmpty(mAdConfiguration.getSplashVideoUrl())
                && isFileExist(videoName)) {
            trackImpression();
        }
        final SplashAdView_VideoFullScreen fullScreenVideoView = new SplashAdView_VideoFullScreen(activity);
        fullScreenVideoView.setVisibility(View.INVISIBLE);
        mAdActivityContext = fullScreenVideoView.getContext();

        mSplashAdEventListener.onSplashAdPresentInner();
        fullScreenVideoView.setOnVideoErrorListener(new OnVideoErrorListener() {
            @Override
            public void onError() {
                closeAd();
            }
        });
        if (mAdConfiguration.isClickable()) {
            fullScreenVideoView.setOnClickListener(new OnClickAdListener());
            fullScreenVideoView.onTimeCountDown(3L);
        }
        fullScreenVideoView.setCouldJumpOver(new OnClickJumpOverListener());

        if (splash_display_time < 1000L) {
            splash_display_time = 1000L;
        }
        // add view
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (adContainerView != null) {
                    adContainerView.addView(fullScreenVideoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        }, splash_display_time);
        // 显示并播放
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (adContainerView != null) {
                    fullScreenVideoView.setVisibility(View.VISIBLE);
                    File file = new File(mContext.getFilesDir(), videoName);
                    String path = file.getAbsolutePath();
                    fullScreenVideoView.setVideoPath(path);
                }
                resetRefreshTimer(refresh_time_milliseconds_h5, fullScreenVideoView);
            }
        }, splash_display_time);
    }

    /**
     * Unlike the video paths, a missing or unusable image stops here and reports non-existent
     * material, just as show does when nothing is cached.
     */
    private void optionImageAd(Context activity, final ViewGroup adContainerView, long splash_display_time) {
        if (!TextUtils.isEmpty(mAdConfiguration.getImageUrl())) {
            String readName = MD5.getMD5(mAdConfiguration.getImageUrl());
            if (isFileExist(readName)) {
                trackImpression();
            }
        }
        // null when the configuration is null, its image URL is empty, or the cache manager
        // returns null.
        byte[] imageBytes = getCachedImage();

        if (imageBytes == null) {
            if (mAdDataEngin.getSecondCheckIsMaterialExistListener() != null) {
                mAdDataEngin.getSecondCheckIsMaterialExistListener().onNonExistMaterial();
                mAdDataEngin.setmIsJumped(true);
                mAdDataEngin.releaseCheckIsMaterialExistListener();
            }
            return;
        }
        final SplashAdView splashImageView = new SplashAdView(activity);
        mAdActivityContext = splashImageView.getContext();
        splashImageView.setVisibility(View.INVISIBLE);
        splashImageView.setImageBytes(imageBytes, splash_display_time);
        // setImageBytes gets the bytes and the display time; if the view reports failure, no
        // presentation event is sent.
        if (!splashImageView.getIsViewSuccessed()) {
            if (mAdDataEngin.getSecondCheckIsMaterialExistListener() != null) {
                mAdDataEngin.getSecondCheckIsMaterialExistListener().onNonExistMaterial();
                mAdDataEngin.setmIsJumped(true);
                mAdDataEngin.releaseCheckIsMaterialExistListener();
            }
            return;
        }

        mSplashAdEventListener.onSplashAdPresentInner();
        if (mAdConfiguration.isClickable()) {
            splashImageView.setOnClickListener(new OnClickAdListener());
            splashImageView.onTimeCountDown(3L);
        }
        // Only the image path makes the skip control depend on couldJumpOver; the other paths
        // always set it.
        if (mAdConfiguration.couldJumpOver()) {
            splashImageView.setCouldJumpOver(new OnClickJumpOverListener());
        }
        // add view
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adContainerView != null) {
                    adContainerView.removeAllViews();
                    adContainerView.addView(splashImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        });

        // 显示
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (adContainerView != null) {
                    splashImageView.setVisibility(View.VISIBLE);
                }
                resetRefreshTimer(refresh_time_milliseconds, splashImageView);
            }
        }, splash_display_time);
    }

    /**
     * The H5 path is the only one that registers the accelerometer listener; it stays registered
     * until closeAd or the end of the countdown calls unregisterSensorListener.
     */
    private void optionH5Ad(Context activity, final ViewGroup adContainerView, long splash_display_time) {
        // 创建 View
        final SplashAdView_H5 splashAdViewH5 = new SplashAdView_H5(activity);
        mAdActivityContext = splashAdViewH5.getContext();
        splashAdViewH5.setVisibility(View.INVISIBLE);
        // 设置响应方法
        splashAdViewH5.setWebViewClient(new InnerWebViewClient());
        // 摇一摇
        sensorEventListener = new SensorEventListener() {
            @SuppressLint("MissingPermission")
            public void onSensorChanged(SensorEvent event) {
                int sensorType = event.sensor.getType();
                float[] values = event.values;
                if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                    // 15 m/s² on any axis is above resting gravity of about 9.8, so only a sharp
                    // movement vibrates for 100 ms and calls the page's shake() function.
                    if ((Math.abs(values[0]) > 15 || Math.abs(values[1]) > 15 || Math.abs(values[2]) > 15)) {
                        mVibrator.vibrate(100);
                        splashAdViewH5.loadUrl("javascript:shake()");
                    }
                }
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        mSensorManager.registerListener(sensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        // 加载页面
        String h5Index = mAdCacheManager.getH5UnzipFilePath(mAdConfiguration.getH5Url());
        // If no index file is found, the page is not loaded, but the view is still shown and
        // counted down.
        String indexFilePath = mAdCacheManager.getIndexFilePath(h5Index);
        if (indexFilePath != null) {
            splashAdViewH5.loadUrl("file:///" + indexFilePath);
            File indexFile = new File(indexFilePath);
            if (indexFile.exists()) {
                trackImpression();
            }
        }
        // 显示
        mSplashAdEventListener.onSplashAdPresentInner();
        splashAdViewH5.setCouldJumpOver(new OnClickJumpOverListener());
        // 5 matches the 5000 ms H5 countdown that takes over once the Timer starts.
        splashAdViewH5.onTimeCountDown(5L);
        // add view
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adContainerView != null) {
                    adContainerView.removeAllViews();
                    adContainerView.addView(splashAdViewH5, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        });

        // 显示定时器到界面
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (adContainerView != null) {
                    splashAdViewH5.setVisibility(View.VISIBLE);
                }
                resetRefreshTimer(refresh_time_milliseconds_h5, splashAdViewH5);
            }
        }, splash_display_time);
    }

    // JS 交互事件
    class JavaScriptInterface {
        /**
         * Called from InnerWebViewClient through new instances, each mapped to one command URL
         * prefix.
         */
        @SuppressWarnings("unused")
        public void stopTimer() {
            cancelRefreshTimer();
        }

        @SuppressWarnings("unused")
        public void closeTimeOutAd() {
            closeAd();
        }

        @SuppressWarnings("unused")
        public void shake() {
        }

        @SuppressWarnings("unused")
        @SuppressLint("MissingPermission")
        public void h5shake() {
            // Vibrator pattern: wait 0 ms, vibrate 200, pause 200, vibrate 200; repeat index -1
            // plays it once.
            long pattern[] = {0, 200, 200, 200};
            mVibrator.vibrate(pattern, -1);
        }

        @SuppressWarnings("unused")
        public void redirect(String url) {
            // Opening the browser cancels the countdown first, and the click is reported after the
            // browser starts.
            useDefineBrowser(url);
            mSplashAdEventListener.onSplashAdClickedInner();
        }

    }

    // ==================== 点击 ====================
    class OnClickAdListener implements View.OnClickListener {

        /**
         * The click is always reported. With no link URL, the evoke listener, if set, gets the
         * evoke info and the countdown stops; with no such listener, the countdown keeps running.
         * With a link, any video is suspended before the browser opens.
         */
        @Override
        public void onClick(View v) {
            String linkurl = mAdConfiguration.getLinkUrl();
            mSplashAdEventListener.onSplashAdClickedInner();
            if (TextUtils.isEmpty(linkurl)) {
                if (mAdDataEngin.getOnEvokeListenter() != null) {
                    cancelRefreshTimer();
                    mAdDataEngin.getOnEvokeListenter().onEvoke(mAdConfiguration.getEvokesInfo());
                    mAdDataEngin.releaseOnEvokeListenter();
                }
            } else {
                if (v instanceof SplashAdView_VideoFullScreen) {
                    SplashAdView_VideoFullScreen videoView = (SplashAdView_VideoFullScreen) v;
                    videoView.suspend();
                } else if (v instanceof SplashAdView_Video) {
                    SplashAdView_Video videoView = (SplashAdView_Video) v;
                    videoView.suspend();
                }
                useDefineBrowser(linkurl);
                try {
                    // useDefineBrowser has already cancelled the same Timer;
                    // java.util.Timer.cancel has no extra effect when repeated.
                    timer.cancel();
                } catch (Exception e) {
                }
            }
        }
    }

    // 点击跳过
    class OnClickJumpOverListener extends OnMultiClickListener {

        /**
         * Skipping dismisses the ad through closeAd and stops any vibration that is still running,
         * such as the h5shake pattern.
         */
        @SuppressLint("MissingPermission")
        @Override
        public void onMultiClick(View v) {
            closeAd();
            if (mVibrator != null) {
                mVibrator.cancel();
            }
        }

    }

    // H5通信
    class InnerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(func_stopTimer)) {
                new JavaScriptInterface().stopTimer();
                // Besides stopping the countdown, a stop-timer command tells the engine's listener
                // once and then releases it.
                if (mAdDataEngin.getOnStopTimerListenter() != null) {
                    mAdDataEngin.getOnStopTimerListenter().onStopTimer();
                    mAdDataEngin.releaseOnStopTimerListenter();
                }
            } else if (url.startsWith(func_openBrowser)) {
                String foward_url = url.substring(func_openBrowser.length(), url.length());
                new JavaScriptInterface().redirect(foward_url);
            } else if (url.startsWith(func_closeAD)) {
                new JavaScriptInterface().closeTimeOutAd();
            } else if (url.startsWith(func_h5shake)) {
                new JavaScriptInterface().h5shake();
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * 停掉刷新的timer.
     */
    private void cancelRefreshTimer() {
        // Exceptions are swallowed, so it can be called on a Timer already cancelled or from any
        // path that ends the ad.
        try {
            timer.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * @param milliseconds 倒计时总时长，毫秒（每秒刷新一次）
     */
    private void resetRefreshTimer(final long milliseconds, final IShowAdView iShowAdView) {
        // Trace for 5000 ms: secondsLeft starts at 5, ticks at 1 s to 4 s post 5, 4, 3 and 2, and
        // the tick at 5 s sees 1, so it cancels the Timer, dismisses and unregisters the sensor.
        // For 3000 ms, 3 and 2 are posted and dismissal comes at 3 s.
        TimerTask task = new TimerTask() {
            long secondsLeft = milliseconds / 1000;

            @Override
            public void run() {
                if (secondsLeft <= 1) {
                    timer.cancel();
                    // This dismissal runs on the Timer's thread, not through mHandler, unlike the
                    // countdown updates.
                    mSplashAdEventListener.onSplashAdDismissInner();
                    unregisterSensorListener();
                } else {
                    // The value is taken when posting, before the decrement below.
                    final long shownTime = secondsLeft;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            iShowAdView.onTimeCountDown(shownTime);
                        }
                    });
                    secondsLeft -= 1;
                }
            }
        };
        try {
            // The first tick comes one second after scheduling. If the Timer was cancelled
            // earlier, for example by a stop-timer command, schedule throws, the catch swallows
            // it, and no countdown or timed dismissal happens.
            timer.schedule(task, 1000, 1000);
        } catch (Exception e) {
        }
    }

    /**
     * 开发者指定内置浏览器“关闭”按钮的资源ID
     */
    public void setBrowserCloseButtonResId(int resId) {
        // Only passed to the built-in SaxMobBrowser as CLOSE_BUTTON_RES_ID; a custom browser
        // Intent does not get it.
        mBrowserCloseButtonResId = resId;
    }

    /**
     * 开发者可以设定自己的内置浏览器
     *
     * @param intent 开发者自己的内置浏览器的 Intent
     */
    public void setCustomBrowserIntent(Intent intent) {
        mCustomBrowserIntent = intent;
    }

    /**
     * 发送展示统计
     */
    public void trackImpression() {
    }

    /**
     * 发送点击统计
     */
    public void registerClick() {
        // Runs on a new thread so the network check and the engine's click reporting stay off the
        // calling thread; with no network it returns without reporting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!NetWorkHelper.checkNet(mContext)) {
                    return;
                }
                mAdDataEngin.registerClick(mAdConfiguration.getClickUrls());
            }
        }).start();
    }

    /**
     * 加载广告
     */
    public void loadad() {
        mAdDataEngin.loadad();
    }

    /**
     * 是否测试素材
     */
    public void setTesting(boolean isTesting) {
        mAdDataEngin.setIsTesting(isTesting);
    }

    /**
     * 设置广告地址
     */
    public void setTestingAdUrl(String url) {
        mAdDataEngin.setTestingAdUrl(url);
    }

    /**
     * 获取图片缓存
     */
    private byte[] getCachedImage() {
        // mAdConfiguration is checked for null here, but show and the option methods use it
        // without such a check.
        String imageUrl = null;
        if (mAdConfiguration != null) {
            imageUrl = mAdConfiguration.getImageUrl();
        }
        if (TextUtils.isEmpty(imageUrl)) {
            SaxLog.i("splash json image cache url is null.");
            return null;
        }
        return mAdCacheManager.getImageCache(imageUrl);
    }

    /**
     * Presentation fires from each option method once its view is built, dismissal from closeAd or
     * the countdown end, and click from taps and H5 redirects.
     */
    interface OnSplashAdEventListener {
        void onSplashAdPresentInner();

        void onSplashAdDismissInner();

        void onSplashAdClickedInner();
    }

    /**
     * Safe to call from every exit path; when the H5 path never ran, sensorEventListener is still
     * null.
     */
    private void unregisterSensorListener() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventListener);
        }
    }

    /**
     * Shared end path for video errors, skip clicks and the close command: it stops the countdown,
     * reports dismissal, then releases the shake sensor.
     */
    private void closeAd() {
        cancelRefreshTimer();
        mSplashAdEventListener.onSplashAdDismissInner();
        unregisterSensorListener();
    }

    /**
     * Both branches put the URL under SAXMOB_URL. In the custom branch, an existing extras Bundle
     * is updated and merged back, or a new one is created when the Intent has none or it is empty.
     */
    private void useDefineBrowser(String url) {
        cancelRefreshTimer();
        if (mCustomBrowserIntent != null) {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mAdActivityContext is not an
            // Activity. The developer's Intent is changed in place, so the flag and the URL extra
            // stay on it for later calls.
            mCustomBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle bundle = mCustomBrowserIntent.getExtras();
            if (bundle == null || bundle.isEmpty()) {
                bundle = new Bundle();
                bundle.putString("SAXMOB_URL", url);
                mCustomBrowserIntent.putExtras(bundle);
            } else {
                bundle.putString("SAXMOB_URL", url);
                mCustomBrowserIntent.putExtras(bundle);
            }
            // mAdActivityContext is set only when an ad view is built. This must therefore run
            // after one of the option methods.
            mAdActivityContext.startActivity(mCustomBrowserIntent);
        } else {
            // The built-in browser also gets the developer's close button resource ID, which is 0
            // unless setBrowserCloseButtonResId was called.
            Intent intent = new Intent(mAdActivityContext, SaxMobBrowser.class);
            Bundle bundle = new Bundle();
            bundle.putString("SAXMOB_URL", url);
            bundle.putInt("CLOSE_BUTTON_RES_ID", mBrowserCloseButtonResId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            mAdActivityContext.startActivity(intent);
        }
    }

    /**
     * Empty or null names give false without touching the file system; other names are checked
     * only directly under getFilesDir.
     */
    private boolean isFileExist(String readName) {
        boolean isFileExisted = false;
        if (!TextUtils.isEmpty(readName)) {
            File file = new File(mContext.getFilesDir(), readName);
            isFileExisted = file.exists();
        }
        return isFileExisted;
    }
}

/*
 * Shows a full-screen splash ad in a FrameLayout it creates, then finishes. onCreate builds the ad
 * for the unit ID and asks it to load from cache. The material callbacks then either start the
 * splash in the container or finish at once. A click or dismissal also finishes the activity.
 */
package com.sina.sinaedu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.com.galvevio.sax.mob.SaxMobSplashAd;

/**
 * 启动页：加载开屏广告，有素材时全屏展示，没有素材、广告关闭或点击后结束
 */
public class SplashActivity extends Activity implements SaxMobSplashAd.ICheckIsMaterialExistListener,
        SaxMobSplashAd.SaxMobSplashAdListener {

    // 开屏广告位
    public static final String AD_UNIT_ID = "sinaedu_splash";

    private FrameLayout mAdContainer;
    private SaxMobSplashAd mSplashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdContainer = new FrameLayout(this);
        setContentView(mAdContainer);

        mSplashAd = new SaxMobSplashAd.Builder(this)
                .setAdunitId(AD_UNIT_ID)
                .setSplashModel(SaxMobSplashAd.SplashModel.FULLSCREEN)
                .setICheckIsMaterialExistListener(this)
                .build();
        mSplashAd.setSaxMobSplashAdListener(this);
        mSplashAd.loadAdFromCache(true);
    }

    @Override
    public void onMaterialExist() {
        mSplashAd.splash(this, mAdContainer);
    }

    @Override
    public void onNonExistMaterial() {
        close();
    }

    /**
     * Nothing is done when the ad appears; the activity stays open until a click or dismissal.
     */
    @Override
    public void onSplashAdPresent() {
    }

    @Override
    public void onSplashAdClicked() {
        close();
    }

    @Override
    public void onSplashAdDismiss() {
        close();
    }

    // 倒计时结束时的回调不在主线程
    private void close() {
        // runOnUiThread runs the code at once when already on the UI thread and posts it
        // otherwise, so close works from any callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}

/*
 * Turns an accepted HTTP response into an object whose execute step finishes the load.
 * fromHttpResponse hands the response to LoadExtractor, which reads the body as a string. It
 * builds a SplashAdLoadManager only when the body is non-empty and the engine's ad type is
 * "splashad", and otherwise returns null. The splash manager's constructor does the main work
 * while still on the fetch task's background thread: it parses the configuration, then either
 * reports missing material or saves the configuration with the current time. execute only clears
 * the engine's loading flag.
 */
package cn.com.galvevio.sax.mob;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.galvevio.sax.mob.common.util.DateUtils;
import cn.com.galvevio.sax.mob.common.util.SaxLog;
import cn.com.galvevio.sax.mob.common.util.Strings;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public abstract class AdLoadManager {

    /**
     * The base class holds the engine only weakly; SplashAdLoadManager also keeps its own strong
     * field.
     */
    WeakReference<AdDataEngin> mWeakAdDataEngin;

    AdLoadManager(AdDataEngin adDataEngin) {
        mWeakAdDataEngin = new WeakReference<AdDataEngin>(adDataEngin);
    }

    static AdLoadManager fromHttpResponse(HttpResponse response, AdDataEngin adDataEngin) {
        return new LoadExtractor(response, adDataEngin).getLoadManager();
    }

    abstract void execute();


    public static class LoadExtractor {
        private HttpResponse response;
        private AdDataEngin mAdDataEngin;

        public LoadExtractor(HttpResponse response, AdDataEngin adDataEngin) {
            this.response = response;
            this.mAdDataEngin = adDataEngin;
        }

        AdLoadManager getLoadManager() {
            AdLoadManager adLoadManager = null;
            String adType = mAdDataEngin.getAdType();
            // An IllegalStateException or IOException while reading leaves responseJson empty, so
            // the method returns null just as it does for an empty body.
            HttpEntity entity = response.getEntity();
            String responseJson = "";
            try {
                if (null != entity) {
                    responseJson = Strings.fromStream(entity.getContent());
                }
            } catch (IllegalStateException e) {
                SaxLog.i("Get response entity IllegalStateException");
            } catch (IOException e) {
                SaxLog.i("Get response entity IOException");
            }
            if (!"".equals(responseJson)) {
                // Only the "splashad" type produces a manager; every other type returns null.
                if (adType.equals("splashad")) {
                    adLoadManager = new SplashAdLoadManager(mAdDataEngin, responseJson);
                } else if (adType.equals("interstitial")) {
                }
            }
            return adLoadManager;
        }
    }

    private static class SplashAdLoadManager extends AdLoadManager {

        private AdDataEngin mAdDataEngin;
        private SaxMobSplashAd.ICheckIsMaterialExistListener checkIsMaterialExistListener;

        SplashAdLoadManager(AdDataEngin adDataEngin, String responseJson) {
            super(adDataEngin);
            mAdDataEngin = adDataEngin;
            // The listener is captured before cacheData runs, so the posted Runnable keeps using
            // this copy even after the engine releases its own.
            checkIsMaterialExistListener = mAdDataEngin.getCheckIsMaterialExistListener();
            cacheData(responseJson);
        }

        /**
         * 缓存启动页相关广告数据
         *
         * @param jsonResult 引擎返回的广告json串
         */
        private void cacheData(String jsonResult) {
            AdConfiguration adConfiguration = mAdDataEngin.getAdConfiguration(jsonResult);

            String image_url = adConfiguration.getImageUrl();
            String html_url = adConfiguration.getH5Url();
            String video_url = adConfiguration.getVideoUrl();
            String splash_video_url = adConfiguration.getSplashVideoUrl();

            // Material is treated as absent only when all four URLs are empty; any single
            // non-empty URL leads to the save branch.
            if (TextUtils.isEmpty(image_url) && TextUtils.isEmpty(html_url) && TextUtils.isEmpty(video_url) && TextUtils.isEmpty(splash_video_url)) {
                // 用户注册了监听
                if (null != checkIsMaterialExistListener) {
                    // 通知合作方, on the main thread: this runs inside the fetch task's background work
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            checkIsMaterialExistListener.onNonExistMaterial();
                        }
                    });
                    mAdDataEngin.setmIsJumped(true);
                    mAdDataEngin.releaseCheckIsMaterialExistListener();
                }
            } else {
                // The save time is the current time, formatted by DateUtils.
                String lastImpressionTime = DateUtils.convertDateToString((new Date(System
                        .currentTimeMillis())));
                adConfiguration.saveToCache(lastImpressionTime);
            }
        }

        @Override
        void execute() {
            SaxLog.i("execute");
            // Called from onPostExecute, so the flag is cleared on the main thread after cacheData
            // has already run in the background.
            mAdDataEngin.setNotLoading();
        }
    }
}

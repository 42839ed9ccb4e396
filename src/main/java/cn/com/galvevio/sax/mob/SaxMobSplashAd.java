/*
 * Public entry point for a splash ad. Builder collects the settings, and the constructor creates a
 * "splashad" engine, copies the device and app fields onto it, starts a material download for the
 * ad unit and wraps the engine in a SplashAdImpl. loadAdFromCache either uses the ad JSON stored
 * through SPHelper, if it was saved on the current calendar day, or requests the server. It
 * reports to the required ICheckIsMaterialExistListener whether material exists. splash shows the
 * ad in a container. The three inner callbacks forward present, click and dismiss events to the
 * optional SaxMobSplashAdListener.
 */
package cn.com.galvevio.sax.mob;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.com.galvevio.sax.mob.common.SPHelper;
import cn.com.galvevio.sax.mob.common.util.SaxLog;
import cn.com.galvevio.sax.mob.download.AdMaterialDownLoadEngin;
import cn.com.galvevio.sax.mob.factories.AdDataEnginFactory;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class SaxMobSplashAd implements SplashAdImpl.OnSplashAdEventListener {

    private AdDataEngin dataEngin;
    private SplashAdImpl mSplashAdImpl;
    private Intent mJumpIntent;
    private SaxMobSplashAdListener mSaxMobSplashAdListener;
    private SplashModel mSplashModel;
    private Context context;
    private ICheckIsMaterialExistListener iCheckIsMaterialExistListener;
    private boolean isRequestAd;

    /**
     * @param context       context
     * @param adunitId      广告位id
     * @param splashModel   默认样式
     * @param jumpIntent    点击跳转的意图
     * @param listener      监听回调
     * @param isRequestAd   是否请求引擎
     * @param deviceId      deviceId
     * @param did           did
     * @param appVersion    appVersion
     * @param ext           ext
     * @param imei          imei
     * @param lDid          ldid
     * @param carrier       carrier
     * @param client        client
     * @param device_type   device_type
     * @param onEvokeListenter         onEvokeListenter
     * @param area          area
     */
    public SaxMobSplashAd(Context context, String adunitId, SplashModel splashModel, Intent jumpIntent, ICheckIsMaterialExistListener listener, OnStopTimerListenter onStopTimerListenter, boolean isRequestAd, String deviceId, String did, String appVersion, Map<String, String> ext, String imei, String lDid, String carrier, String client, String device_type, OnEvokeListenter onEvokeListenter, String area) {
        // Fields are assigned before the null check, so a missing listener throws before any
        // engine or download is created.
        this.context = context;
        this.mSplashModel = splashModel;
        this.mJumpIntent = jumpIntent;
        this.isRequestAd = isRequestAd;
        this.iCheckIsMaterialExistListener = listener;

        if (null == listener) {
            throw new RuntimeException("请设置ICheckIsMaterialExistListener！");
        }

        // The "splashad" type string is what LoadExtractor matches to build a SplashAdLoadManager.
        dataEngin = AdDataEnginFactory.create(context, "splashad", listener, onStopTimerListenter, onEvokeListenter);
        dataEngin.setAdUnitId(adunitId);
        dataEngin.setDeviceId(deviceId);
        dataEngin.setDid(did);
        dataEngin.setVersion(appVersion);
        dataEngin.setExt(ext);
        dataEngin.setImei(imei);
        dataEngin.setlDid(lDid);
        dataEngin.setCarrier(carrier);
        dataEngin.setClient(client);
        dataEngin.setArea(area);
        dataEngin.setDevice_type(device_type);
        // This request time is recorded when the object is constructed, not when loading begins.
        dataEngin.setRequestDownLoadInterfaceTime(System.currentTimeMillis());

        //启动素材下载
        AdMaterialDownLoadEngin adMaterialDownLoadEngin = new AdMaterialDownLoadEngin(context, adunitId);
        // Every instance starts a download here, before any load method is called.
        adMaterialDownLoadEngin.downLoadMaterial();

        // This object is passed as SplashAdImpl's event listener, which routes its events to the
        // Inner callbacks below.
        mSplashAdImpl = new SplashAdImpl(dataEngin, this);
    }

    /**
     * 从缓存中加载广告
     *
     * @param isFromeCache 是否有缓存素材？
     */
    public void loadAdFromCache(boolean isFromeCache) {
        // 用户设置了不请求引擎
        if(!isRequestAd){
            // With requests turned off, the listener is told no material exists at once. The
            // engine and the cache are not consulted, although the engine was still fully
            // configured in the constructor.
            iCheckIsMaterialExistListener.onNonExistMaterial();
            return;
        }

        // When false, the branch at the end goes straight to dataEngin.loadad and makes no
        // listener call from this method.
        if(isFromeCache){
            dataEngin.setFromCache(true);

            // 用户设置走引擎
            String adJson = SPHelper.getString(context, SPHelper.KEY_AD_JSON);

            // No stored JSON means there is nothing to check, so the ad is loaded from the server.
            if(TextUtils.isEmpty(adJson)){
                loadFromServer();
            }else{
                // 判断当前时间是否超出素材缓存的最大时间限制
                String ad_json_cache_date = SPHelper.getString(context, SPHelper.KEY_AD_JSON_CACHE_DATE);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                try {
                    // The stored date has day precision, so the deadline is local midnight at the
                    // start of that day plus 24 hours. A value saved at any hour therefore stays
                    // valid only until the next midnight. A null or unparseable date throws, and
                    // the catch below falls back to the server.
                    long time = dateFormat.parse(ad_json_cache_date).getTime();
                    // 素材有效截止时间
                    long cacheDeadTime = time + 24 * 60 * 60 * 1000;
                    if(cacheDeadTime <=  System.currentTimeMillis()){
                        // 缓存已经过期
                        loadFromServer();
                    }else{
                        // Both branches call loadCacheAd. They differ only in which listener
                        // method is called and in tracking impressions when the material is
                        // present.
                        if(dataEngin.isContainAd(adJson)){
                            // 加载数据
                            dataEngin.loadCacheAd();

                            // 素材存在
                            iCheckIsMaterialExistListener.onMaterialExist();

                            // 发送广告曝光
                            AdConfiguration cachedAdConfiguration = dataEngin.getAdConfiguration(adJson);
                            List<String> impressionUrls = cachedAdConfiguration.getImpressionUrls();
                            dataEngin.trackImpression(impressionUrls);
                        }else{
                            dataEngin.loadCacheAd();
                            // 素材不存在
                            iCheckIsMaterialExistListener.onNonExistMaterial();
                        }
                    }
                } catch (Exception e) {
                    // Any exception from this block, including one from loadCacheAd or a listener
                    // callback, falls back to loadFromServer.
                    e.printStackTrace();
                    loadFromServer();
                }
            }
        }else{
            dataEngin.setFromCache(false);
            dataEngin.loadad();
        }
    }

    /**
     * Starts a server load and, 100 ms later, calls loadCacheAd on the Handler. A no-argument
     * Handler binds to the calling thread's Looper, so this must run on a thread that has one,
     * such as the main thread.
     */
    private void loadFromServer(){
        dataEngin.setFromCache(false);
        dataEngin.loadad();
        // 延迟100ms，再加载一次缓存数据
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dataEngin.loadCacheAd();
            }
        }, 100);
    }

    /**
     * set request&render timeout in millisecond.
     *
     * @param timeOut in millisecond
     */
    public void setTimeOut(int timeOut) {
        dataEngin.setTimeout(timeOut);
    }

    public void splash(Context activity, View adContainer, long delay) {
        // adContainer must be a ViewGroup, or the cast throws ClassCastException. The two-argument
        // overload passes a delay of 0.
        mSplashAdImpl.show(activity, (ViewGroup) adContainer, delay);
    }

    public void splash(Context activity, View adContainer) {
        splash(activity, adContainer, 0);
    }

    public Intent getJumpIntent() {
        return mJumpIntent;
    }

    public void setTesting(boolean testing) {
        mSplashAdImpl.setTesting(testing);
    }

    public void setTestingAdUrl(String debugUrl) {
        mSplashAdImpl.setTestingAdUrl(debugUrl);
    }

    public void setBrowserCloseButtonResId(int browserCloseButtonResId) {
        mSplashAdImpl.setBrowserCloseButtonResId(browserCloseButtonResId);
    }

    public void setCustomBrowserIntent(Intent browserIntent) {
        mSplashAdImpl.setCustomBrowserIntent(browserIntent);
    }

    public void setSaxMobSplashAdListener(SaxMobSplashAdListener saxMobSplashAdListener) {
        this.mSaxMobSplashAdListener = saxMobSplashAdListener;
    }

    @Override
    public void onSplashAdPresentInner() {
        SaxLog.i("on present ");
        if (null != mSaxMobSplashAdListener) {
            mSaxMobSplashAdListener.onSplashAdPresent();
        }
    }

    @Override
    public void onSplashAdDismissInner() {
        SaxLog.i("on dismiss ");
        if (null != mSaxMobSplashAdListener) {
            // Dismiss and click both clear the listener after forwarding, so once either has
            // fired, no later event reaches it. Present keeps it.
            mSaxMobSplashAdListener.onSplashAdDismiss();
            mSaxMobSplashAdListener = null;
        }
    }

    @Override
    public void onSplashAdClickedInner() {
        SaxLog.i("on onClicked ");
        // The click is registered before the listener check, so it is recorded even when no
        // listener is set.
        mSplashAdImpl.registerClick();
        if (null != mSaxMobSplashAdListener) {
            mSaxMobSplashAdListener.onSplashAdClicked();
            mSaxMobSplashAdListener = null;
        }
    }

    /**
     * splash show style
     */
    public enum SplashModel {
        //嵌入式Logo启动页面
        EMBEDLOGO,
        //全屏广告启动页面
        FULLSCREEN
    }

    /**
     * placement splash listener
     */
    public interface SaxMobSplashAdListener {
        void onSplashAdPresent();

        void onSplashAdClicked();

        void onSplashAdDismiss();
    }

    /**
     * Required by the constructor. It is called from AdFetcherTask, SplashAdLoadManager and
     * loadAdFromCache to report whether the ad's material is ready.
     */
    public interface ICheckIsMaterialExistListener {
        void onMaterialExist();

        void onNonExistMaterial();
    }

    public interface OnStopTimerListenter {
        void onStopTimer();
    }

    public interface OnEvokeListenter {
        void onEvoke(String url);
    }

    /**
     * Fields that are never set stay null, except isRequestAd, which defaults to true. Each build
     * creates a new instance, which starts another material download, and it throws if no
     * ICheckIsMaterialExistListener was set.
     */
    public static class Builder {

        private Context context;
        private SplashModel splashModel;
        private Intent jumpIntent;
        private ICheckIsMaterialExistListener listener;
        private OnStopTimerListenter onStopTimerListenter;
        private String adunitId;
        private String device_id;
        private String did;
        private String version;
        private Map<String, String> ext;
        private String imei;
        private String lDid;
        private String carrier;
        private String client;
        private String device_type;
        private String area;
        private boolean isRequestAd;
        private OnEvokeListenter onEvokeListenter = null;


        public Builder(Context context) {
            this.isRequestAd = true;
            this.context = context;
        }

        public Builder setArea(String area) {
            this.area = area;
            return this;
        }

        public Builder setAdunitId(String adunitId) {
            this.adunitId = adunitId;
            return this;
        }

        public Builder setSplashModel(SplashModel splashModel) {
            this.splashModel = splashModel;
            return this;
        }

        public Builder setExt(Map<String, String> ext) {
            this.ext = ext;
            return this;
        }

        public Builder setDid(String did) {
            this.did = did;
            return this;
        }

        public Builder setDevice_type(String device_type) {
            this.device_type = device_type;
            return this;
        }

        public Builder setClient(String client) {
            this.client = client;
            return this;
        }

        public Builder setCarrier(String carrier) {
            this.carrier = carrier;
            return this;
        }

        public Builder setDeviceId(String device_id) {
            this.device_id = device_id;
            return this;
        }

        public Builder setAppVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setlDid(String lDid) {
            this.lDid = lDid;
            return this;
        }

        public Builder setImei(String imei) {
            this.imei = imei;
            return this;
        }

        public Builder setJumpIntent(Intent jumpIntent) {
            this.jumpIntent = jumpIntent;
            return this;
        }

        public Builder setICheckIsMaterialExistListener(ICheckIsMaterialExistListener existListener) {
            this.listener = existListener;
            return this;
        }

        public Builder setOnEvokeListenter(OnEvokeListenter onEvokeListenter) {
            this.onEvokeListenter = onEvokeListenter;
            return this;
        }

        public Builder setOnStopTimerListenter(OnStopTimerListenter onStopTimerListenter) {
            this.onStopTimerListenter = onStopTimerListenter;
            return this;
        }


        public Builder setIsRequestAd(boolean isRequestAd) {
            this.isRequestAd = isRequestAd;
            return this;
        }


        public SaxMobSplashAd build() {
            // Arguments are passed in the constructor's positional order; the splash model, jump
            // intent and identifiers must stay in these slots when either signature changes.
            return new SaxMobSplashAd(context, adunitId, splashModel, jumpIntent, listener, onStopTimerListenter, isRequestAd, device_id, did, version, ext, imei, lDid, carrier, client, device_type, onEvokeListenter, area);
        }
    }

}

/*
 * Coordinates one splash ad placement. It holds the application context, the three SaxMobSplashAd
 * listeners, an AdUrlGenerator configured by the setters, and two fetch managers. loadad starts
 * the main fetch through AdFetcherManager, guarded by the mIsLoading flag. loadCacheAd starts a
 * prefetch through AdCacheFetcherManager, whose task writes the response into preferences.
 * AdConfiguration objects are built from the cache or from JSON, and trackImpression and
 * registerClick send tracking GETs on new threads.
 */
package cn.com.galvevio.sax.mob;

import android.app.Application;
import android.content.Context;

import cn.com.galvevio.sax.mob.common.AdUrlGenerator;
import cn.com.galvevio.sax.mob.common.NetWorkHelper;
import cn.com.galvevio.sax.mob.common.util.SaxLog;
import cn.com.galvevio.sax.mob.factories.HttpClientFactory;

import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDataEngin {

    private Context mContext;

    private AdFetcherManager mAdFetcher;
    private AdCacheFetcherManager adCacheFetcherManager;
    private boolean mIsLoading;
    private boolean mIsTesting;
    private boolean mIsJumped = false;//是否已跳转
    private boolean isFromCache;
    private long requestDownLoadInterfaceTime;//请求下载接口的时间

    private String mAdType;
    /**
     * Default read by AdFetcherManager each time it builds a task; setTimeout changes only later
     * fetches.
     */
    private int timeout = 2000;
    private AdUrlGenerator mAdUrlGenerator;

    private SaxMobSplashAd.ICheckIsMaterialExistListener checkIsMaterialExistListener;
    private SaxMobSplashAd.OnStopTimerListenter onStopTimerListenter;
    private SaxMobSplashAd.OnEvokeListenter onEvokeListenter;

    public AdDataEngin(Context context, String adtype, SaxMobSplashAd.ICheckIsMaterialExistListener checkIsMaterialExistListener, SaxMobSplashAd.OnStopTimerListenter onStopTimerListenter, SaxMobSplashAd.OnEvokeListenter onEvokeListenter) {
        this.checkIsMaterialExistListener = checkIsMaterialExistListener;
        this.onStopTimerListenter = onStopTimerListenter;
        this.onEvokeListenter = onEvokeListenter;

        // Anything that is not an Application is swapped for its application context, so the
        // engine keeps the application-wide context rather than the one passed in; the managers
        // below receive this context.
        if (!Application.class.isInstance(context)) {
            SaxLog.i("Get application context");
            mContext = context.getApplicationContext();
        } else {
            SaxLog.i("Use passed-in context");
            mContext = context;
        }

        mAdFetcher = new AdFetcherManager(mContext, this);
        adCacheFetcherManager = new AdCacheFetcherManager(mContext, this);
        mAdUrlGenerator = new AdUrlGenerator(mContext);
        mAdType = adtype;
    }

    public void loadad(){
        // Offline with a listener: reports no material, marks the flow as jumped and stops.
        // Offline with no listener: the load is still attempted.
        if (!isNetworkAvailable()) {
            SaxLog.i("network not available ");

            /**无网时通知没有素材**/
            if (checkIsMaterialExistListener != null){
                checkIsMaterialExistListener.onNonExistMaterial();
                // mIsJumped makes getCheckIsMaterialExistListener return null from now on.
                mIsJumped = true;
                return;
            }
        }

        if (mIsLoading) {
            SaxLog.i("Already loading , wait to finish.  ");
            return;
        }else {
            // The flag is set before fetching, so a second loadad in the meantime returns at the
            // check above.
            mIsLoading = true;
        }

        String url = mAdUrlGenerator.getAdUrl(isTesting());
        fetchAd(url);
    }

    public void loadCacheAd(){
        // With no network, the prefetch is skipped without any callback; it uses the same URL as
        // loadad.
        if (isNetworkAvailable()) {
            /**网络通畅才能提前尝试从网络中获取**/
            String url = mAdUrlGenerator.getAdUrl(isTesting());
            if (url != null && adCacheFetcherManager != null){
                adCacheFetcherManager.fetchAdForUrl(url);
            }
        }
    }

    /**
     *	加载广告数据
     */
    void fetchAd(String mUrl) {
        // A null URL is ignored and nothing is fetched.
        if (mUrl != null) {
            SaxLog.d("Loading url: " + mUrl);
            if(mAdFetcher != null){
                mAdFetcher.fetchAdForUrl(mUrl);
            }
        }
    }

    /**
     * 判断是否有网络
     */
    private boolean isNetworkAvailable() {
        return NetWorkHelper.checkNet(mContext);
    }

    /**
     * 曝光监测: 逐个请求曝光监测url
     */
    void trackImpression(final List<String> impressions) {
        // All URLs are sent in order on one new thread, so the caller returns at once. Each
        // non-empty URL gets its own client, shut down in finally. A failure is logged and the
        // loop moves on, and responses are ignored.
        new Thread(new Runnable() {
            public void run() {
                if (impressions != null && impressions.size() != 0) {
                    for (String imp : impressions) {
                        if (imp != null && !"".equals(imp)) {
                            DefaultHttpClient httpClient = HttpClientFactory.create();
                            try {
                                HttpGet httpget = new HttpGet(imp);
                                httpClient.execute(httpget);
                            } catch (Exception e) {
                                SaxLog.d("Impression tracking failed : " + imp);
                            } finally {
                                SaxLog.d("shutdown Impression url: " + imp);
                                httpClient.getConnectionManager().shutdown();
                            }
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * 点击监测: 逐个请求点击监测url
     */
    void registerClick(final List<String> clickUrls) {
        // Same pattern as trackImpression, applied to click tracking URLs.
        new Thread(new Runnable() {
            public void run() {
                if (clickUrls != null && clickUrls.size() != 0) {
                    for (String click : clickUrls) {
                        if (click != null && !"".equals(click)) {
                            DefaultHttpClient httpClient = HttpClientFactory.create();
                            try {
                                HttpGet httpget = new HttpGet(click);
                                httpClient.execute(httpget);
                            } catch (Exception e) {
                                SaxLog.d("Click tracking failed : " + click);
                            } finally {
                                SaxLog.d("shutdown Click url: " + click);
                                httpClient.getConnectionManager().shutdown();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    public boolean isTesting() {
        return mIsTesting;
    }

    public void setTestingAdUrl(String url) {
        mAdUrlGenerator.setTestingAdUrl(url);
    }

    public void setIsTesting(boolean isTesting) {
        this.mIsTesting = isTesting;
    }

    public Context getContext() {
        return mContext;
    }

    public SaxMobSplashAd.ICheckIsMaterialExistListener getCheckIsMaterialExistListener() {
        // Returns null once the flow has jumped, so a callback is not delivered twice;
        // getSecondCheckIsMaterialExistListener below ignores this flag.
        return mIsJumped ? null : checkIsMaterialExistListener;
    }
    public void releaseCheckIsMaterialExistListener(){
        // After a release, the matching getter returns null; the same holds for the two release
        // methods below.
        this.checkIsMaterialExistListener = null;
    }

    public SaxMobSplashAd.OnEvokeListenter getOnEvokeListenter(){
        return onEvokeListenter;
    }
    public void releaseOnEvokeListenter(){
        this.onEvokeListenter = null;
    }

    public SaxMobSplashAd.OnStopTimerListenter getOnStopTimerListenter(){
        return onStopTimerListenter;
    }
    public void releaseOnStopTimerListenter(){
        this.onStopTimerListenter = null;
    }

    public SaxMobSplashAd.ICheckIsMaterialExistListener getSecondCheckIsMaterialExistListener(){
        return checkIsMaterialExistListener;
    }


    public AdConfiguration getCachedAdConfiguration() {
        // Each call reads preferences anew, so it reflects the latest saveToCache.
        return new AdConfiguration(this);
    }

    public AdConfiguration getAdConfiguration(String json) {
        return new AdConfiguration(this, json);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUrlGenerator.setAdUnitId(adUnitId);
    }

    public void setExt(Map<String,String> ext){
        mAdUrlGenerator.setExt(ext);
    }

    public void setVersion(String version){
        mAdUrlGenerator.setVersion(version);
    }

    public void setDevice_type(String device_type){
        mAdUrlGenerator.setDevice_type(device_type);
    }

    public void setDid(String did){
        mAdUrlGenerator.setDid(did);
    }

    public void setImei(String imei){
        mAdUrlGenerator.setImei(imei);
    }

    public void setClient(String client){
        mAdUrlGenerator.setClient(client);
    }

    public void setCarrier(String carrier){
        mAdUrlGenerator.setCarrier(carrier);
    }

    public void setlDid(String lDid){
        mAdUrlGenerator.setlDid(lDid);
    }

    public void setDeviceId(String device_id){
        mAdUrlGenerator.setDeviceId(device_id);
    }

    public void setArea(String area){
        mAdUrlGenerator.setArea(area);
    }

    /**
     * The only place that clears mIsLoading. Until it is called, loadad stays blocked.
     */
    void setNotLoading() {
        mIsLoading = false;
        SaxLog.i("setNotLoading");
    }

    public boolean isFromCache() {
        return isFromCache;
    }

    public void setFromCache(boolean fromCache) {
        isFromCache = fromCache;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public AdUrlGenerator getAdUrlGenerator() {
        return mAdUrlGenerator;
    }

    public String getAdType() {
        return mAdType;
    }

    public boolean getmIsJumped() {
        return mIsJumped;
    }

    public void setmIsJumped(boolean mIsJumped) {
        this.mIsJumped = mIsJumped;
    }

    public long getRequestDownLoadInterfaceTime() {
        return requestDownLoadInterfaceTime;
    }

    public void setRequestDownLoadInterfaceTime(long requestDownLoadInterfaceTime) {
        this.requestDownLoadInterfaceTime = requestDownLoadInterfaceTime;
    }


    /**
     * Returns true only when the first ad's content array is non-empty. A missing "ad" key, an
     * empty ad array or a missing content array throws JSONException, which leads to false.
     */
    public boolean isContainAd(String json){
        try {
            JSONObject object = new JSONObject(json);
            JSONArray adarray = object.getJSONArray("ad");

            JSONObject obj = adarray.getJSONObject(0);

            JSONArray contentarray = obj.getJSONArray("content");
            if(contentarray.length() != 0){
                return true;
            }else{
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}

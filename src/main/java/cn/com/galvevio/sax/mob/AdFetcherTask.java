/*
 * Runs one splash-ad request in the background and then tells the registered listener whether the
 * ad's material is already on the device. doInBackground calls clearCeLueCache on the material
 * cache manager. fetch then posts the JSON from the engine's URL generator to the given URL and
 * turns a status-200 response into an AdLoadManager. The HTTP client is shut down and nulled once
 * the request finishes, so each instance serves a single request. onPostExecute runs the manager,
 * reads the engine's cached configuration and looks for the material's MD5-based key in the
 * matching SPHelper cache map, then calls onMaterialExist or onNoMaterialExist.
 */
package cn.com.galvevio.sax.mob;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.com.galvevio.sax.mob.common.SPHelper;
import cn.com.galvevio.sax.mob.common.util.MD5;
import cn.com.galvevio.sax.mob.common.util.SaxLog;
import cn.com.galvevio.sax.mob.download.AdMaterialCacheManager;
import cn.com.galvevio.sax.mob.factories.HttpClientFactory;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;

/**
 * 广告获取异步任务
 */
public class AdFetcherTask extends AsyncTask<String, Integer, AdLoadManager> {
    /**
     * Built per task with the constructor's timeout and set to null by shutdownHttpClient, so
     * fetch can only send before doInBackground's finally block has run.
     */
    private HttpClient mHttpClient;
    private AdDataEngin mAdDataEngin;
    private AdMaterialCacheManager adMaterialCacheManager;

    /**
     * The Context is used only to build the AdMaterialCacheManager; later cache lookups take their
     * context from the engine instead.
     */
    public AdFetcherTask(Context mContext, AdDataEngin adDataEngin, int timeoutMilliseconds) {
        mHttpClient = HttpClientFactory.create(timeoutMilliseconds);
        this.mAdDataEngin = adDataEngin;
        adMaterialCacheManager = new AdMaterialCacheManager(mContext);
    }

    // 任务开始
    @Override
    protected AdLoadManager doInBackground(String... params) {
        AdLoadManager adLoadManager = null;
        // Runs before the request, whatever the request's outcome turns out to be.
        adMaterialCacheManager.clearCeLueCache();
        try {
            // Only the first parameter is read, as the request URL. Any exception, including an
            // index error when no parameter is given, leaves the result null. onPostExecute then
            // skips execute but still runs the material check.
            adLoadManager = fetch(params[0]);
        } catch (Exception e) {
        } finally {
            // Runs on success and on failure, so the connection manager is shut down for every
            // task.
            shutdownHttpClient();
        }
        return adLoadManager;
    }

    /**
     * The result is non-null only when the task is not cancelled, the response passes
     * isResponseValid and fromHttpResponse builds a manager. Cancellation, a rejected response and
     * any exception all clear the engine's loading flag. An accepted response that yields no
     * manager returns null without clearing it here.
     */
    public AdLoadManager fetch(String url) throws ClientProtocolException,
            IOException {
        HttpResponse response = null;
        AdLoadManager adLoadManager = null;
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("charset", "UTF-8");
            String requestJson = mAdDataEngin.getAdUrlGenerator()
                    .generateUrlString(false);
            SaxLog.i("requestJson :" + requestJson);
            // Checked after the body is generated and just before sending, so a task cancelled
            // during setup never reaches the network.
            if (isStateValid()) {
                StringEntity se=new StringEntity(requestJson, "UTF-8");
                httpPost.setEntity(se);
                response = mHttpClient.execute(httpPost);
                if (!isResponseValid(response)) {
                    mAdDataEngin.setNotLoading();
                } else {
                    // The loading flag is left set on this path; the returned manager's execute
                    // clears it later, in onPostExecute.
                    adLoadManager = AdLoadManager.fromHttpResponse(response,
                            mAdDataEngin);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SaxLog.i("fetch error");
            mAdDataEngin.setNotLoading();
        }
        return adLoadManager;
    }

    // 任务结束,可以获取广告了
    @Override
    protected void onPostExecute(AdLoadManager adLoadManager) {
        super.onPostExecute(adLoadManager);
        // A parsed result clears the loading flag through AdLoadManager.execute. The decision comes
        // from the engine's cached configuration, and the impression is tracked only when its
        // material exists.
        if (isCancelled()) {
            onCancelled();
        } else {
            if (adLoadManager != null) {
                adLoadManager.execute();
            }
            // 任务完成
            AdConfiguration adConfiguration = mAdDataEngin.getCachedAdConfiguration();
            // Flags are tested in the order H5, image, video, splash video, and the first one that
            // is true decides. A configuration with none of them set goes to onNoMaterialExist.
            if (adConfiguration.isH5()) {
                if (TextUtils.isEmpty(adConfiguration.getH5Url())) {
                    onNoMaterialExist();
                } else {
                    // The key scheme depends on the type. If a URL's MD5 were abc, H5 would look
                    // up h5_abc, image would look up abc, and both video kinds would look up
                    // abc.mp4.
                    String h5Key = "h5_" + MD5.getMD5(adConfiguration.getH5Url());
                    Map<String, ?> allH5Cache = SPHelper.getAllH5Cache(mAdDataEngin
                            .getContext());
                    if (allH5Cache.containsKey(h5Key)) {
                        onMaterialExist();
                    } else {
                        onNoMaterialExist();
                    }
                }
            } else if (adConfiguration.isImage()) {
                if (TextUtils.isEmpty(adConfiguration.getImageUrl())) {
                    onNoMaterialExist();
                } else {
                    String imageKey = MD5.getMD5(adConfiguration.getImageUrl());
                    Map<String, ?> allImageCache = SPHelper.getAllImageCache(mAdDataEngin
                            .getContext());
                    if (allImageCache.containsKey(imageKey)) {
                        onMaterialExist();
                    } else {
                        onNoMaterialExist();
                    }
                }
            } else if (adConfiguration.isVideo()) {
                if (TextUtils.isEmpty(adConfiguration.getVideoUrl())) {
                    onNoMaterialExist();
                } else {
                    String videoKey = MD5.getMD5(adConfiguration.getVideoUrl()) + ".mp4";
                    Map<String, ?> allVideoCache = SPHelper.getAllVideoCache(mAdDataEngin
                            .getContext());
                    if (allVideoCache.containsKey(videoKey)) {
                        onMaterialExist();
                    } else {
                        onNoMaterialExist();
                    }
                }
            } else if (adConfiguration.isSplashVideo()) {
                if (TextUtils.isEmpty(adConfiguration.getSplashVideoUrl())) {
                    onNoMaterialExist();
                } else {
                    // Splash video shares the ordinary video cache map and its ".mp4" key form.
                    String splashVideoKey = MD5.getMD5(adConfiguration.getSplashVideoUrl()) + ".mp4";
                    Map<String, ?> allVideoCache = SPHelper.getAllVideoCache(mAdDataEngin
                            .getContext());
                    if (allVideoCache.containsKey(splashVideoKey)) {
                        onMaterialExist();
                    } else {
                        onNoMaterialExist();
                    }
                }
            } else {
                onNoMaterialExist();
            }
        }
    }

    /**
     * 通知合作方素材已存在
     */
    private void onMaterialExist() {
        // The impression is tracked before the listener check, so it is sent even when no listener
        // is registered. onNoMaterialExist tracks none.
        mAdDataEngin.trackImpression(mAdDataEngin.getCachedAdConfiguration().getImpressionUrls());
        if (null != mAdDataEngin.getCheckIsMaterialExistListener()) {
            // 通知合作方
            mAdDataEngin.getCheckIsMaterialExistListener().onMaterialExist();
            // After notifying, the engine is marked as jumped and asked to release its listener,
            // the same two steps onNoMaterialExist takes.
            mAdDataEngin.setmIsJumped(true);
            mAdDataEngin.releaseCheckIsMaterialExistListener();
        }
    }

    /**
     * 通知合作方素材不存在
     */
    private void onNoMaterialExist() {
        if (null != mAdDataEngin.getCheckIsMaterialExistListener()) {
            // 通知合作方
            mAdDataEngin.getCheckIsMaterialExistListener().onNonExistMaterial();
            mAdDataEngin.setmIsJumped(true);
            mAdDataEngin.releaseCheckIsMaterialExistListener();
        }
    }

    // 检测任务状态是否合法
    private boolean isStateValid() {
        // Cancellation also clears the engine's loading flag, so fetch does no extra cleanup when
        // this returns false.
        boolean valid = true;
        if (isCancelled()) {
            mAdDataEngin.setNotLoading();
            valid = false;
        }
        return valid;
    }

    // 检测response数据是否合法
    private boolean isResponseValid(HttpResponse response) {
        boolean valid = false;
        if (response == null || response.getEntity() == null) {
            SaxLog.d("引擎没有返回任何数据");
            return valid;
        }

        // Only exactly 200 passes. A status of 400 or above and any other code, such as 204 or
        // 302, are both rejected, and the two branches differ only in their log text.
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode >= 400) {
            SaxLog.d("HTTP status code >=400 ： " + Integer.toString(statusCode));
        } else if (statusCode != HttpStatus.SC_OK) {
            SaxLog.d("其他错误：HTTP status code："
                    + Integer.toString(statusCode) + ".");
        } else {
            valid = true;
        }
        return valid;
    }

    // 关闭HttpClient连接
    private void shutdownHttpClient() {
        // The null check lets repeated calls do nothing, and nulling the field stops the client
        // from being used again.
        if (mHttpClient != null) {
            ClientConnectionManager connectionManager = mHttpClient
                    .getConnectionManager();
            if (connectionManager != null) {
                connectionManager.shutdown();
            }
            mHttpClient = null;
        }
    }

}

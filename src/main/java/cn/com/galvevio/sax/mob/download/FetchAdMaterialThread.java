/*
 * Fetches the ad unit's preload list for today and the next two days, then queues a download for
 * each listed material that is neither cached nor already queued. run first sweeps expired cache
 * entries, then requests the JSON, drops pending ThreadPool tasks, and parses the JSON in
 * formJson. Items whose first type is "image" pick one source by screen shape; other items yield
 * H5, mp4 and app_splash_mp4 sources. The three exist checks share SPHelper's cache maps with
 * AdMaterialCacheManager and refresh a cached entry's date, so materials still listed by the
 * server are not expired by the sweeps.
 */
package cn.com.galvevio.sax.mob.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.com.galvevio.sax.mob.common.SPHelper;
import cn.com.galvevio.sax.mob.common.util.DateUtils;
import cn.com.galvevio.sax.mob.common.util.HttpClients;
import cn.com.galvevio.sax.mob.common.util.HttpUtils;
import cn.com.galvevio.sax.mob.common.util.JsonUtil;
import cn.com.galvevio.sax.mob.common.util.MD5;
import cn.com.galvevio.sax.mob.common.util.SaxLog;
import cn.com.galvevio.sax.mob.common.util.Strings;
import cn.com.galvevio.sax.mob.factories.HttpClientFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用缓存接口
 * 校验是否有图片
 * 校验是否有H5
 */
public class FetchAdMaterialThread implements Runnable {
    private String adunitId;
    private Context context;
    /**
     * Created once in the constructor and shut down in run's finally block.
     */
    private HttpClient httpClient;
    private AdMaterialCacheManager adMaterialCacheManager;

    public FetchAdMaterialThread(String adunitId, Context context) {
        this.adunitId = adunitId;
        this.context = context.getApplicationContext();

        httpClient = HttpClientFactory
                .create(HttpClientFactory.TIME_OUT);
        adMaterialCacheManager = new AdMaterialCacheManager(context.getApplicationContext());
    }

    /**
     * Order matters: expired materials are swept before the request is sent. Pending download
     * tasks are cleared only once a valid response with a non-null entity arrives, and new tasks
     * are then queued from its JSON. Failures are printed, and the client is always shut down.
     */
    @Override
    public void run() {
        // 清理过期缓存
        adMaterialCacheManager.cleanOutTimeCache();

        String url = getUrl();
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("charset", "UTF-8");

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (HttpUtils.isResponseValid(httpResponse)) {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    String json = Strings.fromStream(entity.getContent());
                    // 添加缓存线程
                    ThreadPool.getInstance().clearQueue(); // 清理之前没有执行的缓存任务

                    if (!TextUtils.isEmpty(json)) {
                        formJson(json);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            HttpClients.safeShutdown(httpClient);
            SaxLog.i("HttpClients.safeShutdown");
        }
    }


    /**
     * Expects a top-level array of objects, each with a "value" array; each value object carries
     * parallel "type" and "src" arrays.
     */
    private void formJson(String json) {

        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getJSONArray throws JSONException when "value" is missing, which ends the
                    // whole parse and skips all remaining items.
                    JSONArray valueArray = jsonObject.getJSONArray("value");
                    if (valueArray != null && valueArray.length() > 0) {
                        for (int j = 0; j < valueArray.length(); j++) {
                            JSONObject valueObject = valueArray.getJSONObject(j);
                            JSONArray typeArray = valueObject.optJSONArray("type");
                            List<String> types = JsonUtil.jsonarrayToList(typeArray);
                            JSONArray srcArray = valueObject.optJSONArray("src");
                            List<String> srcs = JsonUtil.jsonarrayToList(srcArray);

                            String imageSrc = "";
                            String h5Src = "";
                            String videoSrc = "";
                            String preVideoSrc = "";

                            // The branch depends on the first type only; for non-image items each
                            // source is looked up with Strings.getFirstKey over the parallel type
                            // and src lists.
                            if ("image".equals(types.get(0))) {
                                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                Integer width = wm.getDefaultDisplay().getWidth();
                                Integer height = wm.getDefaultDisplay().getHeight();
                                // Portrait height over width; for example, 1920 by 1080 gives
                                // about 1.78, while 2340 by 1080 gives about 2.17.
                                float ratio_float = height.floatValue() / width.floatValue();
                                if (srcs != null && !srcs.isEmpty()) {

                                    // Below 2.0 the first source is used. At 2.0 or above, the
                                    // second source is used only if it exists and starts with
                                    // "http"; otherwise the first is used.
                                    if (ratio_float < 2.0) {
                                        imageSrc = srcs.get(0);
                                    } else if (srcs.size() < 2) {
                                        imageSrc = srcs.get(0);
                                    } else if (srcs.get(1).startsWith("http")) {
                                        imageSrc = srcs.get(1);
                                    } else {
                                        imageSrc = srcs.get(0);
                                    }

                                    if (!TextUtils.isEmpty(imageSrc)) {
                                        //判断图片存在并且没有正在下载
                                        boolean exists = materialImageExist(imageSrc);
                                        // The URL is recorded in DownloadUrlList before its task
                                        // is queued, so later items in this pass, or later runs,
                                        // do not queue it again.
                                        if (!exists && !DownloadUrlList.getInstance().contains(imageSrc)) {
                                            DownloadUrlList.getInstance().add(imageSrc);
                                            AdMaterialDownLoadThread materialDownLoadThread = new AdMaterialDownLoadThread(
                                                    "image", imageSrc, adMaterialCacheManager);
                                            ThreadPool.getInstance().execute(materialDownLoadThread);
                                        }
                                    }
                                }
                            } else {
                                h5Src = Strings.getFirstKey(types, srcs, "app_splash_h5");
                                videoSrc = Strings.getFirstKey(types, srcs, "mp4");
                                preVideoSrc = Strings.getFirstKey(types, srcs, "app_splash_mp4");
                            }

                            //判断h5存在并且没有正在下载
                            if (!TextUtils.isEmpty(h5Src)) {
                                boolean exists = materialH5Exist(h5Src);
                                if (!exists && !DownloadUrlList.getInstance().contains(h5Src)) {
                                    DownloadUrlList.getInstance().add(h5Src);
                                    AdMaterialDownLoadThread materialDownLoadThread = new AdMaterialDownLoadThread(
                                            "app_splash_h5", h5Src.trim(), adMaterialCacheManager);
                                    ThreadPool.getInstance().execute(materialDownLoadThread);
                                }
                            }

                            //判断视频是否已经下载
                            if (!TextUtils.isEmpty(videoSrc)) {
                                // AdMaterialCacheManager stores both video kinds under MD5 +
                                // ".mp4", so the same materialVideoExist check serves mp4 and
                                // app_splash_mp4.
                                boolean exists = materialVideoExist(videoSrc);
                                if (!exists && !DownloadUrlList.getInstance().contains(videoSrc)) {
                                    DownloadUrlList.getInstance().add(videoSrc);
                                    AdMaterialDownLoadThread downLoadThread = new AdMaterialDownLoadThread(
                                            "mp4", videoSrc.trim(), adMaterialCacheManager);
                                    ThreadPool.getInstance().execute(downLoadThread);
                                }
                            }

                            if (!TextUtils.isEmpty(preVideoSrc)) {
                                boolean exists = materialVideoExist(preVideoSrc);
                                if (!exists && !DownloadUrlList.getInstance().contains(preVideoSrc)) {
                                    DownloadUrlList.getInstance().add(preVideoSrc);
                                    AdMaterialDownLoadThread downLoadThread = new AdMaterialDownLoadThread(
                                            "app_splash_mp4", preVideoSrc.trim(), adMaterialCacheManager);
                                    ThreadPool.getInstance().execute(downLoadThread);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验图片素材是否存在，如果存在更新缓存时间，防止缓存清理
     */
    private boolean materialImageExist(String imageUrl) {
        // Checks only for the SPHelper key, not for the file. The sweeps drop keys whose files are
        // gone, after which this returns false and the material is fetched again.
        boolean exists = false;
        Map<String, ?> all = SPHelper.getAllImageCache(context);
        String imageName = MD5.getMD5(imageUrl);
        if (all.containsKey(imageName)) {
            String date = DateUtils.convertDateToString(new Date());
            SPHelper.updateCacheImageDate(context, imageName, date);
            exists = true;
        }
        return exists;
    }

    /**
     * 校验H5素材是否存在，如果存在更新缓存时间，防止缓存清理
     */
    private boolean materialH5Exist(String h5Url) {
        boolean exists = false;
        Map<String, ?> all = SPHelper.getAllH5Cache(context);
        // Must match AdMaterialCacheManager.getH5UnzipDir, which writes this same key.
        String indexPath = "h5_"
                + MD5.getMD5(h5Url);
        if (all.containsKey(indexPath)) {
            String date = DateUtils.convertDateToString(new Date());
            SPHelper.updateCacheH5Date(context, indexPath, date);
            exists = true;
        }

        return exists;
    }

    /**
     * 校验视频素材是否存在，如果存在更新缓存时间，防止缓存清理
     */
    private boolean materialVideoExist(String videoUrl) {
        boolean exists = false;
        Map<String, ?> all = SPHelper.getAllVideoCache(context);
        String videoName = MD5
                .getMD5(Strings.trimAllSpace(videoUrl)) + ".mp4";
        if (all.containsKey(videoName)) {
            String date = DateUtils.convertDateToString(new Date());
            SPHelper.updateCacheVideoDate(context, videoName, date);
            exists = true;
        }
        return exists;
    }


    /**
     * 按照约定拼接url
     */
    public String getUrl() {
        // Appends pdps=<adunitId> and date=<today>,<tomorrow>,<day after>, each as yyyyMMdd in the
        // device's default time zone; Calendar.add rolls over month and year ends.
        String url = "http://ads.example/mfp/adpreload?";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        String today = format.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = format.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        String dayAfterTomorrow = format.format(calendar.getTime());
        url = url + "pdps=" + adunitId + "&date=" + today + "," + tomorrow + ","
                + dayAfterTomorrow;
        return url;
    }
}

/*
 * Holds one splash ad's data, built either from preference values (first constructor) or from a
 * server JSON response (second constructor). Getters derive URLs lazily from the parallel types
 * and srcs lists, or from linkUrls, when the stored field is empty, then store and reuse the
 * derived value. Only cache-built instances can expire, judged from the stored date; once expired,
 * getters return null, an empty string or false. saveToCache writes the getter results back so a
 * later cache-built instance sees the same resolved values without the lists.
 */
package cn.com.galvevio.sax.mob;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.com.galvevio.sax.mob.common.ResponseJson;
import cn.com.galvevio.sax.mob.common.SPHelper;
import cn.com.galvevio.sax.mob.common.util.DateUtils;
import cn.com.galvevio.sax.mob.common.util.JsonUtil;
import cn.com.galvevio.sax.mob.common.util.Strings;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfiguration implements Serializable {
    private static final long serialVersionUID = 0L;
    private static final String TYPE_SPLASH_H5 = "app_splash_h5";
    private static final String TYPE_SPLASH_JUMPOVER = "app_splash_jumpover";

    private static final String TYPE_IMAGE = "image";
    /**
     * Once set to true by couldJumpOver, it is never reset to false within this instance.
     */
    private boolean jumpover = false;

    /**
     * Decides whether expiry applies; JSON-built instances never expire.
     */
    private final boolean mLoadFromCache;
    /**
     * Set only by loadFromCache, so it stays null for JSON-built instances, which never consult
     * it.
     */
    private String mCachedDate;
    private AdDataEngin mAdDataEngin;

    private List<String> clickUrls;
    private List<String> impressionUrls;
    private List<String> srcs;
    /**
     * Filled only by loadFromJson, together with srcs and linkUrls; cache-built instances keep
     * them null and rely on the saved resolved fields.
     */
    private List<String> types;
    private List<String> linkUrls;
    private String linkUrl;
    private String evokesInfo;
    private String mp4Url;
    private String splashMp4Url;
    private String imageUrl;
    private String h5Url;
    private String lineitem_id;
    private String contentJson;

    public AdConfiguration(AdDataEngin dataEngin) {
        mAdDataEngin = dataEngin;

        mLoadFromCache = true;

        loadFromCache();
    }

    public AdConfiguration(AdDataEngin dataEngin, String json) {
        mAdDataEngin = dataEngin;

        mLoadFromCache = false;

        loadFromJson(json);

    }

    /**
     * Goes through the getters, so image, H5 and video URLs are resolved and trimmed before
     * saving, and jumpover is stored as 1 or 0.
     */
    public void saveToCache(String date) {
        Context context = mAdDataEngin.getContext();

        SPHelper.setString(context, SPHelper.KEY_AD_CACHE_DATE, date);
        SPHelper.setString(context, SPHelper.KEY_AD_IMAGE_URL, getImageUrl());
        SPHelper.setString(context, SPHelper.KEY_AD_H5_URL, getH5Url());
        SPHelper.setString(context, SPHelper.KEY_AD_MP4_URL, getVideoUrl());
        SPHelper.setString(context, SPHelper.KEY_AD_SPLASH_MP4_URL, getSplashVideoUrl());
        SPHelper.setString(context, SPHelper.KEY_AD_LINK_URL, getLinkUrl());
        SPHelper.setString(context, SPHelper.LINEITEM_ID, lineitem_id);
        SPHelper.setString(context, SPHelper.EVOKES_INFO, evokesInfo);
        SPHelper.setString(context, SPHelper.KEY_AD_CLICK_URLS, Strings.listToString(getClickUrls()));
        SPHelper.setString(context, SPHelper.KEY_AD_IMPRESSION_URLS, Strings.listToString(getImpressionUrls()));
        SPHelper.setInt(context, SPHelper.KEY_AD_JUMPOVER, couldJumpOver()?1:0);
    }

    public void loadFromCache() {
        Context context = mAdDataEngin.getContext();

        mCachedDate = SPHelper.getString(context, SPHelper.KEY_AD_CACHE_DATE);
        imageUrl = SPHelper.getString(context, SPHelper.KEY_AD_IMAGE_URL);
        h5Url = SPHelper.getString(context, SPHelper.KEY_AD_H5_URL);
        mp4Url = SPHelper.getString(context, SPHelper.KEY_AD_MP4_URL);
        splashMp4Url = SPHelper.getString(context, SPHelper.KEY_AD_SPLASH_MP4_URL);
        linkUrl = SPHelper.getString(context, SPHelper.KEY_AD_LINK_URL);
        lineitem_id = SPHelper.getString(context, SPHelper.LINEITEM_ID);
        evokesInfo = SPHelper.getString(context, SPHelper.EVOKES_INFO);

        clickUrls = Strings.stringToList(SPHelper.getString(context, SPHelper.KEY_AD_CLICK_URLS));
        impressionUrls = Strings.stringToList(SPHelper.getString(context, SPHelper.KEY_AD_IMPRESSION_URLS));
        // A missing value reads as 0 and so as false.
        jumpover = SPHelper.getInt(context, SPHelper.KEY_AD_JUMPOVER, 0) == 1;
    }

    /**
     * Only the first element of "ad" is read. Each content entry overwrites the fields, so after
     * the loop they hold the last entry's values. A missing lineitem_id throws, and the exception
     * is printed while the fields already set are kept.
     */
    public void loadFromJson(String json){
        try {
            JSONObject object = new JSONObject(json);
            JSONArray adarray = object.getJSONArray("ad");
            int length = adarray.length();
            if (length > 0) {
                ResponseJson respBean = new ResponseJson();
                JSONObject obj = adarray.getJSONObject(0);

                JSONArray contentarray = obj.optJSONArray("content");
                for (int j = 0; j < contentarray.length(); j++) {
                    ResponseJson.JsonContent contentBean = respBean.getJsonContent();
                    JSONObject cobj = contentarray.getJSONObject(j);
                    contentJson = cobj.toString();

                    JSONArray monitorarray = cobj.optJSONArray("monitor");
                    clickUrls = JsonUtil.jsonarrayToList(monitorarray);
                    contentBean.setMonitor(clickUrls);

                    JSONArray srcrarray = cobj.optJSONArray("src");
                    srcs = JsonUtil.jsonarrayToList(srcrarray);
                    contentBean.setSrc(srcs);

                    JSONArray linkarray = cobj.optJSONArray("link");
                    linkUrls = JsonUtil.jsonarrayToList(linkarray);
                    contentBean.setLink(linkUrls);

                    JSONArray typearray = cobj.optJSONArray("type");
                    types = JsonUtil.jsonarrayToList(typearray);
                    contentBean.setType(types);

                    JSONArray pvarray=cobj.optJSONArray("pv");
                    impressionUrls = JsonUtil.jsonarrayToList(pvarray);
                    contentBean.setPv(impressionUrls);

                    if(cobj.has("evokesInfo")){
                        // evokesInfo changes only when the entry has it, so an earlier entry's
                        // value can survive.
                        evokesInfo = cobj.getString("evokesInfo");
                    }
                    lineitem_id = cobj.getString("lineitem_id");

                    respBean.getContent().add(contentBean);
                }
                String id = obj.getString("id");
                respBean.setId(id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling the getter also resolves and stores the URL; the same holds for the three checks
     * below.
     */
    public boolean isH5() {
        String url = getH5Url();
        return !TextUtils.isEmpty(url);
    }

    public boolean isImage() {
        String url = getImageUrl();
        return !TextUtils.isEmpty(url);
    }

    public boolean isVideo() {
        String url = getVideoUrl();
        return !TextUtils.isEmpty(url);
    }

    public boolean isSplashVideo() {
        String url = getSplashVideoUrl();
        return !TextUtils.isEmpty(url);
    }

    /**
     * An explicit imageUrl wins. Otherwise one is picked from srcs only when the first type is
     * "image", by the display's height-to-width ratio. For example, 1080x1920 gives about 1.78, so
     * srcs[0] is used. 1080x2340 gives about 2.17, so srcs[1] is used when it exists and starts
     * with "http", else srcs[0].
     */
    public String getImageUrl() {
        String s = null;
        if (!isExpired()) {
            if(!TextUtils.isEmpty(imageUrl)){
                s = imageUrl;
            }else if(types != null && !types.isEmpty() && TYPE_IMAGE.equals(types.get(0))){
                if(TextUtils.isEmpty(imageUrl)){
                    WindowManager wm = (WindowManager) mAdDataEngin.getContext().getSystemService(Context.WINDOW_SERVICE);
                    Integer width = wm.getDefaultDisplay().getWidth();
                    Integer height = wm.getDefaultDisplay().getHeight();
                    float ratio_float  = height.floatValue()/width.floatValue();
                    //高宽比小于2时使用第一张图，否则优先使用第二张http图
                    if (srcs != null && !srcs.isEmpty()){
                        if (ratio_float < 2){
                            imageUrl = srcs.get(0);
                        }else {
                            if (srcs.size() < 2){
                                imageUrl = srcs.get(0);
                            }else {
                                if (srcs.get(1).startsWith("http")){
                                    imageUrl = srcs.get(1);
                                }else {
                                    imageUrl = srcs.get(0);
                                }
                            }
                        }

                        if (imageUrl != null) {
                            imageUrl = Strings.trimAllSpace(imageUrl);
                        }
                    }else {
                        // With no srcs, returns null and leaves imageUrl empty, so the next call
                        // tries again.
                        return s;
                    }

                }
                s = imageUrl;
            }
        }
        return s;
    }

    public String getH5Url() {
        String s = null;
        if (!isExpired()) {
            if(TextUtils.isEmpty(h5Url)){
                // Looks up the entry matching TYPE_SPLASH_H5 in types and srcs; the lookup runs
                // again only while h5Url stays empty.
                h5Url = Strings.getFirstKey(types, srcs, TYPE_SPLASH_H5);
                if(h5Url!=null){
                    h5Url = Strings.trimAllSpace(h5Url);
                }
            }
            s = h5Url;
        }
        return s;
    }

    public String getVideoUrl() {
        String s = null;
        if (!isExpired()) {
            if(TextUtils.isEmpty(mp4Url)){
                // Same lookup with the "mp4" key; spaces are removed from the result.
                mp4Url = Strings.getFirstKey(types, srcs, "mp4");
                if(mp4Url!=null){
                    mp4Url = Strings.trimAllSpace(mp4Url);
                }
            }
            s = mp4Url;
        }
        return s;
    }

    public String getSplashVideoUrl() {
        String s = null;
        if (!isExpired()) {
            if(TextUtils.isEmpty(splashMp4Url)){
                // Same lookup with the "app_splash_mp4" key.
                splashMp4Url = Strings.getFirstKey(types, srcs, "app_splash_mp4");
                if(splashMp4Url != null){
                    splashMp4Url = Strings.trimAllSpace(splashMp4Url);
                }
            }
            s = splashMp4Url;
        }
        return s;
    }


    /**
     * Returns an empty string, not null, when expired or unset.
     */
    public String getLineitem_id() {
        String s = "";
        if (!isExpired()) {
            if(TextUtils.isEmpty(lineitem_id)){
                return s;
            }
            if(lineitem_id.contains("sina_")){
                // Keeps only what follows the first "sina_". For example "sina_123" becomes "123",
                // and "a_sina_9" becomes "9". The field itself is replaced.
                lineitem_id = lineitem_id.substring(lineitem_id.indexOf("sina_")+("sina_").length(), lineitem_id.length());
            }
            s = lineitem_id;
        }
        return s;
    }

    public String getLinkUrl() {
        String s = null;
        if (!isExpired()) {
            if(TextUtils.isEmpty(linkUrl)){
                // Takes the first link and trims only its ends, unlike the other URLs, which have
                // all spaces removed.
                linkUrl = Strings.getFirst(linkUrls);
                if (linkUrl!=null){
                    linkUrl = linkUrl.trim();
                }
            }
            s = linkUrl;
        }
        return s;
    }

    public String getEvokesInfo() {
        return isExpired() ? null : evokesInfo;
    }

    public List<String> getClickUrls() {
        return isExpired() ? null : clickUrls;
    }

    public List<String> getImpressionUrls() {
        return isExpired() ? null : impressionUrls;
    }

    public boolean couldJumpOver(){
        if(!isExpired()){
            // A "1" matched under TYPE_SPLASH_JUMPOVER turns jumpover on; any other value leaves
            // it as it is.
            String keyJumpover = Strings.getFirstKey(types, srcs, TYPE_SPLASH_JUMPOVER);
            if(TextUtils.equals(keyJumpover, "1"))
                jumpover = true;
        }
        return isExpired() ? false: jumpover;
    }

    public boolean isClickable(){
        String link = getLinkUrl();
        // The link goes through getLinkUrl and its expiry check, while evokesInfo is read from the
        // field as it is.
        return !TextUtils.isEmpty(link) || !TextUtils.isEmpty(evokesInfo);
    }


    private boolean isExpired() {
        // For cache-built instances, expiry depends only on the date saved by saveToCache.
        return mLoadFromCache ? DateUtils.isDateExpired(mCachedDate) : false;
    }
}

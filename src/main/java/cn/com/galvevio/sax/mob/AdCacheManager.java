/*
 * Answers at display time whether H5, image or video material for a URL is cached, and returns the
 * bytes of a cached image. Each check builds the stored name from the URL's MD5 plus a prefix or
 * suffix for its type. It looks that name up in the SPHelper records for the type and then checks
 * that the file exists under getFilesDir(). getImageCache runs the image check before it opens the
 * file.
 */
package cn.com.galvevio.sax.mob;

import android.content.Context;
import android.text.TextUtils;

import cn.com.galvevio.sax.mob.common.SPHelper;
import cn.com.galvevio.sax.mob.common.util.MD5;
import cn.com.galvevio.sax.mob.common.util.SaxLog;
import cn.com.galvevio.sax.mob.common.util.Strings;
import cn.com.galvevio.sax.mob.download.AdMaterialCacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 展示时查询已缓存的素材。键与写入时一致：图片 MD5(url)，H5 "h5_"+MD5(url)，视频 MD5(url)+".mp4"；
 * 记录和 getFilesDir() 下的文件（夹）都存在才算有缓存
 */
public class AdCacheManager extends AdMaterialCacheManager {

    private Context mContext;

    public AdCacheManager(Context context) {
        super(context);
        mContext = context;
    }

    public boolean hasH5Cache(String url) {
        return isCached(SPHelper.getAllH5Cache(mContext), url, "h5_", "");
    }

    public boolean hasImageCache(String url) {
        return isCached(SPHelper.getAllImageCache(mContext), url, "", "");
    }

    public boolean hasVideoCache(String url) {
        return isCached(SPHelper.getAllVideoCache(mContext), url, "", ".mp4");
    }

    /**
     * 图片缓存的字节，没有缓存时返回 null
     */
    public byte[] getImageCache(String url) {
        if (!hasImageCache(url)) {
            return null;
        }
        try {
            // The file name must match the image name that isCached builds, with no prefix or
            // suffix. Strings.readStream closes the stream, even when a read fails.
            return Strings.readStream(new FileInputStream(new File(mContext.getFilesDir(), MD5.getMD5(url))));
        } catch (IOException e) {
            SaxLog.d("read image cache failed", e);
            return null;
        }
    }

    private boolean isCached(Map<String, ?> entries, String url, String prefix, String suffix) {
        // A null or empty URL is never cached, and returning here keeps MD5.getMD5 from being
        // called with null.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // For example, for H5 the name is "h5_" followed by the 32 hex digits of the URL's MD5,
        // and for video it is the 32 hex digits followed by ".mp4".
        String name = prefix + MD5.getMD5(url) + suffix;
        // A record alone is not enough: if the file has been deleted, this returns false even
        // though the key remains.
        return entries.containsKey(name) && new File(mContext.getFilesDir(), name).exists();
    }
}

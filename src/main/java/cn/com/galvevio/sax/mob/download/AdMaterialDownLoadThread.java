/*
 * A Runnable that downloads one material URL by HTTP GET and hands the bytes and their type to
 * AdMaterialCacheManager.cacheMaterial, which decides how to store them. A non-200 status or any
 * exception yields no bytes, and nothing is cached.
 */
package cn.com.galvevio.sax.mob.download;

import android.net.Uri;

import cn.com.galvevio.sax.mob.common.util.HttpClients;
import cn.com.galvevio.sax.mob.common.util.SaxLog;
import cn.com.galvevio.sax.mob.common.util.Strings;
import cn.com.galvevio.sax.mob.factories.HttpClientFactory;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 素材缓存下载类
 */
public class AdMaterialDownLoadThread implements Runnable {
    private AdMaterialCacheManager cacheManager;
    private String type;
    private String path;

    public AdMaterialDownLoadThread(String type, String path, AdMaterialCacheManager cacheManager) {
        this.type = type;
        this.path = path;
        this.cacheManager = cacheManager;
    }

    @Override
    public void run() {

        // A null or empty path ends the task before any request is made.
        if (path == null || "".equals(path)) {
            return;
        }
        // Spaces are stripped before both the download and the caching, so the MD5 file name comes
        // from the trimmed URL; materialVideoExist trims the same way when it checks.
        path = Strings.trimAllSpace(path);
        byte[] bytes = getCacheByte(path);
        if (bytes != null) {
            cacheManager.cacheMaterial(bytes, type, path);
        }
    }

    /**
     * Creates a fresh client for each call and shuts it down in finally. Returns the whole body
     * read by Strings.readStream, or null on a non-200 status or any exception.
     */
    protected byte[] getCacheByte(String path) {
        HttpClient httpClient = HttpClientFactory.create(HttpClientFactory.TIME_OUT);

        try {
            // The path is percent-decoded with Uri.decode before it is used as the request URI.
            HttpGet get = new HttpGet(Uri.decode(path));
            HttpResponse response = httpClient.execute(get);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();

            return Strings.readStream(inputStream);
        } catch (Exception e) {
            SaxLog.i("download cache ioException");
        } finally {
            HttpClients.safeShutdown(httpClient);
            SaxLog.i("HttpClients.safeShutdown");
        }


        return null;
    }


}

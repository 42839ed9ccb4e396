/*
 * A process-wide singleton list of material URLs already queued for download;
 * FetchAdMaterialThread checks it so that no URL is queued twice.
 */
package cn.com.galvevio.sax.mob.download;

/**
 * 缓存下载列表
 */
public class DownloadUrlList {

    private static DownloadUrlList instance;
    private SafeArrayList<String> urls = new SafeArrayList<String>();

    private DownloadUrlList() {

    }

    /**
     * Creates the instance lazily with a double check around a lock on the class.
     */
    public static DownloadUrlList getInstance() {
        if (instance == null) {
            synchronized (DownloadUrlList.class) {
                if (instance == null) {
                    instance = new DownloadUrlList();
                }
            }
        }
        return instance;
    }

    /**
     * A URL already in the list is ignored, so the list holds each URL once.
     */
    public void add(String url) {
        if (!urls.contains(url)) {
            try {
                urls.add(url);
            } catch (Exception e) {

            }
        }
    }

    public boolean contains(String url) {
        return urls.contains(url);
    }
}

/*
 * Stores downloaded ad materials in the app's private files directory and records each one, with
 * the date it was cached, in one of three SPHelper maps: image, H5 or video. Every stored name is
 * the MD5 of the material URL. cacheMaterial picks the store method by type. Each store method
 * writes the bytes, registers the entry, and then runs the expiry sweep for that kind in its
 * finally block. An H5 package is written as an archive and extracted into an "h5_"-prefixed
 * directory, then the archive is deleted; the package is registered only if an index.html is
 * found. The clean* sweeps drop entries that have no date or no file and delete expired ones,
 * while the cleanAll* variants ignore dates.
 */
package cn.com.galvevio.sax.mob.download;

import android.content.Context;
import android.text.TextUtils;

import cn.com.galvevio.sax.mob.common.SPHelper;
import cn.com.galvevio.sax.mob.common.util.DateUtils;
import cn.com.galvevio.sax.mob.common.util.DeCompressUtil;
import cn.com.galvevio.sax.mob.common.util.MD5;
import cn.com.galvevio.sax.mob.common.util.SaxLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 广告素材类型链接缓存
 */
public class AdMaterialCacheManager {

    /**
     * Used both for SPHelper storage and for getFilesDir(); every cached file and every unzip
     * directory lives directly under that files directory.
     */
    private Context context;

    public AdMaterialCacheManager(Context context) {
        this.context = context;
    }


    /**
     * Removes only the stored image, H5, link, click and impression URL strings and the jump-over
     * int; cached material files and their date maps are left as they are.
     */
    public void clearCeLueCache() {
        SPHelper.clearString(context, SPHelper.KEY_AD_IMAGE_URL);
        SPHelper.clearString(context, SPHelper.KEY_AD_H5_URL);
        SPHelper.clearString(context, SPHelper.KEY_AD_LINK_URL);
        SPHelper.clearString(context, SPHelper.KEY_AD_CLICK_URLS);
        SPHelper.clearString(context, SPHelper.KEY_AD_IMPRESSION_URLS);
        SPHelper.clearInt(context, SPHelper.KEY_AD_JUMPOVER);
    }

    /**
     * 缓存图片、H5或者视频
     *
     * @param bytes 读取的字节
     * @param path  素材的路径
     * @param type  广告类型
     */
    public void cacheMaterial(byte[] bytes, String type, String path) {
        // Only "image" and "app_splash_h5" have their own branches; every other type, including
        // the "mp4" and "app_splash_mp4" sent by FetchAdMaterialThread, is stored as a video.
        if (TextUtils.equals("image", type)) {
            cacheImageMaterial(bytes, path);
        } else if (TextUtils.equals("app_splash_h5", type)) {
            cacheH5Material(bytes, path);
        } else {
            cacheVideoMaterial(bytes, path);
        }
    }

    private void cacheVideoMaterial(byte[] bytes, String path) {
        // This date string is what cleanVideoCache later passes to DateUtils.isDateExpired for
        // this entry.
        String date = DateUtils.convertDateToString(new Date());
        // Naming the file by the URL's MD5 plus ".mp4" lets
        // FetchAdMaterialThread.materialVideoExist rebuild the same key from the URL alone.
        String videoName = MD5.getMD5(path) + ".mp4";
        try {
            FileOutputStream outStream = context.openFileOutput(videoName, Context.MODE_PRIVATE);
            outStream.write(bytes);
            outStream.close();
            // The entry is registered only after write and close succeed; if either throws, no key
            // is added, but the sweep in finally still runs.
            SPHelper.cacheVideo(context, videoName, date);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 清理缓存
            cleanVideoCache();
        }
    }

    /**
     * 缓存图片
     *
     * @param bytes 读取的字节
     * @param path  图片的路径
     */
    public void cacheImageMaterial(byte[] bytes, String path) {
        String date = DateUtils.convertDateToString(new Date());
        // Image files carry no extension: the file name and the SPHelper key are both just the MD5
        // of the URL.
        String imageName = MD5.getMD5(path);
        try {
            FileOutputStream outStream = context.openFileOutput(imageName, Context.MODE_PRIVATE);
            outStream.write(bytes);
            outStream.close();
            SPHelper.cacheImage(context, imageName, date);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 清理缓存
            cleanImageCache();
        }
    }

    /**
     * 解压MOB H5
     */
    public void cacheH5Material(byte[] bytes, String path) {
        String date = DateUtils.convertDateToString(new Date());
        // Keeps the archive's own extension and falls back to ".zip"; for example, a URL whose
        // file part ends in "page.zip" gives MD5 + ".zip".
        String h5Name = MD5.getMD5(path) + getUrlFileType(path);
        // h5UnzipDir is the relative directory name used as the SPHelper key, while
        // h5UnzipFilePath is the absolute extraction path under getFilesDir(); both derive from
        // the same MD5.
        String h5UnzipDir = getH5UnzipDir(path);
        String h5UnzipFilePath = getH5UnzipFilePath(path);
        try {
            FileOutputStream outStream = context.openFileOutput(h5Name, Context.MODE_PRIVATE);
            outStream.write(bytes);
            outStream.close();

            // The archive must be fully written and closed before DeCompressUtil reads it from
            // this absolute path.
            String srcFile = context.getFilesDir() + "/" + h5Name;
            String desDir = getH5UnzipFilePath(path);
            DeCompressUtil.zipFileRead(srcFile, desDir, null);

            // Once extracted, the archive is removed, so only the unpacked directory stays on
            // disk.
            File zipFile = new File(context.getFilesDir(), h5Name);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            // The package is kept only if an index.html exists somewhere in the extracted tree.
            // Otherwise the directory is deleted and the thrown FileNotFoundException is caught
            // below, so no SPHelper entry is written.
            String unzipIndexPath = getIndexFilePath(h5UnzipFilePath);
            if (unzipIndexPath == null) {
                deleteDir(getH5UnzipFile(h5UnzipFilePath));
                throw new FileNotFoundException("index.html 文件不存在");
            }
            // The key is the directory name, not the index path; cleanH5Cache resolves it against
            // getFilesDir() and deletes the whole directory.
            SPHelper.cacheH5(context, h5UnzipDir, date); // 缓存H5解压后的路径
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 清理缓存
            cleanH5Cache();
        }
    }

    /**
     * 获取unzip的H5目录
     */
    public String getH5UnzipFilePath(String path) {
        // Gives, for example, <filesDir>/h5_<md5>; it must stay in step with getH5UnzipDir and
        // with the "h5_" key built in FetchAdMaterialThread.materialH5Exist.
        return context.getFilesDir() + "/h5_" + MD5.getMD5(path);
    }

    /**
     * 返回H5解压目录名
     */
    private String getH5UnzipDir(String path) {
        return "h5_" + MD5.getMD5(path);
    }

    /**
     * 获取解压后目录的文件
     */
    private File getH5UnzipFile(String filePath) {
        // Returns null when extraction never created the directory; deleteDir does nothing when
        // given null.
        File file = new File(filePath);
        if (!file.exists()) {
            file = null;
        }
        return file;
    }

    /**
     * 递归查询H5解压包中index.html的文件目录
     */
    public String getIndexFilePath(String rootPath) {
        // Searches depth-first in listFiles order. The first regular file whose name ends with
        // "index.html" wins, and a hit in a subdirectory stops the scan of its parents. Returns
        // null if rootPath is missing, cannot be listed, or holds no such file.
        String result = null;
        File rootFile = new File(rootPath);
        if (rootFile.exists()) {
            File[] files = rootFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getName().endsWith("index.html")) {
                        result = file.getAbsolutePath();
                        break;
                    } else if (file.isDirectory()) {
                        result = getIndexFilePath(file.getAbsolutePath());
                        if (result != null) {
                            break;
                        }
                    } else {
                        continue;
                    }
                }
            }
        }

        return result;
    }


    /* 缓存图片处理逻辑 */

    /**
     * 缓存清理逻辑
     */
    public void cleanImageCache() {
        SaxLog.i("check clean image cache");
        // Keys are image file names and values are caching dates; each entry is judged on its own.
        Map<String, ?> all = SPHelper.getAllImageCache(context);
        Set<? extends Map.Entry<String, ?>> entrys = all.entrySet();
        Iterator<? extends Map.Entry<String, ?>> iterator = entrys.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> next = iterator.next();
            String imageName = next.getKey();
            String dateStr = "";
            // A value is accepted as a String or a Long, and a Long is turned into its decimal
            // digits. Any other type leaves dateStr empty, so the entry is dropped below.
            if (next.getValue() instanceof String) {
                dateStr = (String) next.getValue();
            }
            if (next.getValue() instanceof Long) {
                dateStr = "" + next.getValue();
            }

            if (TextUtils.isEmpty(imageName)) {
                continue;
            }

            // An entry without a date can never be judged expired, so only its key is removed; any
            // file is left in place.
            if (TextUtils.isEmpty(dateStr)) {
                SPHelper.clearImageCache(context, imageName);
                continue;
            }
            // An existing file is deleted, along with its key, only when DateUtils reports its
            // date expired. A key whose file is already gone is removed, so FetchAdMaterialThread
            // will download that material again.
            File targetFile = new File(context.getFilesDir(), imageName);
            if (targetFile.exists()) {
                boolean isOutDay = DateUtils.isDateExpired(dateStr);
                if (isOutDay) {
                    SaxLog.i("clean image cache, imageName :" + imageName);
                    targetFile.delete();
                    SPHelper.clearImageCache(context, imageName);
                }
            } else {
                SPHelper.clearImageCache(context, imageName);
            }
        }
    }

    /**
     * 缓存清理逻辑
     */
    public void cleanVideoCache() {
        SaxLog.i("check clean video cache");
        Map<String, ?> all = SPHelper.getAllVideoCache(context);
        Set<? extends Map.Entry<String, ?>> entrys = all.entrySet();
        Iterator<? extends Map.Entry<String, ?>> iterator = entrys.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> next = iterator.next();
            String videoName = next.getKey();
            // Values are expected to be date Strings; any other type makes this cast throw
            // ClassCastException to the caller.
            String dateStr = (String) next.getValue();

            if (TextUtils.isEmpty(videoName)) {
                continue;
            }

            if (TextUtils.isEmpty(dateStr)) {
                SPHelper.clearVideoCache(context, videoName);
                continue;
            }
            // Follows the same rule as the image sweep: an expired existing file loses both file
            // and key, a missing file loses its key, and a fresh file is kept.
            File targetFile = new File(context.getFilesDir(), videoName);
            if (targetFile.exists()) {
                boolean isOutDay = DateUtils.isDateExpired(dateStr);
                if (isOutDay) {
                    SaxLog.i("clean video cache, videoName :" + videoName);
                    targetFile.delete();
                    SPHelper.clearVideoCache(context, videoName);
                }
            } else {
                SPHelper.clearVideoCache(context, videoName);
            }
        }
    }


    /**
     * Runs the sweeps in the order H5, image, video. An exception in one skips the rest and is
     * swallowed, so FetchAdMaterialThread.run always goes on to fetch.
     */
    public void cleanOutTimeCache() {
        try {
            cleanH5Cache(); //清理过期H5素材
            cleanImageCache(); //清理过期图片素材
            cleanVideoCache(); //清理过期视频素材
        } catch (Exception e) {

        }

    }

    /**
     * 清理过期H5
     */
    public void cleanH5Cache() {
        SaxLog.i("check clean h5 cache");
        try {
            // The whole sweep sits in a try that swallows any exception, so a bad entry ends the
            // sweep quietly.
            Map<String, ?> all = SPHelper.getAllH5Cache(context);
            Set<? extends Map.Entry<String, ?>> entrys = all.entrySet();
            Iterator<? extends Map.Entry<String, ?>> iterator = entrys.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ?> next = iterator.next();
                String indexPath = next.getKey();
                String dateStr = (String) next.getValue();

                if (TextUtils.isEmpty(indexPath)) {
                    continue;
                }

                if (TextUtils.isEmpty(dateStr)) {
                    SPHelper.clearH5Cache(context, indexPath);
                    continue;
                }

                // The key is a directory name such as "h5_<md5>" resolved against getFilesDir();
                // expired directories are removed recursively.
                File targetFile = new File(context.getFilesDir(), indexPath); // 构建文件
                if (targetFile != null && targetFile.exists()) {
                    boolean isOutDay = DateUtils.isDateExpired(dateStr);
                    if (isOutDay) {
                        SaxLog.i("clean h5 cache, indexPath :" + indexPath);
                        deleteDir(targetFile);
                        SPHelper.clearH5Cache(context, indexPath);
                    }
                } else {
                    SPHelper.clearH5Cache(context, indexPath);
                }
            }
        } catch (Exception e) {
        }

    }


    /**
     * 删除指定文件夹及其下所有文件
     */
    private void deleteDir(File dir) {
        // Null is ignored. Children go first, depth-first, so each directory is empty when its own
        // delete runs; a plain file passed in is deleted directly.
        if (dir != null) {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteDir(f);
                    } else if (f.isFile()) {
                        f.delete();
                    }
                }
            }
            dir.delete();
        }
    }

    /**
     * 清理所有H5
     */
    public void cleanAllH5Cache() {
        SaxLog.i("check clean h5 cache");
        // Walks the map like cleanH5Cache but without any date check: every existing directory
        // with a dated key is deleted. Exceptions are not caught here.
        Map<String, ?> all = SPHelper.getAllH5Cache(context);
        Set<? extends Map.Entry<String, ?>> entrys = all.entrySet();
        Iterator<? extends Map.Entry<String, ?>> iterator = entrys.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> next = iterator.next();
            String indexPath = next.getKey();
            String dateStr = (String) next.getValue();

            if (TextUtils.isEmpty(indexPath)) {
                continue;
            }

            // Entries without a date only lose their SPHelper key; their directories are not
            // deleted.
            if (TextUtils.isEmpty(dateStr)) {
                SPHelper.clearH5Cache(context, indexPath);
                continue;
            }

            File targetFile = new File(context.getFilesDir(), indexPath); // 构建文件
            if (targetFile != null && targetFile.exists()) {
                SaxLog.i("clean h5 cache, indexPath :" + indexPath);
                deleteDir(targetFile);
                SPHelper.clearH5Cache(context, indexPath);
            } else {
                SPHelper.clearH5Cache(context, indexPath);
            }
        }
    }

    /**
     * 清理所有图片
     */
    public void cleanAllImageCache() {
        SaxLog.i("check clean image cache");
        // Removes every image file that has a dated entry, together with its key, whether or not
        // it has expired.
        Map<String, ?> all = SPHelper.getAllImageCache(context);
        Set<? extends Map.Entry<String, ?>> entrys = all.entrySet();
        Iterator<? extends Map.Entry<String, ?>> iterator = entrys.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> next = iterator.next();
            String imageName = next.getKey();
            String dateStr = (String) next.getValue();

            if (TextUtils.isEmpty(imageName)) {
                continue;
            }

            if (TextUtils.isEmpty(dateStr)) {
                SPHelper.clearImageCache(context, imageName);
                continue;
            }

            File targetFile = new File(context.getFilesDir(), imageName);
            if (targetFile.exists()) {
                SaxLog.i("clean image cache, imageName :" + imageName);
                targetFile.delete();
                SPHelper.clearImageCache(context, imageName);
            } else {
                SPHelper.clearImageCache(context, imageName);
            }

        }
    }

    /**
     * 拿到图片或者包后缀名名字，例如zip
     */
    private String getUrlFileType(String path) {
        // This default is kept when the path is not a valid URL or its file name has no dot; in
        // the second case lastIndexOf returns -1, and substring(-1) throws
        // StringIndexOutOfBoundsException, which is caught below.
        String type = ".zip";
        try {
            URL url = new URL(path);
            File h5 = new File(url.getFile());
            String name = h5.getName();
            type = name.substring(name.lastIndexOf("."), name.length());
        } catch (MalformedURLException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return type;
    }

}

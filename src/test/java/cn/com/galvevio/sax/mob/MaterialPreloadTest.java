/*
 * Checks the work SaxMobSplashAd.Builder.build starts. It requests the adpreload list for today
 * and the next two days and downloads each listed material by its type. It unpacks H5 zips and
 * drops those without an index. Listed material already cached gets a fresh date, and unlisted
 * expired material is deleted. Materials come from files written with serve. Results are read back
 * through AdCacheManager and SPHelper, which look at the same files and preference entries the
 * preload writes.
 */
package cn.com.galvevio.sax.mob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.galvevio.sax.mob.common.SPHelper;
import cn.com.galvevio.sax.mob.common.util.DateUtils;
import cn.com.galvevio.sax.mob.common.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: building the ad starts the material preload. */
@RunWith(RobolectricTestRunner.class)
public class MaterialPreloadTest extends AdTestSupport {

    /**
     * Callbacks are ignored here, but build needs a listener, as the first assertion of the first
     * test shows.
     */
    private static final SaxMobSplashAd.ICheckIsMaterialExistListener NO_OP = new SaxMobSplashAd.ICheckIsMaterialExistListener() {
        public void onMaterialExist() {
        }

        public void onNonExistMaterial() {
        }
    };

    /**
     * Builds a zip in memory from name/text pairs; a null text leaves the entry empty, as for the
     * directory entry "page/".
     */
    static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
            if (namesAndTexts[i + 1] != null) {
                zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            }
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private void build() {
        new SaxMobSplashAd.Builder(ctx).setAdunitId(UNIT).setICheckIsMaterialExistListener(NO_OP).build();
    }

    @Test
    public void buildingDownloadsListedMaterialAndCleansExpired() throws Exception {
        try {
            // Without a material listener, build must throw a RuntimeException; reaching fail
            // means it built anyway.
            new SaxMobSplashAd.Builder(ctx).setAdunitId(UNIT).build();
            fail("built without a material listener");
        } catch (RuntimeException expected) {
        }
        String tall = url("tall.png"), wide = url("wide.png"), h5 = url("page"),
                video = url("v.mp4"), splashVideo = url("s.mp4"), kept = url("kept.png"), old = url("old.png");
        serve(tall, "tall");
        serve(wide, "wide");
        serve(h5, zip("page/", null, "page/index.html", "<html>ad</html>"));
        serve(video, "video");
        serve(splashVideo, "splash video");
        serve("/mfp/adpreload", "[{\"value\":[{\"type\":[\"image\"],\"src\":[\"" + tall + "\",\"" + wide + "\"]},"
                + "{\"type\":[\"app_splash_h5\",\"mp4\",\"app_splash_mp4\"],\"src\":[\"" + h5 + "\",\"" + video + "\",\"" + splashVideo + "\"]}]},"
                + "{\"value\":[{\"type\":[\"image\"],\"src\":[\"" + kept + "\"]}]}]");
        // The H5 link has no file extension.
        // One material cached an hour ago and listed again; one cached two days ago and not listed.
        cache("image", kept, "kept".getBytes());
        cache("image", old, "old".getBytes());
        // The waitFor below ends only when the stored date for kept sorts after this one, meaning
        // the preload has rewritten it.
        String hourAgo = DateUtils.convertDateToString(new Date(System.currentTimeMillis() - 3600000L));
        SPHelper.cacheImage(ctx, MD5.getMD5(kept), hourAgo);
        // This date is two days back and the URL is absent from the preload list, so the entry and
        // its file are expected to be removed.
        SPHelper.cacheImage(ctx, MD5.getMD5(old), DateUtils.convertDateToString(new Date(System.currentTimeMillis() - 2 * 86400000L)));

        build();
        final AdCacheManager cache = new AdCacheManager(ctx);
        waitFor(() -> cache.hasImageCache(tall) && cache.hasH5Cache(h5) && cache.hasVideoCache(video)
                && cache.hasVideoCache(splashVideo) && SPHelper.getImageCache(ctx, MD5.getMD5(kept)).compareTo(hourAgo) > 0);

        // Builds the query's date list as today, tomorrow and the day after in yyyyMMdd.
        // Calendar.add rolls across month and year ends, so e.g. the 31st is followed by the 1st.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        String dates = day.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        dates += "," + day.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        dates += "," + day.format(calendar.getTime());
        // Exactly one preload request may carry this unit and these three dates.
        assertEquals(1, requests("GET /mfp/adpreload?pdps=" + UNIT + "&date=" + dates).size());
        // The default screen is narrower than 1:2, so the first image is taken.
        assertArrayEquals("tall".getBytes(), cache.getImageCache(tall));
        // Only one image of a multi-src image entry is downloaded, so the wide one has no cache.
        assertFalse(cache.hasImageCache(wide));
        assertTrue(new File(cache.getH5UnzipFilePath(h5), "page/index.html").isFile());
        // getIndexFilePath finds index.html inside the zip's page/ subdirectory, not only at the
        // top of the unzip directory.
        assertEquals(new File(cache.getH5UnzipFilePath(h5), "page/index.html").getAbsolutePath(),
                cache.getIndexFilePath(cache.getH5UnzipFilePath(h5)));
        assertTrue(new File(ctx.getFilesDir(), MD5.getMD5(splashVideo) + ".mp4").isFile());
        // The listed cached one (its date made fresh) is not fetched again; the expired one is gone.
        assertTrue(requests("GET " + kept.substring("http://ads.example".length())).isEmpty());
        assertNull(SPHelper.getImageCache(ctx, MD5.getMD5(old)));
        assertFalse(new File(ctx.getFilesDir(), MD5.getMD5(old)).exists());
    }

    @Test
    public void h5ZipWithoutIndexIsNotKept() throws Exception {
        // The zip holds only a readme, so no index.html exists after unpacking.
        String h5 = url("noindex.zip");
        serve(h5, zip("page/readme.txt", "no index here"));
        serve("/mfp/adpreload", "[{\"value\":[{\"type\":[\"app_splash_h5\"],\"src\":[\"" + h5 + "\"]}]}]");
        build();
        AdCacheManager cache = new AdCacheManager(ctx);
        // Every url() path starts with /m, so this waits for the material download itself. The
        // idle then leaves time for unzipping and removal before neither the cache entry nor the
        // directory may remain.
        waitFor(() -> !requests("GET /m").isEmpty());
        idle(500);
        assertFalse(cache.hasH5Cache(h5));
        assertFalse(new File(cache.getH5UnzipFilePath(h5)).exists());
    }
}

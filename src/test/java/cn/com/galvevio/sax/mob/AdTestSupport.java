/*
 * Base class for the Robolectric ad tests. Before each test it starts an AdServer over a temporary
 * folder and points the JVM's HTTP proxy properties at its port, so any plain-HTTP request the SDK
 * makes, whatever the host, reaches that server. The server answers from files written with serve
 * and records each request line for requests() to filter. cache and saveAdJson put files and
 * SharedPreferences entries where the SDK's downloader and prefetch leave them. waitFor and idle
 * advance the paused main looper together with wall-clock time, so background network threads and
 * posted main-thread work both make progress.
 */
package cn.com.galvevio.sax.mob;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import adserver.AdServer;
import cn.com.galvevio.sax.mob.common.SPHelper;
import cn.com.galvevio.sax.mob.common.util.DateUtils;
import cn.com.galvevio.sax.mob.common.util.MD5;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/** Starts the ad-server stand-in on a free loopback port and routes the SDK's hosts to it. */
public abstract class AdTestSupport {

    static final String UNIT = "sinaedu_splash";
    /**
     * Shared by every test in the JVM, so each url() call yields a path never used before, e.g.
     * /m3/tall.png then /m4/wide.png.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected AdServer server;
    protected Application ctx;

    @Before
    public void startServer() throws Exception {
        // Files written by serve land under the TemporaryFolder root, which the rule deletes after
        // each test.
        server = new AdServer(temp.getRoot(), 0);
        // The proxy properties are process-wide, so host names in ad URLs never need to resolve;
        // every request to a proxied host is sent to this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Tests use this application context for both SPHelper and the files directory, so stored
        // state is shared with the SDK under test.
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A material URL no other test has used (the SDK remembers downloads for the process). */
    protected static String url(String name) {
        return "http://ads.example/m" + NEXT.incrementAndGet() + "/" + name;
    }

    void serve(String path, byte[] content) throws Exception {
        // Cuts the scheme and host off a full URL, so a url() result and a bare path such as
        // /mfp/adpreload both map to the file the server will find; parent directories are created
        // first.
        File file = new File(temp.getRoot(), path.replaceFirst("^http://[^/]+", ""));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    protected void serve(String path, String content) throws Exception {
        serve(path, content.getBytes(StandardCharsets.UTF_8));
    }

    /** Puts material into the cache as the downloader stores it. */
    protected void cache(String type, String url, byte[] content) throws Exception {
        // Today's date in DateUtils's default format is recorded against the entry;
        // MaterialPreloadTest overwrites it to make entries look older.
        String date = DateUtils.convertDateToString(new Date());
        // H5 material is a directory named h5_ plus the URL's MD5 holding index.html, an image is
        // a file named by the MD5, and any other type is stored as the MD5 plus ".mp4".
        if ("h5".equals(type)) {
            File dir = new File(ctx.getFilesDir(), "h5_" + MD5.getMD5(url));
            dir.mkdirs();
            Files.write(new File(dir, "index.html").toPath(), content);
            SPHelper.cacheH5(ctx, dir.getName(), date);
        } else if ("image".equals(type)) {
            Files.write(new File(ctx.getFilesDir(), MD5.getMD5(url)).toPath(), content);
            SPHelper.cacheImage(ctx, MD5.getMD5(url), date);
        } else {
            Files.write(new File(ctx.getFilesDir(), MD5.getMD5(url) + ".mp4").toPath(), content);
            SPHelper.cacheVideo(ctx, MD5.getMD5(url) + ".mp4", date);
        }
    }

    /** Saves an engine answer as the prefetch does, dated today. */
    protected void saveAdJson(String json) {
        SPHelper.setString(ctx, "ad_json", json);
        // The yyyyMMdd date set here is what makes stored JSON count as today's; AdLoadTest moves
        // it a day back to make it expire.
        SPHelper.setString(ctx, "ad_json_cache_date", DateUtils.convertDateToString(new Date(), "yyyyMMdd"));
    }

    /** An engine answer with one content of the given types and srcs. */
    protected static String ad(String link, String evokesInfo, String... typesAndSrcs) throws Exception {
        // Arguments come in type/src pairs that fill two parallel arrays: ("image", u,
        // "app_splash_jumpover", "1") gives type [image, app_splash_jumpover] and src [u, 1]. An
        // odd count throws ArrayIndexOutOfBoundsException.
        JSONArray types = new JSONArray();
        JSONArray srcs = new JSONArray();
        for (int i = 0; i < typesAndSrcs.length; i += 2) {
            types.put(typesAndSrcs[i]);
            srcs.put(typesAndSrcs[i + 1]);
        }
        // A null link gives an empty link array. The click and pv trackers point at /track/click
        // and /track/pv, whose requests the tests count.
        JSONObject content = new JSONObject().put("type", types).put("src", srcs)
                .put("link", link == null ? new JSONArray() : new JSONArray().put(link))
                .put("monitor", new JSONArray().put("http://ads.example/track/click"))
                .put("pv", new JSONArray().put("http://ads.example/track/pv"))
                .put("lineitem_id", "sina_1");
        if (evokesInfo != null) {
            content.put("evokesInfo", evokesInfo);
        }
        return new JSONObject().put("ad", new JSONArray().put(new JSONObject().put("id", "1")
                .put("content", new JSONArray().put(content)))).toString();
    }

    /** Requests the server saw that start with the given text. */
    List<String> requests(String prefix) {
        List<String> found = new ArrayList<String>();
        // The list is locked while it is scanned, and only matches are copied out, so callers can
        // iterate the result without holding the lock.
        synchronized (server.requests) {
            for (String request : server.requests) {
                if (request.startsWith(prefix)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition gets at most ten seconds. The final assert re-checks it, so a condition
        // that only turns true on the last poll still passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void idle(long millis) throws InterruptedException {
        // Real time passes first so background threads progress; the main looper's clock is then
        // advanced by the same span, so delayed runnables that fall due in it run.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

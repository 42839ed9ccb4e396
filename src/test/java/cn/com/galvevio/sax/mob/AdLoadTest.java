/*
 * Exercises SaxMobSplashAd.loadAdFromCache against the local AdServer from AdTestSupport. Each
 * test seeds stored ad JSON, cached material or a served engine answer. It then builds an ad whose
 * material listener appends to events and polls the request lines the server recorded. Ad JSON
 * dated today is answered from storage, and onMaterialExist fires at once. A past date, an empty
 * ad array or a false argument makes loadAdFromCache ask the engine with a "normal" impression.
 * Impression bodies are parsed as JSON to tell the on-demand request from the "preload" prefetch.
 */
package cn.com.galvevio.sax.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.ViewGroup;

import cn.com.galvevio.sax.mob.common.SPHelper;
import cn.com.galvevio.sax.mob.common.util.DateUtils;
import cn.com.galvevio.sax.mob.ui.SplashAdView;

import com.sina.sinaedu.SplashActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2, 3 and 6: where loadAdFromCache takes the ad from, and what it tells the listener. */
@RunWith(RobolectricTestRunner.class)
public class AdLoadTest extends AdTestSupport {

    /**
     * Request lines for impressions start with exactly this text and the JSON body follows it,
     * which is why body() cuts off IMPRESS.length() characters.
     */
    static final String IMPRESS = "POST /mobile/impress ";
    /**
     * Callbacks are kept in arrival order and compared with exact lists, so a duplicate or extra
     * callback fails a test.
     */
    final List<String> events = new ArrayList<String>();

    /**
     * With requestAd false the ad reports no material without sending any POST, which
     * notRequestingAdsReportsNoMaterial relies on.
     */
    private SaxMobSplashAd build(boolean requestAd) {
        return new SaxMobSplashAd.Builder(ctx).setAdunitId(UNIT).setIsRequestAd(requestAd)
                .setICheckIsMaterialExistListener(new SaxMobSplashAd.ICheckIsMaterialExistListener() {
                    public void onMaterialExist() {
                        events.add("exist");
                    }

                    public void onNonExistMaterial() {
                        // The entry records which thread the callback ran on, so a callback
                        // delivered off the main looper makes the list differ from ["none"].
                        events.add(Looper.myLooper() == Looper.getMainLooper() ? "none" : "none, off the main thread");
                    }
                }).build();
    }

    /**
     * A body that is not JSON becomes an AssertionError carrying the whole request line, so the
     * failing test shows what was sent.
     */
    private static JSONObject body(String request) {
        try {
            return new JSONObject(request.substring(IMPRESS.length()));
        } catch (JSONException e) {
            throw new AssertionError(request, e);
        }
    }

    /**
     * Keeps impressions whose "preload" field equals the argument, for example "normal" or
     * "preload"; a body without the field yields "" from optString and matches neither.
     */
    private List<String> impress(String preload) {
        List<String> found = new ArrayList<String>();
        for (String request : requests(IMPRESS)) {
            if (preload.equals(body(request).optString("preload"))) {
                found.add(request);
            }
        }
        return found;
    }

    /**
     * Runs the real SplashActivity with the engine answering an image ad whose material is already
     * cached, so the splash view appears and both impressions are sent.
     */
    @Test
    public void firstLaunchAsksTheEngineThenPrefetches() throws Exception {
        String image = url("first.png");
        String json = ad("http://www.example.com/land", null, "image", image);
        serve("/mobile/impress", json);
        serve("/mfp/adpreload", "[]");
        cache("image", image, Files.readAllBytes(Paths.get("example/material/splash.png")));

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Each of the three results is waited for separately: the added view, both impressions,
        // and the stored cache date, so the preference assertions below do not run before the
        // store happens.
        waitFor(() -> container.getChildCount() > 0 && requests(IMPRESS).size() == 2
                && SPHelper.getString(ctx, "ad_json_cache_date") != null);

        JSONObject normal = body(impress("normal").get(0));
        // Each listed key must be present in the normal impression body even when its value is
        // empty or null, as the area and imei checks below show.
        for (String key : Arrays.asList("adunit_id", "size", "version", "did", "ext", "rotate_count", "imei", "lDid",
                "area", "device_platform", "device_id", "device_type", "carrier", "client", "targeting", "intra")) {
            assertTrue(key, normal.has(key));
        }
        assertEquals(UNIT, normal.getJSONArray("adunit_id").getString(0));
        assertEquals(ctx.getPackageName(), normal.getString("client"));
        assertEquals("", normal.getString("area"));
        assertEquals("1.6.4", normal.getJSONObject("targeting").getString("sdk_version"));
        assertTrue(normal.isNull("imei"));
        // Exactly one prefetch goes out beside the normal request; the served JSON it gets back is
        // stored as ad_json with today's yyyyMMdd date.
        assertEquals(1, impress("preload").size());
        assertEquals(image, SPHelper.getString(ctx, "ad_image_url"));
        assertTrue(container.getChildAt(0) instanceof SplashAdView);
        assertEquals(json, SPHelper.getString(ctx, "ad_json"));
        assertEquals(DateUtils.convertDateToString(new Date(), "yyyyMMdd"), SPHelper.getString(ctx, "ad_json_cache_date"));
    }

    @Test
    public void nextLaunchTakesTodaysAdJson() throws Exception {
        String image = url("next.png");
        // Today's date comes from saveAdJson, so the stored JSON counts as current;
        // onMaterialExist has already fired when loadAdFromCache returns.
        saveAdJson(ad(null, null, "image", image));
        build(true).loadAdFromCache(true);
        assertEquals(Arrays.asList("exist"), events);
        // Showing from storage hits the ad's pv tracker and still sends the prefetch, but no
        // normal impression.
        waitFor(() -> !requests("GET /track/pv").isEmpty() && impress("preload").size() == 1);
        assertTrue(impress("normal").isEmpty());
    }

    @Test
    public void expiredAdJsonGoesToTheServer() throws Exception {
        serve("/mobile/impress", ad(null, null, "image", url("expired.png")));
        saveAdJson(ad(null, null, "image", url("stale.png")));
        // Subtracting 86400000 ms dates the stored JSON yesterday, so it is not used and a normal
        // impression goes out. "none" follows because the engine's image was never cached.
        SPHelper.setString(ctx, "ad_json_cache_date", DateUtils.convertDateToString(new Date(System.currentTimeMillis() - 86400000L), "yyyyMMdd"));
        build(true).loadAdFromCache(true);
        waitFor(() -> events.size() == 1 && impress("normal").size() == 1 && impress("preload").size() == 1);
        assertEquals(Arrays.asList("none"), events);
    }

    @Test
    public void adJsonWithAnEmptyAdArrayHasNoMaterial() throws Exception {
        // Although the JSON is dated today, an ad array with no entries counts as no material.
        // This is reported before loadAdFromCache returns, and the prefetch still runs.
        saveAdJson("{\"ad\":[]}");
        build(true).loadAdFromCache(true);
        assertEquals(Arrays.asList("none"), events);
        waitFor(() -> impress("preload").size() == 1);
    }

    @Test
    public void withoutCacheOnlyTheServerIsAsked() throws Exception {
        serve("/mobile/impress", ad(null, null, "image", url("answered.png")));
        // The stored JSON is ignored because loadAdFromCache(false) skips storage and asks the
        // engine.
        saveAdJson(ad(null, null, "image", url("ignored.png")));
        SaxMobSplashAd splashAd = build(true);
        splashAd.loadAdFromCache(false);
        waitFor(() -> events.size() == 1 && impress("normal").size() == 1);
        // Once the engine has answered, the same ad may ask it again.
        splashAd.loadAdFromCache(false);
        waitFor(() -> impress("normal").size() == 2);
        // The idle gives any late prefetch time to reach the server before asserting that none was
        // sent.
        idle(300);
        assertTrue(impress("preload").isEmpty());
        // The answered ad's material is not cached, so it is not shown and no impression is sent.
        assertTrue(requests("GET /track/pv").isEmpty());
    }

    @Test
    public void engineAnswerWithoutMaterialIsReportedOnTheMainThread() throws Exception {
        // The engine answers with an empty ad array; the callback must arrive on the main looper
        // to match the plain "none" entry.
        serve("/mobile/impress", "{\"ad\":[]}");
        build(true).loadAdFromCache(false);
        waitFor(() -> events.size() == 1);
        assertEquals(Arrays.asList("none"), events);
    }

    @Test
    public void notRequestingAdsReportsNoMaterial() throws Exception {
        saveAdJson(ad(null, null, "image", url("never.png")));
        // The listener hears "none" synchronously even though today's JSON is stored. The idle
        // then gives any request time to appear before checking that no POST reached the server at
        // all.
        build(false).loadAdFromCache(true);
        assertEquals(Arrays.asList("none"), events);
        idle(300);
        assertTrue(requests("POST").isEmpty());
    }

    @Test
    public void testingUrlAndTimeoutApplyToTheEngineRequest() throws Exception {
        // In testing mode the normal request goes to the testing URL instead of /mobile/impress.
        // Through the proxy, its host reaches AdServer, which serves the /debug/impress file.
        serve("/debug/impress", ad(null, null, "image", url("debug.png")));
        SaxMobSplashAd splashAd = build(true);
        splashAd.setTesting(true);
        splashAd.setTestingAdUrl("http://debug.example/debug/impress");
        splashAd.loadAdFromCache(false);
        waitFor(() -> events.size() == 1);
        assertEquals(1, requests("POST /debug/impress").size());
        assertTrue(requests(IMPRESS).isEmpty());

        // A server that never answers: the fetch gives up after the timeout that was set.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        try {
            events.clear();
            splashAd = build(true);
            splashAd.setTesting(true);
            splashAd.setTestingAdUrl("http://127.0.0.1:" + silent.getLocalPort() + "/impress");
            splashAd.setTimeOut(300);
            long start = System.currentTimeMillis();
            splashAd.loadAdFromCache(false);
            waitFor(() -> events.size() == 1);
            // The 1500 ms bound is five times the set timeout and far below waitFor's 10 s limit,
            // so the callback must have come from the timeout.
            assertTrue(System.currentTimeMillis() - start < 1500);
            // The failed request no longer counts as loading: the same ad can ask again.
            splashAd.setTestingAdUrl("http://debug.example/debug/impress");
            splashAd.loadAdFromCache(false);
            waitFor(() -> requests("POST /debug/impress").size() == 2);
        } finally {
            silent.close();
        }
    }
}

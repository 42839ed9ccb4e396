/*
 * Shows stored ads in a FrameLayout on a plain activity and checks each material kind: static and
 * GIF images, H5 pages, small and full-screen video. It also checks countdown, skip, click,
 * browser and evoke handling. splash() saves today's ad JSON and builds an ad whose
 * onMaterialExist calls splash() into the container. Every listener appends to events, so tests
 * assert the exact order of present, click, stop timer, evoke and dismiss. find and skipButton
 * locate views in the produced hierarchy by type and layout, not by id.
 */
package cn.com.galvevio.sax.mob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.galvevio.sax.mob.common.SaxMobBrowser;
import cn.com.galvevio.sax.mob.common.util.MD5;
import cn.com.galvevio.sax.mob.ui.SplashAdView;
import cn.com.galvevio.sax.mob.ui.SplashAdView_H5;
import cn.com.galvevio.sax.mob.ui.SplashAdView_Video;
import cn.com.galvevio.sax.mob.ui.SplashAdView_VideoFullScreen;
import cn.com.galvevio.sax.mob.ui.SplashVideoView;
import cn.com.galvevio.sax.mob.ui.gif.GifImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Jobs 4 and 5: splash shows each kind from the cache, counts down, and handles skip and click. */
@RunWith(RobolectricTestRunner.class)
public class SplashShowTest extends AdTestSupport {

    static final String LINK = "http://www.example.com/land";
    /**
     * One list collects both the material callback and the splash listener's events, so ordering
     * across them is checked too.
     */
    final List<String> events = new ArrayList<String>();
    Activity activity;
    FrameLayout container;
    byte[] png;

    @Before
    public void startActivity() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        png = Files.readAllBytes(Paths.get("example/material/splash.png"));
    }

    /** Saves today's ad and shows it as SplashActivity does once the material exists. */
    private SaxMobSplashAd splash(String json, Intent browser) throws Exception {
        saveAdJson(json);
        final SaxMobSplashAd[] splashAd = new SaxMobSplashAd[1];
        splashAd[0] = new SaxMobSplashAd.Builder(activity).setAdunitId(UNIT)
                .setICheckIsMaterialExistListener(new SaxMobSplashAd.ICheckIsMaterialExistListener() {
                    public void onMaterialExist() {
                        splashAd[0].splash(activity, container);
                    }

                    public void onNonExistMaterial() {
                        events.add("none");
                    }
                })
                .setOnEvokeListenter(url -> events.add("evoke " + url))
                .setOnStopTimerListenter(() -> events.add("stop timer"))
                .build();
        splashAd[0].setSaxMobSplashAdListener(new SaxMobSplashAd.SaxMobSplashAdListener() {
            public void onSplashAdPresent() {
                events.add("present");
            }

            public void onSplashAdClicked() {
                events.add("click");
            }

            public void onSplashAdDismiss() {
                events.add("dismiss");
            }
        });
        splashAd[0].setCustomBrowserIntent(browser);
        splashAd[0].loadAdFromCache(true);
        // The wait ends once the view is added or "none" was reported; each test then asserts
        // which happened.
        waitFor(() -> container.getChildCount() > 0 || events.contains("none"));
        return splashAd[0];
    }

    /**
     * Depth-first search in child order that also tests the starting view itself; it returns null
     * when nothing matches.
     */
    private <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The skip pill: the one horizontal LinearLayout that takes clicks. */
    private View skipButton() {
        // Starts at the first LinearLayout and, while it is not a horizontal one with a click
        // listener, moves to the first LinearLayout under its first child. If none is found,
        // getOrientation is called on null and throws.
        LinearLayout pill = find(container, LinearLayout.class);
        while (pill.getOrientation() != LinearLayout.HORIZONTAL || !pill.hasOnClickListeners()) {
            pill = find(pill.getChildAt(0), LinearLayout.class);
        }
        return pill;
    }

    @Test
    public void imageCountsDownThreeSecondsThenDismisses() throws Exception {
        String image = url("static.png");
        cache("image", image, png);
        // The jumpover pair is added as a second type/src; both tests that look up the skip pill
        // pass it.
        splash(ad(LINK, null, "image", image, "app_splash_jumpover", "1"), null);
        long shown = System.currentTimeMillis();
        assertTrue(container.getChildAt(0) instanceof SplashAdView);
        assertNotNull(find(container, GifImageView.class).getDrawable());
        // The pill's second child is the countdown text.
        TextView countDown = (TextView) ((ViewGroup) skipButton()).getChildAt(1);
        // Seeing "2" proves the text counts down. The elapsed bound of over 2.5 s together with a
        // later dismiss shows the roughly three-second display.
        waitFor(() -> "2".equals(countDown.getText().toString()));
        waitFor(() -> events.contains("dismiss"));
        long elapsed = System.currentTimeMillis() - shown;
        assertTrue(elapsed + " ms", elapsed > 2500);
        assertEquals(Arrays.asList("present", "dismiss"), events);
    }

    @Test
    public void skipButtonDismisses() throws Exception {
        String image = url("skip.png");
        cache("image", image, png);
        splash(ad(null, null, "image", image, "app_splash_jumpover", "1"), null);
        View skip = skipButton();
        // performClick runs synchronously, so the events are checked without waiting.
        skip.performClick();
        assertEquals(Arrays.asList("present", "dismiss"), events);
    }

    /** A 4x4 GIF: a red frame for 100 ms, then a blue frame for 200 ms, written by the JDK's GIF writer. */
    private static byte[] twoFrameGif() throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            int[][] frames = {{0xFFFF0000, 10}, {0xFF0000FF, 20}}; // colour, delay in 1/100 s
            for (int[] frame : frames) {
                BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
                // Fills all 16 pixels of the 4x4 frame; i % 4 is the column and i / 4 the row,
                // e.g. i = 6 is column 2, row 1.
                for (int i = 0; i < 16; i++) {
                    image.setRGB(i % 4, i / 4, frame[0]);
                }
                // ImageIO exposes a frame's delay only through the metadata tree, so the default
                // tree is read, its GraphicControlExtension delayTime set, and the tree written
                // back.
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0))
                        .setAttribute("delayTime", String.valueOf(frame[1]));
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, meta), null);
            }
            writer.endWriteSequence();
        }
        return bytes.toByteArray();
    }

    @Test
    public void gifImageAnimates() throws Exception {
        String image = url("anim.gif");
        cache("image", image, twoFrameGif());
        splash(ad(null, null, "image", image), null);
        GifImageView gif = find(container, GifImageView.class);
        assertNotNull(gif.getGifDecoder());
        // At 50 ms the first frame, which lasts 100 ms, is shown; 150 ms later the total of 200 ms
        // falls in the second frame, so the top-left pixel must differ.
        idle(50);
        Bitmap first = ((BitmapDrawable) gif.getDrawable()).getBitmap();
        idle(150);
        assertNotEquals(first.getPixel(0, 0), ((BitmapDrawable) gif.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void h5LoadsItsIndexAndAnswersItsCommands() throws Exception {
        String h5 = url("page.zip");
        cache("h5", h5, "<html>ad</html>".getBytes());
        splash(ad(null, null, "app_splash_h5", h5), null);
        WebView webView = find(container, WebView.class);
        assertTrue(container.getChildAt(0) instanceof SplashAdView_H5);
        // This is the index path cache("h5", ...) wrote, which the WebView must load as a file
        // URL.
        String index = new File(ctx.getFilesDir(), "h5_" + MD5.getMD5(h5) + "/index.html").getAbsolutePath();
        assertEquals("file:///" + index, shadowOf(webView).getLastLoadedUrl());

        SensorManager sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        // A single accelerometer event with a large x component makes the view call shake() in the
        // page and vibrate for 100 ms.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {20f, 0f, 9.8f}).build());
        assertEquals("javascript:shake()", shadowOf(webView).getLastLoadedUrl());
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        // Page commands arrive as URL loads through the WebViewClient. h5shake vibrates with the
        // pattern, stopTimer calls the stop-timer listener, p_timeout dismisses, and any other URL
        // is loaded into the WebView.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "sina://h5shake");
        assertArrayEquals(new long[] {0, 200, 200, 200}, shadowOf(vibrator).getPattern());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "sina://stopTimer");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "sina://p_timeout");
        assertEquals(Arrays.asList("present", "stop timer", "dismiss"), events);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://other.example/");
        assertEquals("http://other.example/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void videoShowsTheLogoStripAndDismissesAfterFiveSeconds() throws Exception {
        String video = url("clip.mp4");
        // The file is not a playable video; the test checks only the path handed to the VideoView
        // and that dismissal comes between 4 and 6.5 seconds.
        cache("video", video, "mp4".getBytes());
        splash(ad(null, null, "mp4", video), null);
        long start = System.currentTimeMillis();
        assertEquals(Arrays.asList("present"), events);
        SplashAdView_Video view = (SplashAdView_Video) container.getChildAt(0);
        assertNotNull(view.imageView.getDrawable());
        // The video path is set some time after the view appears, so it is waited for before
        // comparing.
        waitFor(() -> shadowOf(view.videoView).getVideoPath() != null);
        assertEquals(new File(ctx.getFilesDir(), MD5.getMD5(video) + ".mp4").getAbsolutePath(), shadowOf(view.videoView).getVideoPath());
        waitFor(() -> events.contains("dismiss"));
        long elapsed = System.currentTimeMillis() - start;
        assertTrue(elapsed + " ms", elapsed > 4000 && elapsed < 6500);
    }

    @Test
    public void fullScreenVideoTogglesMute() throws Exception {
        String video = url("full.mp4");
        cache("video", video, "mp4".getBytes());
        splash(ad(null, null, "app_splash_mp4", video), null);
        SplashAdView_VideoFullScreen view = (SplashAdView_VideoFullScreen) container.getChildAt(0);
        assertTrue(view.getChildAt(0) instanceof SplashVideoView);
        ImageView mute = (ImageView) view.getChildAt(1);
        // Pixel (1,1) of the icon bitmap tells the muted and unmuted icons apart; two clicks must
        // restore the first icon.
        int muted = ((BitmapDrawable) mute.getDrawable()).getBitmap().getPixel(1, 1);
        mute.performClick();
        int unmuted = ((BitmapDrawable) mute.getDrawable()).getBitmap().getPixel(1, 1);
        assertNotEquals(muted, unmuted);
        mute.performClick();
        assertEquals(muted, ((BitmapDrawable) mute.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void clickWithLinkOpensTheBrowserAndReportsTheClick() throws Exception {
        String image = url("click.png");
        cache("image", image, png);
        splash(ad(LINK, null, "image", image), null);
        // The click goes to the ad view itself; with a link, it starts SaxMobBrowser with the link
        // in SAXMOB_URL.
        container.getChildAt(0).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaxMobBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals(LINK, browser.getStringExtra("SAXMOB_URL"));
        assertEquals(Arrays.asList("present", "click"), events);
        // The click tracker request is sent asynchronously, so it is waited for rather than
        // asserted at once.
        waitFor(() -> !requests("GET /track/click").isEmpty());
        // The listener was dropped after the first click; a second click is still tracked.
        container.getChildAt(0).performClick();
        waitFor(() -> requests("GET /track/click").size() == 2);
    }

    @Test
    public void customBrowserAndH5OpenBrowserCommandGetTheUrl() throws Exception {
        String h5 = url("browse.zip");
        cache("h5", h5, "<html>ad</html>".getBytes());
        // A custom browser intent keeps its own action and receives the URL in SAXMOB_URL.
        splash(ad(null, null, "app_splash_h5", h5), new Intent("com.example.BROWSE"));
        WebView webView = find(container, WebView.class);
        // The openBrowser command carries the URL after "||", and it reports a click as a tap
        // would.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "sina://openBrowser||" + LINK);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.BROWSE", browser.getAction());
        assertEquals(LINK, browser.getStringExtra("SAXMOB_URL"));
        assertEquals(Arrays.asList("present", "click"), events);
    }

    @Test
    public void clickWithoutLinkEvokesWithItsInfo() throws Exception {
        String image = url("evoke.png");
        cache("image", image, png);
        splash(ad(null, "app://open/1", "image", image), null);
        container.getChildAt(0).performClick();
        assertEquals(Arrays.asList("present", "click", "evoke app://open/1"), events);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

package cn.com.galvevio.sax.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import cn.com.galvevio.sax.mob.common.OnMultiClickListener;
import cn.com.galvevio.sax.mob.common.SaxMobBrowser;
import cn.com.galvevio.sax.mob.common.util.DateUtils;
import cn.com.galvevio.sax.mob.common.util.Strings;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: cache expiry, stored URL lists, double taps and the browser. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Test
    public void cacheDatesExpireAfterADayOrWhenUnreadable() {
        long now = System.currentTimeMillis();
        assertFalse(DateUtils.isDateExpired(DateUtils.convertDateToString(new Date(now - 23 * 3600000L))));
        assertTrue(DateUtils.isDateExpired(DateUtils.convertDateToString(new Date(now - 24 * 3600000L))));
        assertTrue(DateUtils.isDateExpired(""));
        assertTrue(DateUtils.isDateExpired("20261217"));
    }

    @Test
    public void urlListsSurviveStorage() {
        assertEquals(Arrays.asList("http://a.example/1?x=1,2", "http://b.example/2"),
                Strings.stringToList(Strings.listToString(Arrays.asList("http://a.example/1?x=1,2", "http://b.example/2"))));
        assertNull(Strings.stringToList(Strings.listToString(null)));
        assertEquals("b", Strings.getFirstKey(Arrays.asList("image", "mp4"), Arrays.asList("a", "b"), "mp4"));
        assertNull(Strings.getFirstKey(Arrays.asList("image", "mp4"), Arrays.asList("a"), "mp4"));
    }

    @Test
    public void doubleTapPassesOneClick() {
        final int[] clicks = {0};
        OnMultiClickListener listener = new OnMultiClickListener() {
            public void onMultiClick(View v) {
                clicks[0]++;
            }
        };
        View view = new View(RuntimeEnvironment.getApplication());
        listener.onClick(view);
        listener.onClick(view);
        assertEquals(1, clicks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        listener.onClick(view);
        assertEquals(2, clicks[0]);
    }

    @Test
    public void browserLoadsTheUrlAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaxMobBrowser.class)
                .putExtra("SAXMOB_URL", "http://www.example.com/land");
        Activity browser = Robolectric.buildActivity(SaxMobBrowser.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.example.com/land", shadowOf((WebView) layout.getChildAt(1)).getLastLoadedUrl());
        Button close = (Button) layout.getChildAt(0);
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        assertTrue(browser.isFinishing());

        intent.putExtra("CLOSE_BUTTON_RES_ID", android.R.drawable.ic_menu_close_clear_cancel);
        browser = Robolectric.buildActivity(SaxMobBrowser.class, intent).setup().get();
        layout = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof ImageButton);
    }
}

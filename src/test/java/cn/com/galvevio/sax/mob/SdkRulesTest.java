/*
 * Starts SaxMobBrowser with a SAXMOB_URL extra and checks its layout. The first child is the close
 * control and the second is the WebView loading that URL. The control is a text Button by default
 * and an ImageButton once CLOSE_BUTTON_RES_ID is supplied. Clicking the Button finishes the
 * activity.
 */
package cn.com.galvevio.sax.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import cn.com.galvevio.sax.mob.common.SaxMobBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The browser that a click with a link opens. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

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

        // The same intent is reused, so the URL extra stays, and adding a drawable id replaces the
        // text Button with an ImageButton.
        intent.putExtra("CLOSE_BUTTON_RES_ID", android.R.drawable.ic_menu_close_clear_cancel);
        browser = Robolectric.buildActivity(SaxMobBrowser.class, intent).setup().get();
        layout = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof ImageButton);
    }
}

/*
 * Drives SplashActivity against ad responses set up with AdTestSupport helpers. When the engine
 * answers with an empty ad list, the activity finishes and leaves its layout container empty. When
 * an image ad's bytes are cached and its JSON is saved, the activity shows a SplashAdView inside
 * that container and stays open until it finishes by itself.
 */
package com.sina.sinaedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import cn.com.galvevio.sax.mob.AdTestSupport;
import cn.com.galvevio.sax.mob.ui.SplashAdView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app start: the launcher opens SplashActivity, which shows the ad, if any, and finishes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AdTestSupport {

    @Test
    public void finishesWithoutAnAdAndAfterTheImageAdIsDismissed() throws Exception {
        // The engine answers with an empty ad array.
        serve("/mobile/impress", "{\"ad\":[]}");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(activity::isFinishing);
        // The content view's first child is the layout root, which is where the ad view goes.
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, container.getChildCount());

        String image = url("launch.png");
        // Stores the image bytes for this URL so the ad can be displayed.
        cache("image", image, Files.readAllBytes(Paths.get("example/material/splash.png")));
        saveAdJson(ad(null, null, "image", image));
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(container.getChildAt(0) instanceof SplashAdView);
        // Right after setup, the splash stays open while the ad is showing.
        assertFalse(activity.isFinishing());
        waitFor(activity::isFinishing);
    }
}

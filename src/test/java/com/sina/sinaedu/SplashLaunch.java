package com.sina.sinaedu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import adserver.AdServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app the way the launcher does, twice (first and next launch), against the ad-server
 * stand-in on -Dadserver.folder, reached through -Dhttp.proxyHost/-Dhttp.proxyPort, and prints what
 * the splash did. Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashLaunch {

    @Test
    public void launch() throws Exception {
        AdServer server = new AdServer(new File(System.getProperty("adserver.folder", "example")),
                Integer.parseInt(System.getProperty("http.proxyPort")));
        try {
            for (int launch = 1; launch <= 2; launch++) {
                ShadowLog.clear();
                ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
                SplashActivity activity = controller.get();
                ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
                String shown = null;
                long end = System.currentTimeMillis() + 15000;
                while (!activity.isFinishing() && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                    Thread.sleep(50);
                    ViewGroup root = (ViewGroup) container.getChildAt(0);
                    if (shown == null && root.getChildCount() > 0) {
                        shown = root.getChildAt(0).getClass().getSimpleName();
                        System.out.println("[launch " + launch + "] showing " + shown);
                    }
                }
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SaxMob")) {
                    if (item.msg.startsWith("on ")) {
                        System.out.println("[launch " + launch + "] " + item.msg.trim());
                    }
                }
                System.out.println("[launch " + launch + "] " + (shown == null ? "no material" : "ad " + shown)
                        + (activity.isFinishing() ? ", splash finished" : ", splash still open"));
                controller.pause().stop().destroy();
                // The SDK's delayed preload request (100 ms after a load) belongs to this launch.
                for (int i = 0; i < 20; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                    Thread.sleep(50);
                }
            }
        } finally {
            server.stop();
        }
    }
}

/*
 * Checks the notification paths. A broadcast to NotificationClickReceiver starts SplashActivity in
 * a new task and emits clickRemoteNotification to JS, with a map holding type and payloadclick.
 * showNotification, called through SinaNotificationModule, posts one auto-cancelling notification
 * whose content intent broadcasts back to that receiver. GetuiLogger writes to its tag only while
 * ENABLE is true. Host supplies the context whose recorder collects emitted events, and Host.idle
 * delivers broadcasts before the asserts run.
 */
package com.sina.sinaedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.sina.sinaedu.module.GetuiLogger;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clickReachesJsThroughGetuiModuleAndStartsSplash() {
        Host host = new Host();
        // without "message" the payload is null, as the receiver reads it
        for (String message : new String[] {"lesson 3", null}) {
            Intent click = new Intent(app, NotificationClickReceiver.class);
            if (message != null) {
                click.putExtra("message", message);
            }
            // The broadcast is delivered on the main looper, so the test drains it before checking
            // anything.
            app.sendBroadcast(click);
            Host.idle();

            // getNextStartedActivity consumes each start, so every loop iteration sees only its
            // own launch.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals("com.sina.sinaedu.SplashActivity", started.getComponent().getClassName());
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            Map<String, Object> payload = new HashMap<>();
            payload.put("type", "payloadclick");
            // HashMap accepts a null value, so on the second pass payloadclick is expected to map
            // to null.
            payload.put("payloadclick", message);
            List<Map.Entry<String, Object>> got = host.received();
            // Only the newest event is compared, because the recorder keeps the earlier click's
            // event.
            assertEquals(new AbstractMap.SimpleEntry<>("clickRemoteNotification", payload),
                    got.get(got.size() - 1));
        }
        // One event per click, for two clicks.
        assertEquals(2, host.received().size());
    }

    @Test
    public void showNotificationPostsOneThatBroadcastsTheClick() throws Exception {
        Host host = new Host();
        // JS may call it while the app is in the background, with no activity attached.
        host.call("SinaNotificationModule", "showNotification", "New lesson", "Chapter 2 is out");

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        // The small icon is the app's ic_edu mipmap.
        assertEquals(R.mipmap.ic_edu, n.getSmallIcon().getResId());
        assertEquals("New lesson", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Chapter 2 is out", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping the notification sends a broadcast to NotificationClickReceiver, which is the
        // path the first test covers.
        ShadowPendingIntent click = shadowOf(n.contentIntent);
        assertTrue(click.isBroadcastIntent());
        assertEquals(NotificationClickReceiver.class.getName(), click.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void getuiLoggerWritesOnlyWhileEnabled() {
        // Written while ENABLE is still true.
        GetuiLogger.log("on");
        GetuiLogger.ENABLE = false;
        try {
            GetuiLogger.log("off");
        } finally {
            // ENABLE is static and shared by every test in the JVM, so it is restored even if log
            // throws.
            GetuiLogger.ENABLE = true;
        }
        List<String> written = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GetuiLogger.TAG)) {
            written.add(item.msg);
        }
        assertEquals(List.of("on"), written);
    }
}

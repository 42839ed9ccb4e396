/*
 * Tests the SRJsEventEmitterManager module: its constants, and what it does with sendJsEventToApp
 * calls once the main looper runs. SRJsEventTest goes back to JS as SRAppEventTest with the same
 * body. SRJsEventClose and SRJsEventPop finish the current activity. SRJsEventNavi is dropped,
 * with a line logged under the SRMsgCenter tag. sendAppEventToJs emits to the recorder at once,
 * without idling.
 */
package com.sina.sinaedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.sina.sinaedu.sinareact.SRJsEventEmitterManager;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SRJsEventEmitterManagerTest {
    private static final String EMITTER = "SRJsEventEmitterManager";

    @Test
    public void constantsNameTheEventsAndNaviTypes() {
        Map<String, Object> constants = ((SRJsEventEmitterManager) new Host().module(EMITTER)).getConstants();
        for (String event : new String[] {"SRJsEventTest", "SRJsEventNavi", "SRAppEventTest", "SRJsEventClose",
                "SRJsEventPop", "SRAppEventWebViewBundleLinkClick"}) {
            assertEquals(event, constants.get(event));
        }
        // The four navi types map to 0, 1, 2 and 3, in the order None, Default, Replace, Modal.
        assertEquals(List.of(0, 1, 2, 3), List.of(constants.get("SRJsEventNaviType_None"),
                constants.get("SRJsEventNaviType_Default"), constants.get("SRJsEventNaviType_Replace"),
                constants.get("SRJsEventNaviType_Modal")));
        // 10 is the six event names plus the four navi types, so no other constant exists.
        assertEquals(10, constants.size());
    }

    @Test
    public void jsEventsReachMsgCenterOnTheMainThread() throws Exception {
        Host host = new Host();
        WritableMap body = Arguments.createMap();
        body.putString("lesson", "3");
        host.call(EMITTER, "sendJsEventToApp", "SRJsEventTest", "", body);
        // Nothing is emitted before idling, because the module posts its work to the main thread.
        assertTrue(host.received().isEmpty());
        Host.idle();
        // The body arrives unchanged under the app-side event name.
        assertEquals(List.of(new AbstractMap.SimpleEntry<>("SRAppEventTest", body)), host.received());

        for (String close : new String[] {"SRJsEventClose", "SRJsEventPop"}) {
            // A fresh activity for each pass, since the one finished in the first pass stays
            // finishing.
            Activity front = Robolectric.buildActivity(Activity.class).setup().get();
            host.ctx.onHostResume(front);
            host.call(EMITTER, "sendJsEventToApp", close, "page", null);
            // Not yet finishing, because the close is only posted at this point.
            assertFalse(front.isFinishing());
            Host.idle();
            assertTrue(front.isFinishing());
        }

        ((SRJsEventEmitterManager) host.module(EMITTER)).sendAppEventToJs("SRAppEventWebViewBundleLinkClick", "url");
        // Index 0 is the earlier SRAppEventTest, so close and pop emitted nothing and this event
        // was recorded without idling.
        assertEquals(new AbstractMap.SimpleEntry<>("SRAppEventWebViewBundleLinkClick", "url"), host.received().get(1));
    }

    @Test
    public void otherNamesAreDropped() throws Exception {
        Host host = new Host();
        // Although it is a named constant, SRJsEventNavi is dropped here.
        host.call(EMITTER, "sendJsEventToApp", "SRJsEventNavi", "", Arguments.createMap());
        Host.idle();
        assertTrue(host.received().isEmpty());
        // the empty target reached SRMsgCenter as null
        assertEquals("dropped SRJsEventNavi from null", ShadowLog.getLogsForTag("SRMsgCenter").get(0).msg);
    }
}

/*
 * Checks CpltReactApp's bundle lookups, its listener callbacks and its CpltReactUtil module under
 * Robolectric. Each test builds a fresh Host, which ties a ReactApplicationContext, a CpltReactApp
 * and that app's native modules together. Host.call invokes a @ReactMethod by name, the way JS
 * would. Work the app posts to the main looper runs only at Host.idle, so async promise results
 * and emitted events are asserted after it. Heard records every listener answer in order, so
 * results are checked by position.
 */
package com.sina.sinaedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.sina.crossplt.ICpltListener;
import com.sina.sinaedu.sinareact.CpltReactApp;
import com.sina.sinaedu.sinareact.CpltReactApp.CCpltReactPackage;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// CpltUtil's registry lives as long as the JVM, so each test registers packages of its own.
@RunWith(RobolectricTestRunner.class)
public class CpltReactAppTest {

    /** Keeps what a listener is answered, in order. */
    private static class Heard implements ICpltListener {
        /**
         * codes and responses grow together, one entry per OnResponse call, so index i in both
         * lists comes from the same callback.
         */
        final List<Integer> codes = new ArrayList<>();
        final List<String> responses = new ArrayList<>();

        @Override
        public int OnResponse(int errorcode, String response) {
            codes.add(errorcode);
            responses.add(response);
            return 0;
        }
    }

    @Test
    public void registeredBundleAnswersItsFieldsAndTheListeners() {
        CpltReactApp app = new Host().app;
        // Registers the rn "rn_course" under the name "course", with a file and the pattern
        // "course/.*".
        app.registerBuildinBundle("rn_course", "course", "/bundles/course.jsbundle", "course/.*", 1);
        assertEquals("/bundles/course.jsbundle", app.getJSBundleFile("course"));
        // "course/42" matches the pattern course/.*, so the lookup resolves to the bundle named
        // course.
        assertEquals("course", app.getJSBundleName("course/42"));
        assertEquals("rn_course", app.getJSBundleRN("course"));
        // A key that matches no registration gives null from each of the three getters.
        assertNull(app.getJSBundleFile("nowhere"));
        assertNull(app.getJSBundleName("nowhere"));
        assertNull(app.getJSBundleRN("nowhere"));

        // One Heard serves all four calls, so its lists hold the answers in call order: install,
        // failed install, update, checkUpdate.
        Heard heard = new Heard();
        app.installJSBundleFile("rn_course", heard);
        app.installJSBundleFile("rn_none", heard);
        app.update(heard);
        app.checkUpdate(heard);
        assertEquals(4, heard.codes.size());
        assertEquals(0, (int) heard.codes.get(0));
        // The first response is package JSON that create_package parses back, and it carries the
        // registered rn.
        assertEquals("rn_course", CCpltReactPackage.create_package(heard.responses.get(0)).get_rn());
        // Installing an rn that was never registered answers with a non-zero code.
        assertNotEquals(0, (int) heard.codes.get(1));
        assertEquals(List.of(0, 0), heard.codes.subList(2, 4));
    }

    @Test
    public void incompletePackageGivesNull() {
        CpltReactApp app = new Host().app;
        // Empty file and pattern values make the package incomplete.
        app.registerBuildinBundle("rn_blank", "blank", "", "", 0);
        // Although "blank" is registered, its lookups give null, the same as for an unknown key.
        assertNull(app.getJSBundleFile("blank"));
        assertNull(app.getJSBundleRN("blank"));
        // a missing key throws inside create_package, which answers null
        assertNull(CCpltReactPackage.create_package("{\"name\":\"a\",\"file\":\"f\",\"rn\":\"r\"}"));
    }

    @Test
    public void cpltReactUtilSettlesJsPromises() throws Exception {
        Host host = new Host();
        host.app.registerBuildinBundle("rn_news", "news", "/bundles/news.jsbundle", "", 0);
        Host.Result sync = new Host.Result();
        Host.Result resolved = new Host.Result();
        Host.Result rejected = new Host.Result();
        // invoke answers at once, so sync.value already holds the news package JSON when the call
        // returns.
        host.call("CpltReactUtil", "invoke", "/react/bundle", "news", sync);
        host.call("CpltReactUtil", "asyncInvoke", "/react/checkUpdate", "", resolved);
        // rn_missing is not registered, so this promise is expected to be rejected.
        host.call("CpltReactUtil", "asyncInvoke", "/react/install", "rn_missing", rejected);
        assertEquals("/bundles/news.jsbundle", CCpltReactPackage.create_package((String) sync.value).get_file());
        assertFalse(resolved.settled); // asyncInvoke starts on the main thread
        // Runs the posted asyncInvoke work, which settles both promises.
        Host.idle();

        // Result prints "resolved " + value, so the trailing space means checkUpdate resolved with
        // an empty string, not null.
        assertEquals("resolved ", resolved.toString());
        Heard heard = new Heard();
        // The rejection must carry the same code and message that a direct install gives, so the
        // expected text is read from a listener instead of being written out.
        host.app.installJSBundleFile("rn_missing", heard);
        assertEquals("rejected " + heard.codes.get(0) + " " + heard.responses.get(0), rejected.toString());
    }

    @Test
    public void eventListenerStaysUntilTheLastRemove() throws Exception {
        Host host = new Host();
        String event = "/react/checkUpdate";
        // Two adds for the same event, then one remove, leave the event still listened to.
        host.call("CpltReactUtil", "addEventListener", event);
        host.call("CpltReactUtil", "addEventListener", event);
        host.call("CpltReactUtil", "removeEventListener", event);
        Host.idle();
        // checkUpdate fires the /react/checkUpdate event with "" as its data.
        host.app.checkUpdate(new Heard());
        Host.idle();
        // one CpltUtil listener for the two adds, so one event
        assertEquals(List.of(new AbstractMap.SimpleEntry<>(event, "")), host.received());

        // The second remove drops the last listener, so the next checkUpdate adds nothing and the
        // count stays at 1.
        host.call("CpltReactUtil", "removeEventListener", event);
        Host.idle();
        host.app.checkUpdate(new Heard());
        Host.idle();
        assertEquals(1, host.received().size());
    }
}

/*
 * Runs the host side end to end and prints the results instead of asserting them. The steps build
 * a React context with a resumed activity, a CpltReactApp and its native modules, and register one
 * bundle. They then make JS-style calls and send a notification broadcast, drain the main looper
 * once, and print a bundle lookup, the promise state and every event JS received. The order
 * matters: the listener is added before the install so the install event is recorded, and draining
 * comes before printing so the promise is no longer pending.
 */
package com.sina.sinaedu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.sina.sinaedu.sinareact.CpltReactApp;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part, end to end: mvn -q test -Dtest=HostExample */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // The host: a React context with an activity in front, and the app's one React package.
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext ctx = new ReactApplicationContext(app);
        // Gives the context a current activity for the modules to act on.
        ctx.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        CpltReactApp cplt = new CpltReactApp(app, "");
        List<NativeModule> modules = cplt.createNativeModules(ctx);
        // The pattern home/.* is what lets "home/1" resolve further down.
        cplt.registerBuildinBundle("rn_home", "home", "/bundles/home.jsbundle", "home/.*", 1);

        // JS's calls, by module and method name.
        Host.Result install = new Host.Result();
        // Registered before the install, so the install's event reaches the JS recorder.
        Host.callJs(modules, "CpltReactUtil", "addEventListener", "/react/install");
        Host.callJs(modules, "CpltReactUtil", "asyncInvoke", "/react/install", "rn_home", install);
        WritableMap body = Arguments.createMap();
        body.putString("hello", "app");
        // As SRJsEventEmitterManagerTest shows, SRJsEventTest comes back to JS as SRAppEventTest
        // with this body once the looper runs.
        Host.callJs(modules, "SRJsEventEmitterManager", "sendJsEventToApp", "SRJsEventTest", "", body);
        // A tapped notification.
        app.sendBroadcast(new Intent(app, NotificationClickReceiver.class).putExtra("message", "lesson 3"));
        // A single drain runs everything queued by the three calls and by the broadcast.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("bundle file for home/1: " + cplt.getJSBundleFile("home/1"));
        // Result.toString prints "pending", "resolved value" or "rejected code message".
        System.out.println("asyncInvoke /react/install: " + install);
        for (Map.Entry<String, Object> e : ctx.getJSReceived()) {
            System.out.println("JS received " + e.getKey() + " " + e.getValue());
        }
    }
}

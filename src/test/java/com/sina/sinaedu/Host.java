package com.sina.sinaedu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.sina.sinaedu.sinareact.CpltReactApp;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** The host as tests use it: a React context on the app and CpltReactApp's modules, called as JS would. */
public class Host {
    public final ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    public final CpltReactApp app = new CpltReactApp(ctx, "");
    public final List<NativeModule> modules = app.createNativeModules(ctx);

    public NativeModule module(String name) {
        return module(modules, name);
    }

    public void call(String module, String method, Object... args) throws Exception {
        callJs(modules, module, method, args);
    }

    public List<Map.Entry<String, Object>> received() {
        return ctx.getJSReceived();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the bridge does: the module by its name, the method by its name among the @ReactMethods. */
    public static void callJs(List<NativeModule> modules, String module, String method, Object... args)
            throws Exception {
        NativeModule m = module(modules, module);
        for (Method x : m.getClass().getMethods()) {
            if (x.getName().equals(method) && x.isAnnotationPresent(ReactMethod.class)) {
                x.setAccessible(true); // CpltReactUtil is a private class
                x.invoke(m, args);
                return;
            }
        }
        throw new AssertionError("no @ReactMethod " + module + "." + method);
    }

    private static NativeModule module(List<NativeModule> modules, String name) {
        for (NativeModule m : modules) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        throw new AssertionError("no module " + name);
    }

    /** A promise as JS holds it: unsettled, resolved with a value, or rejected with a code and message. */
    public static class Result implements Promise {
        public boolean settled;
        public String code;
        public Object value;

        @Override
        public void resolve(Object value) {
            settled = true;
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            settled = true;
            this.code = code;
            this.value = message;
        }

        @Override
        public String toString() {
            return !settled ? "pending" : code == null ? "resolved " + value : "rejected " + code + " " + value;
        }
    }
}

// Stands in for React Native's Java bridge (RN's own classes need its native library, which no JVM here loads).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The React context the host creates. Its JS side is a recorder: every event emitted to
 * RCTNativeAppEventEmitter is kept, in order, as (event name, data) for the host to read.
 */
public class ReactApplicationContext extends ContextWrapper {

    private final List<Map.Entry<String, Object>> mJSReceived = new ArrayList<>();
    private final RCTNativeAppEventEmitter mEmitter = new RCTNativeAppEventEmitter() {
        @Override
        public void emit(String appEventName, Object data) {
            mJSReceived.add(new AbstractMap.SimpleImmutableEntry<>(appEventName, data));
        }
    };
    private Activity mCurrentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /** RCTNativeAppEventEmitter is the only JS module here; any other interface fails the cast. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(mEmitter);
    }

    public CatalystInstance getCatalystInstance() {
        return this::getJSModule;
    }

    /** The host calls this when an activity comes to the front (null when none is). */
    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /** What JS has received so far: (event name, data), oldest first. */
    public List<Map.Entry<String, Object>> getJSReceived() {
        return mJSReceived;
    }
}

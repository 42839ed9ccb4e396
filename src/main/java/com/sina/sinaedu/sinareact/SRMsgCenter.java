package com.sina.sinaedu.sinareact;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

/**
 * App端的JS消息中心: SRJsEventEmitterManager hands it, on the main thread, what JS sends.
 */
public class SRMsgCenter {
    private static final String TAG = "SRMsgCenter";
    private static final SRMsgCenter sInstance = new SRMsgCenter();

    /**
     * Set where the program creates the emitter (CpltReactApp.createNativeModules): the way back
     * to JS, and the React context that knows the activity in front.
     */
    SRJsEventEmitterManager emitter;
    ReactApplicationContext reactContext;

    public static SRMsgCenter getInstance() {
        return sInstance;
    }

    /**
     * @param event  the name JS sent, one of SRJsEventEmitterManager's constants
     * @param target the JS object that sent it, null when none
     * @param body   the event's parameters
     */
    public void receiveNotificationFromJs(String event, String target, ReadableMap body) {
        if ("SRJsEventTest".equals(event)) {
            // 测试: 原样回给JS
            emitter.sendAppEventToJs("SRAppEventTest", body);
        } else if ("SRJsEventClose".equals(event) || "SRJsEventPop".equals(event)) {
            Activity activity = reactContext.getCurrentActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            Log.w(TAG, "dropped " + event + " from " + target);
        }
    }
}

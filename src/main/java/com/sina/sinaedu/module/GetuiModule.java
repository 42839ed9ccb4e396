package com.sina.sinaedu.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

/**
 * 推送相关的RN模块: keeps the context it is created with, so that sendEvent can reach JS from
 * places that have no React context (NotificationClickReceiver).
 */
public class GetuiModule extends ReactContextBaseJavaModule {

    // The context of the module created last, i.e. of the live React instance.
    private static ReactApplicationContext mReactContext;

    public GetuiModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "GetuiModule";
    }

    /**
     * 发送事件给JS. Before any GetuiModule exists (no React context yet) the event is logged and
     * dropped.
     */
    public static void sendEvent(String eventName, WritableMap params) {
        if (mReactContext == null) {
            GetuiLogger.log("no React context, dropped " + eventName);
            return;
        }
        mReactContext.getJSModule(RCTNativeAppEventEmitter.class).emit(eventName, params);
    }
}

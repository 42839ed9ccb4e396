/*
 * Native module named SRJsEventEmitterManager that carries messages both ways between the JS
 * bundle and the app. JS calls sendJsEventToApp, which is handed to SRMsgCenter on the main
 * thread, and app code calls sendAppEventToJs to emit events to JS. The constants give JS the
 * shared event names and navigation types.
 */
package com.sina.sinaedu.sinareact;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.Map;

/**
 * 和JS bundle之间的通讯模块定义
 *
 */
public class SRJsEventEmitterManager extends ReactContextBaseJavaModule {

    /**
     * Main-looper handler used to move JS calls onto the UI thread.
     */
    private Handler mHandler;

    public SRJsEventEmitterManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getName() {
        return "SRJsEventEmitterManager";
    }

    /**
     * 导出给JS的常量，JS里面可以通过这个Map获取参数
     */
    @Override
    public Map<String, Object> getConstants() {
        // Event-name constants map to their own names, so JS and native code agree on the strings.
        // Navigation types are the ints 0 (None) to 3 (Modal).
        final Map<String, Object> constants = MapBuilder.newHashMap();
        constants.put("SRJsEventTest", "SRJsEventTest");
        constants.put("SRJsEventNavi", "SRJsEventNavi");
        constants.put("SRAppEventTest", "SRAppEventTest");
        constants.put("SRJsEventClose", "SRJsEventClose");
        constants.put("SRJsEventPop", "SRJsEventPop");
        constants.put("SRAppEventWebViewBundleLinkClick", "SRAppEventWebViewBundleLinkClick");
        // navi 逻辑
        constants.put("SRJsEventNaviType_None", 0);
        constants.put("SRJsEventNaviType_Default", 1);
        constants.put("SRJsEventNaviType_Replace", 2);
        constants.put("SRJsEventNaviType_Modal", 3);

        return constants;
    }

    /**
     * JS调用，在主线程中转给SRMsgCenter处理
     * @param eventName JS定义调用哪个原生方法
     * @param obj JS定义的 哪一个对象来响应原生方法，空字符串表示没有
     * @param body 各种参数
     */
    @ReactMethod
    public void sendJsEventToApp(final String eventName, final String obj, final ReadableMap body) {
        // Turns the empty-string marker into null before it crosses threads: obj "" gives target
        // null, while obj "list" stays "list".
        final String target;
        if ("".equals(obj)) {
            target = null;
        } else {
            target = obj;
        }
        if (null == mHandler) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // Posting returns at once to the JS caller; SRMsgCenter handles the event later on the
        // main thread, in posting order.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SRMsgCenter.getInstance().receiveNotificationFromJs(eventName, target, body);
            }
        });
    }

    /**
     * 向JS发送事件，body会被适配为js对象
     */
    public void sendAppEventToJs(String eventName, Object body) {
        // Unlike sendJsEventToApp, this does not post to the handler; it emits directly from the
        // calling thread to JS listeners subscribed under eventName.
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit(eventName, body);
    }
}

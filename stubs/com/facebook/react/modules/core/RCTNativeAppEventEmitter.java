// Stands in for React Native's Java bridge (RN's own classes need its native library, which no JVM here loads).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/** JS's app event emitter: emit(name, data) raises the event name in JS with data. */
public interface RCTNativeAppEventEmitter extends JavaScriptModule {
    void emit(String appEventName, Object data);
}

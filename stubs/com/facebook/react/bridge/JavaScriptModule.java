// Stands in for React Native's Java bridge (RN's own classes need its native library, which no JVM here loads).
package com.facebook.react.bridge;

/** A JS-side module that Java calls through ReactApplicationContext.getJSModule. */
public interface JavaScriptModule {
}

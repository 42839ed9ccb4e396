// Stands in for React Native's Java bridge (RN's own classes need its native library, which no JVM here loads).
package com.facebook.react.uimanager;

/** A native view type for JS; the project registers none. */
public abstract class ViewManager {
}

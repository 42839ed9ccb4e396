// Stands in for React Native's Java bridge (RN's own classes need its native library, which no JVM here loads).
package com.facebook.react.bridge;

public interface NativeModule {
    /** The name JS knows the module by. */
    String getName();
}

// Stands in for React Native's Java bridge (RN's own classes need its native library, which no JVM here loads).
package com.facebook.react.bridge;

/** A map that JS sent or will receive; the project only passes it on. */
public interface ReadableMap {
}

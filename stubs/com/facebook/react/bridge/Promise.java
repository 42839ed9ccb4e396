// Stands in for React Native's Java bridge (RN's own classes need its native library, which no JVM here loads).
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}

// Stands in for com.sina.crossplt, the app's native core that keeps the RN bundles (a native library not available here): a small registry in plain Java.
package com.sina.crossplt;

/** Added under an address (the event name), hears every answer CpltUtil gives there. */
public interface ICpltEventListener {
    void OnEvent(String name, String data);
}

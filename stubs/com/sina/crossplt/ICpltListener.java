// Stands in for com.sina.crossplt, the app's native core that keeps the RN bundles (a native library not available here): a small registry in plain Java.
package com.sina.crossplt;

/** Hears the answer to one CpltUtil.invoke: errorcode 0 is success. */
public interface ICpltListener {
    int OnResponse(int errorcode, String response);
}

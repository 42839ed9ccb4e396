/*
 * Reads the app's package name and the telephony device ID.
 */
package cn.com.galvevio.sax.mob.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 设备ID，没有权限或者获取失败时返回""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            // Any failure, such as a SecurityException when the phone-state permission is missing,
            // becomes an empty string, so callers never get null.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}

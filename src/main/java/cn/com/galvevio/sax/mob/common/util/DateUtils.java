/*
 * Formats dates with a pattern, by default year-month-day hours:minutes:seconds, and decides
 * whether a stored date string is at least one day old.
 */
package cn.com.galvevio.sax.mob.common.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    public static String convertDateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String convertDateToString(Date date) {
        return convertDateToString(date, DEFAULT_PATTERN);
    }

    /**
     * 空的、无法解析的日期，或者已过去24小时及以上的日期，都算过期
     */
    public static boolean isDateExpired(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return true;
        }
        try {
            // Parsing uses the device's default time zone, the same one convertDateToString uses,
            // so strings it produces read back correctly.
            Date date = new SimpleDateFormat(DEFAULT_PATTERN).parse(dateStr);
            // A future date gives a negative difference, so it counts as not expired.
            return System.currentTimeMillis() - date.getTime() >= ONE_DAY;
        } catch (ParseException e) {
            return true;
        }
    }
}

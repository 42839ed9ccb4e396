/*
 * Converts dp to pixels and reports the screen width, both from the context's display metrics.
 */
package cn.com.galvevio.sax.mob.common.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Dips {

    public static int asIntPixels(float dips, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel. At density 1.5, 44 dp is exactly
        // 66 px, while 45 dp is 67.5 px and becomes 68.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, metrics) + 0.5f);
    }

    public static Resolution getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Resolution(metrics.widthPixels);
    }

    /**
     * 屏幕宽度，像素
     */
    public static class Resolution {
        private final int width;

        Resolution(int width) {
            this.width = width;
        }

        public int getWidth() {
            return width;
        }
    }
}

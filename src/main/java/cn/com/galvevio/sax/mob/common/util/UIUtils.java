/*
 * Enlarges a view's touch area by 10 dp on each side, using its parent's TouchDelegate.
 */
package cn.com.galvevio.sax.mob.common.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class UIUtils {

    private static final float EXPAND_DIPS = 10f;

    /**
     * 布局完成后，通过父View的TouchDelegate把view的点击范围向外扩大几个dp
     */
    public static void expandViewTouchDelegate(final View view, Context context) {
        final int expand = Dips.asIntPixels(EXPAND_DIPS, context);
        // Posting the work defers it until after layout, because before layout the hit rect is
        // still empty.
        view.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                // Negative insets grow the rect: at density 2, 10 dp is 20 px per side, so a 40×40
                // px view gets an 80×80 px touch area.
                bounds.inset(-expand, -expand);
                // A parent holds only one TouchDelegate, so a later call for a sibling replaces
                // this one.
                if (view.getParent() instanceof View) {
                    ((View) view.getParent()).setTouchDelegate(new TouchDelegate(bounds, view));
                }
            }
        });
    }
}

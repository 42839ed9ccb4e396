/*
 * Keeps the first child of the activity's content frame as tall as the window's visible area. The
 * child shrinks when the soft keyboard covers part of the screen and grows back when the keyboard
 * hides. assistActivity attaches a global layout listener that recomputes the visible height on
 * every layout pass, and that listener keeps the instance alive.
 */
package cn.com.galvevio.sax.mob.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏Activity中软键盘弹出时，把内容区域缩小到可见范围，使内容留在键盘之上
 */
public class ActivityPanner {

    private final View mContentChild;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible height always sets the child's
     * height.
     */
    private int mUsableHeightPrevious;

    /**
     * Call this after setContentView; otherwise the content frame has no child and no listener is
     * attached.
     */
    public static void assistActivity(Activity activity) {
        new ActivityPanner(activity);
    }

    private ActivityPanner(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mContentChild = content.getChildAt(0);
        if (mContentChild == null) {
            return;
        }
        mContentChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect visible = new Rect();
        mContentChild.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom - visible.top;
        // Only a change in height calls requestLayout. Without this check, every layout pass would
        // request another one and loop.
        if (usableHeight != mUsableHeightPrevious) {
            ViewGroup.LayoutParams params = mContentChild.getLayoutParams();
            params.height = usableHeight;
            mContentChild.requestLayout();
            mUsableHeightPrevious = usableHeight;
        }
    }
}

/*
 * VideoView that takes the size its parent offers and ignores the video's aspect ratio.
 */
package cn.com.galvevio.sax.mob.ui;

import android.content.Context;
import android.widget.VideoView;

/**
 * 铺满给定区域的 VideoView（不按视频比例留边）
 */
public class SplashVideoView extends VideoView {

    public SplashVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 returns the spec size for EXACTLY and AT_MOST, and 0 for
        // UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}

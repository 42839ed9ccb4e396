/*
 * Holds layout constants for the skip and mute buttons and two Base64 PNG icons. The mute button's
 * 110 dp right margin is the 20 dp margin plus the 80 dp skip width plus 10 dp, which places it
 * just left of the skip button.
 */
package cn.com.galvevio.sax.mob.common;

/**
 * 跳过按钮、静音按钮的尺寸和图标
 */
public class SaxMob {

	// 跳过按钮宽高，dp
	public static final int JUMP_WIDTH = 80;
	public static final int JUMP_HEIGHT = 30;
	// 跳过按钮距右边、上边的距离，dp
	public static final int MARIGIN_RIGHT = 20;
	public static final int MARIGIN_TOP = 20;
	// 静音按钮距右边的距离（在跳过按钮左侧），dp
	public static final int VIDEO_MARIGIN_RIGHT = 110;
	// 跳过按钮文字大小，sp
	public static final int JUMP_TEXT_SIZE = 13;

	// 静音图标（占位：灰色方块），Base64 PNG
	public static final String BASE64_MUTE = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAANUlEQVR42u3OQREAAAwCIEvb3xa7PSAB6TMREhISEhISEhISEhISEhISEhISEhISEhISErozl+hXte9OTfMAAAAASUVORK5CYII=";
	// 非静音图标（占位：绿色方块），Base64 PNG
	public static final String BASE64_NOT_MUTE = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAAOklEQVR42u3OMQ0AAAgDsHnjwCZScUE4mlRAU9OvREhISEhISEhISEhISEhISEhISEhISEhISEjozgK/3nqXjLUGeAAAAABJRU5ErkJggg==";
}

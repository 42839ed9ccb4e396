/*
 * Shows a splash ad image or animated GIF full screen, and on request adds a rounded skip pill in
 * the top-right corner with a countdown number. setImageBytes lazily adds one full-size
 * GifImageView and feeds it either GIF bytes or a decoded Drawable. setCouldJumpOver lazily builds
 * the pill, and onTimeCountDown updates its number. isViewSuccessed starts true and is cleared
 * only on the GIF path.
 */
package cn.com.galvevio.sax.mob.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galvevio.sax.mob.common.IShowAdView;
import cn.com.galvevio.sax.mob.common.SaxMob;
import cn.com.galvevio.sax.mob.common.util.Dips;
import cn.com.galvevio.sax.mob.common.util.UIUtils;
import cn.com.galvevio.sax.mob.ui.gif.GifImageView;

import java.io.ByteArrayInputStream;

public class SplashAdView extends RelativeLayout implements IShowAdView{
    
	//GIF图像
	private GifImageView mGifView;

	//容纳跳过广告按钮的容器（主要是增大触摸范围）
	private LinearLayout jumpOverViewContainer;

	//跳过广告按钮
	private TextView mJumpOverView;

	private TextView countDownView;

	private boolean isViewSuccessed = true;
	
	

	public SplashAdView(Context context) {
		super(context);
	}
	
	//设置可以跳过
	public void setCouldJumpOver(final View.OnClickListener jumpOverListener) {
		// The pill is built only on the first call; later calls just replace the click listener at
		// the end.
		if(jumpOverViewContainer == null) {
			Context context=getContext();
			//1.添加填充跳过按钮的容器，设置位置、颜色、可点击范围
			jumpOverViewContainer = new LinearLayout(context);
			jumpOverViewContainer.setOrientation(LinearLayout.HORIZONTAL);
			jumpOverViewContainer.setGravity(Gravity.CENTER);
			addView(jumpOverViewContainer);	
			// The cast holds because RelativeLayout.addView attaches default
			// RelativeLayout.LayoutParams when none are given.
			RelativeLayout.LayoutParams containerParam = (RelativeLayout.LayoutParams)jumpOverViewContainer.getLayoutParams();
			containerParam.width=Dips.asIntPixels(SaxMob.JUMP_WIDTH, context);
			containerParam.height=Dips.asIntPixels(SaxMob.JUMP_HEIGHT, context);
			int rightMargin=Dips.asIntPixels(SaxMob.MARIGIN_RIGHT, context);
			// The same dp value is used for both the top and right margins, so the pill is inset
			// equally from both edges.
			containerParam.setMargins(0, rightMargin, rightMargin, 0);
			containerParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			jumpOverViewContainer.setLayoutParams(containerParam);		
			//向外扩大可点击范围
			UIUtils.expandViewTouchDelegate(jumpOverViewContainer, context);
			GradientDrawable drawable=new GradientDrawable();
			drawable.setColor(Color.parseColor("#BF000000"));
			// A radius of half the height rounds the short ends fully, giving the pill shape.
			drawable.setCornerRadius(Dips.asIntPixels(SaxMob.JUMP_HEIGHT/2, context));
			jumpOverViewContainer.setBackgroundDrawable(drawable);
			
			
			//2.添加跳过广告按钮
			mJumpOverView = new TextView(context);
			jumpOverViewContainer.addView(mJumpOverView);
			LinearLayout.LayoutParams jumpTextParams =
					(LinearLayout.LayoutParams) mJumpOverView.getLayoutParams();
			jumpTextParams.gravity = Gravity.CENTER_VERTICAL;
			mJumpOverView.setText("跳过广告");
			mJumpOverView.setTextColor(Color.WHITE);
			mJumpOverView.setTextSize(SaxMob.JUMP_TEXT_SIZE);
			mJumpOverView.setLayoutParams(jumpTextParams);
			
			//3.添加倒计时
			countDownView = new TextView(context);
			jumpOverViewContainer.addView(countDownView);
			LinearLayout.LayoutParams countDownParams =
					(LinearLayout.LayoutParams) countDownView.getLayoutParams();
			int spacing = Dips.asIntPixels(8f, context);
			countDownParams.setMargins(spacing, 0, 0, 0);
			countDownParams.gravity = Gravity.CENTER_VERTICAL;
			// This text shows until the first onTimeCountDown call overwrites it.
			countDownView.setText("3");
			countDownView.setTextColor(Color.WHITE);
			countDownView.setTextSize(SaxMob.JUMP_TEXT_SIZE);
			countDownView.setLayoutParams(countDownParams);

		}
		
		//添加点击事件
		jumpOverViewContainer.setOnClickListener(jumpOverListener);
	}


	
	public void setCountDownViewText() {
		
		
	}



	public void setImageBytes(final byte[] imageBytes,final long delay) {
		// Null input or fewer than 3 bytes leaves the view unchanged, because the signature check
		// below reads three bytes.
		if (imageBytes != null && imageBytes.length >= 3) {
			if (mGifView == null) {
				mGifView = new GifImageView(getContext());
				mGifView.setScaleType(ImageView.ScaleType.FIT_XY);
				addView(mGifView, LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
			}

			// The bytes "GIF" are the standard GIF file signature; any other data goes to the
			// generic Drawable decoder.
			if (imageBytes[0] == 'G' && imageBytes[1] == 'I'
					&& imageBytes[2] == 'F') {
				mGifView.setBytes(imageBytes);
				
				// A null decoder means setBytes could not parse the GIF, and that is recorded as a
				// failure.
				if (mGifView.getGifDecoder() != null) {
					try {
								// The Handler binds to the calling thread's Looper, so the caller
								// must be on a looper thread such as the UI thread. The animation
								// then starts delay milliseconds later.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										mGifView.startAnimation();
									}
								}, delay);

							
					} catch (Exception e) {
						setIsViewSuccessed(false);
					}
				} else {
					setIsViewSuccessed(false);
				}
			} else {

				// createFromStream returns null for bytes it cannot decode, and that null is
				// passed on without changing the success flag.
				Drawable drawable = Drawable.createFromStream(
						new ByteArrayInputStream(imageBytes), "");
				mGifView.setImageDrawable(drawable);
			}

		}
	}

	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
	    // Releases the GIF whenever the window is hidden or gone.
	    if(visibility != View.VISIBLE && mGifView != null){
	        mGifView.clear();
	    }
	}
	
	//倒计时，修改view状态
	@Override
	public void onTimeCountDown(long time) {
		// The guard is needed because countDownView exists only after setCouldJumpOver has run.
		if(countDownView!=null)  countDownView.setText(""+time);		
	}
	public void setIsViewSuccessed(boolean value){
		this.isViewSuccessed = value;
	}
	public boolean getIsViewSuccessed(){
		return this.isViewSuccessed;
	}
}

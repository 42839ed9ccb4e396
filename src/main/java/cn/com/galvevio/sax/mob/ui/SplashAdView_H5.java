/*
 * Shows an HTML splash ad in a full-size WebView and, like SplashAdView, can overlay a rounded
 * skip pill with a countdown in the top-right corner. Both constructors run init, which creates
 * and configures the WebView, so setWebViewClient and loadUrl can rely on it. loadUrl needs the
 * view to have been built with an Activity context.
 */
package cn.com.galvevio.sax.mob.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galvevio.sax.mob.common.IShowAdView;
import cn.com.galvevio.sax.mob.common.SaxMob;
import cn.com.galvevio.sax.mob.common.util.ActivityPanner;
import cn.com.galvevio.sax.mob.common.util.Dips;
import cn.com.galvevio.sax.mob.common.util.UIUtils;

public class SplashAdView_H5 extends RelativeLayout implements IShowAdView{

	public WebView mWebview;

	//容纳跳过广告按钮的容器（主要是增大触摸范围）
	private LinearLayout jumpOverViewContainer;

	//跳过广告按钮
	private TextView mJumpOverView;
	
	private TextView countDownView;
	
	/**
	 * Stored by init for the Activity cast in loadUrl. setCouldJumpOver instead uses getContext()
	 * through a local variable of the same name.
	 */
	private Context context;

	@SuppressLint("NewApi")
	private void init(Context context){
		this.context = context;
		// Prevents a repeated init from adding a second WebView.
		if(mWebview == null){
			mWebview = new WebView(getContext());
			addView(mWebview, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			WebSettings webSettings = mWebview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			//API 级别大于11且小于17时移除系统注入的JS接口
			if (Build.VERSION_CODES.HONEYCOMB < Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// The bounds limit removal to platform levels 12 through 16. Once removed, page
				// script can no longer reach these interface names.
				mWebview.removeJavascriptInterface("searchBoxJavaBridge_");
				mWebview.removeJavascriptInterface("accessibility");
				mWebview.removeJavascriptInterface("accessibilityTraversal");
			}
			// Zoom is allowed but the on-screen zoom controls are hidden. The wide viewport with
			// overview mode lays the page out at its viewport width and scales it to fit the view.
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(false);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSavePassword(false);
			//允许访问文件，但不允许文件URL跨域访问
			webSettings.setAllowFileAccess(true);
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
			// 允许访问content资源
			webSettings.setAllowContentAccess(true);

	            // Every override calls the default WebChromeClient behaviour, so progress, alerts
	            // and console messages are handled as a plain WebChromeClient would.
	            mWebview.setWebChromeClient(new WebChromeClient() {

	                @Override
	                public void onProgressChanged(WebView view, int newProgress) {
	                    super.onProgressChanged(view, newProgress);
	                }

	                @Override
	                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	                    return super.onJsAlert(view, url, message, result);
	                }

	                @Override
	                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
	                    String message = consoleMessage.message();
	                    if (message.contains("Uncaught ReferenceError")) {
	                    }
	                    return super.onConsoleMessage(consoleMessage);
	                }
	            });
			
		}	
		
	}
	
	public void setWebViewClient(WebViewClient webviewClient){
		// mWebview is always set by the constructors, so this can be called any time after
		// construction.
		mWebview.setWebViewClient(webviewClient);
	}
	
	public void loadUrl(String url){
		// Throws ClassCastException if the view was created with a non-Activity context. The
		// Activity is passed to ActivityPanner before the page starts loading.
		ActivityPanner.assistActivity((Activity) context);
		mWebview.loadUrl(url);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public SplashAdView_H5(Context context) {
		super(context);
		init(context);
	}
	public SplashAdView_H5(Context context,AttributeSet attr) {
		super(context,attr);
		init(context);
	}

	//设置可以跳过
	public void setCouldJumpOver(final View.OnClickListener jumpOverListener) {
		// The pill is built only on the first call; later calls only replace the click listener.
		if(jumpOverViewContainer == null) {
			Context context=getContext();
			//1.添加填充跳过按钮的容器，设置位置、颜色、可点击范围
			jumpOverViewContainer = new LinearLayout(context);
			jumpOverViewContainer.setOrientation(LinearLayout.HORIZONTAL);
			jumpOverViewContainer.setGravity(Gravity.CENTER);
			addView(jumpOverViewContainer);			
			// The cast holds because RelativeLayout.addView gives the child default
			// RelativeLayout.LayoutParams.
			RelativeLayout.LayoutParams containerParam = (RelativeLayout.LayoutParams)jumpOverViewContainer.getLayoutParams();
			containerParam.width=Dips.asIntPixels(SaxMob.JUMP_WIDTH, context);
			containerParam.height=Dips.asIntPixels(SaxMob.JUMP_HEIGHT, context);
			int rightMargin=Dips.asIntPixels(SaxMob.MARIGIN_RIGHT, context);
			containerParam.setMargins(0, rightMargin, rightMargin, 0);
			containerParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			jumpOverViewContainer.setLayoutParams(containerParam);		
			//向外扩大可点击范围
			UIUtils.expandViewTouchDelegate(jumpOverViewContainer, context);
			GradientDrawable drawable=new GradientDrawable();
			drawable.setColor(Color.parseColor("#BF000000"));
			// Half the height as the corner radius gives fully rounded ends.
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
			int spacing = Dips.asIntPixels(8, context);
			countDownParams.setMargins(spacing, 0, 0, 0);
			countDownParams.gravity = Gravity.CENTER_VERTICAL;
			// Starts at 5, not the 3 used in SplashAdView, until onTimeCountDown replaces it.
			countDownView.setText("5");
			countDownView.setTextColor(Color.WHITE);
			countDownView.setTextSize(SaxMob.JUMP_TEXT_SIZE);
			countDownView.setLayoutParams(countDownParams);


		}
		jumpOverViewContainer.setOnClickListener(jumpOverListener);
	}



	@Override
	public void onTimeCountDown(long time) {
		// Must follow setCouldJumpOver, which creates countDownView; before that the label is
		// null.
		countDownView.setText(""+time);		
	}
}

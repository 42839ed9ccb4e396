package cn.com.galvevio.sax.mob.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.galvevio.sax.mob.common.util.Dips;

/**
 * 内置浏览器：打开 SAXMOB_URL，顶部“关闭”按钮结束页面
 */
public class SaxMobBrowser extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		// 开发者指定了关闭按钮资源时使用它，否则使用文字按钮
		int closeResId = getIntent().getIntExtra("CLOSE_BUTTON_RES_ID", 0);
		View closeView;
		// The extra defaults to 0 when absent, and 0 is never a valid resource ID, so 0 means no
		// custom close button.
		if (closeResId != 0) {
			ImageButton imageButton = new ImageButton(this);
			imageButton.setImageResource(closeResId);
			closeView = imageButton;
		} else {
			Button button = new Button(this);
			button.setText("关闭");
			button.setTextColor(Color.WHITE);
			button.setBackgroundColor(Color.DKGRAY);
			closeView = button;
		}
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(closeView, LinearLayout.LayoutParams.WRAP_CONTENT, Dips.asIntPixels(44, this));

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		// A height of 0 with weight 1 gives the WebView all the height left below the 44 dp close
		// bar.
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);

		webView.loadUrl(getIntent().getStringExtra("SAXMOB_URL"));
	}
}

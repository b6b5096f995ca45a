/*
 * Loads a payment page from the "WEB_URL" extra in a WebView with JavaScript enabled. After each
 * page finishes, injected JavaScript passes the page's whole HTML to
 * MyJavaScriptInterface.showHTML. When that HTML contains "Thanks For your Order", the screen
 * opens OrderSuccess with the "ORDER_ID" extra and closes. A loader is shown when a page starts
 * and hidden when it finishes or fails.
 */
package com.pelralin.eatz.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;

public class WebViewOnlinePayment extends AppCompatActivity {
	private WebView webView;
	private TextView mTxtTitle;
	private String mPaymentType;
	private String mWebUrl;
	private int mOrderId;
	/**
	 * Set on page start and cleared on page finish, so several starts before a finish call
	 * showEatzCustomLoader only once.
	 */
	boolean isLoaderShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view_online_payment);
		Intent intent = getIntent();
		if (intent != null) {
			mPaymentType = intent.getStringExtra("PAYMENT_TYPE");
			mWebUrl = intent.getStringExtra("WEB_URL");
			mOrderId = intent.getIntExtra("ORDER_ID", 0);
		}
		mTxtTitle = (TextView) findViewById(R.id.txt_online_payment_title);
		// Without a PAYMENT_TYPE extra, the title keeps the text from the layout.
		if (mPaymentType != null) {
			mTxtTitle.setText("Online Payment - " + mPaymentType);
		}
		Utility.setTypefaceToTextView(this, mTxtTitle, Constants.FONT_PATRICKHAND_REGULAR);

		webView = (WebView) findViewById(R.id.web_view_online_payment);
		webView.getSettings().setJavaScriptEnabled(true);
		// "HtmlViewer" is the name the injected script calls as window.HtmlViewer.
		webView.addJavascriptInterface(new MyJavaScriptInterface(this), "HtmlViewer");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				Utility.printLog("WEB page Loading", "WEB page Loading");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Serialises the document's root element and hands it to showHTML; this runs for
				// every page that finishes loading.
				view.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
				isLoaderShowing = false;
				Utility.hideEatzCustomLoader(WebViewOnlinePayment.this);
				Utility.printLog("WEB page finished", "WEB page finished");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Utility.printLog("WEB page started", "WEB page started");
				if (!isLoaderShowing) {
					isLoaderShowing = true;
					Utility.showEatzCustomLoader(WebViewOnlinePayment.this);
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				Utility.hideEatzCustomLoader(WebViewOnlinePayment.this);
			}
		});

		Utility.printLog("WEB URL", mWebUrl);
		webView.loadUrl(mWebUrl);
		Utility.getGoogleAnalyticsTracker(this);
	}

	class MyJavaScriptInterface {

		private Context ctx;

		MyJavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}

		@JavascriptInterface
		public void showHTML(String html) {

			Log.e("web data", html);
			if (html.contains("Thanks For your Order")) {
				Utility.printLog("inside web success data", "Payment Success");
				Intent intent_order_success = new Intent(WebViewOnlinePayment.this, OrderSuccess.class);
				intent_order_success.putExtra("ORDER_ID", mOrderId);
				startActivity(intent_order_success);
				finish();
			}
		}

	}
}

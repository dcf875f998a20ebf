/*
 * Shows a web page whose address and title arrive as the intent extras "url" and "title".
 * JavaScript is enabled, the cache is cleared, and a fixed user agent is sent. Taps on "tel:"
 * links open the dialer, server redirects load normally, and any other navigation reloads the
 * original address. With no connection at creation time, it shows a local HTML error page instead,
 * with a retry link. Any options item, and any onStop, finishes the activity.
 */
package com.elvania.and.resto.and.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.util.AppUtil;
import app.config.AppNavigator;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.imenu4u.restaurant.lovinghut.R;

public class WebViewActivity extends BaseActivity{

	WebView webView = null; // webview object
	String url = null; // string to store
							// the page url

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview);
		initToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Connectivity is checked only once, at creation; losing the network later does not switch
		// to the error page.
		boolean isNWAvailable = AppUtil.isInternetAvailable(this);
		// getting the link from the page url that is passed by the calling
		// activity
		url = getIntent().getStringExtra("url");
		String pageTitle = getIntent().getStringExtra("title");
		setToolbarTitle(pageTitle);
		webView = (WebView) findViewById(R.id.browser);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// This same user agent string is sent with every request from this WebView.
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.3.6; en-gb; GT-S5360 Build/GINGERBREAD) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(true);
		settings.setDatabaseEnabled(true);
		try{
			// A failure to clear the cache is reported to Crashlytics, and loading carries on.
			webView.clearCache(true);
		}catch(Exception ex){ 
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		
		// tel: links open the dialer, server redirects are followed, any other navigation reloads the page url
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

				Uri uri = request.getUrl();
				if(uri.toString().startsWith("tel:")){
					AppNavigator.openUri(view.getContext(), Intent.ACTION_DIAL, uri);
				}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && request.isRedirect()){
					return false;
				}else{
					// Returning true below cancels the requested navigation, so tapping a link
					// keeps the user on the original page. The same path makes the error page's
					// retry link reload url.
					view.loadUrl(url);
				}
				return true;
			}
		});

		// loading indicator shown until the page is fully loaded
		final ProgressBar loadingInd = (ProgressBar) findViewById(R.id.loadingIndicator);
		loadingInd.setVisibility(View.VISIBLE);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The title reads "Loading..." on every progress update, and is set back to the
				// passed title once progress reaches 100.
				getSupportActionBar().setTitle("Loading...");
				if (newProgress == 100) {
					getSupportActionBar().setTitle(pageTitle);
					loadingInd.setVisibility(View.GONE);
				}
			}
		});
		if (isNWAvailable) {
			webView.loadUrl(url);
		} else {
			String msg = "Request can not be processed as Internet is not available. Please try again later !!! ";
			String data = buildErrorPage(msg);
			// A null base URL is passed, and the page links back to url for a retry.
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		}
	}

	/**
	 * The url is HTML-encoded before it goes into the href attribute. When url is null,
	 * StringBuffer appends the text "null".
	 */
	private String buildErrorPage(String msg) {
		return new StringBuffer("<html><body>")
				.append("<br/><br/>").append(msg).append("<br/><br/>")
				.append("<a href='").append(url == null ? null : TextUtils.htmlEncode(url))
				.append("'><center> Click Here to Try Again </center></a>")
				.append("</body></html>").toString();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item finishes the activity, including the home/up button.
		finish();
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing in onStop means that leaving the screen, for example to the dialer or the
		// launcher, closes it rather than keeping it in the background.
		finish();
	}
}

package brimelin.ml.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brimelin.ml.utils.WebAddress;

/**
 * 浏览书签网页
 */
public class Show extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show);
		WebView webView = (WebView) findViewById(R.id.WebView);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(WebAddress.fixUrl(getIntent().getStringExtra("nextUrl")));
	}
}

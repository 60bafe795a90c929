/*
 * Shows the pay site named by the "url" extra in a full-screen WebView with JavaScript on.
 */
package com.mirevo.gamecenter.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The pay screen: the pay site at the "url" extra. */
public class PayActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links the page follows load inside this view rather than being
		// handed to another app.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}

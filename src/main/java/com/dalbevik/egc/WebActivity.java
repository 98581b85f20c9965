package com.dalbevik.egc;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the card purchase page, an outside site, inside the app.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // WebView starts with JavaScript off; it is turned on here for the purchase page.
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the site's own links in this view instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getString(R.string.buy_cards_url));
    }
}

/*
 * Activity whose whole content is a WebView. It reads the title and url extras once in onCreate,
 * and each link navigation goes through WebUtils.overrideUrlLoading, whose return value decides
 * whether the WebView loads the link itself.
 */
package com.calvinor.android.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvinor.android.common.utils.WebUtils;

/**
 * Shows the "url" extra in a web view, titled by the "title" extra.
 */
public class WebViewActivity extends Activity {

    protected WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading url; false lets it navigate in
                // place.
                return WebUtils.overrideUrlLoading(WebViewActivity.this, url);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}

/*
 * Loads the URL from the launching intent into a WebView. When there is no extra, the view stays
 * blank.
 */
package com.talredor.urlshortner.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.talredor.urlshortner.R;

/**
 * Shows the page in the "KEY_WEB_URL" extra. Links open inside the same view.
 */
public final class WebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web_view);
        WebView webView = (WebView)this.findViewById(R.id.web_view_stats);
        // Setting any WebViewClient is what stops the WebView from handing link clicks to another
        // app as intents.
        webView.setWebViewClient(new WebViewClient());
        String url = this.getIntent().getStringExtra("KEY_WEB_URL");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}

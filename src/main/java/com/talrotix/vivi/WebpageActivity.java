/*
 * Activity that shows a header titled from the intent above a WebView loading the intent's URL;
 * show builds that intent.
 */
package com.talrotix.vivi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.views.HeaderView;

/**
 * Shows a web page under the header with its title.
 */
public class WebpageActivity extends FragmentActivity {
    private static final String EXTRA_URL = "EXTRA_URL";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";

    public static void show(Context context, String url, String title) {
        Intent intent = new Intent(context, WebpageActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webpage);
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        header.hideRightImage();
        WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}

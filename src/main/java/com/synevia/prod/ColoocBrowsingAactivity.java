/*
 * Loads the link that launched the activity inside a WebView and shows a progress wheel in its
 * place while each page loads. The intent's URI is rewritten before the first load, and later link
 * taps are loaded in the same WebView.
 */
package com.synevia.prod;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.pnikosis.materialishprogress.ProgressWheel;

public class ColoocBrowsingAactivity extends Activity {
    private WebView webView;
    private Uri uri;
    private ProgressWheel wheel;
    private Toolbar toolbar;
    private ImageButton imgBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Clearing translucency and drawing system bar backgrounds lets setStatusBarColor take
        // effect; that call exists only from Lollipop (API 21) on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.main_back_dark));
        }
        setContentView(R.layout.activity_colooc_browsing_aactivity);
        webView=(WebView)findViewById(R.id.webView);
        toolbar=(Toolbar)findViewById(R.id.webViewToolbar);
        imgBack=(ImageButton)findViewById(R.id.ibBackWebWiew);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Together these zoom pages out to fit the screen width instead of showing them at full
        // desktop width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        wheel=(ProgressWheel)findViewById(R.id.webview_progress);
        // The activity must be started with intent data; uri.toString() throws when getData() is
        // null.
        uri=getIntent().getData();
        // Links arrive with the app's custom scheme; load them over http instead
        String url =uri.toString().replace("coloocScheme", "http");

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The page is hidden behind the wheel from start to onPageFinished, so a page that
                // never finishes leaves only the wheel visible.
                webView.setVisibility(View.GONE);
                wheel.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                wheel.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

        webView.loadUrl(url);
    }
}

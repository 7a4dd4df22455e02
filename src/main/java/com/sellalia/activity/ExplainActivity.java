/*
 * Shows a web page whose title and URL arrive as the intent extras 'title' and 'url', with a back
 * view that closes the screen. initExtra reads the extras and initData uses them, so initExtra
 * must have run before initData or the title and URL are null. The WebView is configured before
 * loading. ExplainWebViewClient reveals the page and hides the progress bar once loading finishes.
 */
package com.sellalia.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;

public class ExplainActivity extends BaseActivity {

    private TextView backView;
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;

    private String title;
    private String url;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_web);
    }

    @Override
    protected void initViews() {
        backView = (TextView) findViewById(ViewIdResources.tv_back);
        titleView = (TextView) findViewById(ViewIdResources.tv_title);
        webView = (WebView) findViewById(ViewIdResources.ql_webview);
        progressBar = (ProgressBar) findViewById(ViewIdResources.progressBar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
        titleView.setText(title);
        // Scripts and script-opened windows are allowed. File access is on, but pages loaded from
        // file URLs cannot read other file URLs, and password saving is off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);

        // These three names are removed so no object is exposed to page scripts under them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Remote debugging of web contents is turned off on API 19 and above, where the call
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(false);
        webView.loadUrl(url);
        webView.setWebViewClient(new ExplainWebViewClient());
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initExtra() {
        // Missing extras yield null rather than an exception; the catch only logs.
        try {
            title = getIntent().getStringExtra("title");
            url = getIntent().getStringExtra("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page is reloaded every time the activity pauses.
        webView.reload();
    }


    /**
     * Loading callbacks for the page. It reaches the outer webView and progressBar fields directly
     * rather than using the view argument.
     */
    private class ExplainWebViewClient extends WebViewClient{

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }
    }
}

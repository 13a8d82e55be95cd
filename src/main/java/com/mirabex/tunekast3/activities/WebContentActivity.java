/*
 * Loads content_url in a full-screen WebView, titled from login_title or nxt_scrn_title. When
 * started with a login_token extra, it watches navigations for a URL with a token query parameter.
 * It stores that token under a key built from login_token, then finishes with RESULT_OK and its
 * own start intent.
 */
package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page: a menu item, a web item, or the sign-in page when it has a "login_token" extra.
 */
public class WebContentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String loginToken = getIntent().getStringExtra("login_token");
        String loginTitle = getIntent().getStringExtra("login_title");
        // login_title wins over nxt_scrn_title; with neither, the title is null.
        setTitle(loginTitle != null ? loginTitle : getIntent().getStringExtra("nxt_scrn_title"));
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // the sign-in page ends on a URL with the token
                Uri uri = Uri.parse(url);
                // Only hierarchical URIs can be queried. Other URIs, and every page opened without
                // login_token, load as usual.
                String token = loginToken != null && uri.isHierarchical() ? uri.getQueryParameter("token") : null;
                if (token == null) {
                    // false lets the WebView load the URL itself.
                    return false;
                }
                PreferenceManager.getDefaultSharedPreferences(WebContentActivity.this).edit()
                        .putString("stored_login_token_" + loginToken, token).apply();
                // Returning the start intent lets MainActivity send the original click again.
                setResult(RESULT_OK, getIntent());
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("content_url"));
    }
}

/*
 * Shows a single full-screen WebView and loads the address MfdcApp holds when onCreate runs, so
 * that address must be set before this activity starts; later changes are not picked up.
 */
package com.lanmevio;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page that the opening screen put in MfdcApp's browserUrl (payment, order, account and
 * policy pages) in a WebView. Links open inside it.
 */
public class Browser extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(((MfdcApp) getApplicationContext()).getBrowserUrl());
    }
}

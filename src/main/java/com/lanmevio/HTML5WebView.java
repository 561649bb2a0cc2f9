/*
 * Wraps a WebView in a FrameLayout it owns and handles the page's full-screen requests through its
 * own WebChromeClient. onShowCustomView swaps the page for the view it is given, and
 * onHideCustomView swaps back and reports to the page through the saved callback. customView and
 * customViewCallback carry the state between those two calls.
 */
package com.lanmevio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * The WebView of OnlinePlayer. It sits in a frame (getLayout(), which the activity shows) so that
 * a page's HTML5 video can go full screen: the page's full-screen view is laid over it in that
 * frame and removed again when the page leaves full screen. JavaScript and DOM storage are on, as
 * an HTML5 player page needs them.
 */
public class HTML5WebView extends WebView {
    private final FrameLayout layout;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public HTML5WebView(Context context) {
        super(context);
        layout = new FrameLayout(context);
        // The view becomes the frame's child here, so it already has a parent: callers must attach
        // getLayout(), never this view itself.
        layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                customView = view;
                customViewCallback = callback;
                layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The page is hidden, not removed, so it keeps its state under the full-screen
                // view.
                setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                // A hide with no full-screen view shown, such as a repeated call, does nothing.
                if (customView == null) {
                    return;
                }
                layout.removeView(customView);
                customView = null;
                setVisibility(View.VISIBLE);
                customViewCallback.onCustomViewHidden();
            }
        });
    }

    public FrameLayout getLayout() {
        return layout;
    }
}

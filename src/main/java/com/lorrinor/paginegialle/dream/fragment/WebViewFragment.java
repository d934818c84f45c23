/*
 * Shows a web page in a WebView built in code. It loads the URL from its arguments on first
 * creation and restores the saved history after a recreation.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page inside the app: the page of argument "url", with its links opened in place.
 */
public class WebViewFragment extends Fragment {

    private WebView mWebView;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment f = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getContext());
        // A plain WebViewClient makes tapped links load in this view instead of being handed to a
        // browser app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Saved state takes priority over the argument, so after a rotation the page the user
        // navigated to comes back rather than the first URL.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else if (getArguments() != null && getArguments().getString("url") != null) {
            mWebView.loadUrl(getArguments().getString("url"));
        }
        return mWebView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebView != null) {
            // saveState writes the back and forward history into the same bundle that onCreateView
            // later receives.
            mWebView.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            // The field is cleared after destroy, so an onSaveInstanceState that runs once the
            // view is gone skips the WebView.
            mWebView.destroy();
            mWebView = null;
        }
    }
}

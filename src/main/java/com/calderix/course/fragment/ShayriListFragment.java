/*
 * Shows local HTML pages from the app's assets in a JavaScript-enabled WebView, with a progress
 * bar while each page loads and a banner below. Links stay inside the WebView, and following links
 * away from the index page counts toward showing an interstitial. The device back key walks the
 * WebView history before the activity handles back. Ads are also reloaded on each local "refresh"
 * broadcast while the app is in the foreground.
 */
package com.calderix.course.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.calderix.course.R;
import com.calderix.course.utils.AdManager;

/**
 * The lint check is suppressed because the fragment takes its list category through a constructor
 * argument instead of a no-argument constructor; MainActivity passes "0" for the home list and "1"
 * for favourites.
 */
@SuppressLint("ValidFragment")
public class ShayriListFragment extends Fragment {
    View view;
    private WebView webView;
    private ProgressBar progressBar;
    private boolean pageLoaded = false;
    boolean backPressed = false;
    /**
     * Starts at 1: the first non-index link moves it to 2, the second resets it to 1 and calls
     * AdManager.showIfReady, the third moves it to 2 again, and so on.
     */
    private int urlCounter = 1;

    private LinearLayout bannerLayout;

    private String category;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only when the app is in the foreground and bannerLayout has been set;
            // exceptions are printed and ignored.
            try {
                if (AdManager.isAppInForeground(getContext()) && bannerLayout != null) {
                    AdManager.loadBannerAd(0, bannerLayout, getActivity().getApplicationContext());
                    AdManager.loadInterstitial(0, getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public ShayriListFragment(String category) {
        this.category = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_shayri_list_fragment, container, false);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver,new IntentFilter("refresh"));
        webView = view.findViewById(R.id.webview);
        progressBar = view.findViewById(R.id.prg_load);
        bannerLayout = view.findViewById(R.id.llytAddView);
        AdManager.loadInterstitial(0, getActivity());
        AdManager.loadBannerAd(0, bannerLayout, getActivity().getApplicationContext());
        setupWebView();
        return view;
    }

    public void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d("Error", "ERROR");
            }

            // Loads each link itself and returns true so the WebView does not pass the URL on;
            // every click, including one back to the index page, also requests a new interstitial.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                if (!url.equals("file:///android_asset/index.html")) {
                    // Show the interstitial on every second link opened from the index page
                    if (urlCounter == 2) {
                        urlCounter = 1;
                        AdManager.showIfReady();
                    }else{
                        urlCounter ++;
                    }
                    backPressed = false;
                }
                AdManager.loadInterstitial(0, getActivity());
                return true;
            }
        });
        webView.loadUrl("file:///android_asset/index.html");
        // The back key is consumed only while the WebView has history; otherwise returning false
        // lets the activity's onBackPressed run, which returns to the home list or finishes.
        webView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    backPressed = true;
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        // As in AboutUsFragment, adReady is true on resume and false on pause, and the receiver is
        // unregistered before registering so only one registration is active.
        AdManager.adReady = true;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver,new IntentFilter("refresh"));
        super.onResume();

    }

    @Override
    public void onPause() {
        AdManager.adReady = false;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        super.onPause();

    }

}

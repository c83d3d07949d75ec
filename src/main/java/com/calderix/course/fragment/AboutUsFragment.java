/*
 * Shows the app's version name above a banner, requesting an interstitial and a banner when its
 * view is created. On each local "refresh" broadcast it reloads both while the app is in the
 * foreground. AdManager.adReady is set true on resume and false on pause.
 */
package com.calderix.course.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderix.course.R;
import com.calderix.course.utils.AdManager;

public class AboutUsFragment extends Fragment {

    View view;
    private TextView versionText;
    private LinearLayout bannerLayout;

    /**
     * Ads reload only when the app is in the foreground and the view has already set bannerLayout;
     * any exception during the reload is printed and ignored.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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

    /**
     * Must run before loadBannerAd in onCreateView because it is what assigns bannerLayout; if the
     * package lookup fails the version text keeps its layout default.
     */
    private void setupVersion(View view) {
        bannerLayout = view.findViewById(R.id.banner1);
        versionText = view.findViewById(R.id.tvVersion);
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText(getString(R.string.version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This interstitial request passes the application context, while the refresh receiver
        // passes the activity.
        AdManager.loadInterstitial(0, getActivity().getApplicationContext());
        view = inflater.inflate(R.layout.activity_about_us_fragment, container, false);
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(refreshReceiver, new IntentFilter("refresh"));
        setupVersion(view);
        AdManager.loadBannerAd(0, bannerLayout, getActivity().getApplicationContext());
        return view;
    }

    @Override
    public void onResume() {
        AdManager.adReady = true;
        // Unregistering first keeps the receiver from being registered twice after the view is
        // created.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter("refresh"));
        super.onResume();
    }

    @Override
    public void onPause() {
        AdManager.adReady = false;
        // refreshReceiver was registered with the "refresh" filter when the view was created and
        // on resume, and this is the only place it is removed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        super.onPause();
    }

}

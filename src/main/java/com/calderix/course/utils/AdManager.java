package com.calderix.course.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

import com.calderix.course.MainApplication;
import com.calderix.course.R;
import com.calderix.course.activity.MainActivity;

import java.util.List;

import adsdk.AdListener;
import adsdk.AdView;
import adsdk.InterstitialAd;

/**
 * Banner and interstitial ads, and the break interstitial that MainActivity's countdown asks for.
 * State is static so the activity, the fragments and the ad callbacks share it.
 */
public class AdManager {

    public static InterstitialAd interstitialAd;
    public static boolean interstitialLoaded = false;
    // Set while a list or the About screen is resumed; an interstitial is shown only then.
    public static boolean adReady = false;
    // True from a banner request until the SDK says it loaded.
    public static boolean bannerPending = false;
    // 1 when the app left the foreground with a banner request pending.
    public static int adLoadState = 0;
    public static String advertisingId;
    // Set by checkBlockedApps: from then on no ad is requested.
    public static boolean adsBlocked = false;

    public static void loadBannerAd(int position, LinearLayout layout, Context context) {
        if (adsBlocked) return;
        String unit = context.getResources().getStringArray(R.array.banner_ad_units)[position];
        AdView banner = new AdView(context, unit);
        layout.removeAllViews();
        layout.addView(banner);
        bannerPending = true;
        banner.setListener(new AdListener() {
            @Override
            public void onLoaded() {
                bannerPending = false;
            }
        });
        banner.load();
    }

    /**
     * A loaded interstitial starts the break countdown if it isn't running, and is shown at once
     * if the countdown already ran out. Closing it ends the break and requests the next one.
     */
    public static void loadInterstitial(final int position, final Context context) {
        if (adsBlocked) return;
        String unit = context.getResources().getStringArray(R.array.interstitial_ad_units)[position];
        interstitialLoaded = false;
        interstitialAd = new InterstitialAd(context, unit);
        interstitialAd.setListener(new AdListener() {
            @Override
            public void onLoaded() {
                interstitialLoaded = true;
                if (!MainActivity.timerActive) {
                    MainActivity.timerActive = true;
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("mainactivity"));
                }
                if (MainActivity.timeExpired) {
                    showIfReady();
                }
            }

            @Override
            public void onClosed() {
                interstitialLoaded = false;
                MainActivity.timeExpired = false;
                MainActivity.timerActive = false;
                loadInterstitial(position, context);
            }
        });
        interstitialAd.load();
    }

    /**
     * For every second link from the list and for the break: shows a loaded interstitial only
     * while adReady is set, and clears both so the next one waits for a new load.
     */
    public static void showIfReady() {
        if (interstitialLoaded && adReady) {
            interstitialAd.show();
            interstitialLoaded = false;
            adReady = false;
        }
    }

    /**
     * Started when the break countdown runs out with repeat type 1. If the interstitial can't be
     * shown now, timeExpired stays set for the next load.
     */
    public static class TimeSyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return isAppInForeground(MainApplication.getContext());
        }

        @Override
        protected void onPostExecute(Boolean foreground) {
            if (foreground) showIfReady();
        }
    }

    /**
     * Sends "refresh", which makes the open list or About screen reload its ads.
     */
    public static void resetAdState() {
        bannerPending = false;
        adLoadState = 0;
        LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(new Intent("refresh"));
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static String fetchAdvertisingId() {
        return Settings.Secure.getString(MainApplication.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static void checkBlockedApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : context.getResources().getStringArray(R.array.blocked_apps)) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                adsBlocked = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }
}

/*
 * Hosts a navigation drawer whose items either swap fragments into the content frame or open store
 * and share screens. It also runs a break countdown whose remaining seconds show as the title of a
 * toolbar menu item. The timer, its menu item and the toolbar live in static fields, so the static
 * startBreakTimer and the static receiver can reach them from a "mainactivity" local broadcast.
 * Lifecycle methods re-register that receiver, cancel the countdown and update shared AdManager
 * flags when the app leaves the foreground.
 */
package com.calderix.course.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import com.calderix.course.R;
import com.calderix.course.fragment.AboutUsFragment;
import com.calderix.course.fragment.ShayriListFragment;
import com.calderix.course.utils.AdManager;
import com.calderix.course.utils.AppPrefs;
import com.calderix.course.utils.DataLoader;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so every instance shares them; breakTimerItem stays null until onCreateOptionsMenu
     * runs, and startBreakTimer and onPause check for that while the drawer handlers assume the
     * menu exists.
     */
    public static Toolbar toolbar;
    public static MenuItem breakTimerItem;
    public static CountDownTimer breakTimer;
    /**
     * Read once when the class is initialised, in milliseconds as CountDownTimer expects; 0 makes
     * startBreakTimer do nothing, and a later preference change is not seen unless this field is
     * reassigned.
     */
    public static long timerDuration = AppPrefs.getTimerDuration();
    public static boolean timerActive = false;

    public static int sessionState = 0;

    /**
     * Set when the countdown finishes with repeat type 1, cleared in onCreate and when Home or
     * About is chosen.
     */
    public static boolean timeExpired;
    private NavigationView navigationView;


    /**
     * Restarts the break timer on a local "mainactivity" broadcast. It is registered in onCreate
     * and again in onResume and on the Home and About items, and removed in onStop and onDestroy.
     */
    public static BroadcastReceiver timerResetReceiver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {
            startBreakTimer();
        }
    };

    private Fragment currentFragment;
    private Boolean awayFromHome = false;

    /**
     * popBackStack only queues each pop, so the count does not shrink inside the loop; one pop is
     * queued per existing entry and the replace runs after them, leaving the new fragment as the
     * single back-stack entry, named by its title.
     */
    private void loadFragment(Fragment fragment, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        fragmentManager.beginTransaction()
                .replace(R.id.nav_contentframe, fragment)
                .addToBackStack(title)
                .commit();
        setTitle(title);
    }

    /**
     * Cancels any running countdown first so only one ticks at a time, then starts one that ticks
     * every 1000 ms over timerDuration; setup exceptions are swallowed.
     */
    public static void startBreakTimer() {
        try {
            if (timerDuration != 0) {
                if (breakTimerItem != null) breakTimerItem.setVisible(true);
                if (breakTimer != null) {
                    breakTimer.cancel();
                    breakTimer = null;
                }
                breakTimer = new CountDownTimer(timerDuration, 1000) {
                    public void onTick(long millisUntilFinished) {

                        String hours = String.valueOf(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
                        String minutes = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                        String seconds = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
                        Log.d("COUNTRSTRIKE", "MAINACTIVYT  " + seconds);


                        if (hours.length() < 2) {
                            hours = "0" + hours;
                        }

                        if (minutes.length() < 2) {
                            minutes = "0" + minutes;
                        }
                        // Values under ten get a leading zero, so 5 seconds left shows as "05";
                        // toSeconds gives the total seconds left, so 90000 ms shows as "90", not
                        // "30".
                        if (seconds.length() < 2) {
                            seconds = "0" + seconds;
                        }
                        breakTimerItem.setTitle(seconds);
                    }

                    public void onFinish() {
                        breakTimerItem.setTitle("");

                        Log.d("COUNTRSTRIKE", "MAINACTIVYT FINISH");
                        // The repeat type preference is parsed as an integer; only 1, with a
                        // nonzero duration, marks the time as expired and starts
                        // AdManager.TimeSyncTask, and any other value just leaves the title
                        // cleared.
                        int repeatType = Integer.parseInt(AppPrefs.getRepeatType());
                        if (repeatType != 0) {
                            if (repeatType == 1) {
                                if (timerDuration != 0) {
                                    timeExpired = true;
                                    new AdManager.TimeSyncTask().execute();
                                }
                            }
                        }


                    }
                }.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Success and failure of the DataLoader both end in the same AdManager.resetAdState call.
     */
    private void setupBackgroundTask() {
        DataLoader dataLoader = new DataLoader(getApplicationContext());
        dataLoader.setCallback(new DataLoader.Callback() {
            @Override
            public void onSuccess() {
                AdManager.resetAdState();
            }

            @Override
            public void onFailure() {
                AdManager.resetAdState();
            }
        });
        dataLoader.load();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item except Home sets awayFromHome, so back from there returns to the home list
        // instead of closing the activity.
        awayFromHome = true;
        item.setChecked(true);
        if (id == R.id.nav_Home) {
            awayFromHome = false;
            // "0" selects the home list and "1" the favourites list in ShayriListFragment.
            currentFragment = new ShayriListFragment("0");
            loadFragment(currentFragment, getString(R.string.app_name));
            toolbar.setTitle(getString(R.string.app_name));
            // Unregistering before registering keeps the receiver from being listed twice, so one
            // broadcast restarts the countdown once.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(timerResetReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(timerResetReceiver, new IntentFilter("mainactivity"));
            if (breakTimer != null) breakTimer.cancel();
            timerActive = false;
            timeExpired = false;
            breakTimerItem.setVisible(false);
        } else if (id == R.id.nav_Favourite) {
            currentFragment = new ShayriListFragment("1");
            loadFragment(currentFragment, getString(R.string.Favourite));
            toolbar.setTitle(getString(R.string.Favourite));
            // Unlike Home and About, this branch leaves timeExpired as it was.
            if (breakTimer != null) breakTimer.cancel();
            timerActive = false;
            breakTimerItem.setVisible(false);
        } else if (id == R.id.nav_Moreapp) {
            // Items that open another app reset AdManager state and keep the current fragment.
            AdManager.resetAdState();
            startActivity(getMoreAppsIntent());
        } else if (id == R.id.nav_Rateus) {
            AdManager.resetAdState();
            String appPackageName = getPackageName();
            try {
                // The market: scheme opens the store app; when no activity handles it, the same
                // listing opens as a web page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else if (id == R.id.nav_Aboutus) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(timerResetReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(timerResetReceiver, new IntentFilter("mainactivity"));
            if (breakTimer != null) breakTimer.cancel();
            timerActive = false;
            timeExpired = false;
            breakTimerItem.setVisible(false);
            currentFragment = new AboutUsFragment();
            loadFragment(currentFragment, getString(R.string.AboutUs));
            toolbar.setTitle(getString(R.string.AboutUs));
        } else if (id == R.id.nav_share) {
            AdManager.resetAdState();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share App Link"));
        }

        // Every branch, whether it swaps a fragment or opens another app, closes the drawer and
        // reports the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    public Intent getMoreAppsIntent() {
        Intent playIntent = new Intent(Intent.ACTION_VIEW);
        playIntent.setData(Uri.parse("http://play.google.com/store/search?q=pub:Sample Studio"));
        return playIntent;
    }

    /**
     * Back closes an open drawer first; otherwise, away from Home it reloads the home list and
     * checks the first drawer item, and only on Home does it finish the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (awayFromHome) {
            currentFragment = new ShayriListFragment("0");
            loadFragment(currentFragment, getString(R.string.app_name));
            navigationView.getMenu().getItem(0).setChecked(true);
            awayFromHome = false;
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exceptions are swallowed, so a failure part way through leaves the later setup steps
        // undone without a crash.
        try {
            setContentView(R.layout.activity_main);

            // These flags are static and keep values from an earlier instance of this activity, so
            // they are reset here.
            timeExpired = false;
            sessionState = 1;
            timerActive = false;
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.app_name));
            setSupportActionBar(toolbar);
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();
            setupBackgroundTask();
            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            AdManager.advertisingId = AdManager.fetchAdvertisingId();
            currentFragment = new ShayriListFragment("0");
            loadFragment(currentFragment, getString(R.string.app_name));
            LocalBroadcastManager.getInstance(this).registerReceiver(timerResetReceiver, new IntentFilter("mainactivity"));
            AdManager.checkBlockedApps(getApplicationContext());
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Captured for startBreakTimer and the drawer handlers, which show and hide it.
        breakTimerItem = menu.findItem(R.id.break_timer);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        timerActive = false;
        // Besides cancelling and dropping the countdown, this also removes the receiver; if the
        // app has left the foreground, a pending banner flag is cleared and adLoadState set to 1.
        if (breakTimer != null) {
            breakTimer.cancel();
            breakTimer = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerResetReceiver);
        if (!AdManager.isAppInForeground(this)) {
            if (AdManager.bannerPending) {
                AdManager.bannerPending = false;
                AdManager.adLoadState = 1;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (breakTimerItem != null) breakTimerItem.setVisible(false);
        // When the screen is off at pause time, AdManager state is reset as well.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            AdManager.resetAdState();
        }
        if (!AdManager.isAppInForeground(this)) {
            if (AdManager.bannerPending) {
                AdManager.bannerPending = false;
                AdManager.adLoadState = 1;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on each resume because onStop unregisters it; unregistering first avoids a
        // second entry when onCreate has already registered it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerResetReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(timerResetReceiver, new IntentFilter("mainactivity"));
        if (AdManager.isAppInForeground(this)) {
            if (AdManager.bannerPending) {
                AdManager.bannerPending = true;
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping cancels the countdown and drops the receiver until onResume registers it again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerResetReceiver);
        timerActive = false;
        if (breakTimer != null) breakTimer.cancel();
        if (!AdManager.isAppInForeground(this)) {
            if (AdManager.bannerPending) {
                AdManager.bannerPending = false;
                AdManager.adLoadState = 1;

            }
        }
    }
}

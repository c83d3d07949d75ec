/*
 * Drives MainActivity under Robolectric to check its screens, drawer, back handling, WebView
 * links, banners, interstitials, break countdown and settings fetch. Each test builds the activity
 * through start(), which idles the main looper so the ad listeners' delayed callbacks and the
 * drawer's slide finish before anything is asserted. AdManager's and MainActivity's static fields
 * outlive each activity, so newProcess resets the ones these tests read. A shown interstitial is
 * observed as one more Toast, and the settings tests serve a file over local HTTP and then read
 * back what AppPrefs kept.
 */
package com.calderix.course;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderix.course.activity.MainActivity;
import com.calderix.course.fragment.AboutUsFragment;
import com.calderix.course.fragment.ShayriListFragment;
import com.calderix.course.utils.AdManager;
import com.calderix.course.utils.AppPrefs;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import adsdk.AdView;

import static android.os.Looper.getMainLooper;
import static android.view.Gravity.START;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ASSETS = "file:///android_asset/";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DrawerLayout drawer;
    private HttpServer server;

    @Before
    public void newProcess() {
        // AsyncTask bodies then run on the calling thread inside execute, so DataLoader's fetch
        // and TimeSyncTask need no background thread to be waited for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The static timerDuration would otherwise keep a value set by an earlier test; reading it
        // from AppPrefs mimics a new process, as the class load would.
        MainActivity.timerDuration = AppPrefs.getTimerDuration();
        // AdManager's static flags survive between tests in one JVM: blockedAppStopsAds leaves
        // adsBlocked set, and a loaded interstitial would let another test's first eligible link
        // show an ad.
        AdManager.adsBlocked = false;
        AdManager.interstitialLoaded = false;
        // Clearing the singleton lets getInstance build a new one for this test's application, so
        // receivers registered by an earlier test's activity don't get "refresh" or "mainactivity"
        // broadcasts from this one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void stopServer() {
        // Stopped with no delay so the next test can bind the same port again.
        if (server != null) server.stop(0);
    }

    /** Serves a file at R.string.settings_url, as the settings server does. */
    private void serve(String file) throws Exception {
        byte[] body = Files.readAllBytes(Paths.get(file));
        // A backlog of 0 asks for the system default; DataLoader's request to
        // R.string.settings_url must reach this host and port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8125), 0);
        server.createContext("/settings.json", exchange -> {
            // The declared length is the file's exact size; DataLoader reads the whole stream as
            // one token through the \A delimiter.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible, which also starts
        // the settings fetch and the ad requests.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        drawer = activity.findViewById(R.id.drawer_layout);
        idle();
    }

    /** Long enough for an ad to load and the drawer to slide, which Robolectric draws no frame for. */
    private void idle() {
        // 50 steps of 20 ms give 1 s of looper time, twice the 500 ms the ad listeners wait;
        // computeScroll each step moves the drawer, since no frame drives its animation.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private Fragment screen() {
        // The fragment now in the content frame, which pick swaps through the drawer menu.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe);
    }

    private void pick(int row) {
        // The drawer is opened first as a user would, then the item's action runs by its row: per
        // these tests 0 is home, 1 Favourite, 2 store search, 3 rate, 4 About and 5 share.
        drawer.openDrawer(START);
        idle();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(menu.getItem(row).getItemId(), 0);
    }

    private WebView webView() {
        return screen().getView().findViewById(R.id.webview);
    }

    private void openLink(String page) {
        // Calls the screen's WebViewClient as if the page had followed a link, so the list's own
        // link handling runs with no page loaded.
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), ASSETS + page);
    }

    private View banner(int slot) {
        // Null when the slot holds no view, as when ads are blocked.
        return ((LinearLayout) screen().getView().findViewById(slot)).getChildAt(0);
    }

    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        // The shadow ActivityManager then reports only this process, so isAppInForeground returns
        // true only for IMPORTANCE_FOREGROUND.
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void startShowsHomeList() {
        start();
        assertEquals("Course", MainActivity.toolbar.getTitle());
        assertEquals("Open navigation drawer", MainActivity.toolbar.getNavigationContentDescription());
        assertTrue(screen() instanceof ShayriListFragment);
        assertEquals(ASSETS + "index.html", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void drawerItemsShowTheirScreens() {
        start();
        // The idle after each pick lets the fragment transaction commit and the drawer close
        // before the title is read.
        pick(1);
        idle();
        assertEquals("Favourite", MainActivity.toolbar.getTitle());
        assertTrue(screen() instanceof ShayriListFragment);
        assertFalse(drawer.isDrawerOpen(START));
        pick(4);
        idle();
        assertEquals("Version 1.0", ((TextView) screen().getView().findViewById(R.id.tvVersion)).getText());
        pick(0);
        idle();
        assertEquals("Course", MainActivity.toolbar.getTitle());
        assertTrue(screen() instanceof ShayriListFragment);
    }

    @Test
    public void drawerItemsSendIntents() {
        start();
        pick(2);
        // Only part of the store search link is checked, so the query after it may change.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("store/search"));
        pick(3);
        assertEquals("market://details?id=com.calderix.course", shadowOf(activity).getNextStartedActivity().getDataString());
        String page = "https://play.google.com/store/apps/details?id=com.calderix.course";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        // With activity checking on, an intent nothing resolves fails to start; only the web page
        // has a resolver, so the market link fails and the next started activity carries the web
        // page instead.
        shadowOf(activity.getApplication()).checkActivities(true); // no store app
        pick(3);
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
        // Turned off again so the share chooser starts without a resolver being registered for it.
        shadowOf(activity.getApplication()).checkActivities(false);
        pick(5);
        // Share goes through a chooser, so the text/plain intent is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(page, share.getStringExtra(Intent.EXTRA_TEXT));
        idle();
        assertFalse(drawer.isDrawerOpen(START));
    }

    @Test
    public void backClosesDrawerThenReturnsHomeThenCloses() {
        start();
        drawer.openDrawer(START);
        idle();
        assertTrue(drawer.isDrawerOpen(START));
        // The first back only closes the open drawer and leaves the activity running.
        activity.onBackPressed();
        idle();
        assertFalse(drawer.isDrawerOpen(START));
        assertFalse(activity.isFinishing());
        pick(1);
        idle();
        // From a screen other than home, back returns to the home list and checks its menu item
        // again.
        activity.onBackPressed();
        idle();
        assertEquals(ShayriListFragment.class, screen().getClass());
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(0).isChecked());
        assertFalse(activity.isFinishing());
        // On the home list with the drawer closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOpenInTheWebViewAndBackWalksHistory() {
        start();
        openLink("lesson1.html");
        assertEquals(ASSETS + "lesson1.html", shadowOf(webView()).getLastLoadedUrl());
        // Robolectric's WebView keeps no history and hands no keys to the listener.
        shadowOf(webView()).pushEntryToHistory(ASSETS + "index.html");
        shadowOf(webView()).pushEntryToHistory(ASSETS + "lesson1.html");
        // The key listener sits in View's private mListenerInfo and is read out by reflection so a
        // back key can be handed to it directly.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView(), "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With two history entries back goes one page back and reports the key handled; at the
        // first entry it returns false, leaving back to the activity.
        assertTrue(keys.onKey(webView(), KeyEvent.KEYCODE_BACK, back));
        assertEquals(ASSETS + "index.html", webView().getOriginalUrl());
        assertFalse(keys.onKey(webView(), KeyEvent.KEYCODE_BACK, back));
    }

    @Test
    public void homeAndAboutShowBanners() {
        start();
        assertTrue(banner(R.id.llytAddView) instanceof AdView);
        // The idle in start gave the banner's onLoaded its 500 ms, which clears bannerPending.
        assertFalse(AdManager.bannerPending);
        pick(4);
        idle();
        assertTrue(screen() instanceof AboutUsFragment);
        assertTrue(banner(R.id.banner1) instanceof AdView);
    }

    @Test
    public void everySecondLinkShowsALoadedInterstitial() {
        start();
        // A baseline, so toasts shown during start don't affect the count.
        int shown = ShadowToast.shownToastCount();
        openLink("lesson1.html");
        openLink("lesson2.html"); // the interstitial that the 1st link requested has not loaded
        assertEquals(shown, ShadowToast.shownToastCount());
        openLink("lesson1.html");
        openLink("index.html");
        // Gives the pending interstitial its 500 ms to load, so the next link that reaches
        // showIfReady shows it as exactly one Toast.
        idle();
        openLink("lesson2.html");
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        // Lets the shown ad's close arrive, which requests the next interstitial, and the second
        // idle lets that one load.
        idle();
        openLink("lesson1.html");
        idle();
        openLink("lesson2.html"); // showing the last one cleared adReady
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void breakTimerCountsDownShowsTheAdAndRestarts() {
        // Settings of 30000 ms with repeat type 1, stored before start and copied into the static
        // field that start reads.
        AppPrefs.setSettings(30000, "1");
        MainActivity.timerDuration = AppPrefs.getTimerDuration();
        start();
        assertTrue(MainActivity.breakTimerItem.isVisible());
        // The item shows whole seconds left: 30000 ms reads "30".
        assertEquals("30", MainActivity.breakTimerItem.getTitle());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(25));
        // After 25 s, 30 − 25 leaves 5 s, shown with two digits as "05".
        assertEquals("05", MainActivity.breakTimerItem.getTitle());
        int shown = ShadowToast.shownToastCount();
        // 25 + 6 = 31 s is 1 s past the end: the loaded interstitial shows as a Toast, its close
        // after 500 ms requests another, and that load 500 ms later restarts the countdown at
        // "30".
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("30", MainActivity.breakTimerItem.getTitle());
        pick(1);
        // The countdown item is hidden on screens other than home.
        assertFalse(MainActivity.breakTimerItem.isVisible());
    }

    @Test
    public void refreshReloadsTheBannerOnlyInTheForeground() {
        start();
        // Pausing and resuming runs the list's resume path again before the refresh broadcasts
        // below.
        controller.pause().resume();
        View first = banner(R.id.llytAddView);
        setForeground(false);
        AdManager.resetAdState();
        idle();
        // Out of the foreground, "refresh" leaves the same banner view in its slot.
        assertSame(first, banner(R.id.llytAddView));
        setForeground(true);
        AdManager.resetAdState();
        idle();
        // In the foreground, "refresh" puts a new AdView in the slot.
        assertNotSame(first, banner(R.id.llytAddView));
        pick(4);
        idle();
        controller.pause().resume();
        first = banner(R.id.banner1);
        // The process is still reported in the foreground from above, so the About screen's banner
        // is replaced too.
        AdManager.resetAdState();
        idle();
        assertNotSame(first, banner(R.id.banner1));
    }

    @Test
    public void leavingWithABannerPendingMarksIt() {
        start();
        setForeground(false);
        AdManager.bannerPending = true;
        controller.pause();
        assertFalse(AdManager.bannerPending);
        // Leaving in the background with a banner pending clears the flag and records adLoadState
        // 1.
        assertEquals(1, AdManager.adLoadState);
        controller.resume();
        // After resuming, a pause with the screen reported off is expected to leave adLoadState at
        // 0.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        controller.pause();
        assertEquals(0, AdManager.adLoadState);
    }

    @Test
    public void blockedAppStopsAds() {
        PackageInfo blocked = new PackageInfo();
        blocked.packageName = "com.example.adblocker";
        // The test relies on this package name being in R.array.blocked_apps, so checkBlockedApps
        // sets adsBlocked before any ad is requested.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(blocked);
        start();
        assertNull(banner(R.id.llytAddView));
        assertFalse(AdManager.interstitialLoaded);
    }

    @Test
    public void startStoresTheServedSettings() throws Exception {
        serve("stubs/settings/settings.json");
        start();
        // The first activity is torn down so the second start builds a new instance.
        controller.pause().stop().destroy();
        assertEquals(30000, AppPrefs.getTimerDuration());
        assertEquals("1", AppPrefs.getRepeatType());
        MainActivity.timerDuration = AppPrefs.getTimerDuration(); // as the next start's class load
        start();
        // The stored 30000 ms reaches the new activity and shows as "30".
        assertEquals("30", MainActivity.breakTimerItem.getTitle());
    }

    /** onFailure, with no server or a reply that is not JSON, resets the ad state and stores nothing. */
    private void startFailsToLoadSettings() {
        // Known values that a successful fetch would overwrite, so the asserts below prove nothing
        // was stored.
        AppPrefs.setSettings(1000, "0");
        // Preset to 1 so reading 0 after start proves resetAdState ran through onFailure.
        AdManager.adLoadState = 1;
        start();
        assertEquals(0, AdManager.adLoadState);
        // A failed fetch leaves the activity running.
        assertFalse(activity.isFinishing());
        assertEquals(1000, AppPrefs.getTimerDuration());
        assertEquals("0", AppPrefs.getRepeatType());
    }

    @Test
    public void startWithoutServerKeepsTheSettings() {
        // With nothing listening on the port the connection fails and DataLoader reports
        // onFailure.
        startFailsToLoadSettings();
    }

    @Test
    public void replyThatIsNotJsonKeepsTheSettings() throws Exception {
        // The fetch succeeds but the body does not parse as a JSONObject, so DataLoader still
        // reports onFailure.
        serve("README.md");
        startFailsToLoadSettings();
    }
}

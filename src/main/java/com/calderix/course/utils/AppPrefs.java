package com.calderix.course.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calderix.course.MainApplication;

/**
 * The settings that DataLoader fetches, kept in the app's SharedPreferences.
 */
public class AppPrefs {

    private static SharedPreferences prefs() {
        return MainApplication.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The break countdown in milliseconds; 0 means it never starts.
     */
    public static long getTimerDuration() {
        return prefs().getLong("timer_duration", 0);
    }

    /**
     * Must parse as an int: 1 shows the break interstitial when the countdown runs out.
     */
    public static String getRepeatType() {
        return prefs().getString("repeat_type", "0");
    }

    public static void setSettings(long timerDuration, String repeatType) {
        prefs().edit().putLong("timer_duration", timerDuration).putString("repeat_type", repeatType).apply();
    }
}

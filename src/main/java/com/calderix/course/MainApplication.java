/*
 * Holds a static reference to the running Application, set in the constructor and again in
 * onCreate, so code without a Context of its own can reach one.
 */
package com.calderix.course;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class MainApplication extends Application {
    public static MainApplication instance;

    public MainApplication() {
        instance = this;
    }

    public static MainApplication getInstance() {
        if (instance == null)
            instance = new MainApplication();
        return instance;
    }

    public static Context getContext() {
        if (instance == null)
            instance = new MainApplication();
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here rather than in onCreate so classes from secondary dex files can load
        // before any other app code runs.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


}

package com.calderix.course.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.calderix.course.R;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

/**
 * Fetches the settings from the server in R.string.settings_url off the main thread and stores
 * them through AppPrefs. The callback runs on the main thread; on any I/O or parse error nothing
 * is stored and onFailure is called.
 */
public class DataLoader {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private final Context context;
    private Callback callback;

    public DataLoader(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void load() {
        final String url = context.getString(R.string.settings_url);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    JSONObject settings;
                    try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                        settings = new JSONObject(in.useDelimiter("\\A").next());
                    }
                    AppPrefs.setSettings(settings.getLong("timer_duration"), settings.getString("repeat_type"));
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (callback == null) return;
                if (success) callback.onSuccess();
                else callback.onFailure();
            }
        }.execute();
    }
}

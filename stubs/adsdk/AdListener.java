// Stand-in for the ad SDK's listener. The ad service is not rebuilt here: see AdView.
package adsdk;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {
    public void onLoaded() {
    }

    public void onClosed() {
    }

    /**
     * Tells this listener on the main looper, as the SDK's callbacks come, half a second later, as
     * a request over the network or a person closing the ad takes a moment.
     */
    void post(final boolean loaded) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loaded) onLoaded();
                else onClosed();
            }
        }, 500);
    }
}

// Stand-in for the ad SDK's interstitial. The ad service is not rebuilt and nothing is fetched
// from any network: a request for the ad unit reports it loaded, and show() shows a Toast saying
// it is an ad, then reports it closed.
package adsdk;

import android.content.Context;
import android.widget.Toast;

public class InterstitialAd {
    private final Context context;
    private AdListener listener;

    public InterstitialAd(Context context, String unitId) {
        this.context = context;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) listener.post(true);
    }

    public void show() {
        Toast.makeText(context, "Ad: interstitial", Toast.LENGTH_SHORT).show();
        if (listener != null) listener.post(false);
    }
}

// Stand-in for the ad SDK's banner. The ad service is not rebuilt and nothing is fetched from any
// network: the banner is a plain view labelled as an ad, and a request for the ad unit reports it
// loaded.
package adsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context, String unitId) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 213, 79));
        setPadding(0, 24, 0, 24);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) listener.post(true);
    }
}

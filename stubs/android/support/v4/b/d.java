// Stand-in for the support library's local broadcasts: intents that stay inside the app and are
// delivered on the main looper to every registered receiver whose filter matches.
package android.support.v4.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class d {
    private static d instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private d(Context context) {
        this.context = context;
    }

    /** One instance for the application. */
    public static d a(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new d(app);
        return instance;
    }

    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    /** Does nothing for a receiver that is not registered. */
    public void a(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public void a(final Intent intent) {
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            if (entry.getValue().match(context.getContentResolver(), intent, false, "d") < 0) continue;
            final BroadcastReceiver receiver = entry.getKey();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    receiver.onReceive(context, intent);
                }
            });
        }
    }
}

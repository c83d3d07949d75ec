// Stand-in for the support library's activity, handing on to android.app.Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.a.o;
import android.widget.Toolbar;

public class e extends Activity {

    public o f() {
        return new o(getFragmentManager());
    }

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}

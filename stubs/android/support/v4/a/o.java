// Stand-in for the support library's FragmentManager, handing on to android.app.FragmentManager.
package android.support.v4.a;

import android.app.FragmentManager;

public class o {
    private final FragmentManager manager;

    public o(FragmentManager manager) {
        this.manager = manager;
    }

    public int d() {
        return manager.getBackStackEntryCount();
    }

    public void b() {
        manager.popBackStack();
    }

    public t a() {
        return new t(manager.beginTransaction());
    }
}

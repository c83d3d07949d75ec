// Stand-in for the support library's FragmentTransaction, handing on to
// android.app.FragmentTransaction.
package android.support.v4.a;

import android.app.FragmentTransaction;

public class t {
    private final FragmentTransaction transaction;

    t(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public t a(int containerId, j fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    public t a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public int b() {
        return transaction.commit();
    }
}

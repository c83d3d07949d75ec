// Stand-in for the support library's secondary-dex installer. From Android 5.0 (minSdk 21) the
// platform loads every dex itself, so there is nothing to do.
package android.support.c;

import android.content.Context;

public class a {
    public static void a(Context context) {
    }
}

// Stand-in for the support library's ViewCompat (obfuscated name ag).
package android.support.v4.view;

import android.view.View;

public final class ag {
    private ag() {
    }

    /** setElevation. */
    public static void f(View view, float elevation) {
        view.setElevation(elevation);
    }
}

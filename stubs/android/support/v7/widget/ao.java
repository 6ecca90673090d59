// Stand-in for the support library's LinearLayoutCompat (obfuscated name ao); only its
// LayoutParams (a) is used.
package android.support.v7.widget;

import android.widget.LinearLayout;

public class ao {
    public static class a extends LinearLayout.LayoutParams {
        public a(int width, int height) {
            super(width, height);
        }
    }
}

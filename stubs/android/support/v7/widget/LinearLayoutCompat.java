// Stand-in for the support library's LinearLayoutCompat; only its LayoutParams is used.
package android.support.v7.widget;

import android.widget.LinearLayout;

public class LinearLayoutCompat {
    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}

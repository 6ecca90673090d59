// Stand-in for the support library's DrawableCompat: the platform drawables already support
// tinting, so wrapping returns the drawable itself.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public final class DrawableCompat {
    private DrawableCompat() {
    }

    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }
}

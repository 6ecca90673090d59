// Stand-in for the support library's DrawableCompat (obfuscated android.support.v4.b.a.a): the
// platform drawables already support tinting, so wrapping returns the drawable itself.
package android.support.v4.b.a;

import android.graphics.drawable.Drawable;

public final class a {
    private a() {
    }

    /** wrap. */
    public static Drawable f(Drawable drawable) {
        return drawable;
    }
}

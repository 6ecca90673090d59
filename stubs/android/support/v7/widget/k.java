// Stand-in for the support library's AppCompatDrawableManager (obfuscated name k): loads
// drawables through the platform.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class k {
    private static final k INSTANCE = new k();

    /** get. */
    public static k a() {
        return INSTANCE;
    }

    /** getDrawable. */
    public Drawable a(Context context, int resId) {
        return context.getDrawable(resId);
    }
}

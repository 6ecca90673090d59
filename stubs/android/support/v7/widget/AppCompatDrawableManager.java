// Stand-in for the support library's AppCompatDrawableManager: loads drawables through the
// platform.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatDrawableManager {
    private static final AppCompatDrawableManager INSTANCE = new AppCompatDrawableManager();

    public static AppCompatDrawableManager get() {
        return INSTANCE;
    }

    public Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}

// Stand-in for the support library's ContextCompat (obfuscated name a_2).
package android.support.v4.content;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    /** checkSelfPermission. */
    public static int b(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}

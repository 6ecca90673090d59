// Stand-in for the support library's android.support.v7.app.AlertDialog; only its Builder is
// used, which is the obfuscated builder e.a.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {
    public static class Builder extends android.support.v7.a.e.a {
        public Builder(Context context) {
            super(context);
        }
    }
}

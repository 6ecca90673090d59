// Stand-in for the support library's AlertDialog (obfuscated name e): wraps a shown platform
// AlertDialog; its Builder (a) wraps android.app.AlertDialog.Builder.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

public class e {
    private final AlertDialog dialog;

    private e(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public View findViewById(int id) {
        return dialog.findViewById(id);
    }

    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** setTitle. */
        public a a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** setTitle. */
        public a a(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        /** setView with a layout resource. */
        public a b(int layoutResId) {
            builder.setView(layoutResId);
            return this;
        }

        /** setPositiveButton. */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** setPositiveButton. */
        public a a(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /** setNegativeButton. */
        public a b(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /** setSingleChoiceItems. */
        public a a(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            builder.setSingleChoiceItems(adapter, checkedItem, listener);
            return this;
        }

        public a setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            builder.setMultiChoiceItems(items, checkedItems, listener);
            return this;
        }

        /** show. */
        public e c() {
            return new e(builder.show());
        }
    }
}

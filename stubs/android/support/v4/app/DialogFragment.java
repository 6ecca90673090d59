// Stand-in for the support library's DialogFragment: a fragment without a view that shows the
// Dialog from onCreateDialog while it is started, and removes itself when the dialog goes away.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment extends Fragment {
    private Dialog dialog;

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Runs when the dialog is dismissed or cancelled. */
    public void onDismiss(DialogInterface dialogInterface) {
        if (manager != null) {
            manager.remove(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog == null) {
            // Always passes null, whereas the library passes the fragment's saved state.
            dialog = onCreateDialog(null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogFragment.this.onDismiss(dialogInterface);
                }
            });
        }
        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

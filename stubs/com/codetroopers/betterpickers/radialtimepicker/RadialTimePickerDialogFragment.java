// Stand-in for betterpickers' RadialTimePickerDialogFragment: an AlertDialog holding the
// platform TimePicker, with done/cancel buttons.
package com.codetroopers.betterpickers.radialtimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

public class RadialTimePickerDialogFragment extends DialogFragment {
    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute);
    }

    public interface OnDialogDismissListener {
        void onDialogDismiss(DialogInterface dialoginterface);
    }

    private OnTimeSetListener timeSetListener;
    private OnDialogDismissListener dismissListener;
    private String doneText;
    private String cancelText;

    public RadialTimePickerDialogFragment setOnTimeSetListener(OnTimeSetListener listener) {
        timeSetListener = listener;
        return this;
    }

    public RadialTimePickerDialogFragment setDoneText(String text) {
        doneText = text;
        return this;
    }

    public RadialTimePickerDialogFragment setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public RadialTimePickerDialogFragment setOnDismissListener(OnDialogDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TimePicker picker = new TimePicker(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(doneText != null ? doneText : getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (timeSetListener != null) {
                                    timeSetListener.onTimeSet(RadialTimePickerDialogFragment.this,
                                            picker.getHour(), picker.getMinute());
                                }
                            }
                        })
                .setNegativeButton(cancelText != null ? cancelText : getString(android.R.string.cancel), null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDialogDismiss(dialog);
        }
    }
}

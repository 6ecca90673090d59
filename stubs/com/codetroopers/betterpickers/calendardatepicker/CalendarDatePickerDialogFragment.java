// Stand-in for betterpickers' CalendarDatePickerDialogFragment: an AlertDialog holding the
// platform DatePicker, with done/cancel buttons.
package com.codetroopers.betterpickers.calendardatepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

public class CalendarDatePickerDialogFragment extends DialogFragment {
    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public interface OnDialogDismissListener {
        void onDialogDismiss(DialogInterface dialoginterface);
    }

    private OnDateSetListener dateSetListener;
    private OnDialogDismissListener dismissListener;
    private int firstDayOfWeek;
    private String doneText;
    private String cancelText;

    public CalendarDatePickerDialogFragment setOnDateSetListener(OnDateSetListener listener) {
        dateSetListener = listener;
        return this;
    }

    /** Takes a Calendar day, such as Calendar.SUNDAY. */
    public CalendarDatePickerDialogFragment setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        return this;
    }

    public CalendarDatePickerDialogFragment setDoneText(String text) {
        doneText = text;
        return this;
    }

    public CalendarDatePickerDialogFragment setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public CalendarDatePickerDialogFragment setOnDismissListener(OnDialogDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker picker = new DatePicker(getActivity());
        if (firstDayOfWeek != 0) {
            picker.setFirstDayOfWeek(firstDayOfWeek);
        }
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(doneText != null ? doneText : getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dateSetListener != null) {
                                    dateSetListener.onDateSet(CalendarDatePickerDialogFragment.this,
                                            picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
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

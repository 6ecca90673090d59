// Stand-in for the colour picker library's ColorPickerDialog: a dialog with a grid of colour
// swatches; tapping one reports its colour and closes the dialog.
package com.woalk.apps.lib.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;

public class ColorPickerDialog extends DialogFragment {
    public static final int SIZE_LARGE = 1;
    public static final int SIZE_SMALL = 2;

    private int titleResId;
    private int[] colors;
    private int selectedColor;
    private int columns;
    private int size;
    private ColorPickerSwatch.OnColorSelectedListener listener;

    /**
     * Unlike the library's dialog, this stub keeps its settings only in fields and not in fragment
     * arguments or saved state, so they are not restored when the system recreates the fragment.
     */
    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.titleResId = titleResId;
        dialog.colors = colors;
        dialog.selectedColor = selectedColor;
        dialog.columns = columns;
        dialog.size = size;
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());
        int swatchSize = (int) ((size == SIZE_LARGE ? 64 : 48) * dp);
        int margin = (int) (4 * dp);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(columns);
        for (final int color : colors) {
            ColorPickerSwatch swatch = new ColorPickerSwatch(context, color, color == selectedColor);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                    dismiss();
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = swatchSize;
            params.height = swatchSize;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        FrameLayout frame = new FrameLayout(context);
        frame.setPadding(0, margin * 4, 0, margin * 4);
        frame.addView(grid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        return new AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setView(frame)
                .create();
    }
}

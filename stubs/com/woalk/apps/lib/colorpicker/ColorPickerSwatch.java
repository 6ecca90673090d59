// Stand-in for the colour picker library's ColorPickerSwatch: a filled circle of one colour,
// with a white check mark when it is the selected colour.
package com.woalk.apps.lib.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class ColorPickerSwatch extends View {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final boolean checked;

    /**
     * Unlike the library's swatch, which takes the listener in its constructor and handles its own
     * clicks, this stub takes no listener, and the dialog sets the click listener instead.
     */
    ColorPickerSwatch(Context context, int color, boolean checked) {
        super(context);
        this.color = color;
        this.checked = checked;
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius, paint);
        if (checked) {
            Path check = new Path();
            check.moveTo(cx - radius * 0.4f, cy);
            check.lineTo(cx - radius * 0.1f, cy + radius * 0.3f);
            check.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 0.15f);
            paint.setColor(Color.WHITE);
            canvas.drawPath(check, paint);
        }
    }
}

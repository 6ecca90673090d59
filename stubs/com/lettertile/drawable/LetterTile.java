// Stand-in for the letter-tile drawable library: a filled circle with a centred letter or icon.
package com.lettertile.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class LetterTile extends Drawable {

    public static class Builder {

        public LetterTile withLetter(String letter, int color) {
            return new LetterTile(letter, null, color);
        }

        public LetterTile withDrawable(Drawable drawable, int color) {
            return new LetterTile(null, drawable, color);
        }
    }

    private final String letter;
    private final Drawable icon;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LetterTile(String letter, Drawable icon, int color) {
        this.letter = letter;
        this.icon = icon;
        circlePaint.setColor(color);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        int size = Math.min(bounds.width(), bounds.height());
        canvas.drawCircle(cx, cy, size / 2f, circlePaint);
        if (icon != null) {
            int half = (int) (size * 0.3f); // the icon covers about 60% of the tile
            icon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            icon.draw(canvas);
        } else if (letter != null) {
            textPaint.setTextSize(bounds.height() / 2f);
            float baseline = cy - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(letter, cx, baseline, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        if (icon != null) {
            icon.setAlpha(alpha);
        }
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT; // the corners outside the circle are clear
    }
}

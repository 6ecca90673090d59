/*
 * Lets code set a width:height ratio after construction; each measure pass then keeps the
 * parent-given width and replaces the height. Until both parts are positive, plain ImageView
 * sizing stands.
 */
package com.oblelio.kitsilano.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView that keeps a set aspect ratio: its height follows its measured width.
 */
public class ScaledImageView extends ImageView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public ScaledImageView(Context context) {
        super(context);
    }

    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratioWidth > 0 && ratioHeight > 0) {
            int width = getMeasuredWidth();
            // Integer division truncates: width 1080 at 4:3 gives 1080 * 3 / 4 = 810.
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        }
    }
}

package com.oblelio.kitsilano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The app's spinner, used by the homework reminder dialog.
 */
public class KitsilanoSpinner extends Spinner {

    /**
     * Only the layout-inflation constructor exists, so it is built from XML.
     */
    public KitsilanoSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

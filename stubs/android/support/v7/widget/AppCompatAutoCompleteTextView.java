// Stand-in for the support library's AppCompatAutoCompleteTextView: the platform AutoCompleteTextView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Unlike the support library's AppCompatAutoCompleteTextView, this adds no background tinting.
 */
public class AppCompatAutoCompleteTextView extends android.widget.AutoCompleteTextView {
    public AppCompatAutoCompleteTextView(Context context) {
        super(context);
    }

    public AppCompatAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

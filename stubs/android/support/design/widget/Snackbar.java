// Stand-in for the design library's Snackbar: a dark bar with a message and an optional action,
// added at the bottom of the nearest suitable FrameLayout and removed after LENGTH_LONG.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_LONG = 0;
    private static final int LONG_MILLIS = 2750;

    private final ViewGroup parent;
    private final CharSequence text;
    private CharSequence actionText;
    private View.OnClickListener actionListener;
    private View bar;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private Snackbar(ViewGroup parent, CharSequence text) {
        this.parent = parent;
        this.text = text;
    }

    /**
     * The duration argument is ignored here and every bar stays LONG_MILLIS, unlike the design
     * library, which honours LENGTH_SHORT and LENGTH_INDEFINITE.
     */
    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new Snackbar(parent, text);
    }

    // The window's content frame or a CoordinatorLayout, else the top-most FrameLayout above view.
    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout
                    || (view instanceof FrameLayout && view.getId() == android.R.id.content)) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                fallback = (ViewGroup) view;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return fallback;
    }

    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        actionText = text;
        actionListener = listener;
        return this;
    }

    public void show() {
        Context context = parent.getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(0xFF323232);
        layout.setPadding(padding * 2, padding, padding, padding);
        layout.setElevation(padding / 2f);
        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        layout.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (actionText != null) {
            Button action = new Button(context, null, android.R.attr.borderlessButtonStyle);
            action.setText(actionText);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onClick(v);
                    }
                    dismiss();
                }
            });
            layout.addView(action);
        }
        bar = layout;
        // The bar is added and removed at once, without the slide animation that the design
        // library's Snackbar plays.
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(hide, LONG_MILLIS);
    }

    private void dismiss() {
        if (bar != null) {
            bar.removeCallbacks(hide);
            parent.removeView(bar);
            bar = null;
        }
    }
}

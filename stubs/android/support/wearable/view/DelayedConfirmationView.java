// Stand-in for the Wear support delayed confirmation: shows a cancel mark while a timer runs.
// When the timer ends the listener hears onTimerFinished; a tap before that cancels it and it hears
// onTimerSelected.
package android.support.wearable.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class DelayedConfirmationView extends TextView {

    public interface DelayedConfirmationListener {
        void onTimerFinished(View view);

        /** The user tapped to cancel. */
        void onTimerSelected(View view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = this::onTimerFinished;
    private long totalTimeMs;
    private DelayedConfirmationListener listener;
    private boolean running;

    public DelayedConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("\u2715");
        setClickable(true);
    }

    public void setTotalTimeMs(long totalTimeMs) {
        this.totalTimeMs = totalTimeMs;
    }

    public void setListener(DelayedConfirmationListener listener) {
        this.listener = listener;
    }

    /** Starts (or restarts) the timer. */
    public void start() {
        handler.removeCallbacks(finish);
        running = true;
        handler.postDelayed(finish, totalTimeMs);
    }

    @Override
    public boolean performClick() {
        if (running) {
            running = false;
            handler.removeCallbacks(finish);
            if (listener != null) {
                listener.onTimerSelected(this);
            }
        }
        return super.performClick();
    }

    private void onTimerFinished() {
        running = false;
        if (listener != null) {
            listener.onTimerFinished(this);
        }
    }
}

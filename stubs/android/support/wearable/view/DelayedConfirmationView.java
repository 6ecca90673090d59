// Stand-in for the Wear support delayed confirmation: shows a cancel mark while a timer runs.
// When the timer ends the listener hears a(view); a tap before that cancels it and it hears b(view).
package android.support.wearable.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class DelayedConfirmationView extends TextView {

    /** a(view): the timer finished; b(view): the user tapped to cancel. */
    public interface a {
        void a(View view);

        void b(View view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = this::onTimerFinished;
    private long totalTimeMs;
    private a listener;
    private boolean running;

    public DelayedConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("\u2715");
        setClickable(true);
    }

    public void setTotalTimeMs(long totalTimeMs) {
        this.totalTimeMs = totalTimeMs;
    }

    public void setListener(a listener) {
        this.listener = listener;
    }

    /** Starts (or restarts) the timer. */
    public void a() {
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
                listener.b(this);
            }
        }
        return super.performClick();
    }

    private void onTimerFinished() {
        running = false;
        if (listener != null) {
            listener.a(this);
        }
    }
}

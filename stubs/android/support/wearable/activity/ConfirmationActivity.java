// Stand-in for the Wear support confirmation screen: a full-screen mark that closes after about 1 s.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {

    public static final String EXTRA_ANIMATION_TYPE = "android.support.wearable.activity.extra.ANIMATION_TYPE";
    public static final int SUCCESS_ANIMATION = 1;

    private static final long DISPLAY_MS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView mark = new TextView(this);
        mark.setGravity(Gravity.CENTER);
        mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 64);
        // Other animation types and the message extra show nothing here, unlike the real screen.
        if (getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, 0) == SUCCESS_ANIMATION) {
            mark.setText("\u2713");
        }
        setContentView(mark);
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, DISPLAY_MS);
    }
}

/*
 * Shows a confirmation screen for one card-visibility choice carried as a boolean extra in the
 * launching intent, where true means hide. It then runs a 20-second countdown that can be
 * cancelled. If the timer runs out, the choice is written to the same preferences file that
 * MainService polls, and a success animation is shown. Tapping the countdown closes the screen
 * without saving anything. The launching intents come from the pending intents that MainService
 * attaches to its notification actions.
 */
package com.oblelio.kitsilano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.DelayedConfirmationView;
import android.view.View;
import android.widget.TextView;

/**
 * An {@link Activity} showing a confirmation screen.
 */
public class ActionActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);

        final TextView textView = (TextView) findViewById(R.id.textview);
        final DelayedConfirmationView delayedView =
                (DelayedConfirmationView) findViewById(R.id.cancel_confirmation);

        final Intent sourceIntent = getIntent();
        String displayText;

        // Only the first key found sets the label. If none of the three keys is present, the
        // TextView keeps its layout text, but the countdown still runs.
        if (sourceIntent.hasExtra("hideCountdownCard")) {
            displayText = sourceIntent.getBooleanExtra("hideCountdownCard", false) ? "Hide Countdown Card" : "Show Countdown Card";
            textView.setText(displayText);
        }
        else if (sourceIntent.hasExtra("hideNextClassCard")) {
            displayText = sourceIntent.getBooleanExtra("hideNextClassCard", false) ? "Hide Next Class Card" : "Show Next Class Card";
            textView.setText(displayText);
        }
        else if (sourceIntent.hasExtra("hideTomorrowCard")) {
            displayText = sourceIntent.getBooleanExtra("hideTomorrowCard", false) ? "Hide Tomorrow Card" : "Show Tomorrow Card";
            textView.setText(displayText);
        }

        // 20000 ms is 20 seconds before the choice is saved.
        delayedView.setTotalTimeMs(20000);
        delayedView.setListener(new DelayedConfirmationView.DelayedConfirmationListener() {

            @Override
            public void onTimerFinished(View view) {

                // Save the chosen card visibility
                SharedPreferences.Editor settings =
                        getSharedPreferences("com.oblelio.kitsilano", Context.MODE_PRIVATE).edit();
                // These are independent checks, unlike the label chain above, so every key present
                // in the intent is saved, not just the first.
                if (sourceIntent.hasExtra("hideCountdownCard")) {
                    settings.putBoolean("hideCountdownCard", sourceIntent.getBooleanExtra("hideCountdownCard", false));
                }
                if (sourceIntent.hasExtra("hideNextClassCard")) {
                    settings.putBoolean("hideNextClassCard", sourceIntent.getBooleanExtra("hideNextClassCard", false));
                }
                if (sourceIntent.hasExtra("hideTomorrowCard")) {
                    settings.putBoolean("hideTomorrowCard", sourceIntent.getBooleanExtra("hideTomorrowCard", false));
                }
                // apply() writes asynchronously. MainService compares the whole preferences map
                // against its last snapshot on every tick, so this change makes it rebuild its
                // cards.
                settings.apply();

                // Show an indication of success
                Intent intent =
                        new Intent(ActionActivity.this, ConfirmationActivity.class);
                intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                        ConfirmationActivity.SUCCESS_ANIMATION);
                startActivity(intent);

                // finish the tap handling activity (thereby dismissing the UI).
                finish();
            }
            // Selecting the view cancels the countdown. finish() runs before the timer ends, so no
            // preference is written.
            @Override
            public void onTimerSelected(View view) {
                // finish the tap handling activity (thereby dismissing the UI).
                finish();
            }
        });

        delayedView.start();
    }
}

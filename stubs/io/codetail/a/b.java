// Stand-in for the circular-reveal library's helper (obfuscated names kept as the app calls them).
// The platform does the work.
package io.codetail.a;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class b {

    private b() {
    }

    public static Animator a(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }
}

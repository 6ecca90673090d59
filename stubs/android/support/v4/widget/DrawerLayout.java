// Stand-in for the support library's DrawerLayout: a FrameLayout whose first child is the content
// and whose second child is the drawer, hidden until opened (no swipe or scrim).
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private int lockMode = LOCK_MODE_UNLOCKED;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        closeDrawers();
    }

    private View drawer() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        }
    }

    public void openDrawer(int gravity) {
        // The gravity is ignored; the second child always opens.
        View drawer = drawer();
        if (drawer != null && lockMode != LOCK_MODE_LOCKED_CLOSED) {
            drawer.setVisibility(VISIBLE);
        }
    }

    public void closeDrawers() {
        View drawer = drawer();
        if (drawer != null) {
            drawer.setVisibility(GONE);
        }
    }
}

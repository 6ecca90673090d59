// Stand-in for the support library's AppCompatActivity (obfuscated name f): a platform Activity
// that owns a support FragmentManager and drives its fragments' lifecycle.
package android.support.v7.a;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

public class f extends Activity {
    private FragmentManager fragmentManager;

    /** setSupportActionBar: the toolbar becomes the platform action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** getSupportActionBar. */
    public ActionBar f() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public ActionBar getSupportActionBar() {
        return f();
    }

    /** getSupportFragmentManager. */
    public FragmentManager e() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }

    public FragmentManager getSupportFragmentManager() {
        return e();
    }

    @Override
    protected void onStart() {
        super.onStart();
        e().dispatchStart();
    }

    @Override
    protected void onStop() {
        e().dispatchStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        e().dispatchDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        e().dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!e().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}

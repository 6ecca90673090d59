// Stand-in for the support library's FragmentManager: holds the fragments of one activity,
// runs committed transactions on the main looper and keeps the back stack.
package android.support.v4.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's FragmentManager, fragments here only go through attach, create,
 * create-view, start, stop, destroy-view, destroy and detach: onResume, onPause and
 * onActivityCreated are never driven, no state is saved, and onCreate always gets a null Bundle.
 */
public class FragmentManager {
    private final AppCompatActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private final List<Fragment> added = new ArrayList<>();
    // Added fragments plus those kept on the back stack without a view.
    private final List<Fragment> active = new ArrayList<>();
    private final List<FragmentTransaction> backStack = new ArrayList<>();
    private boolean started;
    private boolean destroyed;

    public FragmentManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** Runs later on the main looper, like a commit. */
    public void popBackStack() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                popBackStackNow();
            }
        });
    }

    /** The active fragments. */
    public List<Fragment> getFragments() {
        return new ArrayList<>(active);
    }

    /** Runs pending work, then pops the back stack at once; false when it is empty. */
    public boolean popBackStackImmediate() {
        runPending();
        return popBackStackNow();
    }

    public void dispatchStart() {
        started = true;
        runPending();
        for (Fragment fragment : new ArrayList<>(added)) {
            start(fragment);
        }
    }

    public void dispatchStop() {
        started = false;
        for (Fragment fragment : new ArrayList<>(added)) {
            stop(fragment);
        }
    }

    public void dispatchDestroy() {
        destroyed = true;
        pending.clear();
        for (Fragment fragment : new ArrayList<>(active)) {
            remove(fragment);
        }
        backStack.clear();
    }

    /**
     * Every added fragment gets each result with the request code as given, whereas the library
     * hands a result only to the fragment whose startActivityForResult made the request.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (Fragment fragment : new ArrayList<>(added)) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Nothing checks for a commit after the activity's state is saved, where the library throws
     * IllegalStateException; this stub only drops work once the manager is destroyed.
     */
    void enqueue(final FragmentTransaction transaction) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                execute(transaction);
            }
        });
    }

    private void enqueue(Runnable action) {
        if (destroyed) {
            return;
        }
        pending.add(action);
        handler.post(new Runnable() {
            @Override
            public void run() {
                runPending();
            }
        });
    }

    private void runPending() {
        while (!pending.isEmpty() && !destroyed) {
            pending.remove(0).run();
        }
    }

    private void execute(FragmentTransaction transaction) {
        for (FragmentTransaction.Op op : transaction.ops) {
            if (op.containerId != 0) {
                for (Fragment old : new ArrayList<>(added)) {
                    if (old.containerId != op.containerId) {
                        continue;
                    }
                    if (transaction.onBackStack) {
                        removeView(old);
                        transaction.replaced.add(old);
                    } else {
                        remove(old);
                    }
                }
            }
            Fragment fragment = op.fragment;
            fragment.activity = activity;
            fragment.manager = this;
            fragment.containerId = op.containerId;
            active.add(fragment);
            fragment.onAttach(activity);
            fragment.onCreate(null);
            addView(fragment, transaction.enterAnim);
        }
        if (transaction.onBackStack) {
            backStack.add(transaction);
        }
    }

    private boolean popBackStackNow() {
        if (backStack.isEmpty()) {
            return false;
        }
        FragmentTransaction transaction = backStack.remove(backStack.size() - 1);
        for (int i = transaction.ops.size() - 1; i >= 0; i--) {
            remove(transaction.ops.get(i).fragment);
        }
        for (Fragment fragment : transaction.replaced) {
            if (active.contains(fragment)) {
                addView(fragment, transaction.popEnterAnim);
            }
        }
        return true;
    }

    /** Takes a fragment out and destroys it (DialogFragment dismissal uses this too). */
    void remove(Fragment fragment) {
        if (!active.remove(fragment)) {
            return;
        }
        removeView(fragment);
        fragment.onDestroy();
        fragment.onDetach();
        fragment.activity = null;
        fragment.manager = null;
    }

    private void addView(Fragment fragment, int anim) {
        added.add(fragment);
        ViewGroup container = fragment.containerId == 0
                ? null : (ViewGroup) activity.findViewById(fragment.containerId);
        fragment.view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
        if (fragment.view != null && container != null) {
            container.addView(fragment.view);
            if (anim != 0) {
                fragment.view.startAnimation(AnimationUtils.loadAnimation(activity, anim));
            }
        }
        if (started) {
            start(fragment);
        }
    }

    private void removeView(Fragment fragment) {
        added.remove(fragment);
        stop(fragment);
        View view = fragment.view;
        if (view != null) {
            fragment.onDestroyView();
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            fragment.view = null;
        }
    }

    private void start(Fragment fragment) {
        if (!fragment.started) {
            fragment.started = true;
            fragment.onStart();
        }
    }

    private void stop(Fragment fragment) {
        if (fragment.started) {
            fragment.started = false;
            fragment.onStop();
        }
    }
}

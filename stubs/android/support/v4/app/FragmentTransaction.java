// Stand-in for the support library's FragmentTransaction: records replace/add operations and
// hands them to the FragmentManager on commit.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    static final class Op {
        final int containerId;
        final Fragment fragment;

        Op(int containerId, Fragment fragment) {
            this.containerId = containerId;
            this.fragment = fragment;
        }
    }

    private final FragmentManager manager;
    final List<Op> ops = new ArrayList<>();
    // Fragments this transaction took out of their containers, restored when it is popped.
    final List<Fragment> replaced = new ArrayList<>();
    int enterAnim;
    int popEnterAnim;
    boolean onBackStack;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    /** Only the enter and pop-enter animations are played. */
    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        enterAnim = enter;
        popEnterAnim = popEnter;
        return this;
    }

    /** The fragments now in the container give way to this one. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        ops.add(new Op(containerViewId, fragment));
        return this;
    }

    /** Adds a fragment without a view container (used by DialogFragment.show). */
    public FragmentTransaction add(Fragment fragment, String tag) {
        // The tag is ignored here; the support library records it for findFragmentByTag.
        ops.add(new Op(0, fragment));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        onBackStack = true;
        return this;
    }

    /** Runs later on the main looper. */
    public void commit() {
        manager.enqueue(this);
    }
}

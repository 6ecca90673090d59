// Stand-in for the support library's Fragment: a piece of an activity's UI whose lifecycle is
// driven by the FragmentManager that holds it.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    // Set by the FragmentManager while the fragment is attached.
    AppCompatActivity activity;
    FragmentManager manager;
    int containerId;
    View view;
    boolean started;
    private Bundle arguments;

    public Fragment() {
    }

    public final AppCompatActivity getActivity() {
        return activity;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public final Resources getResources() {
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity");
        }
        return activity.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public View getView() {
        return view;
    }

    public final FragmentManager getFragmentManager() {
        return manager;
    }

    public void startActivity(Intent intent) {
        // Unattached, this throws NullPointerException in this stub; the support Fragment throws
        // IllegalStateException instead.
        activity.startActivity(intent);
    }

    /** The result comes back through the activity to onActivityResult of the added fragments. */
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

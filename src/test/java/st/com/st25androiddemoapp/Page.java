/*
 * Wraps the view of one MainActivity fragment so tests can act on its widgets by id. The
 * constructor keeps the view of a fragment of the requested class from the support fragment
 * manager. type, choose and tick return the Page for chaining, and tap also settles the driver so
 * tag work started by the click finishes before the next step.
 */
package st.com.st25androiddemoapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import st.com.st25androiddemoapp.Activity.MainActivity;

/** One page of the main screen, used as a user would: typing, ticking, choosing and tapping. */
public class Page {
    /**
     * Stays null when no fragment matches or its view is not created; every accessor then throws
     * NullPointerException.
     */
    private final View root;
    private final AppDriver driver;

    public Page(AppDriver driver, MainActivity main, Class<? extends Fragment> type) {
        this.driver = driver;
        View found = null;
        // When several fragments match, the last one in the list wins.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found = fragment.getView();
            }
        }
        root = found;
    }

    public View view(int id) {
        // Each accessor casts this view; an id naming another widget type throws
        // ClassCastException.
        return root.findViewById(id);
    }

    public Page type(int id, String text) {
        ((EditText) view(id)).setText(text);
        return this;
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public Page choose(int id, int position) {
        ((Spinner) view(id)).setSelection(position);
        return this;
    }

    public long chosen(int id) {
        return ((Spinner) view(id)).getSelectedItemId();
    }

    public Page tick(int id, boolean checked) {
        ((CheckBox) view(id)).setChecked(checked);
        return this;
    }

    /** Taps and lets the tag operations it starts finish. */
    public Page tap(int id) {
        view(id).performClick();
        driver.settle();
        return this;
    }

    public int visibility(int id) {
        return view(id).getVisibility();
    }
}

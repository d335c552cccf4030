/*
 * An ArrayAdapter using the platform's spinner layouts, with an optional text size for the closed
 * spinner.
 */
package st.com.st25androiddemoapp.View;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner adapter of plain texts; an item's id is its position.
 */
public class TestArrayAdapter extends ArrayAdapter<String> {
    private final float textSizeSp;

    public TestArrayAdapter(Context context, String[] items) {
        // A size of 0 keeps the layout's own text size.
        this(context, items, 0);
    }

    public TestArrayAdapter(Context context, String[] items, float textSizeSp) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.textSizeSp = textSizeSp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the closed spinner's view is resized; drop-down rows keep the layout's size.
        View view = super.getView(position, convertView, parent);
        if (textSizeSp > 0) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        }
        return view;
    }
}

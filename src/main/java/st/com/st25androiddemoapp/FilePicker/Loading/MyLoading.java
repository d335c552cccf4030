/*
 * A dialog fragment that shows a spinning progress bar with a message over an undimmed screen.
 * onCreateView builds the view each time, hiding the time text, end button and success image, and
 * takes the message from the arguments so a recreated dialog shows it again. ChangeText swaps the
 * message later and works only once onCreateView has run, since before that Loading_Text is null.
 */
package st.com.st25androiddemoapp.FilePicker.Loading;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import st.com.st25androiddemoapp.R;

public class MyLoading extends DialogFragment {

    private TextView Loading_Text;
    private TextView Loading_time;
    private Button EndConnect;
    private ImageView Loading_Image;
    private ProgressBar Loading;
    private String text = "";
    private boolean activeFlag = false;

    /** For the framework, which recreates the dialog with its arguments. */
    public MyLoading() {
    }

    /**
     * Setting activeFlag here is the only place it changes. The message is kept in the arguments
     * too, so a recreated dialog shows it again.
     */
    public MyLoading(String msg) {
        this.text = msg;
        this.activeFlag = true;
        Bundle args = new Bundle();
        args.putString("text", msg);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Zero dim keeps the screen behind fully visible, and touches outside don't close the
            // dialog; a missing dialog or window throws here.
            Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setDimAmount(0f);
            Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);
        }
        View view = inflater.inflate(R.layout.loading, container, false);
        Loading_Text = view.findViewById(R.id.loading_text);
        Loading_time = view.findViewById(R.id.loading_time);
        Loading_time.setVisibility(View.GONE);
        Loading_Image = view.findViewById(R.id.Connect_Success);
        EndConnect = view.findViewById(R.id.EndConnect);
        EndConnect.setVisibility(View.GONE);
        Loading = view.findViewById(R.id.loading);
        Loading.setVisibility(View.VISIBLE);
        Loading_Image.setVisibility(View.GONE);
        // Arguments win over the field, so the message survives recreation; with the no-argument
        // constructor and no arguments the text stays empty.
        if (getArguments() != null) {
            text = getArguments().getString("text");
        }
        Loading_Text.setText(text);
        return view;

    }


    public void ChangeText(String text) {
        this.Loading_Text.setText(text);
    }
}

/*
 * Shows three preformatted strings taken from the arguments (current streak, best streak and
 * percentage) in a dialog that closes on OK. onCreateView removes the title bar before inflating,
 * onViewCreated fills the texts, and onStart widens the window once the dialog exists.
 */
package pritedor.herzberg.com.pedometer;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import pritedor.herzberg.com.stepcounterpro.R;

/**
 * Shows the current and the best streak and how far the current one is of the best.
 */
public class StreaksDialog extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // requestWindowFeature must run before the dialog's content is set. getDialog is null
            // when the fragment is not shown as a dialog, and that failure is caught.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inflater.inflate(R.layout.streaks_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the text views keep the layout's text.
        if (args != null) {
            ((TextView) view.findViewById(R.id.tv_currentStreak)).setText(args.getString("currentStreak"));
            ((TextView) view.findViewById(R.id.tv_bestStreak)).setText(args.getString("bestStreak"));
            ((TextView) view.findViewById(R.id.tv_streakPercentage)).setText(args.getString("percentage"));
        }

        Button ok = view.findViewById(R.id.btn_ok);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_ok) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Dialog dialog = getDialog();
            if (dialog != null) {
                assert dialog.getWindow() != null;
                // The window is sized in onStart because the dialog has been created by then. It
                // takes the full width, and its height wraps the content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

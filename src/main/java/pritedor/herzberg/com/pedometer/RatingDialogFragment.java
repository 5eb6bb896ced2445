/*
 * A dialog without a title that asks the user to rate the app; it is full width and 500 dp tall.
 * Of its three buttons, btn_5Stars opens this package's store listing and btn_never opens an email
 * chooser for feedback; both then set the static MainActivity_Pedometer.ratingDone flag and
 * dismiss. btn_later only dismisses and leaves the flag as it was.
 */
package pritedor.herzberg.com.pedometer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import pritedor.herzberg.com.stepcounterpro.R;

public class RatingDialogFragment extends DialogFragment implements View.OnClickListener{

    private MainActivity_Pedometer activity;
    private ImageView imageView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity_Pedometer)context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the content view is set, because a window feature
        // cannot be requested after that.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.rating_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get views
        Button feedbackButton = view.findViewById(R.id.btn_never);
        Button later = view.findViewById(R.id.btn_later);
        Button fiveStars = view.findViewById(R.id.btn_5Stars);

        // set on click listener
        feedbackButton.setOnClickListener(this);
        later.setOnClickListener(this);
        fiveStars.setOnClickListener(this);

        imageView = view.findViewById(R.id.iv_mainPage);

        loadBackgroundImage();
    }

    private void loadBackgroundImage() {
        // If loading the theme image fails, the error is printed and the image view keeps its
        // layout default.
        try {
            final int id = activity.getThemeDrawableRes();
            // -666 means no theme background is set
            if (id != -666) {
                imageView.setImageResource(id);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_5Stars:
                // Built from the running package name, so the store page matches whichever package
                // is installed.
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // This fails when no installed app handles the store URI; the failure is
                    // printed and the flag is still set below.
                    activity.startActivity(goToMarket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
	            // Set after the try, so the prompt counts as answered even if launching the store
	            // failed.
	            MainActivity_Pedometer.ratingDone = true;
	            dismiss();
	            break;
            case R.id.btn_never:
                try {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@stepcounter.example"});
                    email.putExtra(Intent.EXTRA_SUBJECT, "Feedback Pedometer");
                    // This MIME type limits the chooser to apps that handle email messages.
                    email.setType("message/rfc822");
                    activity.startActivity(Intent.createChooser(email, "Select an Email Client:"));
                }catch(Exception e){
                    e.printStackTrace();
                }
	            // Sending feedback counts as answering the prompt, just as rating does.
	            MainActivity_Pedometer.ratingDone = true;
	            dismiss();
	            break;
            case R.id.btn_later:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Applied after super.onStart has shown the dialog. If the window is missing or
                // another error occurs, it is printed and the default size is kept.
                int height = MainActivity_Pedometer.dpToPx(500);
                assert dialog.getWindow() != null;
                dialog.getWindow().setLayout(width, height);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}

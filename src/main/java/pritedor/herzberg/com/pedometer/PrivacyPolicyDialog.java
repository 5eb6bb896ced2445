/*
 * Shows a full-screen consent dialog whose back key does not close it. onAttach stores the host
 * activity, which onCreateDialog, applyBackground and onClick all use, so the host must be
 * MainActivity_Pedometer. onViewCreated routes every clickable view to the single onClick. That
 * method records consent on agreement, flips the shown text between personal data and policy, or
 * opens an external page and dismisses.
 */
package pritedor.herzberg.com.pedometer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import pritedor.herzberg.com.stepcounterpro.R;

public class PrivacyPolicyDialog extends DialogFragment implements View.OnClickListener {

    private RelativeLayout privacyLayout;
    private TextView titleView, textView;
    private Button agreeButton, policySwitcherButton;
    private MainActivity_Pedometer activity;
    /**
     * False while the personal-data text is shown; each switcher press flips it together with the
     * title, body and button label, so the first press brings up the policy text.
     */
    private boolean showingPolicy = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreateDialog runs after onAttach and builds the dialog on this
        // activity; a host of another type throws ClassCastException.
        activity = (MainActivity_Pedometer) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog gets its content, and
        // DialogFragment sets that content from the view returned here, so this call is in time.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = inflater.inflate(R.layout.privacypolicy_gdpr, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        privacyLayout = v.findViewById(R.id.rl_privacyPolicy_GDPR);
        agreeButton = v.findViewById(R.id.btn_IAgree);
        agreeButton.setOnClickListener(this);

        policySwitcherButton = v.findViewById(R.id.btn_dataPolicySwitcher);
        policySwitcherButton.setOnClickListener(this);

        titleView = v.findViewById(R.id.tv_personalData_GDPR_Title);
        textView = v.findViewById(R.id.tv_personalData_GDPR_Text);


        //Set on Click Listeners

        v.findViewById(R.id.tv_myPolicy).setOnClickListener(this);
        v.findViewById(R.id.tv_moPubPolicy).setOnClickListener(this);
        v.findViewById(R.id.tv_googleAdMobPolicy).setOnClickListener(this);
        v.findViewById(R.id.tv_admobProviders).setOnClickListener(this);
        v.findViewById(R.id.tv_facebookPolicy).setOnClickListener(this);
        v.findViewById(R.id.tv_verizonPolicy).setOnClickListener(this);
        v.findViewById(R.id.tv_adcolonyPolicy).setOnClickListener(this);
        v.findViewById(R.id.tv_applovinPolicy).setOnClickListener(this);

        // Runs after the views are found because it sets privacyLayout's background.
        applyBackground();



    }

    private void applyBackground() {
        try {
            // Any failure, such as a drawable that cannot be resolved, is printed and the layout
            // keeps the background from its XML.
            int drawableID = activity.getThemeDrawableRes();
            // -666 marks "no theme background"
            if (drawableID != -666) {
                Drawable drawable = ContextCompat.getDrawable(activity, drawableID);
                privacyLayout.setBackground(drawable);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_IAgree:
                // Only this branch records consent; every link branch below dismisses without it.
                activity.recordConsent();
                dismiss();
                break;
            case R.id.btn_dataPolicySwitcher:
                if (!showingPolicy) {
                    titleView.setText(activity.getString(R.string.privacyPolicy_Word));
                    textView.setText(activity.getString(R.string.privacyPolicy));
                    policySwitcherButton.setText(activity.getString(R.string.personalData));
                    showingPolicy = true;
                }
                else {
                    titleView.setText(activity.getString(R.string.personalData));
                    textView.setText(activity.getString(R.string.personalData_Text));
                    policySwitcherButton.setText(activity.getString(R.string.privacyPolicy_Word));
                    showingPolicy = false;
                }
                break;
            case R.id.tv_myPolicy:
                // Each link branch opens its page with ACTION_VIEW; if no app can handle it the
                // exception is printed, and the dialog is dismissed either way.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pedometer-app.example/privacypolicy.html"));
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
            case R.id.tv_moPubPolicy:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mopub.com/legal/privacy"));
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
            case R.id.tv_googleAdMobPolicy:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policies.google.com/technologies/ads"));
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
            case R.id.tv_admobProviders:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pedometer-app.example/admobproviders.html"));
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
            case R.id.tv_facebookPolicy:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/about/privacy/"));
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
            case R.id.tv_verizonPolicy:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.verizonmedia.com/policies/us/en/verizonmedia/privacy/index.html"));
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
            case R.id.tv_adcolonyPolicy:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.adcolony.com/privacy-policy"));
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
            case R.id.tv_applovinPolicy:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.applovin.com/privacy"));
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built on the activity with the fragment's theme; onBackPressed does not call super, so
        // the back key never cancels the dialog and only wobbles the agree button.
        Dialog dialog = new Dialog(activity, getTheme()) {

            @Override
            public void onBackPressed() {
                // agreeButton is set in onViewCreated, so a back press before that does nothing.
                if (agreeButton != null)
                    AnimationHelper.animateWobble(agreeButton, 200);
            }

            @Override
            public void onStart() {
                super.onStart();
                try {
                    // Inside this anonymous Dialog, getDialog resolves to the fragment's method
                    // and returns this same dialog, whose window is made to fill the screen once
                    // it has started.
                    final Dialog dialog = getDialog();
                    if (dialog != null) {
                        final Window window = dialog.getWindow();
                        assert window != null;
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        return dialog;
    }
}

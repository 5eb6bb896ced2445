/*
 * Shows the privacy policy screen, whose close button and link texts all go to one click handler
 * in this fragment. onAttach keeps the hosting activity. onViewCreated wires the views and applies
 * the activity's theme drawable as background, and onClick either goes back or opens a policy web
 * page. Each link builds an ACTION_VIEW intent for a fixed address and hands it to the activity,
 * so any app that handles web links can show the page.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import pritedor.herzberg.com.stepcounterpro.R;

public class PrivacyPolicyFragment extends Fragment implements View.OnClickListener {
    /**
     * Root of the screen, kept as a field so applyBackground can set its background after the
     * views are found.
     */
    private RelativeLayout policyLayout ;
    private MainActivity_Pedometer activity ;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be MainActivity_Pedometer, which supplies back handling and the theme
        // drawable; any other context makes this cast throw.
        activity = (MainActivity_Pedometer) context ;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privacypolicy,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        policyLayout = view.findViewById(R.id.rl_privacyPolicy);
        Button closeButton = view.findViewById(R.id.btn_close);
        // The same fragment listens to every clickable view, and onClick tells them apart by view
        // id.
        closeButton.setOnClickListener(this);

        TextView myPolicyLink = view.findViewById(R.id.tv_myPolicy);
        myPolicyLink.setOnClickListener(this);
        TextView moPubPolicyLink = view.findViewById(R.id.tv_moPubPolicy);
        moPubPolicyLink.setOnClickListener(this);
        TextView googleAdMobPolicyLink = view.findViewById(R.id.tv_googleAdMobPolicy);
        googleAdMobPolicyLink.setOnClickListener(this);
        TextView admobProvidersLink = view.findViewById(R.id.tv_admobProviders);
        admobProvidersLink.setOnClickListener(this);
        TextView facebookPolicy = view.findViewById(R.id.tv_facebookPolicy);
        facebookPolicy.setOnClickListener(this);
        TextView verizonPolicy = view.findViewById(R.id.tv_verizonPolicy);
        verizonPolicy.setOnClickListener(this);
        TextView adcolonyPolicy = view.findViewById(R.id.tv_adcolonyPolicy);
        adcolonyPolicy.setOnClickListener(this);
        TextView applovinPolicy = view.findViewById(R.id.tv_applovinPolicy);
        applovinPolicy.setOnClickListener(this);

        // Runs after policyLayout is assigned above, since it sets that view's background.
        applyBackground();

    }
    private void applyBackground(){
        try{
            // Asks the activity for the current theme's drawable resource; a failure here is only
            // printed and leaves the layout's own background.
            int drawableResource = activity.getThemeDrawableRes();
            // -666 means no theme drawable
            if(drawableResource != -666){
                Drawable drawable = ContextCompat.getDrawable(activity,drawableResource);
                policyLayout.setBackground(drawable);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent ;
        // Ids not matched by any case fall through the switch and do nothing.
        switch (v.getId()){
            case R.id.btn_close:
                // Closing goes through the activity's back handling instead of removing the
                // fragment here.
                activity.onBackPressed();
                break;
            case R.id.tv_myPolicy:
                // The app's own policy page, opened with ACTION_VIEW like every other link below.
                Uri uriMyPolicy = Uri.parse("http://stepapp.example/privacypolicy.html");
                intent = new Intent(Intent.ACTION_VIEW,uriMyPolicy);
                // startActivity throws when no app can handle the intent; the catch prints it, so
                // the tap then does nothing.
                try{
                    activity.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.tv_moPubPolicy:
                // Each case from here on repeats the same pattern for a third-party privacy page,
                // differing only in the address.
                Uri uriMoPubPrivacy = Uri.parse("https://www.mopub.com/legal/privacy");
                intent = new Intent(Intent.ACTION_VIEW,uriMoPubPrivacy);
                try{
                    activity.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.tv_googleAdMobPolicy:
                Uri uriAdMobPrivacy = Uri.parse("https://policies.google.com/technologies/ads");
                intent = new Intent(Intent.ACTION_VIEW,uriAdMobPrivacy);
                try{
                    activity.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.tv_admobProviders:
                // This page sits on the same site as the app's own policy, not on the third
                // party's site.
                Uri uriAdMobProviders = Uri.parse("http://stepapp.example/admobproviders.html");
                intent = new Intent(Intent.ACTION_VIEW,uriAdMobProviders);
                try{
                    activity.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.tv_facebookPolicy:
                Uri uriFacebookPrivacy = Uri.parse("https://www.facebook.com/about/privacy/");
                intent = new Intent(Intent.ACTION_VIEW,uriFacebookPrivacy);
                try{
                    activity.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.tv_verizonPolicy:
                Uri uriVerizonPrivacy = Uri.parse("https://www.verizonmedia.com/policies/us/en/verizonmedia/privacy/index.html");
                intent = new Intent(Intent.ACTION_VIEW,uriVerizonPrivacy);
                try{
                    activity.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.tv_adcolonyPolicy:
                Uri uriAdcolonyPrivacy = Uri.parse("https://www.adcolony.com/privacy-policy");
                intent = new Intent(Intent.ACTION_VIEW,uriAdcolonyPrivacy);
                try{
                    activity.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.tv_applovinPolicy:
                Uri uriApplovinPrivacy = Uri.parse("https://www.applovin.com/privacy");
                intent = new Intent(Intent.ACTION_VIEW, uriApplovinPrivacy);
                try{
                    activity.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }

    }


}

/*
 * Shows how far the user's total walked distance covers a chosen city-to-city route, as a circular
 * percentage. The distance arrives in the fragment arguments, and the route names and lengths come
 * from two parallel resource arrays. A spinner picks the route, starting at a random one. Each
 * selection runs updateProgress, which fills the bar and switches between a percentage readout and
 * a completed view, then updateTitles, which sets the heading text. Only a completed route arms
 * the share button, which captures the sharable layout as an image named after the route.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import info.abdolahi.CircularMusicProgressBar;

import java.util.Random;

import pritedor.herzberg.com.stepcounterpro.R;

public class AroundTheWorldFragment extends Fragment implements View.OnClickListener {
    private CircularMusicProgressBar progressBar ;
    private TextView percentageText ;
    private TextView walkedText , betweenText , cityPairText , congratsText ;
    private RelativeLayout shareLayout ;
    private MainActivity_Pedometer activity ;
    private Button shareButton ;
    private Spinner citySpinner ;

    /**
     * Static, so it outlives the fragment: a new instance created without arguments keeps the
     * distance of the previous one.
     */
    private static  float totalDistanceKm = 0.0f ;
    /**
     * Filled in onViewCreated and read again in onClick to build the share file name.
     */
    private static String[] cities ;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the walked distance in kilometres under key "totalDistance_KM"; with no arguments
        // the earlier static value is kept.
        Bundle bundle = getArguments();
        if(bundle != null){
            totalDistanceKm = bundle.getFloat("totalDistance_KM");
        }
        return inflater.inflate(R.layout.around_the_world,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        betweenText = view.findViewById(R.id.tv_between);
        progressBar = view.findViewById(R.id.cmb_currentCity);
        congratsText = view.findViewById(R.id.tv_EasyFitAppCongrats);
        walkedText = view.findViewById(R.id.tv_SuccessfullyWalkedBetween);
        cityPairText = view.findViewById(R.id.tv_City1_to_city2);
        percentageText = view.findViewById(R.id.tv_currentCityPercentage);
        RelativeLayout upperSection = view.findViewById(R.id.rl_upperSection);
        upperSection.setOnClickListener(this);
        shareLayout = view.findViewById(R.id.rl_sharableElements);
        shareButton = view.findViewById(R.id.btn_shareAchievement);
        citySpinner = view.findViewById(R.id.spnr_cities);
        // Uses activity, which onAttach sets, and the fragment lifecycle runs onAttach before this
        // method.
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(activity , R.array.aroundTheWorldCities , R.layout.spinner_item_2);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(arrayAdapter);
        cities = activity.getResources().getStringArray(R.array.aroundTheWorldCities);
        // Lengths are matched to cities by index, so both arrays must be the same length for a
        // position to be valid in each.
        int[] distances =activity.getResources().getIntArray(R.array.aroundTheWorldCityDistances);
        int randomSpinnerPos = new Random().nextInt(distances.length);
        // Passing false skips the selection animation; the listener is attached afterwards, so the
        // first route is drawn by the direct call below.
        citySpinner.setSelection(randomSpinnerPos , false);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                try{
                    // Any failure, such as a position past either array, is only printed and
                    // leaves the views as they were.
                    updateProgress(distances[position],cities[position]);
                    updateTitles(position);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        try{
            updateProgress(distances[randomSpinnerPos],cities[randomSpinnerPos]);
            updateTitles(randomSpinnerPos);
        }catch (Exception e){
            e.printStackTrace();
        }
        applyBackground();


    }

    private void updateTitles(int position) {
        try{
            // The first route gets no "between" wording, so its completed title is just the walked
            // phrase; every other route appends the between string to it.
            if(position == 0){
                assert betweenText != null;
                betweenText.setText("");
                assert walkedText != null;
                walkedText.setText(activity.getString(R.string.successfully_walked));
            }else {
                assert betweenText != null;
                betweenText.setText(activity.getString(R.string.between));
                String text = activity.getString(R.string.successfully_walked) + " " +activity.getString(R.string.between);
                assert walkedText != null;
                walkedText.setText(text);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void updateProgress( int distance, String cityName){
        // Progress stays 0 below 1 km walked; otherwise it is the share of the route covered, e.g.
        // 250 km on a 1000 km route gives 25.
        float progressToShow = 0 ;
        if(totalDistanceKm >= 1.0f){
            progressToShow = (totalDistanceKm / distance) * 100.0f;
        }
        if(progressToShow<0.0f){
            progressToShow = 0;
        }
        // At 100 or more the bar is capped at 100, the percentage is hidden, the route name and
        // congratulation texts show, and the share button is styled as active and given this
        // listener.
        if(progressToShow >= 100.0f){
            if(progressBar != null)
                progressBar.setValue(100.0f);
           percentageText.setVisibility(View.GONE);
           cityPairText.setVisibility(View.VISIBLE);
           walkedText.setVisibility(View.VISIBLE);
           congratsText.setVisibility(View.VISIBLE);
           cityPairText.setText(cityName);
            shareButton.setBackground(ContextCompat.getDrawable(activity,R.drawable.btn_shape_accent));
            shareButton.setTextColor(ContextCompat.getColor(activity,R.color.color_white));
            shareButton.setOnClickListener(this);
        }else {
            if(progressBar != null)
                progressBar.setValue(progressToShow);
            if(percentageText != null){
                percentageText.setVisibility(View.VISIBLE);
                // "%.6s" turns the float into its string and keeps six characters, so 33.333332
                // shows as "33.333 %" and 25.0 as "25.0 %".
                String text = String.format("%.6s" ,progressToShow) + " %";
                percentageText.setText(text);
            }
            walkedText.setVisibility(View.GONE);
            congratsText.setVisibility(View.GONE);
            cityPairText.setVisibility(View.GONE);
            shareButton.setBackground(ContextCompat.getDrawable(activity,R.drawable.et_shape));
            shareButton.setTextColor(ContextCompat.getColor(activity,R.color.color_ghost));
            // Clearing the listener makes the grey share button do nothing until a route is
            // completed.
            shareButton.setOnClickListener(null);
        }
    }

    private void applyBackground(){
        try{
            // Paints the sharable area with the activity's theme drawable so the shared image
            // carries the theme; errors are only printed.
            int drawableResource = activity.getThemeDrawableRes();
            // -666 means no theme drawable
            if(drawableResource != -666){
                Drawable drawable = ContextCompat.getDrawable(activity,drawableResource);
                shareLayout.setBackground(drawable);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be MainActivity_Pedometer; any other context makes this cast throw.
        activity = (MainActivity_Pedometer) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_upperSection:
                // Tapping the top area opens the route dropdown as if the spinner itself was
                // tapped.
                if(citySpinner != null) citySpinner.performClick();
                break;
            case R.id.btn_shareAchievement:
                try{
                    ScreenshotSharer screenshotSharer = new ScreenshotSharer(activity);
                    // Names the image "StepTracker_" plus the selected route entry plus ".png".
                    String fileName = "StepTracker_"+cities[citySpinner.getSelectedItemPosition()] +".png";
                    screenshotSharer.shareScreenshot(shareLayout , fileName);
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
        }

    }


}

/*
 * Shows the history screen: a time-period spinner, a recycler view of past entries and a totals
 * panel for steps, calories and distance. The host activity is captured in onAttach, which the
 * lifecycle runs before onViewCreated, and every later step uses it. Each spinner choice updates
 * the static selectedPeriod, refreshes the label and rebuilds the recycler view with a new
 * HistoryAdapter that is given this fragment. updateTotals and showBurnMinimum are public entry
 * points that let other code push totals and reveal the burn-a-minimum hint.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import pritedor.herzberg.com.stepcounterpro.R;

public class HistoryFragment extends Fragment implements View.OnClickListener {

    private MainActivity_Pedometer activity;
    private RecyclerView recyclerView;
    private TextView totalSteps;
    private TextView totalCalories;
    private TextView totalDistance;
    private TextView distanceUnitLabel;
    private TextView spinnerValue;
    private Spinner timePeriodSpinner;
    /**
     * Static, so it outlives fragment instances and can be read without a reference to this
     * fragment. It holds the spinner index and is reset to 2 each time the view is created.
     */
    protected static int selectedPeriod = 0;
    private RelativeLayout historyPageLayout;
    private TextView burnAMinimum;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // set on click listener
        final RelativeLayout totalStats = rootView.findViewById(R.id.rl_totalStats);
        // Tapping anywhere on the totals panel opens the period spinner; see onClick.
        totalStats.setOnClickListener(this);


        // get views
        recyclerView = rootView.findViewById(R.id.recylerViewFood);
        totalSteps = rootView.findViewById(R.id.tv_totalSteps);
        totalCalories = rootView.findViewById(R.id.tv_totalCalories);
        totalDistance = rootView.findViewById(R.id.tv_totalDistance);
        distanceUnitLabel = rootView.findViewById(R.id.tv_totalXPName);
        spinnerValue = rootView.findViewById(R.id.tv_spinnerValue);
        timePeriodSpinner = rootView.findViewById(R.id.spnr_timePeriod);
        burnAMinimum = rootView.findViewById(R.id.tv_burnAMinimum);

        // set up spinner (select period of time to show in history recycler view)
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.timePeriod, R.layout.spinner_item_3);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timePeriodSpinner.setAdapter(adapter);
        timePeriodSpinner.setSelection(2, false);
        // Set by hand because the selection listener is attached only below, so it is not told
        // about this initial selection.
        selectedPeriod = 2;
        final String[] periods = activity.getResources().getStringArray(R.array.timePeriod);
        spinnerValue.setText(periods[selectedPeriod]);
        timePeriodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                try {
                    selectedPeriod = position;
                    spinnerValue.setText(periods[selectedPeriod]);
                    // Each choice rebuilds the list with a fresh adapter; a failure is printed
                    // rather than thrown out of the spinner callback.
                    setupRecyclerView();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // empty on purpose
            }
        });

        // set up recyclerview (including its adapter)
        setupRecyclerView();

        historyPageLayout = rootView.findViewById(R.id.rl_historyPage);
        loadBackground();
    }

    private void loadBackground() {
        // If the theme lookup or the drawable fails, the error is printed and the layout keeps its
        // default background.
        try {
            final int id = activity.getThemeDrawableRes();
            // -666 means no theme background is set
            if (id != -666) {
                final Drawable drawable = ContextCompat.getDrawable(activity, id);
                historyPageLayout.setBackground(drawable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void updateTotals(int steps, float calories, float distance){
        String totalStepsStr = String.valueOf(steps);
        // Calories are cut to a whole number and the text is capped at seven characters; for
        // example, 12345678.9 shows as 1234567.
        String totalCaloriesStr = String.format("%.7s", (int)calories);
        String totalDistanceStr;
        float dist;
        // Only a case-insensitive match with the imperial string switches to miles; any other
        // value is shown as kilometres.
        if(MainActivity_Pedometer.measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial))) {
	        // Converts kilometres to miles; for example, 10 km becomes 6.21371 mi.
	        dist = distance * 0.621371f;
	        distanceUnitLabel.setText(activity.getString(R.string.mi));
        }else{
	        dist = distance;
	        distanceUnitLabel.setText(activity.getString(R.string.km));
        }
        String formatSubstring;
        // The precision cuts the float's text, not its decimals. Below 9999 it keeps four
        // characters (12.3456 shows as 12.3), from 9999 it keeps five (12345.6 shows as 12345),
        // and from 99999 it keeps six (123456.7 shows as 123456).
        if (dist >= 99999f) {
            formatSubstring = "%.6s";
        } else if (dist >= 9999f) {
            formatSubstring = "%.5s";
        } else {
            formatSubstring = "%.4s";
        }
        totalDistanceStr = String.format(formatSubstring, dist);  // Adapt this string's length to the number's length
        // display totals
        totalSteps.setText(totalStepsStr);
        totalCalories.setText(totalCaloriesStr);
        totalDistance.setText(totalDistanceStr);
    }


    private void setupRecyclerView() {
        // The hint is hidden on every rebuild, so it shows only after showBurnMinimum is called
        // for the current list.
        burnAMinimum.setVisibility(View.GONE);
        HistoryAdapter adapter = new HistoryAdapter(activity, this);
        recyclerView.setAdapter(adapter);
        StaggeredGridLayoutManager layoutManager;
        int orientation = StaggeredGridLayoutManager.VERTICAL;
        int screenSize = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        // Large and extra-large screens get two columns; smaller ones get one.
        if(screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE){
            // create staggered grid layout with 2 columns
            layoutManager = new StaggeredGridLayoutManager(2, orientation);
        }else{
            // create staggered grid layout with 1 column
            layoutManager = new StaggeredGridLayoutManager(1, orientation);
        }
        layoutManager.setItemPrefetchEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not MainActivity_Pedometer fails here with a ClassCastException.
        activity = (MainActivity_Pedometer)context;
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.rl_totalStats){
            if(timePeriodSpinner != null) {
                // Opens the spinner's dropdown as if the user had tapped the spinner itself.
                timePeriodSpinner.performClick();
            }
        }
    }

    /**
     * Reveals the hint that setupRecyclerView hides; the next period change hides it again.
     */
    public void showBurnMinimum(){
        burnAMinimum.setVisibility(View.VISIBLE);
    }


}

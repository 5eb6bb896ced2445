/*
 * Tracks today's water intake in millilitres, adding a set amount per tap and keeping a per-day
 * history. The state is held in static fields so other code shares it. onCreate loads these fields
 * from "waterTracker_Preffs" and the internal map file. onViewCreated wires the buttons and shows
 * the amounts. addGlass updates today's preference entry and the litre value in the yearly map,
 * then refreshes both this screen and the host. updateAmounts saves a new per-tap amount and goal.
 * The fragment must be attached to MainActivity_Pedometer.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import pritedor.herzberg.com.stepcounterpro.R;

public class WaterTrackerFragment extends Fragment implements View.OnClickListener {

    /**
     * Today's total in ml. It is static, so it outlives this fragment instance.
     */
    static float currentAmount;
    /**
     * The amount added per tap, in ml. It stays 100 until onCreate loads the stored value.
     */
    static float chosenAmount = 100;
    /**
     * Maps a date string to that day's litres as text; for example, 1500 ml is stored as "1.5".
     */
    static Map<String, String> dailyTotals;

    private MainActivity_Pedometer activity;
    private SharedPreferences waterPrefs;
    private TextView todayText, goalText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity_Pedometer) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        waterPrefs = activity.getSharedPreferences("waterTracker_Preffs", Context.MODE_PRIVATE);
        // Each day's total is kept under its own date key, and a missing key reads as 0.
        currentAmount = waterPrefs.getFloat(MainActivity_Pedometer.todayDate(), 0.0f);
        chosenAmount = waterPrefs.getFloat("chosenMLperClick", 100);

        dailyTotals = new StorageHelper(activity).readInternalMap("YearlyList_Water_DayPerDay");
        // When readInternalMap returns null, an empty map is used so that addGlass can always put
        // into it.
        if (dailyTotals == null) dailyTotals = new HashMap<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.water_tracker, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        todayText = rootView.findViewById(R.id.tv_waterToday);
        goalText = rootView.findViewById(R.id.tv_waterGoal);

        int[] buttonIds = {R.id.btn_close, R.id.btn_addGlass, R.id.btn_changeAmount, R.id.btn_waterChart, R.id.btn_waterBadges};
        for (int id : buttonIds) {
            rootView.findViewById(id).setOnClickListener(this);
        }

        try {
            final int id = activity.getThemeDrawableRes();
            // -666 means no theme background is set
            if (id != -666) {
                final Drawable drawable = ContextCompat.getDrawable(activity, id);
                rootView.setBackground(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        showAmounts();
    }

    private void showAmounts() {
        // Returns early until onViewCreated has found the views, so a call made before then only
        // changes the stored values.
        if (todayText == null) return;

        // A null measurement system falls back to millilitres. Imperial converts ml to fluid
        // ounces with one decimal; for example, 500 × 0.033814 = 16.907 shows as "16.9".
        if (MainActivity_Pedometer.measurementSystem != null
                && MainActivity_Pedometer.measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial))) {
            String unit = activity.getString(R.string.ounces);
            todayText.setText(getString(R.string.water_today, String.format("%.1f", currentAmount * 0.033814f), unit));
            goalText.setText(getString(R.string.water_goal, String.format("%.1f", MainActivity_Pedometer.waterGoalMl * 0.033814f), unit));
        } else {
            String unit = activity.getString(R.string.ml);
            todayText.setText(getString(R.string.water_today, String.format("%.0f", currentAmount), unit));
            goalText.setText(getString(R.string.water_goal, String.format("%.0f", MainActivity_Pedometer.waterGoalMl), unit));
        }
    }

    private void addGlass() {
        String today = MainActivity_Pedometer.todayDate();
        // a new day starts from its own stored total
        currentAmount = waterPrefs.getFloat(today, 0.0f) + chosenAmount;

        // Worked example: with 400 stored for today and 250 chosen, the new total is 650, and it
        // is saved back under today's key.
        waterPrefs.edit().putFloat(today, currentAmount).apply();

        // Dividing by 1000 stores litres, so 650 ml becomes "0.65". The whole map is rewritten to
        // the file after every glass.
        dailyTotals.put(today, String.valueOf(currentAmount / 1000f));
        new StorageHelper(activity).writeInternalMap("YearlyList_Water_DayPerDay", dailyTotals);

        showAmounts();
        activity.updateWaterDisplay();
    }

    /**
     * Stores the new per-tap amount and the goal under "chosenMLperClick" and "waterGoal". It then
     * refreshes this screen and the host display.
     */
    void updateAmounts(float amountMl, float goalMl) {
        chosenAmount = amountMl;
        MainActivity_Pedometer.waterGoalMl = goalMl;

        waterPrefs.edit().putFloat("chosenMLperClick", amountMl).putFloat("waterGoal", goalMl).apply();

        showAmounts();
        activity.updateWaterDisplay();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            activity.onBackPressed();
        } else if (id == R.id.btn_addGlass) {
            addGlass();
        } else if (id == R.id.btn_changeAmount) {
            AmountInputDialog dialog = new AmountInputDialog();
            // Links the dialog back to this fragment before it is shown.
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), "AmountInput_Dialog");
        } else if (id == R.id.btn_waterChart) {
            activity.showSwipeFragment(new ChartsFragment());
        } else if (id == R.id.btn_waterBadges) {
            activity.showSwipeFragment(new WaterBadgesFragment());
        }
    }
}

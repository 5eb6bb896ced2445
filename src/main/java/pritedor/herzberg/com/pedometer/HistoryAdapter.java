/*
 * Builds the rows of the history list from date-keyed string maps held statically on
 * MainActivity_Pedometer. At construction, loadEntries picks the dates in the period set by
 * HistoryFragment.selectedPeriod whose calories are above zero. It sums their steps, calories and
 * distance, hands the sums to the fragment and sorts the dates newest first. RecyclerView sizes
 * the list from those dates, and onBindViewHolder looks each one up again in the same maps to fill
 * a row and pick a badge. Tapping a row passes its date back to the activity.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import pritedor.herzberg.com.stepcounterpro.R;

class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private LayoutInflater inflater;
    /**
     * Running sums that only loadEntries adds to; loadEntries runs only from the constructor, so
     * they hold the totals of this adapter's single load.
     */
    private int totalSteps;
    /**
     * Dates of the chosen period, newest first after loading; row positions index this list, and
     * it stays null if stepsByDate was null at construction, which getItemCount reports as zero
     * rows.
     */
    private List<String> keys;
    private float totalDistance, totalCalories;
    /**
     * Receives the period totals through updateTotals and is told through showBurnMinimum when no
     * date qualified.
     */
    private HistoryFragment callback;
    private MainActivity_Pedometer activity;

    /**
     * The cast is outside the try, so a context that is not MainActivity_Pedometer throws
     * ClassCastException to the caller. A failure inside loadEntries, such as a stored value that
     * does not parse, is only printed. keys then holds the dates added before it, unsorted, and no
     * totals are reported.
     */
    HistoryAdapter(Context con, HistoryFragment origin) {
        inflater = LayoutInflater.from(con);
        activity = (MainActivity_Pedometer) con;
        callback = origin;
        try {
            loadEntries();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = inflater.inflate(R.layout.recycler_row_history, parent, false);
        HistoryViewHolder holder = new HistoryViewHolder(inflatedView);
        return holder;
    }

    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // keys is a subset of stepsByDate's keys, so a position below getItemCount passes this
        // check unless the shared map shrank or became null after loading.
        if (MainActivity_Pedometer.stepsByDate != null && MainActivity_Pedometer.stepsByDate.size() > position) {
            try {
                // Any lookup or parse failure below jumps to the catch, leaving this row's
                // remaining views as they were.
                holder.dateView.setText(keys.get(position));
                holder.dayName.setText(MainActivity_Pedometer.dayOfWeekName(keys.get(position)));
                holder.stepsView.setText(MainActivity_Pedometer.stepsByDate.get(keys.get(position)));
                holder.caloriesView.setText(MainActivity_Pedometer.caloriesByDate.get(keys.get(position)));
                holder.timeView.setText(formatTime(MainActivity_Pedometer.timeByDate.get(keys.get(position))));
                String distance = MainActivity_Pedometer.distanceByDate.get(keys.get(position));
                float dist = Float.valueOf(distance);
                String unit = activity.getString(R.string.km);
                if (MainActivity_Pedometer.measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial))) {
                    // Converts kilometres to miles, then keeps the first four characters of the
                    // float's text, e.g. 5 km becomes 3.106855 and shows as 3.10; in the metric
                    // case the stored string is shown unchanged.
                    dist *= 0.621371f;
                    distance = String.format("%.4s", dist);
                    unit = activity.getString(R.string.mi);
                }
                holder.distanceView.setText(distance);
                holder.unitLabel.setText(unit);

                // Tiers are tested from the highest threshold down and the first match wins, e.g.
                // 12000 steps fails 30000 through 15000 and gets trophy_2; below 3000 gets the
                // same white medal as the default.
                int steps = Integer.valueOf(MainActivity_Pedometer.stepsByDate.get(keys.get(position)));
                int badgeResource = R.drawable.medal_1_white;
                if (steps >=30000)
                    badgeResource = R.drawable.crown_1;
                else if (steps >= 25000)
                    badgeResource = R.drawable.dimond_1;
                else if (steps >= 20000)
                    badgeResource = R.drawable.trophy_4;
                else if (steps >= 15000)
                    badgeResource = R.drawable.trophy_3;
                else if (steps >= 10000)
                    badgeResource = R.drawable.trophy_2;
                else if (steps >= 5000)
                    badgeResource = R.drawable.medal_2;
                else if (steps >= 3000)
                    badgeResource = R.drawable.medal_1;
                else
                    badgeResource = R.drawable.medal_1_white;

                holder.badgeButton.setBackgroundResource(badgeResource);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Turns fractional hours into "hours:minutes"
    private String formatTime(String t) {
        // Hours come from truncating the input and minutes from the whole value times 60, reduced
        // below 60, e.g. "1.5" gives 90, then 30, so "1:30"; text that does not parse as a number
        // is returned unchanged.
        String result = t;
        String min;
        try {
            Float minutes = Float.valueOf(result) * 60.0f;
            if (minutes >= 60.0f)
                minutes %= 60.0f;
            min = String.valueOf((int)minutes.floatValue());
            result = String.valueOf((int)Float.valueOf(result).floatValue()) + ":" + min;
        } catch (NumberFormatException e) {

        }
        return result;
    }

    @Override
    public int getItemCount() {
        if (keys != null && keys.size() > 0)
            return keys.size();
        else
            return 0;
    }

    /**
     * Each period case runs the same loop with a different date test. A key qualifies only if it
     * passes that test and its calories parse to more than zero; its steps, calories and distance
     * are then added to the totals. A selectedPeriod outside 0 to 5 matches no case, so totals are
     * not reported and the empty-state path runs.
     */
    private void loadEntries() throws Exception {
        if (MainActivity_Pedometer.stepsByDate != null) {
            keys = new ArrayList<>();
            switch (HistoryFragment.selectedPeriod) {
                case 0: //week
                    for (String key : MainActivity_Pedometer.stepsByDate.keySet()) {
                        String today = MainActivity_Pedometer.todayDate();
                        // week numbers count on across years, so one number is one week
                        if (WeekNumberCalculator.weekOfYear(today) == WeekNumberCalculator.weekOfYear(key)) {
                            // Calories are parsed as an int here but as a float when summed, so a
                            // stored value with a decimal point throws here and stops the load.
                            if (Integer.valueOf(MainActivity_Pedometer.caloriesByDate.get(key)) > 0) {
                                keys.add(key);
                                totalSteps += Integer.valueOf(MainActivity_Pedometer.stepsByDate.get(key));
                                totalCalories += Float.valueOf(MainActivity_Pedometer.caloriesByDate.get(key));
                                totalDistance += Float.valueOf(MainActivity_Pedometer.distanceByDate.get(key));
                            }
                        }
                    }
                    callback.updateTotals(totalSteps, totalCalories, totalDistance);
                    break;
                case 1: //last week
                    for (String key : MainActivity_Pedometer.stepsByDate.keySet()) {
                        String weekAgo = MainActivity_Pedometer.dateOneWeekAgo();

                        // week numbers count on across years, so one number is one week
                        if (WeekNumberCalculator.weekOfYear(weekAgo) == WeekNumberCalculator.weekOfYear(key)) {
                            if (Integer.valueOf(MainActivity_Pedometer.caloriesByDate.get(key)) > 0) {
                                keys.add(key);
                                totalSteps += Integer.valueOf(MainActivity_Pedometer.stepsByDate.get(key));
                                totalCalories += Float.valueOf(MainActivity_Pedometer.caloriesByDate.get(key));
                                totalDistance += Float.valueOf(MainActivity_Pedometer.distanceByDate.get(key));
                            }
                        }
                    }
                    callback.updateTotals(totalSteps, totalCalories, totalDistance);
                    break;
                case 2: //this month
                    for (String key : MainActivity_Pedometer.stepsByDate.keySet()) {
                        String today = MainActivity_Pedometer.todayDate();
                        // Keys split on dots into day, month and year; joining month and year with
                        // an underscore matches the same month of the same year, not that month in
                        // another year.
                        if ((today.split("\\.")[1] + "_" + today.split("\\.")[2])
                                .equals(key.split("\\.")[1] + "_" + key.split("\\.")[2])) {
                            if (Integer.valueOf(MainActivity_Pedometer.caloriesByDate.get(key)) > 0) {
                                keys.add(key);
                                totalSteps += Integer.valueOf(MainActivity_Pedometer.stepsByDate.get(key));
                                totalCalories += Float.valueOf(MainActivity_Pedometer.caloriesByDate.get(key));
                                totalDistance += Float.valueOf(MainActivity_Pedometer.distanceByDate.get(key));
                            }
                        }
                    }
                    callback.updateTotals(totalSteps, totalCalories, totalDistance);
                    break;
                case 3: //last month
                    for (String key : MainActivity_Pedometer.stepsByDate.keySet()) {
                        // The date a month back is used only for its month and year, so every
                        // qualifying day of that calendar month is included.
                        String monthAgo = MainActivity_Pedometer.dateOneMonthAgo();
                        if ((monthAgo.split("\\.")[1] + "_" + monthAgo.split("\\.")[2])
                                .equals(key.split("\\.")[1] + "_" + key.split("\\.")[2])) {
                            if (Integer.valueOf(MainActivity_Pedometer.caloriesByDate.get(key)) > 0) {
                                keys.add(key);
                                totalSteps += Integer.valueOf(MainActivity_Pedometer.stepsByDate.get(key));
                                totalCalories += Float.valueOf(MainActivity_Pedometer.caloriesByDate.get(key));
                                totalDistance += Float.valueOf(MainActivity_Pedometer.distanceByDate.get(key));
                            }
                        }
                    }
                    callback.updateTotals(totalSteps, totalCalories, totalDistance);
                    break;
                case 4: // this year
                    for (String key : MainActivity_Pedometer.stepsByDate.keySet()) {
                        String thisYear = MainActivity_Pedometer.todayDate().split("\\.")[2];
                        if (key.split("\\.")[2].equals(thisYear)) {
                            if (Integer.valueOf(MainActivity_Pedometer.caloriesByDate.get(key)) > 0) {
                                keys.add(key);
                                totalSteps += Integer.valueOf(MainActivity_Pedometer.stepsByDate.get(key));
                                totalCalories += Float.valueOf(MainActivity_Pedometer.caloriesByDate.get(key));
                                totalDistance += Float.valueOf(MainActivity_Pedometer.distanceByDate.get(key));
                            }
                        }
                    }
                    callback.updateTotals(totalSteps, totalCalories, totalDistance);
                    break;
                case 5: //last year
                    for (String key : MainActivity_Pedometer.stepsByDate.keySet()) {
                        String lastYear = MainActivity_Pedometer.dateOneYearAgo().split("\\.")[2];
                        if (key.split("\\.")[2].equals(lastYear)) {
                            if (Integer.valueOf(MainActivity_Pedometer.caloriesByDate.get(key)) > 0) {
                                keys.add(key);
                                totalSteps += Integer.valueOf(MainActivity_Pedometer.stepsByDate.get(key));
                                totalCalories += Float.valueOf(MainActivity_Pedometer.caloriesByDate.get(key));
                                totalDistance += Float.valueOf(MainActivity_Pedometer.distanceByDate.get(key));
                            }
                        }
                    }
                    callback.updateTotals(totalSteps, totalCalories, totalDistance);
                    break;
            }

            // An empty list shows the fragment's empty state instead of sorting; for a matched
            // period the totals have already been sent as zeros.
            if (keys.size() < 1)
                callback.showBurnMinimum();
            else
                Collections.sort(keys, new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        return compareDates(s1, s2);
                    }

                    // Newest date first
                    public int compareDates(String date1, String date2) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                        int result = 0;
                        try {
                            Date d1 = sdf.parse(date1);
                            Date d2 = sdf.parse(date2);
                            if (d1.after(d2))
                                result = -1;
                            else if (d1.before(d2))
                                result = 1;
                        } catch (Exception recoverable) {
                            //Do nothing
                        }
                        return result;
                    }
                });
        }
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout itemLayout;
        Button badgeButton;
        TextView dateView, distanceView, stepsView, caloriesView, timeView, dayName, unitLabel;

        HistoryViewHolder(View parentView) {
            super(parentView);
            itemLayout = parentView.findViewById(R.id.rl_entireItem);
            itemLayout.setOnClickListener(this);
            badgeButton = parentView.findViewById(R.id.btn_badgeImage);
            unitLabel = parentView.findViewById(R.id.tv_kmMiTitle);

            dayName = parentView.findViewById(R.id.tv_dayName);
            dateView = parentView.findViewById(R.id.tv_date);
            stepsView = parentView.findViewById(R.id.tv_steps);
            caloriesView = parentView.findViewById(R.id.tv_calories);
            distanceView = parentView.findViewById(R.id.tv_distance);
            timeView = parentView.findViewById(R.id.tv_time);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition maps the tapped holder back to its index in keys, so the activity
            // receives the date shown on that row.
            activity.openHistoryForDate(keys.get(getAdapterPosition()));
        }
    }
}

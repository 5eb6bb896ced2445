/*
 * Shows active-time statistics as a bar chart with daily, weekly and monthly views plus an average
 * figure. onAttach keeps the hosting activity, and onViewCreated wires the views, marks the daily
 * tab as selected and starts LoadDatesTask. That task copies and sorts the keys of
 * MainActivity_Pedometer.timeByDate into the static dateKeys, then starts DailyChartTask. Each
 * chart task builds its BarData and an average field in doInBackground, then applies both to the
 * shared barChart and averageView in renderChart on the UI thread. The period buttons rerun a
 * chart task, and the four statistic labels replace the page with a new fragment.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pritedor.herzberg.com.stepcounterpro.R;

// Time statistics fragment
public class TimeStatisticsFragment extends Fragment {

    /**
     * Set only in onAttach by casting the context, so the fragment must be hosted by
     * MainActivity_Pedometer; the chart tasks use it for monthName and the styling methods use it
     * for resource lookups.
     */
    private MainActivity_Pedometer activity;
    private RelativeLayout chartLayout;
    private TextView averageView;
    private Button dailyButton;
    private Button weeklyButton;
    private Button monthlyButton;

    private BarChart barChart;

    /**
     * Each average is reset and computed by its chart task in doInBackground, then read by the
     * same task's renderChart to fill averageView.
     */
    private float dailyAverage;
    private float weeklyAverage = 0;
    private float monthlyAverage = 0;

    // Keys for timeByDate map
    private static List<String> dateKeys;

    private String unitLabel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.statistics_time, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views
        chartLayout = view.findViewById(R.id.rl_charts_time);
        averageView = view.findViewById(R.id.tv_average);
        // One listener serves all seven clickable views and dispatches on the view id in onClick.
        TabClickListener clickListener = new TabClickListener(this.activity);  // Tab click listener

        barChart =  view.findViewById(R.id.myBarchart);
        // An empty no-data text keeps the chart blank until the first chart task has rendered.
        barChart.setNoDataText("");

        view.findViewById(R.id.tv_StepsStatistics).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_caloriesStatistics).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_timeStatistics).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_distanceStatistic).setOnClickListener(clickListener);

        dailyButton = view.findViewById(R.id.btn_daily);
        dailyButton.setOnClickListener(clickListener);
        weeklyButton = view.findViewById(R.id.btn_weekly);
        weeklyButton.setOnClickListener(clickListener);
        monthlyButton = view.findViewById(R.id.btn_monthly);
        monthlyButton.setOnClickListener(clickListener);

        // the daily chart comes first
        styleTabButtons(R.drawable.shape_lightghost, R.drawable.et_shape, R.drawable.et_shape, R.color.color_white, R.color.color_ghost, R.color.color_ghost);

        // Get week label suffix
        if(activity != null) this.unitLabel = activity.getString(R.string.xlableCalorieChart_cw);

        // Chart tasks read the static dateKeys, so the keys are loaded and sorted first; this task
        // starts the daily chart itself when it finishes.
        new LoadDatesTask().execute();

        applyChartBackground();
    }

    /**
     * The activity's theme drawable replaces the chart area background unless it returns -666,
     * which leaves the layout's background in place; any failure is printed and view setup goes
     * on.
     */
    private void applyChartBackground() {
        try {
            // Retrieve and apply background resource
            int rid = activity.getThemeDrawableRes();
            if(rid != -666) chartLayout.setBackground(ContextCompat.getDrawable(activity, rid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The selected tab gets shape_lightghost with white text and the other two get et_shape with
     * ghost text; callers pass the combination for the tab they select.
     */
    private void styleTabButtons(@DrawableRes int dailyBackground, @DrawableRes int weeklyBackground, @DrawableRes int monthlyBackground, @ColorRes int dailyTextColor, @ColorRes int weeklyTextColor, @ColorRes int monthlyTextColor) {
        try {
            // Styles tab buttons
            dailyButton.setBackground(ContextCompat.getDrawable(activity, dailyBackground));
            dailyButton.setTextColor(ContextCompat.getColor(activity, dailyTextColor));

            weeklyButton.setBackground(ContextCompat.getDrawable(activity, weeklyBackground));
            weeklyButton.setTextColor(ContextCompat.getColor(activity, weeklyTextColor));

            monthlyButton.setBackground(ContextCompat.getDrawable(activity, monthlyBackground));
            monthlyButton.setTextColor(ContextCompat.getColor(activity, monthlyTextColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not MainActivity_Pedometer throws ClassCastException here.
        this.activity = (MainActivity_Pedometer) context;
    }

    private class TabClickListener implements View.OnClickListener {
        MainActivity_Pedometer activity;

        TabClickListener(MainActivity_Pedometer activity) {
            this.activity = activity;
        }

        /**
         * Statistic labels swap the whole page for a new fragment instance. Period buttons start a
         * new task each time, since an AsyncTask instance can execute only once, and restyle the
         * tabs at once, before the new chart has been built.
         */
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.tv_StepsStatistics:
                    TimeStatisticsFragment.this.activity.showPage(new StatisticsFragment(), false);
                    break;

                case R.id.tv_caloriesStatistics:
                    TimeStatisticsFragment.this.activity.showPage(new CaloriesStatisticsFragment(), false);
                    break;

                case R.id.tv_timeStatistics:
                    // Selecting this same tab builds a fresh TimeStatisticsFragment, which reloads
                    // and re-sorts the date keys.
                    TimeStatisticsFragment.this.activity.showPage(new TimeStatisticsFragment(), false);
                    break;

                case R.id.tv_distanceStatistic:
                    TimeStatisticsFragment.this.activity.showPage(new DistanceStatisticsFragment(), false);
                    break;

                case R.id.btn_daily:
                    new DailyChartTask().execute();
                    styleTabButtons(R.drawable.shape_lightghost, R.drawable.et_shape, R.drawable.et_shape, R.color.color_white, R.color.color_ghost, R.color.color_ghost);
                    break;

                case R.id.btn_weekly:
                    new WeeklyChartTask().execute();
                    styleTabButtons(R.drawable.et_shape, R.drawable.shape_lightghost, R.drawable.et_shape, R.color.color_ghost, R.color.color_white, R.color.color_ghost);
                    break;

                case R.id.btn_monthly:
                    new MonthlyChartTask().execute();
                    styleTabButtons(R.drawable.et_shape, R.drawable.et_shape, R.drawable.shape_lightghost, R.color.color_ghost, R.color.color_ghost, R.color.color_white);
                    break;
            } // End switch
        }
    }

    /**
     * Fills the static dateKeys off the UI thread and then hands over to the daily chart.
     */
    private class LoadDatesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Fetch date keys
                if (MainActivity_Pedometer.timeByDate != null) {
                    // The key set is copied into a new list so sorting does not touch the map; the
                    // static field is replaced on each load and stays shared by all instances.
                    dateKeys = new ArrayList<String>(MainActivity_Pedometer.timeByDate.keySet());

                    // Sort date keys. Date format: DD.MM.YYYY
                    final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                    // Keys are compared as parsed dates, not as text: "31.12.2017" sorts before
                    // "02.01.2018", although the text order would put it after.
                    Collections.sort(dateKeys, new Comparator<String>() {
                        @Override
                        public int compare(String s0, String s1) {

                            Date d0;
                            Date d1;
                            try {
                                d0 = df.parse(s0);
                                d1 = df.parse(s1);

                                if (d0.after(d1)) return 1;
                                if (d0.before(d1)) return -1;

                            } catch (Exception e) {
                                // An unparseable key compares as equal instead of throwing out of
                                // the sort.
                                return 0;
                            }
                            return 0;
                        }
                    });
                }
            } catch (Exception e) {
                // On failure dateKeys keeps whatever an earlier load left there, or null.
                e.printStackTrace();
            }



            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Run daily chart task
            runDailyChart(aVoid);
        }

        /**
         * Runs on the UI thread and starts the daily chart even when timeByDate was null; that
         * task then produces an empty chart with average 0.
         */
        protected void runDailyChart(Void aVoid) {
            try {
                new DailyChartTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } // End LoadDatesTask

    /**
     * Builds one bar per date whose value is at least 0.1, in the chronological order of dateKeys.
     */
    private class DailyChartTask extends AsyncTask<Void, Void, Void>{

        /**
         * Stays 0 when timeByDate or dateKeys is null, since it is only assigned inside the data
         * branch.
         */
        private float zoomLevel;
        /**
         * Built off the UI thread in doInBackground and handed to barChart in renderChart.
         */
        BarData chartData;

        @Override
        protected Void doInBackground(Void... voids) {

            // Aquire necessary collections
            ArrayList<BarEntry> chartEntries = new ArrayList<BarEntry>();
            ArrayList<String> chartLabels = new ArrayList<String>();

            // Calculate daily average
            dailyAverage = 0;
            // Starts at 1 and is reduced by one when dividing, so the divisor is the number of
            // values that parsed. Values below 0.1 are counted too: for 2.0, 0.0 and 4.0 the
            // average is 6/3 = 2.0 although only two bars are drawn.
            int nonNullCount = 1;

            if(MainActivity_Pedometer.timeByDate != null && dateKeys != null){

                // Advanced only for drawn bars, so x index counter-1 matches the label's position
                // in chartLabels.
                int counter = 1;

                for(String key : dateKeys) {

                    try {
                        // A value that fails to parse throws before it is summed or counted, so
                        // that key is skipped entirely.
                        float timeValue = Float.valueOf(MainActivity_Pedometer.timeByDate.get(key));
                        dailyAverage += timeValue;
                        nonNullCount++;

                        // Don't show data below .1
                        if(timeValue < 0.1f) continue;

                        chartEntries.add(new BarEntry(timeValue, counter-1));
                        counter++;

                        // split takes a regular expression, so the dot is escaped; an unescaped
                        // "." would match every character.
                        String[] chunks = key.split("\\.");
                        if (chunks.length == 3) {
                            // Only a three-part key such as "15.01.2018" gets a formatted label;
                            // any other key is shown as is.
                            int currentMonth = Integer.valueOf(chunks[1]);

                            // Append year beneath lowest month of year (January)
                            if(currentMonth % 12 == 1) chartLabels.add(chunks[0] + "." + activity.monthName(Integer.valueOf(chunks[1])) + " " + (Integer.valueOf(chunks[2]) - 2000));
                            else chartLabels.add(chunks[0] + "." + activity.monthName(Integer.valueOf(chunks[1])));
                        } else chartLabels.add(key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Calculate zoom level
                zoomLevel = chartEntries.size()/15.0f;

                // Calculate average
                if(dailyAverage > 0 && nonNullCount > 1) dailyAverage /= (nonNullCount-1);
            }

            BarDataSet barSet = new BarDataSet(chartEntries, "");
            barSet.setHighlightEnabled(false);
            barSet.setColors(MainActivity_Pedometer.chartColors);

            // Labels and entries are added together in the loop, so label i belongs to the bar at
            // x index i.
            chartData = new BarData(chartLabels, barSet);

            chartData.setValueTextColor(Color.WHITE);
            chartData.setValueTextSize(9f);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            renderChart(aVoid);
        }

        /**
         * Runs on the UI thread: shows the average with one decimal, hides grid lines and labels
         * on both Y axes with a floor of 0, and draws every x label rotated at the bottom.
         * fitScreen clears the zoom left by an earlier render so zoomLevel is applied from the
         * unzoomed state; failures are printed and leave the chart as it was.
         */
        protected void renderChart(Void aVoid) {
            try{
                averageView.setText(String.format("%.1f", dailyAverage));

                // Do initial chart setup
                barChart.setDrawGridBackground(false);
                barChart.setPinchZoom(false);
                barChart.getLegend().setEnabled(false);

                YAxis leftYAxis = barChart.getAxisLeft();

                YAxis rightYAxis = barChart.getAxisRight();
                rightYAxis.setDrawGridLines(false);
                rightYAxis.setDrawLabels(false);
                rightYAxis.setAxisMinValue(0);

                leftYAxis.setDrawGridLines(false);
                leftYAxis.setDrawLabels(false);
                leftYAxis.setAxisMinValue(0);

                XAxis xAxis = barChart.getXAxis();
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(10f);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelRotationAngle(-45);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setLabelsToSkip(0);

                barChart.setData(chartData);
                barChart.setDescription("");
                barChart.setDescriptionColor(Color.WHITE);
                barChart.fitScreen();
                barChart.zoom(zoomLevel, 0, 3000, 0);
                barChart.animateXY(0, 1000);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    } // End DailyChartTask

    /**
     * Sums the date values into bins by the index from WeekNumberCalculator.weekOfYear and draws
     * one bar per bin in index order.
     */
    private class WeeklyChartTask extends AsyncTask<Void, Void, Void>{

        private float zoomLevel;
        BarData chartData;

        @Override
        protected Void doInBackground(Void... voids) {

            // Aquire necessary collections
            ArrayList<BarEntry> chartEntries = new ArrayList<BarEntry>();
            ArrayList<String> chartLabels = new ArrayList<String>();

            // Calculate weekly average
            weeklyAverage = 0;
            int nonNullCount = 1;

            // Key = week index, value = summed time
            Map<Integer, Double>summedTimes = new HashMap<Integer, Double>();

            if(MainActivity_Pedometer.timeByDate != null && dateKeys != null){

                // Sum time values by week
                for(String key : dateKeys) {
                    try {
                        double time = Double.valueOf(MainActivity_Pedometer.timeByDate.get(key));

                        // Weed out empty values
                        if(time < .1d) continue;

                        int weekIndex = WeekNumberCalculator.weekOfYear(key);

                        // Add time value to appropriate bin
                        if(summedTimes.containsKey(weekIndex)) summedTimes.put(weekIndex, summedTimes.get(weekIndex) + time);
                        else summedTimes.put(weekIndex, time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Each bin is encoded as "index:sum" so the list can be sorted and parsed back
                // into a bar and a label.
                List<String> sortedList = new ArrayList<String>();

                for(int index : summedTimes.keySet()){
                    sortedList.add(index + ":" + summedTimes.get(index));
                }

                // Sort by week index
                Collections.sort(sortedList, new Comparator<String>() {
                    @Override
                    public int compare(String s0, String s1) {

                        int key0 = Integer.valueOf(s0.split(":")[0]);
                        int key1 = Integer.valueOf(s1.split(":")[0]);

                        // Compares the indexes as numbers; compared as text "10:..." would sort
                        // before "9:...".
                        return key0 > key1 ? 1 : key0 < key1 ? -1 : 0;
                    }
                });


                // Calculate zoom level
                zoomLevel = sortedList.size()/15.0f;

                int counter = 1;

                for(String s : sortedList) {
                    // Parse week index and time from entry
                    float timeValue;
                    // Stays 1 when the entry fails to parse, which gives that bar the label of
                    // week 1.
                    int weekIndex = 1;

                    String[] parts = s.split(":");

                    if(parts.length == 2){
                        try {
                            weekIndex = Integer.valueOf(parts[0]);
                            timeValue = Float.valueOf(parts[1]);
                        } catch (NumberFormatException e) {
                            timeValue = 0;
                            e.printStackTrace();
                        }
                    } else timeValue = 0;

                    // Add value to chart entries
                    chartEntries.add(new BarEntry(timeValue, counter-1));
                    // Every week bar is counted, so the weekly average is the total divided by the
                    // number of weeks with data: 30.0 and 10.0 give 20.0.
                    weeklyAverage += timeValue;
                    nonNullCount++;
                    counter++;

                    // Add relevant label (week number and, if the first week of a year, the year)
                    int year = 2017;
                    int increment = 53;
                    int weekCutOff = increment;

                    while(weekCutOff < weekIndex){
                        year++;
                        weekCutOff += increment;
                    }

                    // Folds the index back into 1..53: 60 becomes (59 % 53) + 1 = 7 and 54 becomes
                    // 1, while 53 stays 53.
                    if(weekIndex > 53) weekIndex = (weekIndex - 1) % 53 + 1;

                    // Only week 1 carries the year, so index 54 reads "1", unitLabel and " 2018".
                    if(weekIndex == 1) chartLabels.add(weekIndex + unitLabel + " " + year);
                    else chartLabels.add(weekIndex + unitLabel);
                } // End for-loop

                // Calculate average
                if(weeklyAverage > 0 && nonNullCount > 1) weeklyAverage /= (nonNullCount-1);
            }

            BarDataSet barSet = new BarDataSet(chartEntries, "");
            barSet.setHighlightEnabled(false);
            barSet.setColors(MainActivity_Pedometer.chartColors);

            chartData = new BarData(chartLabels, barSet);

            chartData.setValueTextColor(Color.WHITE);
            chartData.setValueTextSize(9f);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            renderChart(aVoid);
        }

        /**
         * Same chart setup as the daily view, with the weekly average and zoom.
         */
        protected void renderChart(Void aVoid) {
            try{
                averageView.setText(String.format("%.1f", weeklyAverage));

                // Do initial chart setup
                barChart.setDrawGridBackground(false);
                barChart.setPinchZoom(false);
                barChart.getLegend().setEnabled(false);

                YAxis leftYAxis = barChart.getAxisLeft();

                YAxis rightYAxis = barChart.getAxisRight();
                rightYAxis.setDrawGridLines(false);
                rightYAxis.setDrawLabels(false);
                rightYAxis.setAxisMinValue(0);

                leftYAxis.setDrawGridLines(false);
                leftYAxis.setDrawLabels(false);
                leftYAxis.setAxisMinValue(0);

                XAxis xAxis = barChart.getXAxis();
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(10f);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelRotationAngle(-45);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setLabelsToSkip(0);

                barChart.setData(chartData);
                barChart.setDescription("");
                barChart.setDescriptionColor(Color.WHITE);
                barChart.fitScreen();
                barChart.zoom(zoomLevel, 0, 3000, 0);
                barChart.animateXY(0, 1000);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    } // End WeeklyChartTask

    /**
     * Sums the date values into one bin per month and year and draws one bar per bin in index
     * order.
     */
    private class MonthlyChartTask extends AsyncTask<Void, Void, Void>{

        private float zoomLevel;
        BarData chartData;

        @Override
        protected Void doInBackground(Void... voids) {

            // Aquire necessary collections
            ArrayList<BarEntry> chartEntries = new ArrayList<BarEntry>();
            ArrayList<String> chartLabels = new ArrayList<String>();

            // Calculate monthly average
            monthlyAverage = 0;
            int nonNullCount = 1;

            // Key = month index, value = summed time
            Map<Integer, Double>summedTimes = new HashMap<Integer, Double>();

            if(MainActivity_Pedometer.timeByDate != null && dateKeys != null){

                // Sum time values by month
                for(String key : dateKeys) {
                    String[] chunks = key.split("\\.");
                    try {

                        // Keys without a dot keep month 1 and year offset 1, which falls into
                        // index 13.
                        int monthIndex = 1;
                        int yearIndex = 1;

                        if (chunks.length > 1) {
                            monthIndex = Integer.valueOf(chunks[1]);
                            yearIndex = Integer.valueOf(chunks[2]) - 2017;
                        }

                        // Month plus twelve per year after 2017: "05.03.2018" gives 3 + 1 * 12 =
                        // 15, and March 2017 gives 3.
                        int correctedIndex = monthIndex + (yearIndex * 12);

                        // Aquire time value
                        double time = Double.valueOf(MainActivity_Pedometer.timeByDate.get(key));

                        // Weed out empty values
                        if(time <= .1d) continue;

                        // Add time value to appropriate bin
                        if(summedTimes.containsKey(correctedIndex)) summedTimes.put(correctedIndex, summedTimes.get(correctedIndex) + time);
                        else summedTimes.put(correctedIndex, time);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                List<String> sortedList = new ArrayList<String>();

                for(int index : summedTimes.keySet()){
                    sortedList.add(index + ":" + summedTimes.get(index));
                }

                // Sort by month index
                Collections.sort(sortedList, new Comparator<String>() {
                    @Override
                    public int compare(String s0, String s1) {

                        int key0 = Integer.valueOf(s0.split(":")[0]);
                        int key1 = Integer.valueOf(s1.split(":")[0]);

                        return key0 > key1 ? 1 : key0 < key1 ? -1 : 0;
                    }
                });


                // Calculate zoom level
                zoomLevel = sortedList.size()/15.0f;

                int counter = 1;

                for(String s : sortedList) {
                    // Parse month index and time from entry
                    float timeValue;
                    int monthIndex = 1;

                    String[] parts = s.split(":");

                    if(parts.length == 2){
                        try {
                            monthIndex = Integer.valueOf(parts[0]);
                            timeValue = Float.valueOf(parts[1]);
                        } catch (NumberFormatException e) {
                            timeValue = 0;
                            e.printStackTrace();
                        }
                    } else timeValue = 0;

                    // Add value to chart entries
                    chartEntries.add(new BarEntry(timeValue, counter-1));
                    // Every month bar is counted, so the average is the total per month with data.
                    monthlyAverage += timeValue;
                    nonNullCount++;
                    counter++;

                    // Add relevant label (month name and, if the first month, year to boot)
                    int year = (monthIndex / 12) + 2017;
                    int monthRelativeIndex = monthIndex % 12;

                    if(monthRelativeIndex == 1) chartLabels.add(activity.monthName(monthIndex) + " " + year);
                    else chartLabels.add(activity.monthName(monthIndex));
                } // End for-loop

                // Calculate average
                if(monthlyAverage > 0 && nonNullCount > 1) monthlyAverage /= (nonNullCount-1);
            }

            BarDataSet barSet = new BarDataSet(chartEntries, "");
            barSet.setHighlightEnabled(false);
            barSet.setColors(MainActivity_Pedometer.chartColors);

            chartData = new BarData(chartLabels, barSet);

            chartData.setValueTextColor(Color.WHITE);
            chartData.setValueTextSize(9f);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            renderChart(aVoid);
        }

        /**
         * Same chart setup as the daily view, with the monthly average and zoom.
         */
        protected void renderChart(Void aVoid) {
            try{
                averageView.setText(String.format("%.1f", monthlyAverage));

                // Do initial chart setup
                barChart.setDrawGridBackground(false);
                barChart.setPinchZoom(false);
                barChart.getLegend().setEnabled(false);

                YAxis leftYAxis = barChart.getAxisLeft();

                YAxis rightYAxis = barChart.getAxisRight();
                rightYAxis.setDrawGridLines(false);
                rightYAxis.setDrawLabels(false);
                rightYAxis.setAxisMinValue(0);

                leftYAxis.setDrawGridLines(false);
                leftYAxis.setDrawLabels(false);
                leftYAxis.setAxisMinValue(0);

                XAxis xAxis = barChart.getXAxis();
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(10f);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelRotationAngle(-45);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setLabelsToSkip(0);

                barChart.setData(chartData);
                barChart.setDescription("");
                barChart.setDescriptionColor(Color.WHITE);
                barChart.fitScreen();
                barChart.zoom(zoomLevel, 0, 3000, 0);
                barChart.animateXY(0, 1000);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    } // End MonthlyChartTask
}

/*
 * Shows a bar chart of calories per day, per week or per month, built from the activity's static
 * caloriesByDate map of date strings to numeric strings. onAttach keeps the host activity, and
 * onViewCreated wires the navigation and period controls, marks the daily button as selected and
 * starts DateSortTask. That task sorts the date keys into the shared static dates list and then
 * chains into DailyChartTask. Each chart task groups the values and builds labels, entries and an
 * average on a background thread, then styles and fills the single shared BarChart on the UI
 * thread. The daily, weekly and monthly buttons rerun their task against the already sorted list.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import pritedor.herzberg.com.stepcounterpro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaloriesStatisticsFragment extends Fragment{

    private BarChart barChart;
    /**
     * Static, so it is shared by every instance of this fragment; DateSortTask writes it on a
     * background thread and every chart task reads it, and it stays null until a sort has
     * completed with a non-null caloriesByDate.
     */
    private static List<String> dates;
    private Button dailyButton, monthlyButton, weeklyButton;
    private MainActivity_Pedometer activity;
    private TextView averageView;
    /**
     * Each average is written in a task's doInBackground and read in the same task's onPostExecute
     * to fill averageView.
     */
    private float weeklyAverage, monthlyAverage, dailyAverage;
    private RelativeLayout chartLayout;
    /**
     * Suffix appended to week numbers in the weekly labels; read from resources once the host
     * activity is known.
     */
    private String weekLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.statistics_calories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chartLayout = view.findViewById(R.id.rl_charts_calories);
        averageView = view.findViewById(R.id.tv_average);
        // One listener serves all four statistics links and all three period buttons and tells
        // them apart by view id.
        ButtonClickListener clickListener = new ButtonClickListener(activity);

        barChart = view.findViewById(R.id.myBarchart);
        // An empty no-data text leaves the chart blank instead of showing a placeholder while the
        // first task is still running.
        barChart.setNoDataText("");

        // clickListener
        TextView stepsStatistics = view.findViewById(R.id.tv_StepsStatistics);
        stepsStatistics.setOnClickListener(clickListener);
        TextView caloriesStatistics = view.findViewById(R.id.tv_caloriesStatistics);
        caloriesStatistics.setOnClickListener(clickListener);
        TextView timeStatistics = view.findViewById(R.id.tv_timeStatistics);
        timeStatistics.setOnClickListener(clickListener);
        TextView distanceStatistics = view.findViewById(R.id.tv_distanceStatistic);
        distanceStatistics.setOnClickListener(clickListener);
        dailyButton = view.findViewById(R.id.btn_daily);
        dailyButton.setOnClickListener(clickListener);
        weeklyButton = view.findViewById(R.id.btn_weekly);
        weeklyButton.setOnClickListener(clickListener);
        monthlyButton = view.findViewById(R.id.btn_monthly);
        monthlyButton.setOnClickListener(clickListener);

        // the daily chart comes first
        setButtonStyles(R.drawable.shape_lightghost, R.drawable.et_shape, R.drawable.et_shape,
                R.color.color_white, R.color.color_ghost, R.color.color_ghost);

        // activity is set in onAttach, which runs before onViewCreated, so this guard only matters
        // if the cast there left it unset.
        if(activity != null) {
            weekLabel = activity.getString(R.string.xlableCalorieChart_cw);
        }

        (new DateSortTask()).execute();

        // The sort and the daily chart run asynchronously, so the background is usually applied
        // before any data is drawn.
        updateChartBackground();
    }

    /**
     * Swaps the chart container's background for the drawable of the current theme; any failure,
     * such as a null activity, is caught and printed so the screen still shows.
     */
    private void updateChartBackground(){
        try {
            // set chart background
            int drawableId = activity.getThemeDrawableRes();

            // When the activity returns -666 the container keeps the background from the layout.
            if (drawableId != -666) {
                Drawable drawable = ContextCompat.getDrawable(activity,drawableId);
                chartLayout.setBackground(drawable);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exactly one button is passed shape_lightghost with white text to mark it as selected, and
     * the other two get et_shape with ghost text; the three drawable and three color arguments go
     * in daily, weekly, monthly order.
     */
    private void setButtonStyles(int backgroundId_btnDaily, int backgroundId_btnWeekly, int backgroundId_btnMonthly,
                                 int color_btnDaily, int color_btnWeekly, int color_btnMonthly){

        try {
            // set background
            dailyButton.setBackground(ContextCompat.getDrawable(activity, backgroundId_btnDaily));
            dailyButton.setTextColor(ContextCompat.getColor(activity, color_btnDaily));

            weeklyButton.setBackground(ContextCompat.getDrawable(activity, backgroundId_btnWeekly));
            weeklyButton.setTextColor(ContextCompat.getColor(activity, color_btnWeekly));

            monthlyButton.setBackground(ContextCompat.getDrawable(activity, backgroundId_btnMonthly));
            monthlyButton.setTextColor(ContextCompat.getColor(activity, color_btnMonthly));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity_Pedometer, so this
        // fragment can only be hosted there.
        activity = (MainActivity_Pedometer) context;
    }


    // ClickListener for all buttons and textviews
    private class ButtonClickListener implements View.OnClickListener {

        MainActivity_Pedometer activity;

        ButtonClickListener(MainActivity_Pedometer activity){
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {

            // The four statistics links replace this page with a new fragment instance; the three
            // period buttons rebuild the chart in place and move the selected style.
            switch (v.getId()) {
                case R.id.tv_caloriesStatistics:
                    // calorie Statistics page
                    CaloriesStatisticsFragment.this.activity.showPage(new CaloriesStatisticsFragment(), false);
                    break;

                case R.id.tv_StepsStatistics:
                    // steps statistics page
                    CaloriesStatisticsFragment.this.activity.showPage(new StatisticsFragment(), false);
                    break;

                case R.id.tv_timeStatistics:
                    // time statistics page
                    CaloriesStatisticsFragment.this.activity.showPage(new TimeStatisticsFragment(), false);
                    break;

                case R.id.tv_distanceStatistic:
                    // DistanceStatistics page
                    CaloriesStatisticsFragment.this.activity.showPage(new DistanceStatisticsFragment(), false);
                    break;

                case R.id.btn_daily:
                    // daily Chart
                    (new DailyChartTask()).execute();
                    // The restyle happens right away while the task is still running, so the
                    // selected button changes before the chart redraws.
                    setButtonStyles(R.drawable.shape_lightghost, R.drawable.et_shape, R.drawable.et_shape,
                            R.color.color_white, R.color.color_ghost, R.color.color_ghost);
                    break;

                case R.id.btn_weekly:
                    // weekly Chart
                    (new WeeklyChartTask()).execute();
                    setButtonStyles(R.drawable.et_shape, R.drawable.shape_lightghost, R.drawable.et_shape,
                            R.color.color_ghost, R.color.color_white, R.color.color_ghost);
                    break;

                case R.id.btn_monthly:
                    // monthly Chart
                    (new MonthlyChartTask()).execute();
                    setButtonStyles(R.drawable.et_shape, R.drawable.et_shape, R.drawable.shape_lightghost,
                            R.color.color_ghost, R.color.color_ghost, R.color.color_white);
                    break;

                default:
                    break;
            }
        }
    }

    // sort all dates
    private class DateSortTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                if( MainActivity_Pedometer.caloriesByDate != null ) {

                    // date sort
                    dates = new ArrayList<>(MainActivity_Pedometer.caloriesByDate.keySet());

                    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                    // One-element arrays let the anonymous comparator assign the parsed dates
                    // while the references stay effectively final; the format object and both
                    // arrays are shared by every compare call.
                    final Date date[] = new Date[1];
                    final Date date2[] = new Date[1];

                    // Ascending order, for example 02.01.2018 before 15.12.2018 before 01.01.2019,
                    // because the strings are compared as parsed dates and not as text.
                    Collections.sort(dates, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            try {
                                date[0] = format.parse(o1);
                                date2[0] = format.parse(o2);
                                if (date[0].after(date2[0])) {
                                    return 1;
                                } else if (date[0].before(date2[0])) {
                                    return -1;
                                }
                            } catch (Exception e) {
                                // unparsable dates count as equal
                            }
                            // Reached for equal dates and also when either string fails to parse,
                            // so such keys keep no defined place in the order.
                            return 0;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

            // Chaining here makes the first chart wait until dates is sorted, since each chart
            // task reads the list in its current order.
            try {
                (new DailyChartTask()).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // createChart for each day
    private class DailyChartTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built in doInBackground and handed to the chart in onPostExecute.
         */
        BarData chartData;
        private float zoomScale;

        @Override
        protected Void doInBackground(Void... params) {

            ArrayList<BarEntry> barEntries = new ArrayList<>();
            ArrayList<String> barLables = new ArrayList<>();
            // Reset on every run so a rerun does not add to the previous total.
            dailyAverage = 0f;

            // When either source is missing, the task still builds an empty data set, so the chart
            // is cleared rather than left on the old data.
            if(MainActivity_Pedometer.caloriesByDate != null && dates != null) {
                float value = 0f;
                // barPos numbers only the bars that get drawn, while counter counts every date
                // whose value parsed, starting at 1.
                int barPos = 1, counter = 1;

                for (String date : dates) {
                    try {
                        // A value that is missing or not numeric throws, and the catch skips that
                        // date, so it neither adds to the sum nor to counter.
                        value = Float.valueOf(MainActivity_Pedometer.caloriesByDate.get(date));
                        dailyAverage += value;
                        // Counted before the positive check, so zero-value days lower the average:
                        // values 100, 0 and 200 give sum 300 and counter 4, and the average is 300
                        // / 3 = 100.
                        counter++;

                        if (value > 0) {
                            // Only positive days get a bar, and barPos - 1 gives consecutive
                            // zero-based x indexes, so skipped days leave no gap on the axis.
                            barEntries.add(new BarEntry(value, barPos - 1));
                            barPos++;

                            String[] dateParts = date.split("\\.");

                            if (dateParts.length == 3) {
                                // A January date also carries a two-digit year; for 05.01.2018 the
                                // label is 05, a dot, monthName(1), a space and 18, while other
                                // months show only day and month name.
                                if (Integer.valueOf(dateParts[1]) % 12 == 1) {
                                    barLables.add(dateParts[0] + "." + activity.monthName(Integer.valueOf(dateParts[1]))
                                            + " " + (Integer.valueOf(dateParts[2]) - 2000));
                                } else {
                                    barLables.add(dateParts[0] + "." + activity.monthName(Integer.valueOf(dateParts[1])));
                                }
                            } else {
                                // A key that does not split into three parts is shown unchanged as
                                // its own label.
                                barLables.add(date);
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // About fifteen bars fit the visible width: 45 bars give a zoom of 3, and fewer
                // than 15 give a factor below 1.
                zoomScale = barEntries.size() / 15f;

                if(dailyAverage > 0f && counter > 1){
                    // Divides by the number of parsed days, which is counter minus its starting 1.
                    dailyAverage = dailyAverage / (counter-1);
                }
            }

            BarDataSet barChartDataSet = new BarDataSet(barEntries, "");
            barChartDataSet.setHighlightEnabled(false);
            barChartDataSet.setColors(MainActivity_Pedometer.chartColors);

            // The labels list and the entries grow together, so label i belongs to the bar at x
            // index i.
            chartData = new BarData(barLables, barChartDataSet);
            chartData.setValueTextColor(Color.WHITE);
            chartData.setValueTextSize(9);

            return null;
        }


        @Override
        protected void onPostExecute(Void param) {

            try {
                // %s on a float prints its toString cut to five characters, so 123.456 appears as
                // 123.4.
                averageView.setText(String.format("%.5s", dailyAverage));

                barChart.setDrawGridBackground(false);
                barChart.setPinchZoom(false);
                barChart.getLegend().setEnabled(false);
                // fitScreen resets any earlier zoom so the zoom call below starts from the
                // unzoomed view instead of multiplying a previous one.
                barChart.fitScreen();

                YAxis leftAxis = barChart.getAxisLeft();
                YAxis rightAxis = barChart.getAxisRight();
                rightAxis.setDrawGridLines(false);
                rightAxis.setDrawLabels(false);
                // A minimum of 0 on both axes keeps every bar growing from zero whatever the
                // smallest value is.
                rightAxis.setAxisMinValue(0);
                leftAxis.setDrawGridLines(false);
                leftAxis.setDrawLabels(false);
                leftAxis.setAxisMinValue(0);

                XAxis xAxis = barChart.getXAxis();
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(10f);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelRotationAngle(-45f);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                // Zero skipped labels means every bar keeps its label, which the -45 degree
                // rotation helps to fit.
                xAxis.setLabelsToSkip(0);

                if (chartData != null) {
                    barChart.setData(chartData);
                }
                barChart.setDescription("");
                barChart.setDescriptionColor(Color.WHITE);
                // Applies the horizontal zoom worked out from the bar count.
                barChart.zoom(zoomScale, 0f, 3000f, 0f);
                // Only the Y axis animates, so bars grow upward over one second.
                barChart.animateXY(0, 1000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // createChart for each week
    private class WeeklyChartTask extends AsyncTask<Void, Void, Void> {

        BarData chartData;
        private float zoomScale;

        @Override
        protected Void doInBackground(Void... params) {

            ArrayList<BarEntry> barEntries = new ArrayList<>();
            ArrayList<String> barLables = new ArrayList<>();
            // Week number to summed calories; a HashMap, so its keys come out in no fixed order
            // and are sorted below.
            Map<Integer, Double> caloriesWeekBased = new HashMap<>();
            weeklyAverage = 0f;

            if(MainActivity_Pedometer.caloriesByDate != null && dates != null) {
                int currentWeek;
                double value;

                // date to week based dates
                for (String date : dates) {
                    try {
                        // Parsed as double here, summed per week and turned back to float when the
                        // entries are built.
                        value = Double.valueOf(MainActivity_Pedometer.caloriesByDate.get(date));

                        if(value > 0) {
                            // get week number of the date
                            currentWeek = WeekNumberCalculator.weekOfYear(date);

                            if (caloriesWeekBased.containsKey(currentWeek)) {
                                caloriesWeekBased.put(currentWeek, caloriesWeekBased.get(currentWeek) + value);
                            } else {
                                caloriesWeekBased.put(currentWeek, value);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // now create Entries
                int barPos = 1, week = 1, counter = 1;
                float caloriesAtWeek = 0;
                float weeklyValue = 0f;
                List<String> sortedlist = new ArrayList<String>();

                for (int weekKey : caloriesWeekBased.keySet()) {
                    // Each bucket is packed into a key:value string so the buckets can be sorted
                    // as one list and split again below.
                    sortedlist.add(weekKey + ":" + caloriesWeekBased.get(weekKey));
                }

                // Sorts by the integer week key; as text, 10 would sort before 9.
                Collections.sort(sortedlist, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {

                        if (Integer.valueOf(o1.split(":")[0]) > Integer.valueOf(o2.split(":")[0])) {
                            return 1;
                        } else if (Integer.valueOf(o1.split(":")[0]) < Integer.valueOf(o2.split(":")[0])) {
                            return -1;
                        }
                        return 0;
                    }
                });

                // About ten weekly bars fit the visible width.
                zoomScale = sortedlist.size() / 10f;

                for (String week_value : sortedlist) {

                    String[] keyAndValue = week_value.split(":");
                    caloriesAtWeek = 0f;
                    week = 1;
                    // A string that does not split into two parts adds a zero bar labelled as week
                    // 1.
                    if (keyAndValue.length == 2) {
                        try {
                            week = Integer.valueOf(keyAndValue[0]);
                            caloriesAtWeek = Float.valueOf(keyAndValue[1]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            caloriesAtWeek = 0f;
                        }
                    }

                    barEntries.add(new BarEntry(caloriesAtWeek, barPos - 1));
                    weeklyValue += caloriesAtWeek;
                    // Every bucket holds a positive sum, so weeklyAverage is the mean over weeks
                    // that have data.
                    counter ++;

                    int offset = 0;
                    // Counts how many times the week number passes 53: week 54 gives offset 1 and
                    // week 107 gives offset 2.
                    for(int m = 53; m < week; m += 53){
                        offset++;
                    }
                    if(week > 53){
                        // Folds the number back into 1 to 53; week 54 becomes (53 % 53) + 1 = 1
                        // and week 107 becomes (106 % 53) + 1 = 1.
                        week = (week - 1) % 53 + 1;
                    }

                    // Only week 1 shows a year, 2017 plus the offset, so week 54 is labelled as
                    // week 1 of 2018.
                    if (week == 1) {
                        barLables.add(week + weekLabel + " " + (2017 + offset));
                    } else {
                        barLables.add(week + weekLabel);
                    }
                    barPos++;
                }

                if(weeklyValue > 0f && counter > 1){
                    weeklyAverage = weeklyValue / (counter-1);
                }
            }

            BarDataSet barChartDataSet = new BarDataSet(barEntries, "");
            barChartDataSet.setColors(MainActivity_Pedometer.chartColors);
            barChartDataSet.setHighlightEnabled(false);

            // set the xAxis labels
            chartData = new BarData(barLables, barChartDataSet); // weeks at barchart, X-Axis
            chartData.setValueTextColor(Color.WHITE);
            chartData.setValueTextSize(9);


            return null;
        }
        @Override
        protected void onPostExecute(Void param) {

            try {
                // Six characters here, so 1234.567 shows as 1234.5.
                averageView.setText(String.format("%.6s", weeklyAverage));

                barChart.setDrawGridBackground(false);
                barChart.setPinchZoom(false);
                barChart.getLegend().setEnabled(false);
                barChart.fitScreen();

                YAxis leftAxis = barChart.getAxisLeft();
                YAxis rightAxis = barChart.getAxisRight();
                rightAxis.setDrawGridLines(false);
                rightAxis.setDrawLabels(false);
                rightAxis.setAxisMinValue(0);
                leftAxis.setDrawGridLines(false);
                leftAxis.setDrawLabels(false);
                leftAxis.setAxisMinValue(0);

                XAxis xAxis = barChart.getXAxis();
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(10f);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelRotationAngle(-45f);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setLabelsToSkip(0);

                if (chartData != null) {
                    barChart.setData(chartData);
                }
                barChart.setDescription("");
                barChart.setDescriptionColor(Color.WHITE);
                barChart.zoom(zoomScale, 0f, 3000f, 0f);
                barChart.animateXY(0, 1000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // createChart for each month
    private class MonthlyChartTask extends AsyncTask<Void, Void, Void> {

        BarData chartData;
        private float zoomScale;

        @Override
        protected Void doInBackground(Void... params) {

            ArrayList<BarEntry> barEntries = new ArrayList<>();
            ArrayList<String> barLables = new ArrayList<>();
            // Month index counted from 2017 to summed calories, filled and sorted the same way as
            // the weekly map.
            Map<Integer, Double> caloriesMonthlyBased = new HashMap<>();
            monthlyAverage = 0f;

            if(MainActivity_Pedometer.caloriesByDate != null && dates != null) {
                String[] dateParts;
                int currentMonth, year, monthIndex;
                double value;

                // date to month based dates
                for (String date : dates) {
                    try {
                        dateParts = date.split("\\."); // dateParts[0] == day, dateParts[1] == month, dateParts[2] == year
                        year = 1;
                        currentMonth = 1; // start January

                        // A key with no dot keeps year 1 and month 1 and so adds into index 13.
                        if (dateParts.length > 1) {
                            currentMonth = Integer.valueOf(dateParts[1]);
                            // year is an offset from 2017, so 15.03.2018 gives year 1 and month
                            // index 3 + 12 = 15.
                            year = Integer.valueOf(dateParts[2]) - 2017;
                        }

                        // months counted from 2017
                        monthIndex = currentMonth + 12 * year;
                        // A value that is missing or not numeric throws, and the catch drops that
                        // date from every month.
                        value = Double.valueOf(MainActivity_Pedometer.caloriesByDate.get(date));

                        if (value > 0) {
                            if (caloriesMonthlyBased.containsKey(monthIndex)) {
                                caloriesMonthlyBased.put(monthIndex, caloriesMonthlyBased.get(monthIndex) + value);
                            } else {
                                caloriesMonthlyBased.put(monthIndex, value);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // now create Entries
                int barPos = 1, month = 1, counter = 1;
                float caloriesAtMonth = 0;
                float monthlyValue = 0f;
                List<String> sortedlist = new ArrayList<String>();

                for (int monthKey : caloriesMonthlyBased.keySet()) {
                    sortedlist.add(monthKey + ":" + caloriesMonthlyBased.get(monthKey));
                }

                Collections.sort(sortedlist, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {

                        if (Integer.valueOf(o1.split(":")[0]) > Integer.valueOf(o2.split(":")[0])) {
                            return 1;
                        } else if (Integer.valueOf(o1.split(":")[0]) < Integer.valueOf(o2.split(":")[0])) {
                            return -1;
                        }
                        return 0;
                    }
                });

                // About eight monthly bars fit the visible width.
                zoomScale = sortedlist.size() / 8f;

                for (String month_value : sortedlist) {

                    String[] keyAndValue = month_value.split(":");
                    caloriesAtMonth = 0f;
                    month = 1;
                    if (keyAndValue.length == 2) {
                        try {
                            // The month key is parsed back as the full index counted from 2017,
                            // not a month number from 1 to 12.
                            month = Integer.valueOf(keyAndValue[0]);
                            caloriesAtMonth = Float.valueOf(keyAndValue[1]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            caloriesAtMonth = 0f;
                        }
                    }

                    barEntries.add(new BarEntry(caloriesAtMonth, barPos - 1));
                    monthlyValue += caloriesAtMonth;
                    counter++;

                    // Index 15 gives offset 1 and so year 2018; index 12 also gives offset 1.
                    int offset = month / 12;

                    // Index 13 gives 1, so a January starts a new year label, while index 12 gives
                    // 0.
                    int monthOfYear = month % 12;

                    if (monthOfYear == 1) {
                        // monthName gets the full index, so 13 is passed for January 2018; index
                        // 13 is labelled with 2018 and index 1 with 2017.
                        barLables.add(activity.monthName(month) + " " + (2017 + offset));
                    } else {
                        barLables.add(activity.monthName(month));
                    }
                    barPos++;
                }

                if(monthlyValue > 0f && counter > 1){
                    // Every bucket holds a positive sum, so this is the mean over months that have
                    // data.
                    monthlyAverage = monthlyValue / (counter-1);
                }
            }

            BarDataSet barChartDataSet = new BarDataSet(barEntries, "");
            barChartDataSet.setHighlightEnabled(false);
            barChartDataSet.setColors(MainActivity_Pedometer.chartColors);

            // set the xAxis labels
            chartData = new BarData(barLables, barChartDataSet); // months at barchart, X-Axis
            chartData.setValueTextColor(Color.WHITE);
            chartData.setValueTextSize(9);

            return null;
        }
        @Override
        protected void onPostExecute(Void param) {

            try {
                // Five characters, so 1234.567 shows as 1234.
                averageView.setText(String.format("%.5s", monthlyAverage));

                barChart.setDrawGridBackground(false);
                barChart.setPinchZoom(false);
                barChart.getLegend().setEnabled(false);
                barChart.fitScreen();

                YAxis leftAxis = barChart.getAxisLeft();
                YAxis rightAxis = barChart.getAxisRight();
                rightAxis.setDrawGridLines(false);
                rightAxis.setDrawLabels(false);
                rightAxis.setAxisMinValue(0);
                leftAxis.setDrawGridLines(false);
                leftAxis.setDrawLabels(false);
                leftAxis.setAxisMinValue(0);

                XAxis xAxis = barChart.getXAxis();
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(10f);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelRotationAngle(-45f);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setLabelsToSkip(0);

                if (chartData != null) {
                    barChart.setData(chartData);
                }
                barChart.setDescription("");
                barChart.setDescriptionColor(Color.WHITE);
                barChart.zoom(zoomScale, 0f, 3000f, 0f);
                barChart.animateXY(0, 1000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

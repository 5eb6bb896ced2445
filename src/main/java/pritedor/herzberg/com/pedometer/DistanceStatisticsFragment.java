/*
 * Shows a bar chart of walked distance per day, week or month, built from the shared map
 * MainActivity_Pedometer.distanceByDate, whose keys are "dd.MM.yyyy" strings. When the view is
 * created, LoadDatesTask sorts the keys in the background into the static dateKeys list and then
 * starts DailyChartTask. The period buttons start WeeklyChartTask or MonthlyChartTask instead.
 * Each chart task builds its BarData and average in doInBackground and pushes them into the shared
 * chart and average labels in onPostExecute. All chart tasks read dateKeys, so their output
 * depends on the load having finished first; the text links swap in the sibling statistics pages
 * through the activity.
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

public class DistanceStatisticsFragment extends Fragment {

    /**
     * Set in onAttach and used by every task for strings, units and month names, so it must be set
     * before any task runs; a null here surfaces as an exception that the tasks catch and print.
     */
    private MainActivity_Pedometer activity;
    private BarChart barChart;

    /**
     * Static, so it is shared by every instance of this fragment and outlives the view. It stays
     * null until a load succeeds, and in that case the chart tasks produce empty charts.
     */
    private static List<String> dateKeys;


    private TextView averageValue;
    private TextView averageTitle;

    private Button dailyButton;
    private Button weeklyButton;
    private Button monthlyButton;

    private RelativeLayout chartContainer;

    /**
     * The three averages are written on the background thread in doInBackground and read on the UI
     * thread in the matching render method.
     */
    private float weeklyAverage;
    private float monthlyAverage;
    private float dailyAverage;

    /**
     * Suffix for weekly x labels; it stays null if the activity was not yet attached when the view
     * was created.
     */
    private String weekLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.statistics_distance, container, false);

        return rootView;
    }



    @Override
    public void onViewCreated(View pageView, Bundle savedInstanceState) {
        super.onViewCreated(pageView, savedInstanceState);


        chartContainer = pageView.findViewById( R.id.rl_rl_charts_distance);
        averageValue = pageView.findViewById( R.id.tv_average);
        averageTitle = pageView.findViewById( R.id.tv_averageTitle);

        // One listener serves both the statistics links and the period buttons; it dispatches on
        // the clicked view's id.
        NavClickListener navClickListener = new NavClickListener(activity);

        barChart = pageView.findViewById( R.id.myBarchart);
        // An empty no-data text keeps the chart blank until the first task delivers data.
        barChart.setNoDataText("");

        pageView.findViewById(R.id.tv_StepsStatistics).setOnClickListener(navClickListener);
        pageView.findViewById(R.id.tv_caloriesStatistics).setOnClickListener(navClickListener);
        pageView.findViewById(R.id.tv_timeStatistics).setOnClickListener(navClickListener);
        pageView.findViewById(R.id.tv_distanceStatistic).setOnClickListener(navClickListener);

        dailyButton = pageView.findViewById( R.id.btn_daily);
        dailyButton.setOnClickListener(navClickListener);
        weeklyButton = pageView.findViewById( R.id.btn_weekly);
        weeklyButton.setOnClickListener(navClickListener);
        monthlyButton = pageView.findViewById( R.id.btn_monthly);
        monthlyButton.setOnClickListener(navClickListener);

        // the daily chart comes first
        styleNavButtons(R.drawable.shape_lightghost, R.drawable.et_shape, R.drawable.et_shape,
                R.color.color_white, R.color.color_ghost, R.color.color_ghost);

        // Guards the string lookup; without an attached activity, weekLabel stays null.
        if(activity != null)
        weekLabel = activity.getString(R.string.xlableCalorieChart_cw);

        // Starts the load chain. The daily chart is started only from this task's onPostExecute,
        // so it never reads dateKeys before the sort has run.
        new LoadDatesTask().execute();

        //apply graphic to views.
        applyChartBackground();
    }

    /**
     * Copies and sorts the map's date keys chronologically into dateKeys, then hands over to the
     * daily chart.
     */
    private class LoadDatesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
              if(MainActivity_Pedometer.distanceByDate != null){
                  // Sorting a new list leaves the map's own key set untouched.
                  dateKeys = new ArrayList<String>(MainActivity_Pedometer.distanceByDate.keySet());

                  final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                  // One-element arrays let the anonymous comparator assign parsed dates, because
                  // it can only capture effectively final locals.
                  final Date[] date1 = new Date[1];
                  final Date[] date2 = new Date[1];

                  // Parses both keys, so the order is by calendar date rather than by text:
                  // "02.01.2018" sorts after "31.12.2017", although as plain strings it would come
                  // first.
                  Collections.sort(dateKeys, new Comparator<String>() {
                              public int compare(String s1, String s2) {
                                  try {
                                      date1[0] = sdf.parse(s1);
                                      date2[0] = sdf.parse(s2);
                                      if (date1[0].after(date2[0])) {
                                          return 1;
                                      } else if (date1[0].before(date2[0])) {
                                          return -1;
                                      } else
                                          return 0;
                                  } catch (Exception e) {
                                      // unparseable dates compare as equal
                                  }


                                  // Reached only when parsing throws, so an unparseable key
                                  // compares equal to any other key.
                                  return 0;
                              }
                          }
                  );

              }
            } catch (Exception exp) {
                // After a failure, dateKeys keeps whatever it held before, and onPostExecute still
                // starts the daily chart.
                exp.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread via onPostExecute; the result argument is not used.
         */
        protected void startDailyChart(Void result) {
            try {
               new DailyChartTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            startDailyChart(result);
        }
    }    //End of LoadDatesTask

    /**
     * Builds one bar per day from the sorted keys, plus an average over all days that could be
     * read.
     */
    private class DailyChartTask extends AsyncTask<Void, Void, Void> {
            BarData data;
            private float zoomLevel;

            @Override
            protected Void doInBackground(Void... params) {
                ArrayList<BarEntry> barEntries = new ArrayList<>();
                ArrayList<String> xLabels = new ArrayList<>();
                dailyAverage = 0;
                float value;
                // index is the x position counter for bars actually added, while i counts every
                // parsed day and becomes the average's denominator.
                int index = 1;
                int i = 1;

                if ((MainActivity_Pedometer.distanceByDate != null) && (dateKeys != null)) {
                    for (String key : dateKeys) {
                        try {
                            // A missing key or an unparseable value throws here; the catch skips
                            // that day, and the day is not counted in i.
                            value = Float.valueOf(MainActivity_Pedometer.distanceByDate.get(key));
                            // The average includes days below the bar threshold. For example,
                            // metric days of 5.0, 0.05 and 3.0 give a sum of 8.05 and i ends at 4,
                            // so the average is 8.05/3 ≈ 2.68, while only two bars are drawn.
                            dailyAverage += MainActivity_Pedometer.measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial)) ? value * 0.621371f : value;
                            i++;
                            // Days under 0.1 (in stored units, before any conversion) get no bar
                            // and no x label, which keeps the labels aligned with the entries.
                            if(value >= 0.1f) {
                                if (MainActivity_Pedometer.measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial))) {
                                    // Scales the value by the kilometre-to-mile factor when the
                                    // imperial system is selected.
                                    value = value * 0.621371f;
                                }
                                barEntries.add(new BarEntry(value, index - 1));
                                index++;
                                String[] splited = key.split("\\.");
                                if (splited.length == 3) {
                                    // Only month 1 gets the two-digit year appended, so
                                    // "05.01.2018" becomes day "05", the month name and " 18",
                                    // while other months show just the day and month name.
                                    if (Integer.valueOf(splited[1]) % 12 == 1) {
                                        xLabels.add(splited[0] + "." + activity.monthName(Integer.valueOf(splited[1])) + " " + (Integer.valueOf(splited[2]) - 2000));
                                    } else {
                                        xLabels.add(splited[0] + "." + activity.monthName(Integer.valueOf(splited[1])));
                                    }
                                } else {
                                    // Keys that do not split into three parts are shown unchanged.
                                    xLabels.add(key);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // With 45 bars the factor is 3, so about 15 bars fit the screen width; with no
                    // bars it is 0.
                    zoomLevel = barEntries.size()/15f;
                    // Skips the division when nothing was counted, leaving the average at 0.
                    if (dailyAverage > 0 && i > 1) {
                        dailyAverage = dailyAverage/(i-1);
                    }
                }

                // The data set is built off the UI thread; the chart itself is touched only in
                // onPostExecute.
                BarDataSet barDataSet = new BarDataSet(barEntries, "");
                barDataSet.setHighlightEnabled(false);
                barDataSet.setColors(MainActivity_Pedometer.chartColors); // Colours of bars
                // In this chart API, x label n belongs to the entry with x index n, which is why
                // both lists grow in step.
                data = new BarData(xLabels, barDataSet);    //Setting the data on chart
                data.setValueTextColor(Color.WHITE);
                data.setValueTextSize(9f);
                return null;
            }

            /**
             * Sets the average header with the unit chosen by the measurement system, shows the
             * daily average, styles the axes, then installs the data and zoom.
             */
            protected void renderDailyChart(Void result) {
                //Rendering the data on chart
                try {
                    String header = activity.getString(R.string.average) +  " ( ";
                    if (MainActivity_Pedometer.measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial))) {
                        header = header + activity.getString(R.string.mi);
                    } else {
                        header = header + activity.getString(R.string.km);      //Default Metric system
                    }
                    header = header + " )";
                    averageTitle.setText(header);
                    // Shows the average with one decimal place.
                    averageValue.setText(String.format("%.1f", dailyAverage));

                    barChart.setDrawGridBackground(false);
                    barChart.setPinchZoom(false);
                    barChart.getLegend().setEnabled(false);

                    YAxis leftAxis = barChart.getAxisLeft(); //Scale on left - Axis of numbers
                    //removing default axis from left and right
                    YAxis right = barChart.getAxisRight();
                    right.setDrawGridLines(false);
                    right.setDrawLabels(false);
                    right.setAxisMinValue(0f);
                    leftAxis.setDrawGridLines(false);
                    leftAxis.setDrawLabels(false);
                    leftAxis.setAxisMinValue(0f);

                    XAxis xAxis = barChart.getXAxis();
                    xAxis.setTextColor(Color.WHITE);
                    xAxis.setTextSize(10f);
                    xAxis.setDrawGridLines(false);
                    xAxis.setLabelRotationAngle(-45f);
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setLabelsToSkip(0);
                    barChart.setData(data);
                    barChart.setDescription("");
                    barChart.setDescriptionColor(Color.WHITE);
                    // fitScreen clears the zoom left by a previous period before zoom applies this
                    // task's factor, so factors do not accumulate across button presses.
                    barChart.fitScreen();
                    barChart.zoom(zoomLevel, 0, 3000f, 0);
                    // A zero-length x animation with a one-second y animation makes the bars grow
                    // upward.
                    barChart.animateXY(0, 1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                renderDailyChart(result);
            }
    }    //End of dailyChart

    /**
     * Sums distance per week number and draws one bar per week, labelling years derived from the
     * week number.
     */
    private class WeeklyChartTask extends AsyncTask<Void, Void, Void> {
        BarData data;
        private float zoomLevel;

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<BarEntry> barEntries = new ArrayList<>();    //BarDataSet is One Bar
            int index = 1;
            ArrayList<String> xLabels = new ArrayList<>();
            Map<Integer, Float> values = new HashMap<>();
            int week;
            float value;
            weeklyAverage = 0;

            if (MainActivity_Pedometer.distanceByDate != null && dateKeys != null) {
                for (String key : dateKeys) {
                    try {
                        // A key the week calculation cannot handle throws and is skipped by the
                        // catch.
                        week = WeekNumberCalculator.weekOfYear(key);
                        value = Float.valueOf(MainActivity_Pedometer.distanceByDate.get(key));
                        // The threshold here is checked before conversion, so in imperial mode it
                        // still compares the stored value against 0.1.
                        if(value >= 0.1f) {
                            if (MainActivity_Pedometer.measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial))) {
                                value = value * 0.621371f;
                            }
                            // Adds each day to its week's running total.
                            if (values.containsKey(week)) {
                                values.put(week, values.get(week) + value);
                            } else {
                                values.put(week, value);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The map is turned into "week:total" strings and sorted on the numeric week,
                // because HashMap order is unspecified; numeric comparison puts "9:…" before
                // "10:…", which a text sort would not.
                List<String> sortedValues = new ArrayList<>();

                for (Integer weekKey : values.keySet()) {
                    sortedValues.add(String.valueOf(weekKey + ":" + values.get(weekKey)));
                }
                Collections.sort(sortedValues, new Comparator<String>() {
                            public int compare(String s1, String s2) {
                                if (Integer.valueOf(s1.split(":")[0]) > Integer.valueOf(s2.split(":")[0])) {
                                    return 1;
                                } else if (Integer.valueOf(s1.split(":")[0]) < Integer.valueOf(s2.split(":")[0])) {
                                    return -1;
                                } else
                                    return 0;
                            }
                        }
                );
                zoomLevel = sortedValues.size()/15f;
                int weekNum = 1, wrap;
                int i = 1;
                for (String keyAndValue : sortedValues) {
                    String[] parts = keyAndValue.split(":");
                    // If a string fails to split or parse, a bar of 0 at week 1 is still added, so
                    // bars and labels stay paired.
                    value = 0;
                    weekNum = 1;
                    if (parts.length == 2) {
                        try {
                            weekNum = Integer.valueOf(parts[0]);
                            value = Float.valueOf(parts[1]);
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                    }
                    barEntries.add(new BarEntry(value, index - 1));
                    // The weekly average is the sum of the weekly totals divided by the number of
                    // bars, because i counts bars here.
                    weeklyAverage += value;
                    i++;
                    // Week numbers run on past one year. For example, week 54 passes one loop,
                    // giving 2018, and folds to week 1, labelled with "2018". Week 60 also gives
                    // 2018 and folds to (59 % 53) + 1 = 7. Weeks up to 53 stay in 2017.
                    wrap = 53;
                    int year = 2017;

                    // every 53 weeks past the first year counts as one more year
                    while (wrap < weekNum) {
                        year++;
                        wrap += 53;
                    }
                    if (weekNum > 53)
                        weekNum = (weekNum - 1) % 53 + 1;
                    // Only the first week of a year carries the year in its label.
                    if (weekNum == 1) {
                        xLabels.add((weekNum) + weekLabel + " " + year);
                    } else {
                        xLabels.add(weekNum + weekLabel);
                    }

                    index++;
                }
                if (weeklyAverage > 0 && i > 1) {
                    weeklyAverage = weeklyAverage / (i - 1);
                }

            }
            BarDataSet barDataSet = new BarDataSet(barEntries, "");
            barDataSet.setHighlightEnabled(false);
            barDataSet.setColors(MainActivity_Pedometer.chartColors); // Colours of bars
            data = new BarData(xLabels, barDataSet);    //Setting the data on chart
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(9f);
            return null;
        }

        protected void renderWeeklyChart(Void result) {            //Rendering the data on chart
            try {
                String header = activity.getString(R.string.average) +  " ( ";
                if (MainActivity_Pedometer.measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial))) {

                    header = header + activity.getString(R.string.mi);
                } else {
                    header = header + activity.getString(R.string.km); //Default Metric system
                }
                header = header + " )";
                averageTitle.setText(header);
                // "%.4s" formats the float's string form cut to four characters: 12.3456 shows as
                // "12.3", 3.5 as "3.5", and 1234.5 as "1234".
                averageValue.setText( String.format("%.4s",weeklyAverage));

                barChart.setDrawGridBackground(false);
                barChart.setPinchZoom(false);
                barChart.getLegend().setEnabled(false);
                YAxis leftAxis = barChart.getAxisLeft(); //Scale on left - Axis of numbers
                //removing default axis from left and right
                YAxis right = barChart.getAxisRight();
                right.setDrawGridLines(false);
                right.setDrawLabels(false);
                right.setAxisMinValue(0f);
                leftAxis.setDrawGridLines(false);
                leftAxis.setDrawLabels(false);
                leftAxis.setAxisMinValue(0f);

                XAxis xAxis = barChart.getXAxis();
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(10f);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelRotationAngle(-45f);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setLabelsToSkip(0);
                barChart.setData(data);
                barChart.setDescription("");
                barChart.setDescriptionColor(Color.WHITE);
                barChart.fitScreen();
                barChart.zoom(zoomLevel, 0, 3000f, 0);
                barChart.animateXY(0, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(Void result) {
            renderWeeklyChart(result);
        }
    }


    /**
     * Sums distance per calendar month, keyed by a running month count, and draws one bar per
     * month with the year shown at each January.
     */
    private class MonthlyChartTask extends AsyncTask<Void, Void, Void> {
        BarData data;
        private float zoomLevel;

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<BarEntry> barEntries = new ArrayList<>();
            int index = 1;
            ArrayList<String> xLabels = new ArrayList<>();
            Map<Integer, Float> values = new HashMap<Integer, Float>();

            int month;
            int year;
            monthlyAverage = 0;
            float value;
            if (MainActivity_Pedometer.distanceByDate != null && dateKeys != null) {
                for (String key : dateKeys) {
                    try {
                        month = 1;
                        year = 1;
                        String[] splited = key.split("\\.");
                        // The expected key shape is three dot-separated parts: day, month and
                        // year.
                        if (splited.length > 1) {    //12.01.2016
                            try {
                                month = Integer.valueOf(splited[1]);
                                year = Integer.valueOf(splited[2]);
                                // Years are offset from 2017, so 2017 gives 0 and 2018 gives 1.
                                year -= 2017;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // months counted from 2017 so that every month of every year gets its own key
                        month = month + (year * 12);
                        // For example, "03.02.2018" gives month 2 and year offset 1, so its key is
                        // 2 + 12 = 14.
                        value = Float.valueOf(MainActivity_Pedometer.distanceByDate.get(key));
                        // Unlike the weekly task, the conversion happens before the threshold
                        // check here, so in imperial mode the 0.1 limit applies to miles.
                        if (MainActivity_Pedometer.measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial))) {
                            value = value * 0.621371f;
                        }
                        if(value >= 0.1f) {
                            if (values.containsKey(month)) {
                                values.put(month, values.get(month) + value);
                            } else {
                                values.put(month, value);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                List<String> sortedValues = new ArrayList<>();

                for (Integer monthKey : values.keySet()) {
                    sortedValues.add(String.valueOf(monthKey + ":" + values.get(monthKey)));
                }
                // Numeric sort on the month key, for the same reason as the weekly task.
                Collections.sort(sortedValues, new Comparator<String>() {
                            public int compare(String s1, String s2) {
                                if (Integer.valueOf(s1.split(":")[0]) > Integer.valueOf(s2.split(":")[0])) {
                                    return 1;
                                } else if (Integer.valueOf(s1.split(":")[0]) < Integer.valueOf(s2.split(":")[0])) {
                                    return -1;
                                } else
                                    return 0;
                            }
                        }
                );

                int i = 1;

                // The same bars-per-screen factor as the other charts: the month count divided by
                // 15.
                zoomLevel = sortedValues.size() / 15f;

                for (String keyAndValue : sortedValues) {
                    String[] parts = keyAndValue.split(":");
                    month = 1;
                    value = 0;
                    if (parts.length == 2) {
                        try {
                            month = Integer.valueOf(parts[0]);
                            value = Float.valueOf(parts[1]);
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                    }

                        barEntries.add(new BarEntry(value, index - 1));
                        monthlyAverage += value;
                        i++;
                        // Recovers the calendar year from the key: key 13 gives 13 / 12 = 1, which
                        // is 2018, and since 13 % 12 == 1 its label carries that year; key 1 gives
                        // 2017.
                        year = month / 12;
                        year += 2017;

                       if ((month % 12) == 1) {

                            // monthName receives the combined key, not a 1–12 month.
                            xLabels.add(activity.monthName(month) + " " + year);

                        } else {
                            xLabels.add(activity.monthName(month));
                        }
                        index++;
                }
                // Divides the summed monthly totals by the number of bars; it stays 0 when there
                // are none.
                if (monthlyAverage > 0 && i > 1) {
                    monthlyAverage = monthlyAverage / (i - 1);
                }
            }

            BarDataSet barDataSet = new BarDataSet(barEntries, "");
            barDataSet.setHighlightEnabled(false);
            barDataSet.setColors(MainActivity_Pedometer.chartColors); // Colours of bars
            data = new BarData(xLabels, barDataSet);    //Setting the data on chart
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(9f);
            return null;
        }

        protected void renderMonthlyChart(Void result) {            //Rendering the data on chart
            try {
                String header = activity.getString(R.string.average) +  " ( ";
                if (MainActivity_Pedometer.measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial))) {

                    header = header + activity.getString(R.string.mi);
                } else {
                    header = header + activity.getString(R.string.km); //Default Metric system
                }
                header = header + " )";

                averageTitle.setText(header);
                // Same four-character truncation as the weekly view.
                averageValue.setText( String.format("%.4s",monthlyAverage));

                barChart.setDrawGridBackground(false);
                barChart.setPinchZoom(false);
                barChart.getLegend().setEnabled(false);
                YAxis leftAxis = barChart.getAxisLeft(); //Scale on left - Axis of numbers
                //removing default axis from left and right
                YAxis right = barChart.getAxisRight();
                right.setDrawGridLines(false);
                right.setDrawLabels(false);
                right.setAxisMinValue(0f);
                leftAxis.setDrawGridLines(false);
                leftAxis.setDrawLabels(false);
                leftAxis.setAxisMinValue(0f);

                XAxis xAxis = barChart.getXAxis();
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(10f);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelRotationAngle(-45f);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setLabelsToSkip(0);
                barChart.setData(data);
                barChart.setDescription("");
                barChart.setDescriptionColor(Color.WHITE);
                barChart.fitScreen();
                barChart.zoom(zoomLevel, 0, 3000f, 0);
                barChart.animateXY(0, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(Void result) {
            renderMonthlyChart(result);
        }
    }    //End of monthlyChart



    /**
     * Applies the theme drawable that the activity reports to the chart container; the value -666
     * leaves the current background in place, and any exception is only printed.
     */
    private void applyChartBackground(){
        try {
            int resID = activity.getThemeDrawableRes();
            if (resID != -666){
                Drawable drawable =  ContextCompat.getDrawable(activity, resID);
                chartContainer.setBackground(drawable);
            }
        } catch (Exception exc){
            exc.printStackTrace();
        }

    }

    /**
     * The highlighted button takes the shape_lightghost background and white text, and the others
     * take et_shape with the ghost colour. Callers pass drawables and colours in daily, weekly,
     * monthly order.
     */
    private void styleNavButtons(int daily_res,int weekly_res,int monthly_res, int color_daily,int color_weekly,int color_monthly){
        try {
            dailyButton.setBackground( ContextCompat.getDrawable(activity, daily_res));
            dailyButton.setTextColor( ContextCompat.getColor(activity, color_daily));

            weeklyButton.setBackground( ContextCompat.getDrawable(activity, weekly_res));
            weeklyButton.setTextColor( ContextCompat.getColor(activity, color_weekly));

            monthlyButton.setBackground( ContextCompat.getDrawable(activity, monthly_res));
            monthlyButton.setTextColor( ContextCompat.getColor(activity, color_monthly));

        } catch (Exception exc){
            exc.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException if the host is any other activity.
        activity =(MainActivity_Pedometer) context;

    }

    /**
     * Handles both the period buttons and the statistics links; navigation goes through the outer
     * fragment's activity field.
     */
    private class NavClickListener implements View.OnClickListener{

        MainActivity_Pedometer activity;

        NavClickListener(MainActivity_Pedometer act){
            activity = act;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btn_daily:
                    // A new task is created per click because an AsyncTask instance can be
                    // executed only once. The buttons restyle at once, while the chart updates
                    // when the task finishes.
                    new DailyChartTask().execute();

                    // Marks daily as selected, matching the styling applied in onViewCreated.
                    styleNavButtons(R.drawable.shape_lightghost, R.drawable.et_shape, R.drawable.et_shape,
                            R.color.color_white, R.color.color_ghost, R.color.color_ghost);
                    break;

                case R.id.btn_weekly:
                    new WeeklyChartTask().execute();

                    styleNavButtons(R.drawable.et_shape, R.drawable.shape_lightghost, R.drawable.et_shape,
                            R.color.color_ghost, R.color.color_white, R.color.color_ghost);

                    break;

                case R.id.btn_monthly:
                    new MonthlyChartTask().execute();

                    styleNavButtons(R.drawable.et_shape, R.drawable.et_shape, R.drawable.shape_lightghost,
                            R.color.color_ghost,R.color.color_ghost, R.color.color_white  );

                    break;

                case R.id.tv_StepsStatistics:
                    // Hands a fresh statistics page to the activity's showPage.
                    DistanceStatisticsFragment.this.activity.showPage(new StatisticsFragment(),false);
                    break;

                case R.id.tv_caloriesStatistics:
                    DistanceStatisticsFragment.this.activity.showPage(new CaloriesStatisticsFragment(),false);
                    break;

                case R.id.tv_timeStatistics:
                    DistanceStatisticsFragment.this.activity.showPage(new TimeStatisticsFragment(),false);
                    break;

                case R.id.tv_distanceStatistic:
                    // Even the current page's link creates a new instance, which runs the whole
                    // load-and-daily-chart chain again.
                    DistanceStatisticsFragment.this.activity.showPage(new DistanceStatisticsFragment(),false);
                    break;
                default:
                   break;

            }

        }

    }
}

/*
 * Draws bar charts of the daily water totals held in WaterTrackerFragment.dailyTotals, as daily,
 * weekly or monthly bars, with an average value and a goal line. onAttach stores the host
 * activity. onViewCreated binds the views and starts DateLoadTask, which sorts the date keys into
 * the static dateKeys list and then chains DailyChartTask. Each of the three buttons runs its own
 * chart task and restyles the buttons. Every chart task builds its BarData in doInBackground from
 * dateKeys and dailyTotals, then configures and fills the single shared BarChart in onPostExecute.
 * Units switch from litres to fluid ounces when imperialUnits is set.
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
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pritedor.herzberg.com.stepcounterpro.R;

public class ChartsFragment extends Fragment  {


    private BarChart mBarChart;
    private MainActivity_Pedometer activity;

    /**
     * Static, so it outlives this fragment instance and keeps its last value when
     * measurementSystem is null on a later view creation; every chart task reads it to choose
     * litres or ounces.
     */
    private static boolean imperialUnits = false;
    /**
     * Each average is reset and summed by its task in doInBackground, then divided by the bar
     * count and shown by that task's onPostExecute.
     */
    private double dailyAverage;
    private float monthlyAverage;
    private float weeklyAverage;
    private TextView averageValueView;
    /**
     * Suffix appended to each week number in the weekly x labels, e.g. a week number of 7 becomes
     * 7 followed by this string.
     */
    private static String xAxisLabelUnit;
    private Button dailyBtn;
    private Button weeklyBtn;
    private Button monthlyBtn;
    /**
     * Chronologically sorted copy of the dailyTotals keys, filled by DateLoadTask; it stays null
     * until that task runs, and the chart tasks then build empty charts.
     */
    private static List<String> dateKeys;
    private RelativeLayout chartLayout;
    private TextView averageTitleView;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.charts_water, container, false);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        chartLayout = view.findViewById(R.id.rl_charts);

        // Built after onAttach has run, so it receives the host activity rather than null.
        ButtonClickListener buttonClickListener = new ButtonClickListener(activity);

        mBarChart = view.findViewById(R.id.myBarchart);
        // An empty no-data text keeps the chart blank instead of showing a placeholder while the
        // first task is still loading.
        mBarChart.setNoDataText("");

        averageValueView = view.findViewById(R.id.tv_avg7);

        averageTitleView = view.findViewById(R.id.tv_averageTitle);

        try {
            // Both reads need the activity, and the try keeps a resource lookup failure from
            // stopping the rest of the view setup.
            if (activity != null) xAxisLabelUnit = activity.getString(R.string.xlableCalorieChart_cw);
            // Compares the activity's measurement system with the localized imperial string,
            // ignoring case; any other value selects metric.
            if (activity != null && MainActivity_Pedometer.measurementSystem != null) imperialUnits = MainActivity_Pedometer.measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial));
        } catch (Exception e) {
            e.printStackTrace();
        }


        dailyBtn = view.findViewById(R.id.btn_daily);
        dailyBtn.setOnClickListener(buttonClickListener);

        weeklyBtn = view.findViewById(R.id.btn_weekly);
        weeklyBtn.setOnClickListener(buttonClickListener);

        monthlyBtn = view.findViewById(R.id.btn_monthly);
        monthlyBtn.setOnClickListener(buttonClickListener);

        // the daily chart comes first
        setButtonStyles(
                R.drawable.shape_lightghost,
                R.drawable.et_shape,
                R.drawable.et_shape,
                R.color.color_white,
                R.color.color_ghost,
                R.color.color_ghost
        );


        // Sorting the keys comes first, and that task starts the daily chart itself once dateKeys
        // is ready, so no chart task runs before the key list exists.
        new DateLoadTask().execute();



        // Runs after the views are bound, because it writes to chartLayout.
        applyLayoutBackground();

    }


    /**
     * One instance serves all three buttons and dispatches on the clicked view id; each branch
     * starts a new task, because an AsyncTask instance can be executed only once.
     */
    private class ButtonClickListener implements View.OnClickListener {

        MainActivity_Pedometer activity;

        ButtonClickListener(MainActivity_Pedometer pedometerActivity) {
            activity = pedometerActivity;
        }

        @Override
        public void onClick(View v) {

            // Each branch passes the highlighted drawable and white text for the chosen period and
            // the plain shape with ghost text for the other two.
            switch (v.getId()) {

                case R.id.btn_daily:
                    new DailyChartTask().execute();

                    setButtonStyles(
                            R.drawable.shape_lightghost,
                            R.drawable.et_shape,
                            R.drawable.et_shape,
                            R.color.color_white,
                            R.color.color_ghost,
                            R.color.color_ghost
                    );

                    break;

                case R.id.btn_weekly:
                    new WeeklyChartTask().execute();

                    setButtonStyles(
                            R.drawable.et_shape,
                            R.drawable.shape_lightghost,
                            R.drawable.et_shape,
                            R.color.color_ghost,
                            R.color.color_white,
                            R.color.color_ghost
                    );

                    break;

                case R.id.btn_monthly:
                    new MonthlyChartTask().execute();

                    setButtonStyles(
                            R.drawable.et_shape,
                            R.drawable.et_shape,
                            R.drawable.shape_lightghost,
                            R.color.color_ghost,
                            R.color.color_ghost,
                            R.color.color_white
                    );

                    break;
            }

        }
    }


    /**
     * The first three arguments are drawable ids and the last three are color ids, each in daily,
     * weekly, monthly order; a failed resource lookup is printed and leaves the remaining buttons
     * unchanged.
     */
    private void setButtonStyles(int backgroundDaily, int backgroundWeekly, int backgroundMonthly,
                                 int textColorDaily, int textColorWeekly, int textColorMonthly) {

        try {
            dailyBtn.setBackground(ContextCompat.getDrawable(activity, backgroundDaily));
            dailyBtn.setTextColor(ContextCompat.getColor(activity, textColorDaily));

            weeklyBtn.setBackground(ContextCompat.getDrawable(activity, backgroundWeekly));
            weeklyBtn.setTextColor(ContextCompat.getColor(activity, textColorWeekly));

            monthlyBtn.setBackground(ContextCompat.getDrawable(activity, backgroundMonthly));
            monthlyBtn.setTextColor(ContextCompat.getColor(activity, textColorMonthly));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds one bar per sorted date whose total is at least 0.1, and labels it with the day and
     * month name.
     */
    private class DailyChartTask extends AsyncTask<Void, Void, Void> {

        /**
         * Number of bars divided by 15, so after fitScreen about 15 bars fit on screen, e.g. 45
         * bars give a zoom of 3.
         */
        private float zoomFactor;

        BarData mChartData;

        @Override
        protected Void doInBackground(Void... params) {

            try {

                ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();

                ArrayList<String> xValues = new ArrayList<String>();

                // Reset before the loop so repeated clicks on the daily button do not add onto the
                // previous average.
                dailyAverage = 0.0;

                // If either source is missing, the data set is built from empty lists and
                // zoomFactor stays 0.
                if (WaterTrackerFragment.dailyTotals != null && dateKeys != null) {

                    // index supplies the 0-based x position of the next bar, and dayCount minus
                    // one is the number of bars added, so both advance only for accepted days.
                    int index = 1;
                    int dayCount = 1;

                    for (String key : dateKeys) {

                        try {

                            // A key whose value is missing or unparsable throws here and is
                            // skipped by the per-entry catch, so the other days still chart.
                            float yVal = Float.valueOf(WaterTrackerFragment.dailyTotals.get(key));

                            // Totals under 0.1 are left out entirely, so they get no bar, no label
                            // and no share of the average.
                            if (yVal >= 0.1f) {

                                if (imperialUnits) {
                                    // 33.814 converts litres to US fluid ounces; the %.4s format
                                    // keeps the first four characters of the float's text, e.g.
                                    // 2.5 litres gives 84.535, which becomes "84.5" and then 84.5.
                                    yVal = yVal * 33.814F;
                                    yVal = Float.valueOf(String.format("%.4s", yVal));
                                }

                                // Bars and labels are appended together, so bar n lines up with
                                // label n in xValues.
                                yValues.add(new BarEntry(yVal, index - 1));

                                dailyAverage += yVal;

                                dayCount++;

                                index++;

                                // Keys are expected as dd.MM.yyyy, matching the format
                                // DateLoadTask sorts with; any other shape is used as the label
                                // unchanged.
                                String[] dateData = key.split("\\.");

                                if (dateData.length == 3) {
                                    // Only January labels get a two-digit year, e.g. 05.01.2018
                                    // gives the day, a dot, monthName(1) and then 18.
                                    if (Integer.valueOf(dateData[1]) % 12 == 1) {
                                        xValues.add(dateData[0] + "." + activity.monthName(Integer.valueOf(dateData[1])) + " " + (Integer.valueOf(dateData[2]) - 2000));
                                    } else {
                                        xValues.add(dateData[0] + "." + activity.monthName(Integer.valueOf(dateData[1])));

                                    }
                                } else {
                                    xValues.add(key);
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Divides by the number of accepted days, e.g. three bars of 1.5, 2.0 and 2.5
                    // with dayCount at 4 give 6.0 / 3 = 2.0; with no bars the average stays 0.
                    if (dailyAverage > 0 && dayCount > 1)    dailyAverage = dailyAverage / (dayCount - 1);

                    zoomFactor = yValues.size() / 15.0F;

                }

                // An empty legend label is fine because the legend is turned off in onPostExecute.
                BarDataSet set = new BarDataSet(yValues, "");
                set.setHighlightEnabled(false);
                set.setColors(ColorTemplate.VORDIPLOM_COLORS);

                // Built with the x labels as a list of strings, so each bar's x value is an index
                // into xValues.
                mChartData =  new BarData(xValues, set);
                mChartData.setValueTextColor(Color.WHITE);
                mChartData.setValueTextSize(9f);


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }




        @Override
        protected void onPostExecute(Void aVoid) {
            try {

                // The %.4s format keeps the first four characters, e.g. 2.3456 is shown as 2.34.
                averageValueView.setText(String.format("%.4s", dailyAverage));
                String averageString = activity.getString(R.string.dailyAverage) + " ( ";
                if (imperialUnits) averageString = averageString + activity.getString(R.string.ounces) + " )";
                else averageString = averageString + activity.getString(R.string.litre) + " )";
                averageTitleView.setText(averageString);

                mBarChart.setDrawGridBackground(false);
                mBarChart.setPinchZoom(false);


                Legend legend = mBarChart.getLegend();
                legend.setEnabled(false);

                // Resets any zoom left by a previous chart, so the zoom call below starts from the
                // full view.
                mBarChart.fitScreen();

                YAxis yAxisLeft = mBarChart.getAxisLeft();
                YAxis yAxisRight = mBarChart.getAxisRight();

                yAxisRight.setDrawGridLines(false);
                yAxisRight.setDrawLabels(false);
                // Both axes start at zero so short bars are not cut off by an automatic minimum.
                yAxisRight.setAxisMinValue(0f);
                yAxisLeft.setDrawGridLines(false);
                yAxisLeft.setDrawLabels(false);
                yAxisLeft.setAxisMinValue(0f);

                //Limit Line
                float targetVal = (MainActivity_Pedometer.waterGoalMl / 1000.0F);
                // The goal is waterGoalMl turned into litres, e.g. 2000 ml gives 2.0 litres, or
                // 67.628 ounces in imperial units.
                if (imperialUnits) targetVal = targetVal * 33.814F;
                LimitLine targetLine = new LimitLine(targetVal);
                // Clearing first keeps a goal line from a previously shown period from staying on
                // the axis.
                yAxisLeft.removeAllLimitLines();
                yAxisLeft.addLimitLine(targetLine);

                //xAxis
                XAxis xAxis = mBarChart.getXAxis();
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(10f);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelRotationAngle(-45f);
                xAxis.setPosition(XAxisPosition.BOTTOM);
                // A skip count of 0 draws every x label, which the -45 degree rotation keeps
                // readable.
                xAxis.setLabelsToSkip(0);

                mBarChart.setData(mChartData);

                mBarChart.setDescription("");
                mBarChart.setDescriptionColor(Color.WHITE);
                // Horizontal zoom by the factor computed in doInBackground, applied after setData
                // so the chart has bars to scale.
                mBarChart.zoom(zoomFactor, 0, 3000, 0);
                mBarChart.animateXY(0, 1000);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sums the daily totals of at least 0.1 into buckets keyed by the number
     * WeekNumberCalculator.weekOfYear returns, then draws one bar per bucket in ascending week
     * order.
     */
    private class WeeklyChartTask extends AsyncTask<Void, Void, Void> {

        private float zoomFactor;

        BarData mChartData;

        @Override
        protected Void doInBackground(Void... params) {

            try {

                ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();

                ArrayList<String> xValues = new ArrayList<String>();

                // Sums are kept in litres; the imperial conversion is applied only to each
                // finished weekly total.
                Map<Integer, Double> weeklyTotals = new HashMap<Integer, Double>();

                weeklyAverage = 0;

                if (WaterTrackerFragment.dailyTotals != null && dateKeys != null) {

                    int index = 1;
                    int weekCn = 1;

                    for (String date : dateKeys) {

                        try {

                            double yVal = Double.valueOf(WaterTrackerFragment.dailyTotals.get(date));


                            if (yVal >= 0.1f) {

                                // A date this call cannot handle throws and is skipped by the
                                // per-entry catch.
                                int weekNumber = WeekNumberCalculator.weekOfYear(date);

                                if (weeklyTotals.containsKey(weekNumber)) {

                                    double sum = weeklyTotals.get(weekNumber);

                                    sum = sum + yVal;

                                    weeklyTotals.put(weekNumber, sum);

                                } else {
                                    weeklyTotals.put(weekNumber, yVal);
                                }

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                    // Entries are packed as week:total strings so the weeks can be sorted by
                    // number and split apart again below.
                    List<String> sortedTotals = new ArrayList<String>();

                    for (Integer week : weeklyTotals.keySet()) {
                        sortedTotals.add(week + ":" + weeklyTotals.get(week));
                    }

                    // Orders entries by the integer before the colon, so week 10 follows week 9
                    // instead of sorting as text.
                    Collections.sort(sortedTotals, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return compareTotals(o1, o2);
                        }

                        public int compareTotals(String left, String right) {

                            int returnValue = 0;

                            if (Integer.valueOf(left.split(":")[0]) > Integer.valueOf(right.split(":")[0])  ) {
                                returnValue = 1;
                            } else if (Integer.valueOf(left.split(":")[0]) < Integer.valueOf(right.split(":")[0])  ) {
                                returnValue = -1;
                            }

                            return returnValue;
                        }
                    });

                    // Weekly bars are wider, so about 10 of them fit on screen after the zoom.
                    zoomFactor = sortedTotals.size() / 10.0F;

                    for (String entry : sortedTotals) {

                        int weekNr = 1;

                        float total = 0F;

                        String[] values = entry.split(":");

                        if (values.length == 2) {
                            try {

                                weekNr = Integer.valueOf(values[0]);
                                // The total goes from a double through its string form back to a
                                // float, e.g. 12.5 written as 12.5 is read back as 12.5f.
                                total = Float.valueOf(values[1]) ;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (imperialUnits) {
                            total = total * 33.814F;
                            total = Float.valueOf(String.format("%.4s", total));
                        }

                        yValues.add(new BarEntry(total, index - 1));

                        weeklyAverage += total;


                        // week numbers count on past 53 per year, starting in 2017
                        int year = 2017;


                        // The year is found before the week number is reduced: each block of 53
                        // numbers is one year after 2017, e.g. 60 gives 2018 and 107 gives 2019.
                        int weekLimit = 53;

                        while (weekLimit < weekNr) {
                            year++;
                            weekLimit = weekLimit + 53;
                        }

                        // Maps the running number back to 1 to 53, e.g. 60 becomes 59 % 53 + 1 = 7
                        // and 107 becomes 1.
                        if (weekNr > 53) weekNr = (weekNr - 1) % 53 + 1;


                        weekCn++;

                        index++;

                        // Only a week 1 label carries the year, e.g. 54 reduces to week 1 and is
                        // labelled with 2018.
                        if (weekNr == 1) {
                            xValues.add(weekNr + xAxisLabelUnit +" " + year);
                        } else {
                            xValues.add(weekNr + xAxisLabelUnit);
                        }
                    }


                    // weekCn minus one is the number of weekly bars, so this is the mean weekly
                    // total in the chosen unit.
                    if (weeklyAverage > 0 && weekCn > 1)    weeklyAverage = weeklyAverage / (weekCn - 1);
                }

                BarDataSet set = new BarDataSet(yValues, "");
                set.setHighlightEnabled(false);
                set.setColors(ColorTemplate.VORDIPLOM_COLORS);

                mChartData =  new BarData(xValues, set);
                mChartData.setValueTextColor(Color.WHITE);
                mChartData.setValueTextSize(9f);


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }




        @Override
        protected void onPostExecute(Void aVoid) {
            try {

                averageValueView.setText(String.format("%.4s", weeklyAverage));
                String averageString = activity.getString(R.string.weeklyAverage) + " ( ";
                if (imperialUnits) averageString = averageString + activity.getString(R.string.ounces) + " )";
                else averageString = averageString + activity.getString(R.string.litre) + " )";
                averageTitleView.setText(averageString);

                mBarChart.setDrawGridBackground(false);
                mBarChart.setPinchZoom(false);


                Legend legend = mBarChart.getLegend();
                legend.setEnabled(false);

                mBarChart.fitScreen();

                YAxis yAxisLeft = mBarChart.getAxisLeft();
                YAxis yAxisRight = mBarChart.getAxisRight();

                yAxisRight.setDrawGridLines(false);
                yAxisRight.setDrawLabels(false);
                yAxisRight.setAxisMinValue(0f);
                yAxisLeft.setDrawGridLines(false);
                yAxisLeft.setDrawLabels(false);
                yAxisLeft.setAxisMinValue(0f);

                // weekly goal line: daily goal in litres times 7
                float targetVal = (MainActivity_Pedometer.waterGoalMl / 1000.0F);
                targetVal = targetVal * 7;
                if (imperialUnits) targetVal = targetVal * 33.814F;
                LimitLine targetLine = new LimitLine(targetVal);

                yAxisLeft.removeAllLimitLines();
                yAxisLeft.addLimitLine(targetLine);

                //xAxis
                XAxis xAxis = mBarChart.getXAxis();
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(10f);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelRotationAngle(-45f);
                xAxis.setPosition(XAxisPosition.BOTTOM);
                xAxis.setLabelsToSkip(0);

                mBarChart.setData(mChartData);

                mBarChart.setDescription("");
                mBarChart.setDescriptionColor(Color.WHITE);
                mBarChart.zoom(zoomFactor, 0, 3000, 0);
                mBarChart.animateXY(0, 1000);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sums the daily totals of at least 0.1 into buckets keyed by a month count from January 2017,
     * then draws one bar per bucket in ascending order.
     */
    private class MonthlyChartTask extends AsyncTask<Void, Void, Void> {

        private float zoomFactor;

        BarData mChartData;

        @Override
        protected Void doInBackground(Void... params) {

            try {

                ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();

                ArrayList<String> xValues = new ArrayList<String>();

                Map<Integer, Double> monthlyTotals = new HashMap<Integer, Double>();

                monthlyAverage = 0F;

                if (WaterTrackerFragment.dailyTotals != null && dateKeys != null) {

                    int index = 1;
                    int monthCn = 1;

                    for (String date : dateKeys) {

                        // Defaults of month 1 and year offset 1 are used when the key has no dot;
                        // with only two parts the month is read and the year lookup throws, so the
                        // offset stays 1.
                        String[] dateParts = date.split("\\.");

                        int month = 1;
                        int yearOffset = 1;

                        if (dateParts.length > 1) {

                            try {

                                month = Integer.valueOf(dateParts[1]);
                                yearOffset = Integer.valueOf(dateParts[2]) - 2017;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // months counted from January 2017
                        int monthNumber = month + (yearOffset * 12);


                        // This parse has no per-entry catch, so a value that fails to parse ends
                        // the whole background pass in the outer catch, leaving mChartData null.
                        double yVal = Double.valueOf(WaterTrackerFragment.dailyTotals.get(date));


                        if (yVal >= 0.1f) {

                            // Equal month numbers from different days add up, e.g. 1.5 and 2.0 in
                            // month 15 give 3.5.
                            if (monthlyTotals.containsKey(monthNumber)) {

                                double sum = monthlyTotals.get(monthNumber);

                                sum = sum + yVal;

                                monthlyTotals.put(monthNumber, sum);

                            } else {
                                monthlyTotals.put(monthNumber, yVal);
                            }

                        }
                    }


                    List<String> sortedTotals = new ArrayList<String>();

                    for (Integer month : monthlyTotals.keySet()) {
                        sortedTotals.add(month + ":" + monthlyTotals.get(month));
                    }

                    Collections.sort(sortedTotals, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return compareTotals(o1, o2);
                        }

                        public int compareTotals(String left, String right) {

                            int returnValue = 0;

                            if (Integer.valueOf(left.split(":")[0]) > Integer.valueOf(right.split(":")[0])  ) {
                                returnValue = 1;
                            } else if (Integer.valueOf(left.split(":")[0]) < Integer.valueOf(right.split(":")[0])  ) {
                                returnValue = -1;
                            }

                            return returnValue;
                        }
                    });

                    // About 8 monthly bars fit on screen after the zoom.
                    zoomFactor = sortedTotals.size() / 8.0F;



                    for (String entry : sortedTotals) {

                        int monthN = 1;

                        float total = 0F;

                        String[] values = entry.split(":");

                        if (values.length == 2) {
                            try {

                                monthN = Integer.valueOf(values[0]);
                                total = Float.valueOf(values[1]) ;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        if (imperialUnits) {
                            total = total * 33.814F;
                            total = Float.valueOf(String.format("%.4s", total));
                        }

                        yValues.add(new BarEntry(total, index - 1));

                        monthlyAverage += total;

                        monthCn++;

                        // Only the January case needs a correct year: month counts 1, 13 and 25
                        // give monthOfYear 1 and years 2017, 2018 and 2019; for other months the
                        // year is computed but not shown.
                        int year = (monthN / 12) + 2017;

                        int monthOfYear = monthN % 12;


                        String xLabel;

                        // monthName receives the unreduced count, which can be above 12, e.g. 15
                        // for March 2018.
                        if (monthOfYear == 1) xLabel = activity.monthName(monthN) + " " + year;
                        else xLabel = activity.monthName(monthN);


                        xValues.add(xLabel);


                        index++;

                    }


                    // monthCn minus one is the number of monthly bars, so this is the mean monthly
                    // total in the chosen unit.
                    if (monthlyAverage > 0 && monthCn > 1)    monthlyAverage = monthlyAverage / (monthCn - 1);


                }

                BarDataSet set = new BarDataSet(yValues, "");
                set.setHighlightEnabled(false);
                set.setColors(ColorTemplate.VORDIPLOM_COLORS);

                mChartData =  new BarData(xValues, set);
                mChartData.setValueTextColor(Color.WHITE);
                mChartData.setValueTextSize(9f);


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }




        @Override
        protected void onPostExecute(Void aVoid) {
            try {

                averageValueView.setText(String.format("%.4s", monthlyAverage));
                String averageString = activity.getString(R.string.monthlyAverage) + " ( ";
                if (imperialUnits) averageString = averageString + activity.getString(R.string.ounces) + " )";
                else averageString = averageString + activity.getString(R.string.litre) + " )";
                averageTitleView.setText(averageString);

                mBarChart.setDrawGridBackground(false);
                mBarChart.setPinchZoom(false);


                Legend legend = mBarChart.getLegend();
                legend.setEnabled(false);

                mBarChart.fitScreen();

                YAxis yAxisLeft = mBarChart.getAxisLeft();
                YAxis yAxisRight = mBarChart.getAxisRight();

                yAxisRight.setDrawGridLines(false);
                yAxisRight.setDrawLabels(false);
                yAxisRight.setAxisMinValue(0f);
                yAxisLeft.setDrawGridLines(false);
                yAxisLeft.setDrawLabels(false);
                yAxisLeft.setAxisMinValue(0f);

                // monthly goal line: daily goal in litres times an average month length
                float targetVal = (MainActivity_Pedometer.waterGoalMl / 1000.0F);
                targetVal = targetVal * 30.4F;
                if (imperialUnits) targetVal = targetVal * 33.814F;
                LimitLine targetLine = new LimitLine(targetVal);

                yAxisLeft.removeAllLimitLines();
                yAxisLeft.addLimitLine(targetLine);

                //xAxis
                XAxis xAxis = mBarChart.getXAxis();
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(10f);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelRotationAngle(-45f);
                xAxis.setPosition(XAxisPosition.BOTTOM);
                xAxis.setLabelsToSkip(0);

                mBarChart.setData(mChartData);

                mBarChart.setDescription("");
                mBarChart.setDescriptionColor(Color.WHITE);
                mBarChart.zoom(zoomFactor, 0, 3000, 0);
                mBarChart.animateXY(0, 1000);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Copies the dailyTotals keys into the static dateKeys list, sorts them by date, and then
     * starts the daily chart that depends on that order.
     */
    private class DateLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {

                if (WaterTrackerFragment.dailyTotals != null) {

                    // The copy lets the chart tasks read and sort their own list, kept apart from
                    // the key set the map returns.
                    dateKeys = new ArrayList<String>(WaterTrackerFragment.dailyTotals.keySet());

                    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

                    // One-element arrays let the anonymous comparator reuse these Date holders,
                    // since captured locals must be final.
                    final Date[] dt1 = new Date[1];
                    final Date[] dt2 = new Date[1];

                    // sort the date keys chronologically
                    Collections.sort(dateKeys, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return compareDates(o1, o2);
                        }

                        // A key that does not parse as dd.MM.yyyy makes the exception go
                        // unreported and the pair compare as equal, so such keys keep no defined
                        // position.
                        public int compareDates(String left, String right) {

                            int returnValue = 0;

                            try {

                                dt1[0] = dateFormat.parse(left);
                                dt2[0] = dateFormat.parse(right);

                                if (dt1[0].after(dt2[0])) {
                                    returnValue = 1;
                                } else if (dt1[0].before(dt2[0])) {
                                    returnValue = -1;
                                } else {
                                    returnValue = 0;
                                }


                            } catch (Exception ie) {
                            }

                            return returnValue;
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                // Started only after sorting, because DailyChartTask walks dateKeys in order to
                // lay out its bars.
                new DailyChartTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }



    /**
     * Applies the activity's theme drawable to the chart layout; a result of -666 leaves the
     * layout's own background in place.
     */
    private void applyLayoutBackground() {

        try {

            int currentBackgroundID = activity.getThemeDrawableRes();

            if (currentBackgroundID != -666) {

                Drawable background = ContextCompat.getDrawable(activity, currentBackgroundID);

                chartLayout.setBackground(background);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host is not a MainActivity_Pedometer; onAttach runs before
        // onViewCreated, so activity is set when the views and tasks first use it.
        activity = (MainActivity_Pedometer) context;
    }
}

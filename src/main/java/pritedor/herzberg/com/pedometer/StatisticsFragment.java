/*
 * Draws the step history as a bar chart in a daily, weekly or monthly view, and shows the average
 * for the chosen period. Every task reads MainActivity_Pedometer.stepsByDate, whose keys are date
 * strings in dd.MM.yyyy form. SortDatesTask first copies those keys into the static dates list in
 * calendar order, then starts DailyChartTask. Each chart task builds its bars and labels and sets
 * its average field on a worker thread, then styles and fills the shared barChart on the UI
 * thread. The three period buttons start a fresh chart task and recolor themselves, and the four
 * statistics labels ask the activity to open another statistics page.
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
import com.github.mikephil.charting.components.LimitLine;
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

/**
 * The average fields are written in a task's doInBackground and read in its onPostExecute, so each
 * field holds the value from the last task of its kind that ran.
 */
public class StatisticsFragment extends Fragment {
    private BarChart barChart;
    private RelativeLayout chartLayout;
    /**
     * Each task adds float values to these ints with +=, and each addition converts the sum back
     * to int, dropping any fraction before the final division.
     */
    private int dailyAverage;
    private int weeklyAverage;
    private int monthlyAverage;
    private MainActivity_Pedometer activity;
    /**
     * Static, so it is shared by every instance of this fragment. It holds the keys in the order
     * of the last SortDatesTask run and is null until that first run sets it.
     */
    private static List<String> dates;
    private TextView averageView;
    private Button dailyButton, weeklyButton, monthlyButton;
    /**
     * Appended to each week number in the weekly labels; it is read from a string resource once
     * the view exists.
     */
    private String unitLabel;

    /**
     * Inflates without attaching to parent; onViewCreated then looks up the views inside this
     * layout.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.statistics_steps, parent, false);
    }

    /**
     * Initialisiert die Ansichten und alle Click-Listener
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        chartLayout = v.findViewById(R.id.rl_charts_steps);
        averageView = v.findViewById(R.id.tv_average);

        // One listener serves all seven clickable views and tells them apart by view id. The
        // activity is already set at this point because onAttach runs before the view is created.
        StatisticsClickListener statisticsClickListener = new StatisticsClickListener(activity);

        barChart = v.findViewById(R.id.myBarchart);
        // An empty text keeps the chart blank instead of showing a placeholder while the tasks are
        // still running.
        barChart.setNoDataText("");

        TextView tv_step = v.findViewById(R.id.tv_StepsStatistics);
        tv_step.setOnClickListener(statisticsClickListener);

        TextView tv_calories = v.findViewById(R.id.tv_caloriesStatistics);
        tv_calories.setOnClickListener(statisticsClickListener);

        TextView tv_time = v.findViewById(R.id.tv_timeStatistics);
        tv_time.setOnClickListener(statisticsClickListener);

        TextView tv_dist = v.findViewById(R.id.tv_distanceStatistic);
        tv_dist.setOnClickListener(statisticsClickListener);

        dailyButton = v.findViewById(R.id.btn_daily);
        dailyButton.setOnClickListener(statisticsClickListener);

        weeklyButton = v.findViewById(R.id.btn_weekly);
        weeklyButton.setOnClickListener(statisticsClickListener);

        monthlyButton = v.findViewById(R.id.btn_monthly);
        monthlyButton.setOnClickListener(statisticsClickListener);

        // Markiert den Daily-Button: die Seite zeigt zuerst das Tagesdiagramm
        highlightButtons(R.drawable.shape_lightghost,R.drawable.et_shape,R.drawable.et_shape,
                R.color.color_white,R.color.color_ghost,R.color.color_ghost);

        // Guarded because activity comes from onAttach. The sort task started next ends by drawing
        // the daily chart, which matches the daily button marked just above.
        if (activity != null)
            unitLabel = activity.getString(R.string.xlableCalorieChart_cw);

        // Starte den AsyncTask zur Datums- und Datenaufbereitung
        new SortDatesTask().execute();

        // Hintergrundanpassung
        applyBackground();
    }

    /**
     * Ändert den Fragment-hintergrund entsprechend den gewählten Einstellungen
     */
    private void applyBackground() {
        // Any failure here, such as a missing activity or drawable, is only logged, and the layout
        // keeps the background it already has.
        try {
            // Setze den Hintergrund
            int resId = activity.getThemeDrawableRes();
            // The value -666 leaves the background as the layout defines it; any other value is
            // used as a drawable resource id.
            if (resId != -666){
                Drawable background = ContextCompat.getDrawable(activity, resId);
                chartLayout.setBackground(background);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Färbt die Buttons entsprechend ein
     *
     * @param dailyBackground   Tagesbutton Hintergrund
     * @param weeklyBackground  Wochenbutton Hintergrund
     * @param monthlyBackground Monatsbutton Hintergrund
     * @param dailyTxt          Tagesbuttontext Farbe
     * @param weeklyTxt         Wochenbuttontext Farbe
     * @param monthlyTxt        Monatsbuttontext Farbe
     */
    private void highlightButtons(int dailyBackground, int weeklyBackground, int monthlyBackground, int dailyTxt, int weeklyTxt, int monthlyTxt) {
        // Callers pass shape_lightghost and color_white for the selected period, and et_shape and
        // color_ghost for the other two, so exactly one button looks active.
        try {
            dailyButton.setBackground(ContextCompat.getDrawable(activity, dailyBackground));
            dailyButton.setTextColor(ContextCompat.getColor(activity, dailyTxt));

            weeklyButton.setBackground(ContextCompat.getDrawable(activity, weeklyBackground));
            weeklyButton.setTextColor(ContextCompat.getColor(activity, weeklyTxt));

            monthlyButton.setBackground(ContextCompat.getDrawable(activity, monthlyBackground));

            monthlyButton.setTextColor(ContextCompat.getColor(activity, monthlyTxt));
        } catch (Exception e) {
            // The calls stop at the first exception, so the buttons after the failing one keep
            // their previous look.
            e.printStackTrace();
        }
    }

    /**
     * Setzt die MainActivity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be MainActivity_Pedometer; any other host throws a
        // ClassCastException here.
        this.activity = (MainActivity_Pedometer) context;
    }

    /**
     * Klasse für den Datumssortierungs-AsyncTask
     * Hauptzweck ist die chronologische Ordnung der Daten für die Anzeige im Balkendiagramm.
     */
    private class SortDatesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on a worker thread and replaces dates with a new list of the map's keys. If the map
         * is null, dates keeps whatever the last run left.
         */
        protected Void doInBackground(Void... params) {
            try {
                if (MainActivity_Pedometer.stepsByDate != null) {
                    // Baue eine Liste der Daten, die zurzeit in der Hashmap abgelegt sind
                    dates = new ArrayList<>(MainActivity_Pedometer.stepsByDate.keySet());
                    // One-element arrays let the anonymous comparator store parsed dates, since it
                    // cannot assign to local variables of the enclosing method.
                    final Date[] date1 = new Date[1];
                    final Date[] date2 = new Date[1];

                    // The pattern must match the map keys. A key it cannot parse makes the
                    // comparator return 0, so that key compares equal to every other key.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

                    // Sortiere alle Daten chronologisch.
                    Collections.sort(dates, new Comparator<String>() {
                        // Compares by calendar date rather than by text: "02.01.2018" sorts after
                        // "31.12.2017", although as a string it would come first.
                        public int compare(String o1, String o2) {
                            try {
                                date1[0] = dateFormat.parse(o1);
                                date2[0] = dateFormat.parse(o2);
                                if (date1[0].after(date2[0]))
                                    return 1;
                                else if (date1[0].before(date2[0]))
                                    return -1;
                                else
                                    return 0;
                            } catch (Exception e) {
                                return 0;
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread once sorting is done, so the daily chart is always built from the
         * freshly sorted list.
         */
        protected void onPostExecute(Void result) {
            startDailyTask(result);
        }

        /**
         * Startet nach der Sortierung der Daten die Balkendiagramm-aufbereitung für die Tageswerte.
         * @param result wird nicht verwendet
         */
        protected void startDailyTask(Void result) {
            try {
                // The daily task is created only after the sort, because its loop reads dates in
                // order and would otherwise see an unsorted or stale list.
                new DailyChartTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Klasse für den Dateaufbereitungs-AsyncTask für die Monatsanzeige im Balkendiagramm
     * Hauptzweck ist das Abrufen der Werte aus der Map und das Zusammenfassen der Werte pro Monat.
     */
    private class MonthlyChartTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built in doInBackground and read in onPostExecute. Fields let the two halves of the task
         * share the data and the zoom factor.
         */
        BarData barData;
        /**
         * Set to the number of months divided by 6. For example, 24 months give 4, so about six
         * bars fill the chart width.
         */
        private float zoomFactor;

        protected Void doInBackground(Void... params) {
            ArrayList<BarEntry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            Map<Integer, Double> monthlyData = new HashMap<>();
            // Reset first, so totals from an earlier monthly run do not carry over into this one.
            monthlyAverage = 0;

            if (MainActivity_Pedometer.stepsByDate != null && dates != null) {
                // count starts at 1 and rises once per bar, so count - 1 equals the number of
                // bars. barIndex gives the x positions 0, 1, 2 and so on.
                int count = 1, barIndex = 1;

                // Erstelle eine Hashmap in der alle Daten gespeichert sind.
                for (String date : dates) {
                    // Splittet das Datum in Tag, Monat und Jahr und weise eine Integer-Zahl zu.
                    String[] dateArray = date.split("\\.");
                    try {
                        // Defaults for a key without dots: monthIndex 1 plus yearOffset 1 times 12
                        // gives key 13.
                        int monthIndex = 1;
                        int yearOffset = 1;
                        if (dateArray.length > 1) {
                            // Monatszahl
                            monthIndex = Integer.valueOf(dateArray[1]);
                            // Jahrzahl des Datums - 2017
                            yearOffset = Integer.valueOf(dateArray[2]) - 2017;
                        }
                        // Folds month and year into one running number with 2017 as its base.
                        // "10.03.2018" gives 3 + (2018 - 2017) * 12 = 15, and "10.12.2017" gives
                        // 12, so later months get larger keys.
                        monthIndex += yearOffset * 12;

                        // Days with a value of 0 or less add nothing. A key with only one dot
                        // throws when its year is read, and that date is skipped like any other
                        // failing date.
                        double data = Double.valueOf(MainActivity_Pedometer.stepsByDate.get(date));
                        if (data > 0){
                            // Sums every day of the same month under one key.
                            if (monthlyData.containsKey(monthIndex)) {
                                data += monthlyData.get(monthIndex);
                                monthlyData.put(monthIndex, data);
                            } else {
                                monthlyData.put(monthIndex, data);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Baue eine Liste zum Sortieren der Daten
                List<String> mapList = new ArrayList<>();
                // A HashMap has no order, so each month key and its total become a "key:total"
                // string, and these are sorted by key before any bar is made.
                for (int key : monthlyData.keySet()) {
                    mapList.add(key + ":" + monthlyData.get(key));
                }

                Collections.sort(mapList, new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        // Compares the parsed key rather than the text, so "9:..." sorts before
                        // "13:...".
                        if (Integer.valueOf(s1.split(":")[0]) > Integer.valueOf(s2.split(":")[0])) {
                            return 1;
                        } else if (Integer.valueOf(s1.split(":")[0]) < Integer.valueOf(s2.split(":")[0])) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });

                // Standardzoom = 6 Monate.
                zoomFactor = mapList.size() / 6f;

                // Füge die Einträge zum Diagramm hinzu.
                for (String entry : mapList) {
                    // Erstelle ein Datenpaar mit diesem Format:
                    // x - Axis: Monatsanzahl (+Jahreszahl)
                    // y - Axis: Schrittanzahl im diesem Monat
                    float data = 0;
                    // Fallbacks if an entry cannot be split or parsed: a bar of height 0 labelled
                    // as key 1.
                    int key = 1;
                    String[] strData = entry.split(":");
                    if (strData.length == 2) {
                        try {
                            key = Integer.valueOf(strData[0]);
                            data = Float.valueOf(strData[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Uses barIndex before the increment, so bars sit at 0, 1, 2 in key order, and
                    // a month without data leaves no gap.
                    entries.add(new BarEntry(data, barIndex++ -1));
                    monthlyAverage += data;
                    count++;

                    // Recovers the year from the key: key 13 gives 13 / 12 + 2017 = 2018. The year
                    // is only shown when key % 12 == 1, for example keys 13 and 25, which become
                    // 2018 and 2019.
                    int year = key / 12 + 2017;

                    if (key % 12 == 1)
                        labels.add(activity.monthName(key) + " " + year);
                    else
                        labels.add(activity.monthName(key));
                }

                // Divides the summed totals by the number of bars. Three months of 90000, 60000
                // and 30000 give 180000 / 3 = 60000; with no bars the average stays 0.
                if (monthlyAverage > 0 && count > 1)
                    monthlyAverage = monthlyAverage / (count - 1);
            }

            // Strukturiere die Daten im Diagramm.
            BarDataSet dataSet = new BarDataSet(entries, "");
            // Highlighting is off, so tapping a bar does not mark it.
            dataSet.setHighlightEnabled(false);
            dataSet.setColors(MainActivity_Pedometer.chartColors);

            // One label is added per entry, so label i names the bar at x index i.
            barData = new BarData(labels, dataSet);
            barData.setValueTextColor(Color.WHITE);
            barData.setValueTextSize(9f);

            return null;
        }

        /**
         * Runs on the UI thread, where the chart views may be changed.
         */
        protected void onPostExecute(Void result) {
            showMonthlyChart(result);
        }

        /**
         * Füllt das Diagramm mit den zuvor aufgebauten Daten
         * @param result wird nicht verwendet
         */
        protected void showMonthlyChart(Void result) {
            // Any exception while styling is logged, and the chart is left as far as the steps
            // got.
            try {
                // Zeige den Durchschnitt an
                averageView.setText(String.valueOf(monthlyAverage));

                // Stil und Erscheinung des Diagramms setzen
                barChart.setDrawGridBackground(false);
                barChart.setPinchZoom(false);

                barChart.getLegend().setEnabled(false);
                // fitScreen resets the zoom from the previous chart, so the zoom call below starts
                // from an unscaled view instead of multiplying the earlier factor.
                barChart.fitScreen();

                // Y - Achse
                YAxis yAxisLeft = barChart.getAxisLeft();
                YAxis yAxisRight = barChart.getAxisRight();
                yAxisRight.setDrawGridLines(false);
                yAxisRight.setDrawLabels(false);
                // Both axes start at 0, so bar heights are measured from zero.
                yAxisRight.setAxisMinValue(0f);
                yAxisLeft.setDrawGridLines(false);
                yAxisLeft.setDrawLabels(false);
                yAxisLeft.setAxisMinValue(0f);

                // Grenzlinie zum Ziel
                float monthlyGoal = MainActivity_Pedometer.goalSteps * 30.4f;
                // Removes the previous view's goal line before adding this one. The monthly goal
                // is goalSteps * 30.4, so a daily goal of 10000 draws the line at 304000.
                yAxisLeft.removeAllLimitLines();
                yAxisLeft.addLimitLine(new LimitLine(monthlyGoal));

                // X - Achse
                XAxis xAxis = barChart.getXAxis();
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(10f);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelRotationAngle(-45);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

                // 0 skips no labels, so every bar gets its month name under the rotated axis.
                xAxis.setLabelsToSkip(0);

                // Setze die Daten im Diagramm
                if (barData != null)
                    barChart.setData(barData);

                // Ende
                barChart.setDescription("");
                barChart.setDescriptionColor(Color.WHITE);
                // Scales the x axis by zoomFactor so that about six months are visible at once;
                // the rest are reached by scrolling.
                barChart.zoom(zoomFactor, 0, 3000, 0);

                // Only the vertical animation runs, over 1000 ms, because the horizontal duration
                // is 0.
                barChart.animateXY(0, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Klasse für den Dateaufbereitungs-AsyncTask für die Wochenanzeige im Balkendiagramm
     * Hauptzweck ist das Abrufen der Werte aus der Map und das Zusammenfassen der Werte pro Woche.
     */
    private class WeeklyChartTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shared between the two halves of the task, the same way as in the monthly task.
         */
        BarData barData;
        private float zoomFactor;

        protected Void doInBackground(Void... params) {
            ArrayList<BarEntry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            Map<Integer, Double> weeklyData = new HashMap<>();
            // Reset so a previous weekly run does not add to this one.
            weeklyAverage = 0;

            if (MainActivity_Pedometer.stepsByDate != null && dates != null) {
                // count - 1 ends up as the number of week bars; barIndex gives the bars their x
                // positions.
                int count = 1, barIndex = 1;

                // Erstelle eine Hashmap in der alle Daten gespeichert sind.
                for (String date : dates) {
                    try {
                        double data = Double.valueOf(MainActivity_Pedometer.stepsByDate.get(date));
                        if (data > 0){
                            // Fortlaufende Wochennummer des Datums
                            int weekNumber = WeekNumberCalculator.weekOfYear(date);
                            // Adds up all positive days that fall into the same week number.
                            if (weeklyData.containsKey(weekNumber)) {
                                data += weeklyData.get(weekNumber);
                                weeklyData.put(weekNumber, data);
                            } else {
                                weeklyData.put(weekNumber, data);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Baue eine Liste zum Sortieren der Daten
                List<String> mapList = new ArrayList<>();
                // Written as "week:total" strings and sorted by the numeric week, because HashMap
                // iteration has no order.
                for (int key : weeklyData.keySet()) {
                    mapList.add(key + ":" + weeklyData.get(key));
                }

                Collections.sort(mapList, new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        if (Integer.valueOf(s1.split(":")[0]) > Integer.valueOf(s2.split(":")[0])) {
                            return 1;
                        } else if (Integer.valueOf(s1.split(":")[0]) < Integer.valueOf(s2.split(":")[0])) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });

                // Standardzoom = 6 Wochen.
                zoomFactor = mapList.size() / 6f;

                // Füge die Einträge zum Diagramm hinzu.
                for (String entry : mapList) {
                    // Erstelle ein Datenpaar mit diesem Format:
                    // x - Axis: Wochenzahl (+Jahreszahl)
                    // y - Axis: Schrittanzahl in dieser Woche
                    float data = 0;
                    // Fallbacks used when an entry cannot be parsed: a bar of height 0 for week 1.
                    int key = 1;
                    String[] strData = entry.split(":");
                    if (strData.length == 2) {
                        try {
                            key = Integer.valueOf(strData[0]);
                            data = Float.valueOf(strData[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Consecutive x positions, so weeks without data leave no gap between bars.
                    entries.add(new BarEntry(data, barIndex++ -1));
                    weeklyAverage += data;
                    count++;

                    // Counts whole 53-week blocks below the key. Key 60 runs the loop once (53 <
                    // 60) and gives 2018; key 53 never enters it and stays 2017.
                    int year = 2017;
                    for (int weekLimit = 53; weekLimit < key; weekLimit += 53) {
                        year++;
                    }
                    // Folds the key back into 1 to 53: key 60 becomes (59 % 53) + 1 = 7, so its
                    // label is 7 followed by unitLabel.
                    if (key > 53)
                        key = (key - 1) % 53 + 1;

                    // Only week 1 carries the year, which marks where a new year starts on the
                    // axis.
                    if (key == 1)
                        labels.add(key + unitLabel + " " + year);
                    else
                        labels.add(key + unitLabel);
                }

                // Total of the week bars divided by their number; it stays 0 when there are no
                // bars.
                if (weeklyAverage > 0 && count > 1)
                    weeklyAverage = weeklyAverage / (count - 1);
            }

            // Strukturiere die Daten im Diagramm.
            BarDataSet dataSet = new BarDataSet(entries, "");
            dataSet.setHighlightEnabled(false);
            dataSet.setColors(MainActivity_Pedometer.chartColors);

            barData = new BarData(labels, dataSet);
            barData.setValueTextColor(Color.WHITE);
            barData.setValueTextSize(9f);

            return null;
        }

        protected void onPostExecute(Void result) {
            showWeeklyChart(result);
        }

        /**
         * Füllt das Diagramm mit den zuvor aufgebauten Daten
         * @param result wird nicht verwendet
         */
        protected void showWeeklyChart(Void result) {
            try {
                // Zeige den Durchschnitt an
                averageView.setText(String.valueOf(weeklyAverage));

                // Stil und Erscheinung des Diagramms setzen
                barChart.setDrawGridBackground(false);
                barChart.setPinchZoom(false);

                barChart.getLegend().setEnabled(false);
                barChart.fitScreen();

                // Y - Achse
                YAxis yAxisLeft = barChart.getAxisLeft();
                YAxis yAxisRight = barChart.getAxisRight();
                yAxisRight.setDrawGridLines(false);
                yAxisRight.setDrawLabels(false);
                yAxisRight.setAxisMinValue(0f);
                yAxisLeft.setDrawGridLines(false);
                yAxisLeft.setDrawLabels(false);
                yAxisLeft.setAxisMinValue(0f);

                // Grenzlinie zum Ziel
                float weeklyGoal = MainActivity_Pedometer.goalSteps * 7f;
                // Replaces the old goal line with goalSteps * 7, so a daily goal of 10000 gives
                // 70000.
                yAxisLeft.removeAllLimitLines();
                yAxisLeft.addLimitLine(new LimitLine(weeklyGoal));

                // X - Achse
                XAxis xAxis = barChart.getXAxis();
                xAxis.setTextColor(Color.WHITE);

                xAxis.setTextSize(10f);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelRotationAngle(-45);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

                xAxis.setLabelsToSkip(0);

                // Setze die Daten im Diagramm
                if (barData != null)
                    barChart.setData(barData);

                // Ende
                barChart.setDescription("");
                barChart.setDescriptionColor(Color.WHITE);
                // zoomFactor is the number of weeks divided by 6, so about six weeks fill the
                // width.
                barChart.zoom(zoomFactor, 0, 3000, 0);

                barChart.animateXY(0, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Klasse für den Dateaufbereitungs-AsyncTask für die Tagesanzeige im Balkendiagramm
     * Hauptzweck ist das Abrufen der Werte aus der Map.
     */
    private class DailyChartTask extends AsyncTask<Void, Void, Void> {
        BarData barData;
        private float zoomFactor;

        protected Void doInBackground(Void... params) {
            ArrayList<BarEntry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            // Reset so the daily average starts from zero on every run.
            dailyAverage = 0;

            if (MainActivity_Pedometer.stepsByDate != null && dates != null) {
                // Unlike the other tasks, count here rises for every date that parses, including
                // zero days, while barIndex advances only for days that get a bar.
                int count = 1;
                int barIndex = 1;

                // Gehe alle Daten durch und baue die Tageseinträge auf.
                for (String date : dates) {
                    try {
                        float data = Float.valueOf(MainActivity_Pedometer.stepsByDate.get(date));
                        // Added before the positive check, so a zero day lowers the average but
                        // gets no bar. Values 8000, 0 and 4000 give 12000 / 3 = 4000 with two
                        // bars.
                        dailyAverage += data;
                        count++;
                        if (data > 0) {
                            entries.add(new BarEntry(data, barIndex - 1));
                            barIndex++;

                            String[] splitDate = date.split("\\.");
                            int monthNumber;
                            if (splitDate.length == 3) {
                                // For a month field of 1, the label gets the year minus 2000
                                // appended. "05.01.2019" becomes "05." plus monthName(1) plus "
                                // 19".
                                monthNumber = Integer.valueOf(splitDate[1]) % 12;
                                if (monthNumber == 1) {
                                    labels.add(splitDate[0] + "." + activity.monthName(Integer.valueOf(splitDate[1])) + " " + (Integer.valueOf(splitDate[2])-2000));
                                } else
                                    labels.add(splitDate[0] + "." + activity.monthName(Integer.valueOf(splitDate[1])));
                            } else {
                                // A key without exactly three parts is used unchanged as the
                                // label.
                                labels.add(date);
                            }
                        }
                    } catch (Exception e) {
                        // A date whose value fails to convert is skipped completely: it gets no
                        // bar and is not counted in the average.
                        e.printStackTrace();
                    }
                }

                // Ten days per screen: 40 bars give a factor of 4.
                zoomFactor = entries.size() / 10f;

                // Divides by every counted date, not by the number of bars.
                if (dailyAverage > 0 && count > 1)
                    dailyAverage = dailyAverage / (count - 1);
            }

            // Strukturiere die Daten im Diagramm.
            BarDataSet dataSet = new BarDataSet(entries, "");
            dataSet.setHighlightEnabled(false);
            dataSet.setColors(MainActivity_Pedometer.chartColors);

            barData = new BarData(labels, dataSet);
            barData.setValueTextColor(Color.WHITE);
            barData.setValueTextSize(9f);

            return null;
        }

        protected void onPostExecute(Void result) {
            showDailyChart(result);
        }

        /**
         * Füllt das Diagramm mit den zuvor aufgebauten Daten
         * @param result wird nicht verwendet
         */
        protected void showDailyChart(Void result) {
            try {
                // Zeige den Durchschnitt an
                averageView.setText(String.valueOf(dailyAverage));

                // Stil und Erscheinung des Diagramms setzen
                barChart.setDrawGridBackground(false);
                barChart.setPinchZoom(false);

                barChart.getLegend().setEnabled(false);
                barChart.fitScreen();

                // Y - Achse
                YAxis yAxisLeft = barChart.getAxisLeft();
                YAxis yAxisRight = barChart.getAxisRight();
                yAxisRight.setDrawGridLines(false);
                yAxisRight.setDrawLabels(false);
                yAxisRight.setAxisMinValue(0f);
                yAxisLeft.setDrawGridLines(false);
                yAxisLeft.setDrawLabels(false);
                yAxisLeft.setAxisMinValue(0f);

                // Grenzlinie zum Ziel
                yAxisLeft.removeAllLimitLines();
                // The daily goal line sits at goalSteps itself, with no scaling.
                yAxisLeft.addLimitLine(new LimitLine(MainActivity_Pedometer.goalSteps));

                // X - Achse
                XAxis xAxis = barChart.getXAxis();
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(10f);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelRotationAngle(-45);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

                xAxis.setLabelsToSkip(0);

                // Setze die Daten im Diagramm
                if (barData != null)
                    barChart.setData(barData);

                // Ende
                barChart.setDescription("");
                barChart.setDescriptionColor(Color.WHITE);
                // Scales the x axis by zoomFactor so that about ten days fill the chart width.
                barChart.zoom(zoomFactor, 0, 3000, 0);

                barChart.animateXY(0, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reagiert auf Button-Klicks: öffnet eine andere Statistikseite oder wechselt die Diagrammansicht
     */
    private class StatisticsClickListener implements View.OnClickListener {
        /**
         * A copy of the activity passed in at construction. onClick goes through
         * StatisticsFragment.this.activity, which names the outer field explicitly because this
         * field has the same name.
         */
        MainActivity_Pedometer activity;

        StatisticsClickListener(MainActivity_Pedometer activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Each case matches one of the seven views that onViewCreated registers with this
            // listener.
            switch (v.getId()) {
                case R.id.tv_StepsStatistics:
                    // Opens a new instance of this fragment, which sorts the dates again and
                    // starts on the daily chart.
                    StatisticsFragment.this.activity.showPage(new StatisticsFragment(), false);
                    break;
                case R.id.tv_caloriesStatistics:
                    StatisticsFragment.this.activity.showPage(new CaloriesStatisticsFragment(), false);
                    break;
                case R.id.tv_timeStatistics:
                    StatisticsFragment.this.activity.showPage(new TimeStatisticsFragment(), false);
                    break;
                case R.id.tv_distanceStatistic:
                    StatisticsFragment.this.activity.showPage(new DistanceStatisticsFragment(), false);
                    break;
                case R.id.btn_daily:
                    // The task draws later, in onPostExecute, while the buttons change color at
                    // once, so the highlight leads the chart briefly.
                    new DailyChartTask().execute();
                    highlightButtons(R.drawable.shape_lightghost,R.drawable.et_shape,R.drawable.et_shape,
                                     R.color.color_white,R.color.color_ghost,R.color.color_ghost);
                    break;
                case R.id.btn_weekly:
                    // Builds weeks from dates as the last sort left them.
                    new WeeklyChartTask().execute();
                    highlightButtons(R.drawable.et_shape,R.drawable.shape_lightghost,R.drawable.et_shape,
                                     R.color.color_ghost,R.color.color_white,R.color.color_ghost);
                    break;
                case R.id.btn_monthly:
                    // Builds months from dates as the last sort left them.
                    new MonthlyChartTask().execute();
                    highlightButtons(R.drawable.et_shape, R.drawable.et_shape, R.drawable.shape_lightghost,
                                     R.color.color_ghost,R.color.color_ghost,R.color.color_white);
                    break;
                // Clicks from any other view id do nothing.
                default:
                    break;
            }
        }
    }

}

/*
 * Checks the statistics page against step counts written straight into preferences under d.M.yyyy
 * keys. Each test seeds some days and a goal, launches the main activity and taps the statistics
 * tile. It then switches between daily, weekly and monthly views, or between steps, calories, time
 * and distance, and reads back the bar values, goal limit lines and average text.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pritedor.herzberg.com.stepcounterpro.R;

public class StatisticsTest extends AppTestBase {

    private final LocalDate today = LocalDate.now();
    private MainActivity_Pedometer main;

    @Test
    public void stepsChartShowsDaysWeeksAndMonthsWithOneGoalLine() {
        // The first Monday on or after the first of last month falls on the 7th at the latest. So
        // it and the day seven later both lie in last month but in different weeks, while today
        // lies in this month.
        LocalDate monday = today.minusMonths(1).withDayOfMonth(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
        prefs.edit().putString("startingDate", key(monday)).putInt(key(monday), 4000)
                .putInt(key(monday.plusDays(1)), 3000).putInt(key(monday.plusDays(7)), 2000)
                .putInt(key(today), 8000).putInt("goalSteps", 10000).apply();
        openStatistics();

        assertEquals(Arrays.asList(4000f, 3000f, 2000f, 8000f), bars());
        assertEquals(4, chart().getData().getXVals().size());
        click(main, R.id.btn_daily);
        assertEquals(Arrays.asList(10000f), goalLines());

        click(main, R.id.btn_weekly);
        // Weekly sums are 4000+3000, then 2000, then 8000; the average 17000/3 is cut to 5666, and
        // the goal is 7 x 10000.
        assertEquals(Arrays.asList(7000f, 2000f, 8000f), bars());
        assertEquals("5666", text(main, R.id.tv_average));
        assertEquals(Arrays.asList(70000f), goalLines());

        click(main, R.id.btn_monthly);
        // Monthly: 4000+3000+2000 for last month and 8000 for this one, averaging 8500; the goal
        // line is 30.4 days x 10000.
        assertEquals(Arrays.asList(9000f, 8000f), bars());
        assertEquals("8500", text(main, R.id.tv_average));
        assertEquals(Arrays.asList(304000f), goalLines());
    }

    @Test
    public void pageLinksOpenCaloriesTimeAndDistanceInMilesWithTheirDailyAverages() {
        prefs.edit().putString("startingDate", key(today.minusDays(3))).putInt(key(today.minusDays(3)), 2000)
                .putInt(key(today.minusDays(2)), 4000).putInt(key(today.minusDays(1)), 6000)
                .putInt(key(today), 8000).putInt("goalSteps", 10000).putString("chosenSystem", "Imperial")
                .putFloat("strideLength_CM", 80f).putFloat("weightKG", 70f).apply();
        openStatistics();
        // 2000+4000+6000+8000 over four days averages 5000 steps.
        assertEquals("5000", text(main, R.id.tv_average));

        click(main, R.id.tv_caloriesStatistics);
        // 92 kcal for 2000 steps is 0.046 kcal per step with this stride and weight; 920/4 gives
        // the 230.0 average.
        assertEquals(Arrays.asList(92f, 184f, 276f, 368f), bars());
        assertEquals("230.0", text(main, R.id.tv_average));

        click(main, R.id.tv_timeStatistics);
        // Hours are steps/6000 cut to two decimals, so 4000 gives 0.66, not 0.67. The average
        // 20000/6000/4, about 0.83, shows as 0.8.
        assertEquals(Arrays.asList(0.33f, 0.66f, 1.0f, 1.33f), bars());
        assertEquals("0.8", text(main, R.id.tv_average));

        click(main, R.id.tv_distanceStatistic);
        // 2000 x 0.8 m is 1.6 km, or 0.9941936 miles; 5000 average steps give 4 km, about 2.49 mi,
        // shown as 2.5.
        assertEquals(0.9941936f, bars().get(0), 1e-6f);
        assertEquals("2.5", text(main, R.id.tv_average));
        assertEquals("Average ( mi )", text(main, R.id.tv_averageTitle));

        click(main, R.id.tv_StepsStatistics);
        assertEquals(Arrays.asList(2000f, 4000f, 6000f, 8000f), bars());
    }

    private void openStatistics() {
        main = launch();
        click(main, R.id.rl_statistics);
    }

    /**
     * Day and month carry no leading zeros, e.g. 5.3.2024; the same text serves as the
     * startingDate value.
     */
    private static String key(LocalDate date) {
        return date.getDayOfMonth() + "." + date.getMonthValue() + "." + date.getYear();
    }

    private BarChart chart() {
        return main.findViewById(R.id.myBarchart);
    }

    private List<Float> bars() {
        List<Float> values = new ArrayList<>();
        for (BarEntry entry : chart().getData().getDataSets().get(0).getYVals()) values.add(entry.getVal());
        return values;
    }

    private List<Float> goalLines() {
        List<Float> limits = new ArrayList<>();
        for (LimitLine line : chart().getAxisLeft().getLimitLines()) limits.add(line.getLimit());
        return limits;
    }
}

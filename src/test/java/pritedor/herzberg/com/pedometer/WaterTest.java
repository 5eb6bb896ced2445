/*
 * Drives the water tracker through the main activity: adding glasses, changing glass size and goal
 * in a dialog, and reading the chart and badge pages. Results are checked against the page texts
 * and the main-page tile's litres and arc progress. They are also checked against today's
 * millilitre entry in waterTracker_Preffs and the YearlyList_Water_DayPerDay map of litres per
 * day.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import info.abdolahi.CircularMusicProgressBar;
import pritedor.herzberg.com.stepcounterpro.R;

public class WaterTest extends AppTestBase {

    @Test
    public void glassesShowOnPageAndTileAreStoredAndNewSizeAndGoalSurviveRestart() {
        ActivityController<MainActivity_Pedometer> first = start();
        MainActivity_Pedometer activity = first.get();
        String today = MainActivity_Pedometer.todayDate();

        click(activity, R.id.rl_waterGlass);
        // Glasses start at 100 ml and the goal at 3000 ml, so two taps make 200 ml and an arc
        // progress of 200/3000, about 6.7, cut to 6.
        click(activity, R.id.btn_addGlass);
        click(activity, R.id.btn_addGlass);

        assertEquals("Today: 200 ml", text(activity, R.id.tv_waterToday));
        assertEquals("Goal: 3000 ml", text(activity, R.id.tv_waterGoal));
        assertTile(activity, "0.2", 6);
        // Preferences keep millilitres for the day, while the yearly map keeps litres as text.
        assertEquals(200f, app.getSharedPreferences("waterTracker_Preffs", Context.MODE_PRIVATE)
                .getFloat(today, 0f), 0f);
        assertEquals(mapOf(today, "0.2"), new StorageHelper(app).readInternalMap("YearlyList_Water_DayPerDay"));

        click(activity, R.id.btn_changeAmount);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = dialog.findViewById(R.id.et_amount);
        assertEquals("100.0", amount.getText().toString());
        // Empty input must be refused with the dialog still open and the goal unchanged.
        amount.setText("");
        dialog.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("Invalid value", String.valueOf(amount.getError()));
        assertTrue(dialog.isShowing());
        assertEquals("Goal: 3000 ml", text(activity, R.id.tv_waterGoal));

        amount.setText("300");
        ((EditText) dialog.findViewById(R.id.et_amountGoal)).setText("2000");
        dialog.findViewById(R.id.btn_save).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Goal: 2000 ml", text(activity, R.id.tv_waterGoal));
        // The new goal applies to the 200 ml already drunk, so 200/2000 gives 10; one 300 ml glass
        // then makes 500/2000 = 25.
        assertTile(activity, "0.2", 10);
        click(activity, R.id.btn_addGlass);
        assertEquals("Today: 500 ml", text(activity, R.id.tv_waterToday));
        assertTile(activity, "0.5", 25);

        first.pause().stop().destroy();
        // Relaunching shows that size and goal persisted: the next glass adds 300 ml, reaching 800
        // ml, 40 % of 2000.
        activity = launch();
        assertTile(activity, "0.5", 25);
        click(activity, R.id.rl_waterGlass);
        assertEquals("Goal: 2000 ml", text(activity, R.id.tv_waterGoal));
        click(activity, R.id.btn_addGlass);
        assertEquals("Today: 800 ml", text(activity, R.id.tv_waterToday));
        assertTile(activity, "0.8", 40);
        assertEquals(mapOf(today, "0.8"), new StorageHelper(app).readInternalMap("YearlyList_Water_DayPerDay"));
    }

    @Test
    public void chartAndBadgesShowStoredDaysWithToday() {
        Map<String, String> days = new HashMap<>();
        days.put(daysAgo(3), "2.5");
        days.put(daysAgo(2), "2.0");
        days.put(daysAgo(1), "1.5");
        // Three past days in litres; today gets one 100 ml glass, so the chart has four bars,
        // oldest first.
        new StorageHelper(app).writeInternalMap("YearlyList_Water_DayPerDay", days);
        MainActivity_Pedometer activity = launch();

        click(activity, R.id.rl_waterGlass);
        click(activity, R.id.btn_addGlass);
        click(activity, R.id.btn_waterChart);

        List<BarEntry> bars = ((BarChart) activity.findViewById(R.id.myBarchart)).getData()
                .getDataSets().get(0).getYVals();
        assertEquals(4, bars.size());
        float[] litres = {2.5f, 2.0f, 1.5f, 0.1f};
        for (int i = 0; i < 4; i++) assertEquals(litres[i], bars.get(i).getVal(), 0f);
        // (2.5+2.0+1.5+0.1)/4 = 1.525, shown as 1.52.
        assertEquals("1.52", text(activity, R.id.tv_avg7));
        assertEquals("Daily average ( litres )", text(activity, R.id.tv_averageTitle));

        activity.onBackPressed();
        click(activity, R.id.btn_waterBadges);

        // 200/3 is two of three days, and the 28.57 % below is two of seven; the stored days
        // reaching 2 litres are the 2.5 and 2.0 ones.
        assertEquals(200f / 3, ((CircularMusicProgressBar) activity.findViewById(R.id.btn_3Days)).getValue(), 1e-4f);
        assertEquals(15.25f, ((CircularMusicProgressBar) activity.findViewById(R.id.btn_cowIntake)).getValue(), 1e-4f);
        click(activity, R.id.btn_1Week);
        assertEquals("Drink at least 2 litres of water a day for 1 week in a row",
                text(activity, R.id.tv_StatusExplanation));
        assertEquals("28.57 %", text(activity, R.id.tv_Percentage));
    }

    @Test
    public void imperialChartDrawsTheGoalLineInOuncesLikeItsBars() {
        prefs.edit().putString("chosenSystem", "Imperial").apply();
        MainActivity_Pedometer activity = launch();

        click(activity, R.id.rl_waterGlass);
        click(activity, R.id.btn_addGlass);
        click(activity, R.id.btn_waterChart);

        BarChart chart = activity.findViewById(R.id.myBarchart);
        // 100 ml is 0.1 L x 33.814 = 3.3814 oz, shown to two decimals as 3.38; the goal line uses
        // the same factor on the 3 L goal.
        assertEquals(3.38f, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0f);
        assertEquals(3f * 33.814f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 1e-3f);
        click(activity, R.id.btn_weekly);
        // The weekly goal is 7 days x 3 L and the monthly one 30.4 days x 3 L, both in ounces; the
        // looser tolerances cover float error on the larger values.
        assertEquals(21f * 33.814f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 1e-2f);
        click(activity, R.id.btn_monthly);
        assertEquals(3f * 30.4f * 33.814f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 1e-1f);
    }

    /**
     * Checks the main-page tile: litres as text, the unit L and the arc's integer progress.
     */
    private static void assertTile(MainActivity_Pedometer activity, String litres, int progress) {
        assertEquals(litres, text(activity, R.id.tv_waterValue));
        assertEquals("L", text(activity, R.id.tv_waterUnit));
        assertEquals(progress, ((ArcProgress) activity.findViewById(R.id.arcProgress_water)).getProgress());
    }

    private static Map<String, String> mapOf(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        // Uses the activity's own formatter, so the keys match the form it uses for today.
        return MainActivity_Pedometer.formatDate(calendar.getTime());
    }
}

/*
 * Walks a weight entry through add, edit and delete on the weight progress page, starting from one
 * entry ten days old and a height of 200 cm. After each step it compares the line chart points,
 * the BMI text and the stored dailyWightprogressList map. Back on the main page, it also checks
 * the change from the first to the latest weight.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pritedor.herzberg.com.stepcounterpro.R;

public class WeightTest extends AppTestBase {

    @Test
    public void addEditAndDeleteAnEntryUpdateChartBmiAndWeightChange() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -10);
        String earlier = MainActivity_Pedometer.formatDate(calendar.getTime());
        String today = MainActivity_Pedometer.todayDate();
        Map<String, String> stored = new HashMap<>();
        stored.put(earlier, "80.0");
        new StorageHelper(app).writeInternalMap("dailyWightprogressList", stored);
        // At 200 cm, BMI is weight/4: 80 gives 20.0, 78.5 gives 19.625 shown as 19.6, and 77 gives
        // 19.25 shown as 19.2.
        prefs.edit().putInt("chosenCm", 200).apply();
        MainActivity_Pedometer activity = launch();
        // With a single entry the change is zero, shown with a plus sign.
        assertEquals("+0.0 kg", text(activity, R.id.tv_WeightLoss_Value));

        click(activity, R.id.rl_weightProgress);
        assertChart(activity, "20.0", 80f);

        click(activity, R.id.fab_addWeight);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_addCurrentWeightDialog).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_deleteWeight).getVisibility());
        ((EditText) activity.findViewById(R.id.weight_kg_lbs)).setText("78.5");
        click(activity, R.id.btn_addWeight);
        assertEquals("Success: 78.5 kg", ShadowToast.getTextOfLatestToast());
        assertChart(activity, "19.6", 80f, 78.5f);
        assertEquals("-1.5 kg", text(activity, R.id.tv_WeightLoss_Value));

        // Point 1 is today's 78.5 entry, so saving 77 replaces it rather than adding a third
        // point; the change becomes 77 - 80 = -3.0.
        selectPointAndEdit(activity, 1);
        assertEquals("78.5", text(activity, R.id.weight_kg_lbs));
        ((EditText) activity.findViewById(R.id.weight_kg_lbs)).setText("77");
        click(activity, R.id.btn_addWeight);
        assertChart(activity, "19.2", 80f, 77f);
        stored.put(today, "77.0");
        assertEquals(stored, new StorageHelper(app).readInternalMap("dailyWightprogressList"));
        activity.onBackPressed();
        idle();
        assertEquals("-3.0 kg", text(activity, R.id.tv_WeightLoss_Value));

        click(activity, R.id.rl_weightProgress);
        selectPointAndEdit(activity, 1);
        click(activity, R.id.btn_deleteWeight);
        // Delete is pressed twice before the entry is expected gone from chart and file.
        click(activity, R.id.btn_deleteWeight);
        assertChart(activity, "20.0", 80f);
        stored.remove(today);
        assertEquals(stored, new StorageHelper(app).readInternalMap("dailyWightprogressList"));
        activity.onBackPressed();
        idle();
        assertEquals("+0.0 kg", text(activity, R.id.tv_WeightLoss_Value));
    }

    private static void selectPointAndEdit(MainActivity_Pedometer activity, int xIndex) {
        ((LineChart) activity.findViewById(R.id.lineChart_weightProgress)).highlightValue(xIndex, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_editSelection).getVisibility());
        click(activity, R.id.fab_editSelection);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_deleteWeight).getVisibility());
    }

    private static void assertChart(MainActivity_Pedometer activity, String bmi, float... kilos) {
        List<Entry> entries = ((LineChart) activity.findViewById(R.id.lineChart_weightProgress)).getData()
                .getDataSets().get(0).getYVals();
        assertEquals(kilos.length, entries.size());
        // Exact float comparison: the points must equal the entered kilograms unchanged.
        for (int i = 0; i < kilos.length; i++) assertEquals(kilos[i], entries.get(i).getVal(), 0f);
        assertEquals(bmi, text(activity, R.id.tv_bmiValue));
    }
}

/*
 * Round-trips data through the settings screen's export and import. The test seeds three days of
 * steps, two water entries and two weight entries, exports them, and checks that three files exist
 * in the app's external files directory. It then erases the stored data, imports, and expects
 * every value back unchanged.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import pritedor.herzberg.com.stepcounterpro.R;

public class BackupTest extends AppTestBase {

    /**
     * Uses the app's own formatDate, so the keys match the ones the app reads.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return MainActivity_Pedometer.formatDate(c.getTime());
    }

    /**
     * Throws if no fragment has that tag or its view is not yet created, which makes the test fail
     * at that point.
     */
    private static View dialogView(MainActivity_Pedometer activity, String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    @Test
    public void exportThenImportThroughSettingsRestoresStepsWaterAndWeight() {
        // Reports external storage as mounted so that export and import can use it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String first = daysAgo(2), second = daysAgo(1), today = daysAgo(0);
        prefs.edit().putString("startingDate", first).putInt(first, 4000).putInt(second, 7000)
                .putInt(today, 3000).apply();
        Map<String, String> water = new HashMap<>();
        water.put(first, "1.5");
        water.put(second, "2.0");
        Map<String, String> weight = new HashMap<>();
        weight.put(first, "70.5");
        weight.put(second, "70.1");
        StorageHelper storage = new StorageHelper(app);
        storage.writeInternalMap("YearlyList_Water_DayPerDay", water);
        storage.writeInternalMap("dailyWightprogressList", weight);

        MainActivity_Pedometer activity = launch();
        click(activity, R.id.rl_settings);
        click(activity, R.id.tv_exportSD);

        View result = dialogView(activity, "ExportResult_Dialog");
        // 3 step days + 2 water entries + 2 weight entries = 7 items.
        assertEquals("7 items exported", ((TextView) result.findViewById(R.id.tv_info)).getText().toString());
        result.findViewById(R.id.btn_ok).performClick();
        idle();
        for (String name : new String[]{"EasyPedometer_AllDays", "EasyPedometer_WATERDATA", "EasyPedometer_WEIGHTDATA"}) {
            assertTrue(name, new File(app.getExternalFilesDir(null), name).exists());
        }

        // Removes the step keys and deletes the ".txt" files behind the internal maps, so only the
        // import can bring them back.
        prefs.edit().remove("startingDate").remove(first).remove(second).remove(today).apply();
        assertTrue(new File(app.getFilesDir(), "YearlyList_Water_DayPerDay.txt").delete());
        assertTrue(new File(app.getFilesDir(), "dailyWightprogressList.txt").delete());

        click(activity, R.id.tv_importSD);
        // Import needs a confirmation press on btn_import inside its dialog.
        dialogView(activity, "MyDialog_Import").findViewById(R.id.btn_import).performClick();
        idle();

        assertEquals("Data imported successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(first, prefs.getString("startingDate", ""));
        assertEquals(4000, prefs.getInt(first, 0));
        assertEquals(7000, prefs.getInt(second, 0));
        assertEquals(3000, prefs.getInt(today, 0));
        // The maps are compared as strings, so values such as "70.5" must survive the round trip
        // as the exact same text.
        assertEquals(water, storage.readInternalMap("YearlyList_Water_DayPerDay"));
        assertEquals(weight, storage.readInternalMap("dailyWightprogressList"));
    }
}

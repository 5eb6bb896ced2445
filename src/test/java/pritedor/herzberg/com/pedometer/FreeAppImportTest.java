/*
 * Launches the main activity with an intent that carries another app's exported pedometer data,
 * and checks what gets imported. freeAppIntent packs steps per day, water and weight lists, and
 * body and goal settings under fixed extra keys, with the sending package as the only variable.
 * When that package is the expected one, the data lands in preferences, in the settings file and
 * in internal storage, and shows on the main page. Any other package leaves everything at its
 * defaults.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import pritedor.herzberg.com.stepcounterpro.R;

public class FreeAppImportTest extends AppTestBase {

    private final String today = MainActivity_Pedometer.todayDate();
    /**
     * A day three days back, formatted like the app's own date keys, so the import has a past day
     * as well as today.
     */
    private final String first;

    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -3);
        first = MainActivity_Pedometer.formatDate(c.getTime());
    }

    private Intent freeAppIntent(String fromPackage) {
        // The app's own launch intent is reused so that launch() opens the main activity with the
        // extras attached.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtra("EASYFITPEDOMETERDATA_PACKAGE", fromPackage);
        intent.putExtra("EASYFITPEDOMETERDATA_STARTINGDATE", first);
        // Each entry joins a date key and a value with an underscore: 4000 steps on the first day
        // and 5000 today.
        intent.putStringArrayListExtra("EASYFITPEDOMETERDATA_DATES_STEPS",
                new ArrayList<>(Arrays.asList(first + "_4000", today + "_5000")));
        intent.putStringArrayListExtra("EASYFITPEDOMETERDATA_WATER_LIST",
                new ArrayList<>(Collections.singletonList(first + "_1.5")));
        intent.putStringArrayListExtra("EASYFITPEDOMETERDATA_WEIGHT_LIST",
                new ArrayList<>(Collections.singletonList(first + "_70.5")));
        intent.putExtra("EASYFITPEDOMETERDATA_totalML", 1500f);
        intent.putExtra("EASYFITPEDOMETERDATA_waterGoal", 3000f);
        intent.putExtra("heightCM", 180);
        intent.putExtra("strideLength_CM", 80f);
        intent.putExtra("weightKG", 70f);
        intent.putExtra("goalSteps", 9000);
        intent.putExtra("age", 30);
        return intent;
    }

    @Test
    public void launchFromTheFreeAppImportsItsDataAndSettings() {
        MainActivity_Pedometer activity = launch(freeAppIntent("pritedor.herzberg.com.stepcounter"));

        // The steps imported for today show on the main page, with the imported goal of 9000 in
        // the title.
        assertEquals("Data imported successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("5000", text(activity, R.id.tv_stepsValue));
        assertEquals("/ 9000 steps", text(activity, R.id.tv_stepsTitle));
        // 5000 steps at an 80 cm stride are 400000 cm, shown as 4.0 km.
        assertEquals("4.0", text(activity, R.id.tv_KmMi));
        assertEquals("230", text(activity, R.id.tv_kcal));
        assertEquals("1.5", text(activity, R.id.tv_waterValue));
        // Past days go into the step preferences under their date key, and the first date becomes
        // the starting date.
        assertEquals(first, prefs.getString("startingDate", ""));
        assertEquals(4000, prefs.getInt(first, 0));
        assertEquals(30, prefs.getInt("age", 0));
        // Height is read from the separate settings file, not from the main preferences.
        assertEquals(180, app.getSharedPreferences("Settings_PreffFile", Context.MODE_PRIVATE).getInt("heightCM", 0));
        StorageHelper storage = new StorageHelper(app);
        // Water and weight lists are written to internal storage as maps from a date key to the
        // value as text.
        assertEquals(Collections.singletonMap(first, "1.5"), storage.readInternalMap("YearlyList_Water_DayPerDay"));
        assertEquals(Collections.singletonMap(first, "70.5"), storage.readInternalMap("dailyWightprogressList"));
    }

    @Test
    public void launchWithDataFromAnotherPackageIsIgnored() {
        // Same intent, but it names a package the import does not accept.
        MainActivity_Pedometer activity = launch(freeAppIntent("com.example.other"));

        assertEquals("0", text(activity, R.id.tv_stepsValue));
        // With nothing imported, the main page shows no steps and a goal of 6000.
        assertEquals("/ 6000 steps", text(activity, R.id.tv_stepsTitle));
        assertFalse(prefs.contains(first));
        // No water map is written, so reading it gives null.
        assertNull(new StorageHelper(app).readInternalMap("YearlyList_Water_DayPerDay"));
    }
}

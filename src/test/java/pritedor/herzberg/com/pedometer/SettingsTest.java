/*
 * Exercises the settings page: unit system, body values, goal, age, sensitivity and language.
 * Saving, or choosing a language, makes the activity finish and start itself again. restart
 * follows that relaunch by taking the recorded intent, destroying the old activity and starting a
 * new one from it. Imperial input is converted to metric for storage and converted back for
 * display.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import pritedor.herzberg.com.stepcounterpro.R;

public class SettingsTest extends AppTestBase {

    private ActivityController<MainActivity_Pedometer> controller;

    /**
     * The controller is kept so that restart can tear the current activity down.
     */
    private MainActivity_Pedometer open(Intent intent) {
        controller = start(intent);
        return controller.get();
    }

    private MainActivity_Pedometer restart() {
        // Fails the test if the previous step did not finish the activity.
        assertTrue(controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop().destroy();
        return open(next);
    }

    private static void type(MainActivity_Pedometer activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static void select(MainActivity_Pedometer activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // idle() follows so that work posted by the selection runs before the test reads the page.
        idle();
    }

    @Test
    public void imperialSettingsAreSavedInMetricAndAppliedAfterTheRestart() {
        // 5000 steps today, a goal of 8000, an 80 cm stride and 70 kg, with the settings file in
        // metric at system position 0.
        prefs.edit().putInt(MainActivity_Pedometer.todayDate(), 5000).putInt("goalSteps", 8000)
                .putFloat("strideLength_CM", 80f).putFloat("weightKG", 70f).apply();
        SharedPreferences settings = app.getSharedPreferences("Settings_PreffFile", Context.MODE_PRIVATE);
        settings.edit().putInt("system_spnr_pos", 0).putFloat("strideLength", 80f)
                .putFloat("weightKG", 70f).putInt("heightCM", 180).apply();

        MainActivity_Pedometer activity = open(
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        click(activity, R.id.rl_settings);
        assertEquals("80.0", text(activity, R.id.et_strideLength));

        // Position 1 is imperial: 80 cm / 2.54 is 31.496063 in, 70 kg shows as 154.0 lbs (a factor
        // of 2.2), and 180 cm / 2.54 is 70.87, shown as 71 in.
        select(activity, R.id.spnr_system, 1);
        assertEquals("31.496063", text(activity, R.id.et_strideLength));
        assertEquals("154.0", text(activity, R.id.et_weight));
        assertEquals("71", text(activity, R.id.et_height));

        type(activity, R.id.et_strideLength, "30");
        // An empty weight keeps the stored 70 kg.
        type(activity, R.id.et_weight, "");
        type(activity, R.id.et_height, "70");
        type(activity, R.id.et_dailyGoal, "9000");
        type(activity, R.id.et_age, "10");
        select(activity, R.id.spnr_sensitivity, 1);
        click(activity, R.id.btn_save);

        // The unit title changes at once, before the restart.
        assertEquals("mi", text(activity, R.id.tv_KmMi_title));
        assertEquals(1, settings.getInt("system_spnr_pos", -1));
        // 30 in times 2.54 is 76.2 cm, and 70 in is 177.8 cm, stored as 178.
        assertEquals(76.2f, settings.getFloat("strideLength", 0), 0);
        assertEquals(70f, settings.getFloat("weightKG", 0), 0);
        assertEquals(178, settings.getInt("heightCM", 0));
        assertEquals(1, settings.getInt("sensitivity_spnr_pos", -1));

        activity = restart();

        // 5000 steps at 76.2 cm are 3.81 km, about 2.367 mi, shown as 2.36.
        assertEquals("2.36", text(activity, R.id.tv_KmMi));
        assertEquals("mi", text(activity, R.id.tv_KmMi_title));
        assertEquals("/ 9000 steps", text(activity, R.id.tv_stepsTitle));
        assertEquals("221", text(activity, R.id.tv_kcal));
        assertEquals("Imperial", prefs.getString("chosenSystem", ""));
        assertEquals(76.2f, MainActivity_Pedometer.strideLengthCm, 0);
        assertEquals(70f, MainActivity_Pedometer.weightKg, 0);
        assertEquals(178, MainActivity_Pedometer.heightCm);
        // The age typed as 10 comes back as 14, and sensitivity position 1 becomes 75.
        assertEquals(14, MainActivity_Pedometer.age);
        assertEquals(75f, MainActivity_Pedometer.sensitivity, 0);
    }

    @Test
    public void chosenLanguageIsStoredAndUsedByTheRestartedApp() {
        MainActivity_Pedometer activity = open(
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        click(activity, R.id.rl_settings);

        // Spinner position 2 is German, and choosing it relaunches the activity without a save
        // click.
        select(activity, R.id.spnr_languages, 2);
        activity = restart();

        assertEquals("de", prefs.getString("currentLanguageCode", ""));
        // The restarted activity runs with the German locale, and its settings page names the
        // language in German.
        assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        click(activity, R.id.rl_settings);
        assertEquals("Deutsch", text(activity, R.id.tv_languagesExpl));
    }

    @Test
    public void imperialMainPageShowsWaterInOuncesHistoryInMilesWeightInPounds() {
        // Imperial system, 20000 of 30000 steps at an 80 cm stride, and a weight that went from 80
        // to 78.5 kg.
        prefs.edit().putString("chosenSystem", "Imperial").putInt(MainActivity_Pedometer.todayDate(), 20000)
                .putInt("goalSteps", 30000).putFloat("strideLength_CM", 80f)
                .putFloat("firstDailyWeightValue", 80f).putFloat("lastDailyWeightValue", 78.5f).apply();
        // Today's water, 1500 ml, is kept in its own preferences file under the date key.
        app.getSharedPreferences("waterTracker_Preffs", Context.MODE_PRIVATE).edit()
                .putFloat(MainActivity_Pedometer.todayDate(), 1500f).apply();

        MainActivity_Pedometer activity = launch();

        // 1500 ml is 50.72 fl oz.
        assertEquals("50.72", text(activity, R.id.tv_waterValue));
        assertEquals("oz", text(activity, R.id.tv_waterUnit));
        assertEquals(50, ((ArcProgress) activity.findViewById(R.id.arcProgress_water)).getProgress());
        // 20000 steps at 80 cm are 16 km, or 9.94 mi, while the history tile shows whole miles.
        assertEquals("9.94", text(activity, R.id.tv_KmMi));
        assertEquals("9 mi", text(activity, R.id.tv_history_Value));
        // The 1.5 kg drop shows as -3.3 lbs.
        assertEquals("-3.3 lbs", text(activity, R.id.tv_WeightLoss_Value));
    }
}

/*
 * Drives the history list and the per-day detail screen against two stored days: today with 6000
 * steps and one a month ago with 3000. The main activity lists the days of the chosen period with
 * totals, and a tapped row starts Activity_HistoryItem for a result with request code 777. The
 * detail screen answers with a COMMAND extra. The helpers build that screen from the recorded
 * intent, read its result and feed it back to the main activity, which then opens another day or
 * refreshes the list.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import pritedor.herzberg.com.stepcounterpro.R;

public class HistoryTest extends AppTestBase {

    private final LocalDate today = LocalDate.now();
    private final LocalDate monthAgo = today.minusMonths(1);
    private ActivityController<MainActivity_Pedometer> controller;
    private MainActivity_Pedometer main;

    @Before
    public void storeTwoDaysAndOpenHistory() {
        // The month-old day is also the starting date, the first day the arrows may reach.
        prefs.edit().putString("startingDate", key(monthAgo)).putInt(key(monthAgo), 3000)
                .putInt(key(today), 6000).putInt("goalSteps", 10000)
                .putFloat("strideLength_CM", 80f).putFloat("weightKG", 70f).apply();
        controller = start();
        main = controller.get();
        click(main, R.id.rl_history);
    }

    @Test
    public void periodChoiceFiltersDaysAndTotalsAndATappedDayOpensWithItsValues() {
        // The default period shows only today.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(key(today), row(R.id.tv_date));
        assertEquals("6000", row(R.id.tv_steps));
        // The expected times fit 100 steps a minute: 6000 steps read as 1:0 and 3000 as 0:30, with
        // minutes not zero-padded.
        assertEquals("1:0", row(R.id.tv_time));
        assertEquals("6000", text(main, R.id.tv_totalSteps));
        // 6000 steps give 276 kcal and 3000 give 138, both 0.046 kcal a step at 70 kg; 6000 steps
        // at 80 cm are 4.8 km.
        assertEquals("276", text(main, R.id.tv_totalCalories));
        assertEquals("4.8", text(main, R.id.tv_totalDistance));
        assertEquals("km", text(main, R.id.tv_totalXPName));

        ((Spinner) main.findViewById(R.id.spnr_timePeriod)).setSelection(3);
        // Spinner position 3 is the last month, which holds only the month-old day.
        idle();
        assertEquals("Last month", text(main, R.id.tv_spinnerValue));
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("3000", text(main, R.id.tv_totalSteps));
        assertEquals("138", text(main, R.id.tv_totalCalories));
        assertEquals("2.4", text(main, R.id.tv_totalDistance));

        // Tapping that row opens the detail screen with that day's values.
        IntentForResult started = tapRow();
        assertEquals(777, started.requestCode);
        Activity item = Robolectric.buildActivity(Activity_HistoryItem.class, started.intent).setup().get();
        assertEquals(key(monthAgo), text(item, R.id.tv_date));
        assertEquals("3000", text(item, R.id.tv_steps));
        assertEquals("138", text(item, R.id.tv_calories));
        assertEquals("0:30", text(item, R.id.tv_time));
        assertEquals("2.4", text(item, R.id.tv_distance));
        assertEquals("km", text(item, R.id.tv_kmMiTitle));
    }

    @Test
    public void arrowsOpenTheNeighbourDayButStopAtTodayAndTheFirstDay() {
        Intent todayIntent = tapRow().intent;
        // The left arrow finishes the detail screen with its own date, and the main activity works
        // out the day before.
        Intent result = finishWith(todayIntent, R.id.btn_leftArrow);
        assertEquals("LEFT_ARROW_CLICKED", result.getStringExtra("COMMAND"));
        assertEquals(key(today), result.getStringExtra("DATE"));
        Intent next = answer(todayIntent, result);
        assertEquals(key(today.minusDays(1)), next.getStringExtra("DATE"));
        // A day with no stored entry opens with 0 steps.
        assertEquals("0", next.getStringExtra("STEPS"));

        // Going right from today gives today again and a toast, not a future day.
        next = answer(todayIntent, finishWith(todayIntent, R.id.btn_rightArrow));
        assertEquals(key(today), next.getStringExtra("DATE"));
        assertEquals("Next day unavailable\nThe future does not exist yet.", ShadowToast.getTextOfLatestToast());

        ((Spinner) main.findViewById(R.id.spnr_timePeriod)).setSelection(3);
        idle();
        Intent firstDay = tapRow().intent;
        // Going left from the starting date stays on that date, with a toast.
        next = answer(firstDay, finishWith(firstDay, R.id.btn_leftArrow));
        assertEquals(key(monthAgo), next.getStringExtra("DATE"));
        assertEquals("Previous day unavailable\nThis day is before the app was installed.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editedStepsAreStoredAndShownOnReturnButAnEmptyEntryIsRefused() {
        // The first save is pressed with the edit box untouched, so it is empty.
        Intent todayIntent = tapRow().intent;
        Activity item = Robolectric.buildActivity(Activity_HistoryItem.class, todayIntent).setup().get();
        click(item, R.id.btn_saveSteps);
        // The refused entry leaves the stored 6000 and keeps the screen open.
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        assertEquals(6000, prefs.getInt(key(today), 0));
        assertFalse(item.isFinishing());

        ((EditText) item.findViewById(R.id.et_editSteps)).setText("7200");
        click(item, R.id.btn_saveSteps);
        // The save writes straight into the step preferences.
        assertEquals(7200, prefs.getInt(key(today), 0));
        Intent result = shadowOf(item).getResultIntent();
        assertEquals("STEPS_EDITED_BUTTON_CLICKED", result.getStringExtra("COMMAND"));

        // The result is delivered while the main activity is paused; after resume, the row, the
        // totals and the main page all show 7200.
        controller.pause();
        shadowOf(main).receiveResult(todayIntent, Activity.RESULT_OK, result);
        controller.resume();
        idle();
        assertEquals("7200", row(R.id.tv_steps));
        assertEquals("7200", text(main, R.id.tv_totalSteps));
        // 7200 steps at 0.046 kcal a step are 331.2, shown as 331.
        assertEquals("331", text(main, R.id.tv_totalCalories));
        assertEquals("7200", text(main, R.id.tv_stepsValue));
    }

    private static String key(LocalDate date) {
        // Day, month and year are joined by dots without zero padding, the same form as the stored
        // step keys.
        return date.getDayOfMonth() + "." + date.getMonthValue() + "." + date.getYear();
    }

    private RecyclerView list() {
        return main.findViewById(R.id.recylerViewFood);
    }

    private String row(int id) {
        // Only the first row is read; each check here expects exactly one day in the list.
        return ((TextView) list().getChildAt(0).findViewById(id)).getText().toString();
    }

    private IntentForResult tapRow() {
        list().getChildAt(0).performClick();
        idle();
        // The tap is recorded rather than run, so the intent and the request code come from the
        // shadow.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Each call builds a fresh detail screen from the day intent and returns what it finished
     * with.
     */
    private static Intent finishWith(Intent dayIntent, int arrowId) {
        Activity item = Robolectric.buildActivity(Activity_HistoryItem.class, dayIntent).setup().get();
        click(item, arrowId);
        return shadowOf(item).getResultIntent();
    }

    private Intent answer(Intent dayIntent, Intent result) {
        // After the result is handled, the main activity starts a detail screen for the chosen
        // day, and that intent is returned.
        shadowOf(main).receiveResult(dayIntent, Activity.RESULT_OK, result);
        idle();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }
}

/*
 * Checks that the goal-reached page opens when today's steps meet the goal, and stays closed for
 * the rest of the day once it has been seen.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import pritedor.herzberg.com.stepcounterpro.R;

public class GoalReachedTest extends AppTestBase {

    @Test
    public void goalPageShowsOnceADayWhenTheGoalIsMet() {
        // 8000 steps against a goal of 8000 count as reached.
        prefs.edit().putInt(MainActivity_Pedometer.todayDate(), 8000).putInt("goalSteps", 8000).apply();
        ActivityController<MainActivity_Pedometer> controller = start();
        MainActivity_Pedometer main = controller.get();
        idle();
        View page = main.findViewById(R.id.pagerCustom);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("8000 steps", text(main, R.id.tv_goalStepsValue));

        // Back closes the page, and the pause then stores today's date as the day the badge was
        // shown.
        main.onBackPressed();
        controller.pause();
        assertEquals(MainActivity_Pedometer.todayDate(), prefs.getString("goalReachedBadgeDate", ""));
        // On resume the stored date matches today, so the page stays hidden.
        controller.resume();
        idle();
        assertEquals(View.GONE, page.getVisibility());
    }
}

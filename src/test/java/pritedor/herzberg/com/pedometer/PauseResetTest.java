/*
 * Walks through the floating menu. Pause stops counting and the service, reset clears today's
 * steps after a confirmation, and back while paused offers to start counting again.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

import pritedor.herzberg.com.stepcounterpro.R;

public class PauseResetTest extends AppTestBase {

    private static int visibility(MainActivity_Pedometer activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void menuPausesAndResetsTodayAndBackWhilePausedOffersToCountAgain() {
        prefs.edit().putInt(MainActivity_Pedometer.todayDate(), 500).apply();
        MainActivity_Pedometer activity = launch();
        // Drops any service start recorded so far, so the later check sees only the start from the
        // confirm button.
        shadowOf(app).clearStartedServices();

        click(activity, R.id.fab_menu);
        click(activity, R.id.fab_pause);
        // A default of true makes the check fail if the flag was never written.
        assertFalse(prefs.getBoolean("isCountingOn", true));
        assertEquals(SensorListerService_2.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, visibility(activity, R.id.pagerCustom));

        click(activity, R.id.fab_menu);
        click(activity, R.id.fab_reset);
        // Reset first shows a confirmation panel; only btn_reset then clears today's 500 steps to
        // 0.
        assertEquals(View.VISIBLE, visibility(activity, R.id.rl_reset));
        click(activity, R.id.btn_reset);
        assertEquals(0, prefs.getInt(MainActivity_Pedometer.todayDate(), -1));
        assertEquals("0", text(activity, R.id.tv_stepsValue));
        assertEquals(View.GONE, visibility(activity, R.id.rl_reset));

        activity.onBackPressed();
        idle();
        // Back while counting is paused brings up the are-you-sure panel.
        assertEquals(View.VISIBLE, visibility(activity, R.id.rl_areyousure));
        click(activity, R.id.btn_starCounting);
        // A default of false means only a written true passes.
        assertTrue(prefs.getBoolean("isCountingOn", false));
        assertEquals(SensorListerService_2.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(View.GONE, visibility(activity, R.id.rl_areyousure));
    }
}

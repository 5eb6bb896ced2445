/*
 * Checks that the main page reads today's steps, the goal, the stride and the weight from stored
 * preferences, and shows steps, goal, wave progress, distance and calories.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import pritedor.herzberg.com.stepcounterpro.R;

public class MainPageTest extends AppTestBase {

    @Test
    public void startShowsTodaysStepsGoalDistanceAndKcalFromStoredPrefs() {
        prefs.edit().putInt(MainActivity_Pedometer.todayDate(), 5000).putInt("goalSteps", 8000)
                .putFloat("strideLength_CM", 80f).putFloat("weightKG", 70f).apply();

        MainActivity_Pedometer activity = launch();

        assertEquals("5000", text(activity, R.id.tv_stepsValue));
        assertEquals("/ 8000 steps", text(activity, R.id.tv_stepsTitle));
        // 5000 of 8000 is 62.5 %, and the wave shows 62.
        assertEquals(62, ((MyWave) activity.findViewById(R.id.waveLoadingView1)).getProgressValue());
        // 5000 steps at 80 cm are 4.0 km, and at 70 kg they give 230 kcal.
        assertEquals("4.0", text(activity, R.id.tv_KmMi));
        assertEquals("km", text(activity, R.id.tv_KmMi_title));
        assertEquals("230", text(activity, R.id.tv_kcal));
    }
}

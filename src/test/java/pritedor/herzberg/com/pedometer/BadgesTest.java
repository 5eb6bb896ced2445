/*
 * Drives the badge screens and the streaks dialog from a seven-day history: 30000 three times,
 * 1000, 10000 twice, then 2000 today. The first test checks the default challenge and the earned
 * versus unearned images on three tabs. It then checks the badge info page and makes badges the
 * challenge through both the current-progress and best-progress buttons. The second test checks
 * the streak tile and dialog. storeDays and assertChallenge are also used by BadgeRulesTest.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import pritedor.herzberg.com.stepcounterpro.R;

public class BadgesTest extends AppTestBase {

    @Test
    public void tabsShowProgressOfStoredDaysAndABadgeBecomesTheChallenge() {
        storeDays(prefs, 30000, 30000, 30000, 1000, 10000, 10000, 2000);
        MainActivity_Pedometer activity = launch();
        // With no challenge stored, the card shows the 3000-step badge, already reached, at 100 %.
        assertChallenge(activity, "3000 steps", "100 %", 100, R.drawable.medal_1);

        click(activity, R.id.rl_badges);
        assertEquals("3000 steps", text(activity, R.id.tv_badge3kSteps_name));
        // Earned badges show a coloured image, while unearned ones use the "_white" drawable.
        assertEquals(R.drawable.milkshake, image(activity, R.id.btn_1250kcal));
        assertEquals(R.drawable.pizza_white, image(activity, R.id.btn_1500kcal));
        click(activity, R.id.tv_consistencyBadges);
        assertEquals("Three days of 10000", text(activity, R.id.tv_badge3x10kSteps_name));
        assertEquals(R.drawable.star_1, image(activity, R.id.btn_3x10k_Steps));
        assertEquals(R.drawable.shield_1_white, image(activity, R.id.btn_7x3k_Steps));
        click(activity, R.id.tv_EliteBadges);
        assertEquals(R.drawable.trophy_8, image(activity, R.id.btn_3x30k_Steps));
        assertEquals(R.drawable.shield_2_white, image(activity, R.id.btn_7x10k_Steps));

        click(activity, R.id.tv_consistencyBadges);
        click(activity, R.id.rl_badge3x10kSteps);
        assertEquals(R.drawable.star_1, image(activity, R.id.iv_badgeImage));
        assertEquals("Walk 10000 steps on 3 days in a row", text(activity, R.id.tv_badgeInfo));
        // The best value is the three 30000 days (100 %). The current value is the two 10000 days,
        // 2/3, which this page rounds to 67 % while the challenge card truncates it to 66 %.
        assertEquals("Best progress: 100 %", text(activity, R.id.tv_percentageHighest));
        assertEquals("Current progress: 67 %", text(activity, R.id.tv_percentageCurrent));
        // A hidden times line means this badge passed -1 as its times count.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_timesAquired).getVisibility());
        assertEquals("Congratulations! You walked 10000 steps on 3 days in a row.",
                text(activity, R.id.tv_congratsMSG));
        click(activity, R.id.btn_challengeCurrent);
        assertEquals(View.GONE, activity.findViewById(R.id.pagerCustom).getVisibility());
        assertChallenge(activity, "Three days of 10000 steps", "66 %", 66, R.drawable.star_1_white);

        click(activity, R.id.rl_badges);
        click(activity, R.id.rl_badge1250kcal);
        // Reached on the three 30000 days, while today's current progress toward this badge is 7
        // %.
        assertEquals("Reached on 3 days", text(activity, R.id.tv_timesAquired));
        assertEquals("Current progress: 7 %", text(activity, R.id.tv_percentageCurrent));
        click(activity, R.id.btn_challengeBest);
        assertChallenge(activity, "Burn a milkshake", "100 %", 100, R.drawable.milkshake);
    }

    @Test
    public void streaksDialogShowsCurrentAndBestStreak() {
        storeDays(prefs, 30000, 30000, 30000, 1000, 10000, 10000, 2000);
        MainActivity_Pedometer activity = launch();
        // The current streak is the two 10000 days, 2/7 = 0.28 weeks. The best is the three 30000
        // days, 0.42 weeks, and 2/3 is shown truncated as 66.6 %.
        assertEquals("0.28", text(activity, R.id.tv_streakValue));
        assertEquals(28, ((ArcProgress) activity.findViewById(R.id.arcProgress_streaks)).getProgress());

        click(activity, R.id.rl_streaks);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("0.28 weeks", ((TextView) dialog.findViewById(R.id.tv_currentStreak)).getText().toString());
        assertEquals("0.42 weeks", ((TextView) dialog.findViewById(R.id.tv_bestStreak)).getText().toString());
        assertEquals("66.6 %", ((TextView) dialog.findViewById(R.id.tv_streakPercentage)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /** Stores one step count per day, the last one today, starting the app's history at the first. */
    static void storeDays(SharedPreferences prefs, int... steps) {
        // Starts steps.length − 1 days back, so the last count lands on today; seven counts start
        // six days ago.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1 - steps.length);
        // The history start is set to the first stored day, so all the entries fall inside the
        // app's history.
        prefs.edit().putString("startingDate", MainActivity_Pedometer.formatDate(day.getTime())).apply();
        for (int count : steps) {
            prefs.edit().putInt(MainActivity_Pedometer.formatDate(day.getTime()), count).apply();
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    static void assertChallenge(Activity activity, String name, String percent, int progress, int image) {
        assertEquals(name, text(activity, R.id.tv_challengeName));
        assertEquals(percent, text(activity, R.id.tv_percentageValue));
        assertEquals(progress, ((ProgressBar) activity.findViewById(R.id.progressBar_Protein)).getProgress());
        assertEquals(image, image(activity, R.id.btn_badgesImage));
    }

    /**
     * Identifies the image by the resource id its drawable was created from, which lets the test
     * compare images by id.
     */
    private static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}

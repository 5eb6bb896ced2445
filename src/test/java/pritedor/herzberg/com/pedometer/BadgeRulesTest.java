/*
 * Checks challenge progress rules and streak rules against a fixed nine-day history, using the
 * helpers from BadgesTest. The first test relaunches the activity once per case, each time with a
 * different stored challenge id, type and progress flag. The second test checks the streak tile
 * and dialog, then shows how the 3000-step threshold and whole weeks shape the streak.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static pritedor.herzberg.com.pedometer.BadgesTest.assertChallenge;
import static pritedor.herzberg.com.pedometer.BadgesTest.storeDays;

import android.app.Dialog;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import pritedor.herzberg.com.stepcounterpro.R;

public class BadgeRulesTest extends AppTestBase {

    /**
     * Oldest day first and today last: four days of 10000, one of 2999, three of 3000, then 1500
     * today.
     */
    private static final int[] DAYS = {10000, 10000, 10000, 10000, 2999, 3000, 3000, 3000, 1500};

    @Test
    public void challengeCardCountsBestOrCurrentProgressPerChallengeType() {
        storeDays(prefs, DAYS);
        // Each row holds the challenge id, the type, the flag (true for current progress, false
        // for best), then the expected name, percent text, bar value and image. For example, the
        // best one-week streak is the four 10000 days, 4/7 = 57 %. The current streak is three
        // 3000 days, because today's 1500 is not counted: 3/7 = 42 %. Seven days reach 3000 in
        // total, and 7/50 = 14 %. Today's 1500 of 3000 gives 50 %.
        Object[][] cases = {
                {"BADGE_5k_STEPS", "WILLPOWER", false, "5000 steps", "100 %", 100, R.drawable.medal_2},
                {"BADGE_3k_STEPS", "WILLPOWER", true, "3000 steps", "50 %", 50, R.drawable.medal_1_white},
                {"BADGE_250_KCAL", "WILLPOWER", true, "Burn a cheeseburger", "24 %", 24, R.drawable.cheeseburger_white},
                {"BADGE_1WEEK_3k", "CONSISTENCY", false, "One week of 3000 steps", "57 %", 57, R.drawable.shield_1_white},
                {"BADGE_1WEEK_3k", "CONSISTENCY", true, "One week of 3000 steps", "42 %", 42, R.drawable.shield_1_white},
                {"BADGE_50X_3k", "ELITE", false, "50 x 3000 steps", "14 %", 14, R.drawable.star_3_white},
        };
        for (Object[] c : cases) {
            prefs.edit().putString("currentChallengeID", (String) c[0]).putString("currentChallengeTYPE", (String) c[1])
                    .putBoolean("currentChallengeProgressStatus", (Boolean) c[2]).apply();
            // Each launch builds a new activity that reads the challenge settings just stored.
            MainActivity_Pedometer activity = launch();
            assertChallenge(activity, (String) c[3], (String) c[4], (Integer) c[5], (Integer) c[6]);
        }
    }

    @Test
    public void dayBelow3000BreaksTheStreakExceptTodayAndFullWeeksFillTheTile() {
        storeDays(prefs, DAYS);
        MainActivity_Pedometer activity = launch();
        // The current streak of 3 days gives 3/7 = 0.428, shown as 0.42 and 42. The best streak of
        // 4 days gives 0.57, and 3/4 gives 75.0 %.
        assertStreakTile(activity, "0.42", 42);
        click(activity, R.id.rl_streaks);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("0.42 weeks", ((TextView) dialog.findViewById(R.id.tv_currentStreak)).getText().toString());
        assertEquals("0.57 weeks", ((TextView) dialog.findViewById(R.id.tv_bestStreak)).getText().toString());
        assertEquals("75.0 %", ((TextView) dialog.findViewById(R.id.tv_streakPercentage)).getText().toString());

        int[] fourteenDaysThenToday = new int[15];
        Arrays.fill(fourteenDaysThenToday, 0, 14, 3000);
        storeDays(prefs, fourteenDaysThenToday);
        // Fourteen days at 3000 give 2.0 weeks, and today's 0 does not break the streak, so the
        // tile is full at 100.
        assertStreakTile(launch(), "2.0", 100);

        // Setting index 4 to zero leaves indices 5 to 13 plus today, 10 days, shown as 1.28 weeks.
        // The tile shows only the 28 % of the unfinished week.
        fourteenDaysThenToday[4] = 0;
        storeDays(prefs, fourteenDaysThenToday);
        assertStreakTile(launch(), "1.28", 28);
    }

    private static void assertStreakTile(MainActivity_Pedometer activity, String weeks, int progress) {
        assertEquals(weeks, text(activity, R.id.tv_streakValue));
        assertEquals(progress, ((ArcProgress) activity.findViewById(R.id.arcProgress_streaks)).getProgress());
    }
}

/*
 * Shows six step-consistency badges and colours each one by how far the user's saved step history
 * meets its target. On each resume a background task reads the date-keyed step map held statically
 * by MainActivity_Pedometer and sorts the dates. It counts qualifying days and streaks, turns them
 * into percentages capped at 100, and then swaps each badge image on the UI thread. Tapping a
 * badge row hands the same percentages to the activity's badge dialog. The counters and
 * percentages are plain fields: the background thread writes them, and onPostExecute and onClick
 * read them.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import pritedor.herzberg.com.stepcounterpro.R;

/**
 * Gets its host activity in onAttach, which runs before onViewCreated and onClick, since both use
 * it.
 */
public class ConsistencyBadgesFragment extends Fragment implements View.OnClickListener {

    private MainActivity_Pedometer activity;

    /**
     * Badge image buttons are looked up in onViewCreated and read by updateImages after the task
     * finishes, so a view must exist before onResume starts the task.
     */
    private ImageButton button10x30k;
    private ImageButton button3x20k;
    private ImageButton button25x10k;
    private ImageButton button3x10k;
    private ImageButton button7x5k;
    private ImageButton button7x3k;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process death.
     */
    public ConsistencyBadgesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.badges2, container, false);
    }

    /**
     * Wires the six badge rows to this fragment's click handler, keeps the six image buttons for
     * updateImages, and fills in the badge titles.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout relativeLayout;
        relativeLayout = view.findViewById(R.id.rl_badge7x3kSteps);
        relativeLayout.setOnClickListener(this);
        relativeLayout = view.findViewById(R.id.rl_badge7x5kSteps);
        relativeLayout.setOnClickListener(this);
        relativeLayout = view.findViewById(R.id.rl_badge3x10kSteps);
        relativeLayout.setOnClickListener(this);
        relativeLayout = view.findViewById(R.id.rl_badge25x10kSteps);
        relativeLayout.setOnClickListener(this);
        relativeLayout = view.findViewById(R.id.rl_badge3x20kSteps);
        relativeLayout.setOnClickListener(this);
        relativeLayout = view.findViewById(R.id.rl_badge10x30kSteps);
        relativeLayout.setOnClickListener(this);

        button7x3k = view.findViewById(R.id.btn_7x3k_Steps);
        button7x5k = view.findViewById(R.id.btn_7x5k_Steps);
        button3x10k = view.findViewById(R.id.btn_3x10k_Steps);
        button25x10k = view.findViewById(R.id.btn_25x10k_Steps);
        button3x20k = view.findViewById(R.id.btn_3x20k_Steps);
        button10x30k = view.findViewById(R.id.btn_10x30k_Steps);

        TextView badge7x3kSteps_name = view.findViewById(R.id.tv_badge7x3kSteps_name);
        TextView badge7x5kSteps_name = view.findViewById(R.id.tv_badge7x5kSteps_name);
        TextView badge3x10kSteps_name = view.findViewById(R.id.tv_badge3x10kSteps_name);
        TextView badge25x10kSteps_name = view.findViewById(R.id.tv_badge25x10kSteps_name);
        TextView badge3x20kSteps_name = view.findViewById(R.id.tv_badge3x20kSteps_name);
        TextView badge10x30kSteps_name = view.findViewById(R.id.tv_badge10x30kSteps_name);

        // Titles join a localized prefix with the step threshold. The two count-based badges use
        // fixed "N x steps" text. Any exception is printed, and the labels after the failing one
        // keep their layout text.
        try {
            badge7x3kSteps_name.setText(activity.getString(R.string.oneWeekOf)+" 3000");
            badge7x5kSteps_name.setText(activity.getString(R.string.oneWeekOf)+" 5000");
            badge3x10kSteps_name.setText(activity.getString(R.string.threeDaysOf)+" 10000");
            badge25x10kSteps_name.setText("25 x 10000");
            badge3x20kSteps_name.setText(activity.getString(R.string.threeDaysOf)+" 20000");
            badge10x30kSteps_name.setText("10 x 30000");
        }
        catch (Exception e) {
            e.printStackTrace(); }
    }

    /**
     * Each row opens the activity's dialog with its info and congratulation texts, and shows the
     * coloured icon when the best percentage has reached 100. The best and current percentages
     * passed are the values from the latest completed task, or 0 before the first run.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_badge7x3kSteps:
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_7x3kSteps), activity.getString(R.string.congratsMSG_7x3kSteps), bestPercent7x3k >= 100 ? R.drawable.shield_1 : R.drawable.shield_1_white, bestPercent7x3k, currentPercent7x3k, -1, BadgeType.BADGE_1WEEK_3k.getKey(), BadgeType.BADGE_1WEEK_3k.getCategory());
                break;
            case R.id.rl_badge7x5kSteps:
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_7x5kSteps), activity.getString(R.string.congratsMSG_7x5kSteps), bestPercent7x5k >= 100 ? R.drawable.trophy_5 : R.drawable.trophy_5_white, bestPercent7x5k, currentPercent7x5k, -1, BadgeType.BADGE_1WEEK_5k.getKey(), BadgeType.BADGE_1WEEK_5k.getCategory());
                break;
            case R.id.rl_badge3x10kSteps:
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_3x10kSteps), activity.getString(R.string.congratsMSG_3x10kSteps), bestPercent3x10k >= 100 ? R.drawable.star_1 : R.drawable.star_1_white, bestPercent3x10k, currentPercent3x10k, -1, BadgeType.BADGE_3DAYS_10k.getKey(), BadgeType.BADGE_3DAYS_10k.getCategory());
                break;
            case R.id.rl_badge25x10kSteps:
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_25x10kSteps), activity.getString(R.string.congratsMSG_25x10kSteps), bestPercent25x10k >= 100 ? R.drawable.star_2 : R.drawable.star_2_white, bestPercent25x10k, currentPercent25x10k, -1, BadgeType.BADGE_25X_10k.getKey(), BadgeType.BADGE_25X_10k.getCategory());
                break;
            case R.id.rl_badge3x20kSteps:
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_3x20kSteps), activity.getString(R.string.congratsMSG_3x20kSteps), bestPercent3x20k >= 100 ? R.drawable.dimond_2 : R.drawable.dimond_2_white, bestPercent3x20k, currentPercent3x20k, -1, BadgeType.BADGE_3DAYS_20k.getKey(), BadgeType.BADGE_3DAYS_20k.getCategory());
                break;
            case R.id.rl_badge10x30kSteps:
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_10x30kSteps), activity.getString(R.string.congratsMSG_10x30kSteps), bestPercent10x30k >= 100 ? R.drawable.crown_2 : R.drawable.crown_2_white, bestPercent10x30k, currentPercent10x30k, -1, BadgeType.BADGE_10X_30k.getKey(), BadgeType.BADGE_10X_30k.getCategory());
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that is not MainActivity_Pedometer throws ClassCastException here.
        this.activity = (MainActivity_Pedometer) context;
    }

    @Override
    public void onResume() {
        // A new task starts on every resume, so the badges reflect steps recorded while the
        // fragment was hidden. AsyncTask instances can run only once, which is why a fresh one is
        // created each time.
        new BadgeStatsTask().execute();


        super.onResume();
    }

    /**
     * Total days at or above each threshold. These are not required to be consecutive.
     */
    int daysOver3000;
    int daysOver5000;
    int daysOver10000;
    int daysOver20000;
    int daysOver30000;
    /**
     * Best percentages come from the longest streak, or from the total for the 25x and 10x badges,
     * and are clamped to 0..100.
     */
    float bestPercent7x3k;
    float bestPercent7x5k;
    float bestPercent3x10k;
    float bestPercent25x10k;
    float bestPercent3x20k;
    float bestPercent10x30k;
    /**
     * Current percentages come from the streak still running at the latest entry. For the 25x and
     * 10x badges they equal the best values.
     */
    float currentPercent7x3k;
    float currentPercent7x5k;
    float currentPercent3x10k;
    float currentPercent25x10k;
    float currentPercent3x20k;
    float currentPercent10x30k;
    // Der Streak zählt nur, wenn die Tage direkt aufeinander folgen Bsp 3 Tage 20k
    int streak3k;
    int streak5k;
    int streak10k;
    int streak20k;
    /**
     * Longest run seen anywhere in the history for each threshold, the largest value each streak
     * counter reached.
     */
    int bestStreak3k;
    int bestStreak5k;
    int bestStreak10k;
    int bestStreak20k;

    private class BadgeStatsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread after doInBackground, so touching the image buttons is allowed
         * here.
         */
        @Override
        protected void onPostExecute(Void result) {
            updateImages(result);

        }

        /**
         * Every counter is reset first, so stale values from an earlier run never add up across
         * resumes.
         */
        protected Void doInBackground(Void... args) {

            try {
                daysOver3000 = 0;
                daysOver5000 = 0;
                daysOver10000 = 0;
                daysOver20000 = 0;
                daysOver30000 = 0;
                bestStreak20k = 0;
                bestStreak10k = 0;
                bestStreak5k = 0;
                bestStreak3k = 0;
                streak20k = 0;
                streak10k = 0;
                streak5k = 0;
                streak3k = 0;

                // Sort the date keys chronologically
                final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                // Single-element arrays let the anonymous comparator assign the parsed dates,
                // since captured locals must be effectively final.
                final Date[] dt1 = new Date[1];
                final Date[] dt2 = new Date[1];
                List<String> dateKeys = new ArrayList(MainActivity_Pedometer.stepsByDate.keySet());
                Collections.sort(dateKeys, new Comparator<String>() {
                    public int compare(String o1, String o2) {
                        return compareDates(o1, o2);
                    }

                    // Compares by parsed calendar date rather than by string. "02.01.2024" would
                    // sort before "01.02.2024" as text, but it comes after it here. A key that
                    // fails to parse compares as equal to everything.
                    public int compareDates(String o1, String o2) {
                        try {
                            dt1[0] = sdf.parse(o1);
                            dt2[0] = sdf.parse(o2);
                            if (dt1[0].after(dt2[0])) {
                                return 1;
                            } else if (dt1[0].before(dt2[0])) {
                                return -1;

                            } else {
                                return 0;
                            }
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                });
                // Streaks count consecutive entries of the sorted key list; the loop itself does
                // not check that the dates are adjacent.
                for (int i = 0; i < dateKeys.size(); i++) {
                    // If a value does not parse as an integer, the outer catch ends the task. The
                    // percentages are then not recomputed and keep their previous values.
                    int steps = Integer.valueOf(MainActivity_Pedometer.stepsByDate.get(dateKeys.get(i)));
                    if (steps >= 3000) {
                        daysOver3000++;
                        streak3k++;
                        if (streak3k > bestStreak3k) bestStreak3k = streak3k;
                    } else {
                        // A short day resets the streak only when it is not the latest entry, so
                        // an unfinished last day does not break the running streak. Example: 3500,
                        // 4000, then a last entry of 1200 keeps streak3k at 2, so
                        // currentPercent7x3k is about 28.6.
                        if (i < dateKeys.size() - 1) streak3k = 0;
                    }
                    if (steps >= 5000) {
                        daysOver5000++;
                        streak5k++;
                        if (streak5k > bestStreak5k) bestStreak5k = streak5k;
                    } else {
                        if (i < dateKeys.size() - 1) streak5k = 0;
                    }
                    if (steps >= 10000) {
                        daysOver10000++;
                        streak10k++;
                        if (streak10k > bestStreak10k) bestStreak10k = streak10k;
                    } else {
                        if (i < dateKeys.size() - 1) streak10k = 0;
                    }
                    if (steps >= 20000) {
                        daysOver20000++;
                        streak20k++;
                        if (streak20k > bestStreak20k) bestStreak20k = streak20k;
                    } else {
                        if (i < dateKeys.size() - 1) streak20k = 0;
                    }
                    // No streak is kept for 30000, because the 10x badge counts total days.
                    if (steps >= 30000) daysOver30000++;

                }

                // Example: a best 3000-step streak of 5 gives 5*100/7 ≈ 71.4. A streak of 9 gives
                // 128.6, which is capped to 100.
                bestPercent7x3k = bestStreak3k * 100f / 7f;
                if (bestPercent7x3k > 100) bestPercent7x3k = 100f;
                bestPercent7x5k = bestStreak5k * 100f / 7f;
                if (bestPercent7x5k > 100) bestPercent7x5k = 100f;
                bestPercent3x10k = bestStreak10k * 100f / 3f;
                if (bestPercent3x10k > 100) bestPercent3x10k = 100f;
                // This badge uses the total count of 10000-step days. For example, 20 such days
                // give 80 percent.
                bestPercent25x10k = daysOver10000 * 100f / 25f;
                if (bestPercent25x10k > 100) bestPercent25x10k = 100f;
                bestPercent3x20k = bestStreak20k * 100f / 3f;
                if (bestPercent3x20k > 100) bestPercent3x20k = 100f;
                bestPercent10x30k = daysOver30000 * 100f / 10f;
                if (bestPercent10x30k > 100) bestPercent10x30k = 100f;

                // The current streak is what remains after the loop: the run ending at the latest
                // entry, including a short final day that did not reset it.
                currentPercent7x3k = streak3k * 100f / 7f;
                if (currentPercent7x3k > 100) currentPercent7x3k = 100f;
                currentPercent7x5k = streak5k * 100f / 7f;
                if (currentPercent7x5k > 100) currentPercent7x5k = 100f;

                currentPercent3x10k = streak10k * 100f / 3f;
                if (currentPercent3x10k > 100) currentPercent3x10k = 100f;
                // The current and best values match for the total-count badges, since a total
                // never resets.
                currentPercent25x10k = daysOver10000 * 100f / 25f;
                if (currentPercent25x10k > 100) currentPercent25x10k = 100f;
                currentPercent3x20k = streak20k * 100f / 3f;
                if (currentPercent3x20k > 100) currentPercent3x20k = 100f;
                currentPercent10x30k = daysOver30000 * 100f / 10f;
                if (currentPercent10x30k > 100) currentPercent10x30k = 100f;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * An image is coloured only at exactly 100 or more, which after clamping means the target
         * was fully reached at least once. Otherwise the white outline version is shown.
         */
        protected void updateImages(Void result) {
            if (bestPercent7x3k >= 100) button7x3k.setImageResource(R.drawable.shield_1);
            else button7x3k.setImageResource(R.drawable.shield_1_white);
            if (bestPercent7x5k >= 100) button7x5k.setImageResource(R.drawable.trophy_5);
            else button7x5k.setImageResource(R.drawable.trophy_5_white);
            if (bestPercent3x10k >= 100) button3x10k.setImageResource(R.drawable.star_1);
            else button3x10k.setImageResource(R.drawable.star_1_white);
            if (bestPercent25x10k >= 100) button25x10k.setImageResource(R.drawable.star_2);
            else button25x10k.setImageResource(R.drawable.star_2_white);
            if (bestPercent3x20k >= 100) button3x20k.setImageResource(R.drawable.dimond_2);
            else button3x20k.setImageResource(R.drawable.dimond_2_white);
            if (bestPercent10x30k >= 100) button10x30k.setImageResource(R.drawable.crown_2);
            else button10x30k.setImageResource(R.drawable.crown_2_white);

        }
    }
}

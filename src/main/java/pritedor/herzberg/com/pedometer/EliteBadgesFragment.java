/*
 * Shows nine step-count badges and works out how close the user is to each one, using the per-date
 * step totals in MainActivity_Pedometer.stepsByDate. Every time the fragment resumes, a background
 * task sorts the recorded dates in calendar order and counts the days at or above each threshold,
 * from 3000 up to 30000 steps. The same task also tracks runs of qualifying days and turns these
 * counts and runs into percentages capped at 100. onPostExecute then shows each badge in colour or
 * white, and tapping a badge row passes the matching values to activity.showBadgeDialog. The
 * fields are written by doInBackground and read on the main thread by onPostExecute and onClick.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import pritedor.herzberg.com.stepcounterpro.R;

public class EliteBadgesFragment extends Fragment implements View.OnClickListener
{
    /**
     * Number of dated entries whose step total reaches each threshold. A day with 30000 steps adds
     * to all five counters.
     */
    int count30k, count20k, count10k, count5k, count3k;
    /**
     * Longest run of back-to-back entries in the sorted date list that reach each threshold. Runs
     * are counted by list position, so a date with no entry does not break a run.
     */
    int maxStreak30k, maxStreak20k, maxStreak10k, maxStreak5k, maxStreak3k;
    /**
     * Length of the run that reaches the latest date. The newest day does not reset it while it is
     * still below the goal.
     */
    int streak30k, streak20k, streak10k, streak5k, streak3k;
    /**
     * Percent complete for each badge, capped at 100. The streak badges (7x10k, 7x20k, 3x30k) use
     * the longest run, so they stay earned once reached. A value of 100 switches on the coloured
     * icon here and in onClick.
     */
    float percent50x3k, percent50x5k, percent7x10k, percent50x10k, percent7x20k, percent50x20k, percent3x30k, percent25x30k, percent50x30k;
    /**
     * Same scale as the percent fields, but the streak badges use the current run instead of the
     * longest one. For the count badges the two values are always equal.
     */
    float progress50x3k, progress50x5k, progress7x10k, progress50x10k, progress7x20k, progress50x20k, progress3x30k, progress25x30k, progress50x30k;
    /**
     * Host activity, set in onAttach. It supplies strings, the badge dialog and the step data.
     */
    private MainActivity_Pedometer activity;

    /**
     * Icons that onPostExecute swaps between the coloured and white drawables.
     */
    private ImageButton badge50x3kButton;
    private ImageButton badge50x5kButton;
    private ImageButton badge7x10kButton;
    private ImageButton badge50x10kButton;
    private ImageButton badge7x20kButton;
    private ImageButton badge50x20kButton;
    private ImageButton badge3x30kButton;
    private ImageButton badge25x30kButton;
    private ImageButton badge50x30kButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflates badges3 without attaching it to the container; the fragment manager attaches
        // it.
        return inflater.inflate(R.layout.badges3, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Each badge row sends its clicks to this fragment, and onClick dispatches on the row id.
        RelativeLayout rl_badge50x3kSteps = view.findViewById(R.id.rl_badge50x3kSteps);
        rl_badge50x3kSteps.setOnClickListener(this);
        RelativeLayout rl_badge50x5kSteps = view.findViewById(R.id.rl_badge50x5kSteps);
        rl_badge50x5kSteps.setOnClickListener(this);
        RelativeLayout rl_badge7x10kSteps = view.findViewById(R.id.rl_badge7x10kSteps);
        rl_badge7x10kSteps.setOnClickListener(this);
        RelativeLayout rl_badge50x10kSteps = view.findViewById(R.id.rl_badge50x10kSteps);
        rl_badge50x10kSteps.setOnClickListener(this);
        RelativeLayout rl_badge7x20kSteps = view.findViewById(R.id.rl_badge7x20kSteps);
        rl_badge7x20kSteps.setOnClickListener(this);
        RelativeLayout rl_badge50x20kSteps = view.findViewById(R.id.rl_badge50x20kSteps);
        rl_badge50x20kSteps.setOnClickListener(this);
        RelativeLayout rl_badge3x30kSteps = view.findViewById(R.id.rl_badge3x30kSteps);
        rl_badge3x30kSteps.setOnClickListener(this);
        RelativeLayout rl_badge25x30kSteps = view.findViewById(R.id.rl_badge25x30kSteps);
        rl_badge25x30kSteps.setOnClickListener(this);
        RelativeLayout rl_badge50x30kSteps = view.findViewById(R.id.rl_badge50x30kSteps);
        rl_badge50x30kSteps.setOnClickListener(this);

        // Kept as fields so the background task can update the icons after the view exists.
        badge50x3kButton = view.findViewById(R.id.btn_50x3k_Steps);
        badge50x5kButton = view.findViewById(R.id.btn_50x5k_Steps);
        badge7x10kButton = view.findViewById(R.id.btn_7x10k_Steps);
        badge50x10kButton = view.findViewById(R.id.btn_50x10k_Steps);
        badge7x20kButton = view.findViewById(R.id.btn_7x20k_Steps);
        badge50x20kButton = view.findViewById(R.id.btn_50x20k_Steps);
        badge3x30kButton = view.findViewById(R.id.btn_3x30k_Steps);
        badge25x30kButton = view.findViewById(R.id.btn_25x30k_Steps);
        badge50x30kButton = view.findViewById(R.id.btn_50x30k_Steps);

        TextView title50x3k = view.findViewById(R.id.tv_badge50x3kSteps_name);
        TextView title50x5k = view.findViewById(R.id.tv_badge50x5kSteps_name);
        TextView title7x10k = view.findViewById(R.id.tv_badge7x10kSteps_name);
        TextView title50x10k = view.findViewById(R.id.tv_badge50x10kSteps_name);
        TextView title7x20k = view.findViewById(R.id.tv_badge7x20kSteps_name);
        TextView title50x20k = view.findViewById(R.id.tv_badge50x20kSteps_name);
        TextView title3x30k = view.findViewById(R.id.tv_badge3x30kSteps_name);
        TextView title25x30k = view.findViewById(R.id.tv_badge25x30kSteps_name);
        TextView title50x30k = view.findViewById(R.id.tv_badge50x30kSteps_name);
        // The prefixes for the streak badges are looked up through the activity set in onAttach.
        // The count badges use fixed "N x steps" text.
        try
        {
            title50x3k.setText("50 x 3000");
            title50x5k.setText("50 x 5000");
            title7x10k.setText(activity.getString(R.string.oneWeekOf) + " 10000");
            title50x10k.setText("50 x 10000");
            title7x20k.setText(activity.getString(R.string.oneWeekOf) + " 20000");
            title50x20k.setText("50 x 20000");
            title3x30k.setText(activity.getString(R.string.threeDaysOf) + " 30000");
            title25x30k.setText("25 x 30000");
            title50x30k.setText("50 x 30000");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View view)
    {

        // One case per badge row. Each case picks that badge's strings, icon, percent, progress
        // and BadgeType.
        switch (view.getId())
        {

            case (R.id.rl_badge50x3kSteps):
                // Percent and progress come from the latest BadgeLoadTask run. Until that run
                // finishes they keep their previous values, or 0 on first display.
                activity.showBadgeDialog(
                   activity.getString(R.string.badgeInfo_50x3kSteps),
                   activity.getString(R.string.congratsMSG_50x3kSteps),
                   percent50x3k >= 100 ? R.drawable.star_3 : R.drawable.star_3_white,
                   percent50x3k, progress50x3k, -1,
                   BadgeType.BADGE_50X_3k.getKey(),
                   BadgeType.BADGE_50X_3k.getCategory()
                );
                break;
            case (R.id.rl_badge50x5kSteps):
                activity.showBadgeDialog(
                   activity.getString(R.string.badgeInfo_50x5kSteps),
                   activity.getString(R.string.congratsMSG_50x5kSteps),
                   percent50x5k >= 100 ? R.drawable.trophy_6 : R.drawable.trophy_6_white,
                   percent50x5k, progress50x5k, -1,
                   BadgeType.BADGE_50X_5k.getKey(),
                   BadgeType.BADGE_50X_5k.getCategory()
                );
                break;
            // Streak badge: percent uses maxStreak10k and progress uses streak10k. For example, a
            // longest run of 7 days with a current run of 2 gives 100 and about 28.6.
            case (R.id.rl_badge7x10kSteps):
                activity.showBadgeDialog(
                   activity.getString(R.string.badgeInfo_7x10kSteps),
                   activity.getString(R.string.congratsMSG_7x10kSteps),
                   percent7x10k >= 100 ? R.drawable.shield_2 : R.drawable.shield_2_white,
                   percent7x10k, progress7x10k, -1,
                   BadgeType.BADGE_1WEEK_10k.getKey(),
                   BadgeType.BADGE_1WEEK_10k.getCategory()
                );
                break;
            case (R.id.rl_badge50x10kSteps):
                activity.showBadgeDialog(
                   activity.getString(R.string.badgeInfo_50x10kSteps),
                   activity.getString(R.string.congratsMSG_50x10kSteps),
                   percent50x10k >= 100 ? R.drawable.medal_3 : R.drawable.medal_3_white,
                   percent50x10k, progress50x10k, -1,
                   BadgeType.BADGE_50X_10k.getKey(),
                   BadgeType.BADGE_50X_10k.getCategory()
                );
                break;
            case (R.id.rl_badge7x20kSteps):
                activity.showBadgeDialog(
                   activity.getString(R.string.badgeInfo_7x20kSteps),
                   activity.getString(R.string.congratsMSG_7x20kSteps),
                   percent7x20k >= 100 ? R.drawable.star_4 : R.drawable.star_4_white,
                   percent7x20k, progress7x20k, -1,
                   BadgeType.BADGE_1WEEK_20k.getKey(),
                   BadgeType.BADGE_1WEEK_20k.getCategory()
                );
                break;
            case (R.id.rl_badge50x20kSteps):
                activity.showBadgeDialog(
                   activity.getString(R.string.badgeInfo_50x20kSteps),
                   activity.getString(R.string.congratsMSG_50x20kSteps),
                   percent50x20k >= 100 ? R.drawable.trophy_7 : R.drawable.trophy_7_white,
                   percent50x20k, progress50x20k, -1,
                   BadgeType.BADGE_50X_20k.getKey(),
                   BadgeType.BADGE_50X_20k.getCategory()
                );
                break;
            // A 30000-step streak badge with a target of 3 runs, so a current run of 1 gives a
            // progress of about 33.3.
            case (R.id.rl_badge3x30kSteps):
                activity.showBadgeDialog(
                   activity.getString(R.string.badgeInfo_3x30kSteps),
                   activity.getString(R.string.congratsMSG_3x30kSteps),
                   percent3x30k >= 100 ? R.drawable.trophy_8 : R.drawable.trophy_8_white,
                   percent3x30k, progress3x30k, -1,
                   BadgeType.BADGE_3DAYS_30k.getKey(),
                   BadgeType.BADGE_3DAYS_30k.getCategory()
                );
                break;
            // The 25x and 50x badges both use count30k. For example, 30 qualifying days gives 100
            // for this badge and 60 for the 50x badge.
            case (R.id.rl_badge25x30kSteps):
                activity.showBadgeDialog(
                   activity.getString(R.string.badgeInfo_25x30kSteps),
                   activity.getString(R.string.congratsMSG_25x30kSteps),
                   percent25x30k >= 100 ? R.drawable.dimond_3 : R.drawable.dimond_3_white,
                   percent25x30k, progress25x30k, -1,
                   BadgeType.BADGE_25X_30k.getKey(),
                   BadgeType.BADGE_25X_30k.getCategory()
               );

                break;
            case (R.id.rl_badge50x30kSteps):
                activity.showBadgeDialog(
                   activity.getString(R.string.badgeInfo_50x30kSteps),
                   activity.getString(R.string.congratsMSG_50x30kSteps),
                   percent50x30k >= 100 ? R.drawable.crown_3 : R.drawable.crown_3_white,
                   percent50x30k, progress50x30k, -1,
                   BadgeType.BADGE_50X_30k.getKey(),
                   BadgeType.BADGE_50X_30k.getCategory()
                );
                break;
        }
    }


    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        // The host must be a MainActivity_Pedometer, otherwise this cast throws
        // ClassCastException.
        activity = (MainActivity_Pedometer) context;

    }
    @Override
    public void onResume()
    {
        // Runs the computation on every resume, so the badges include steps recorded while the
        // fragment was off screen.
        new BadgeLoadTask().execute();
        super.onResume();
    }

    /**
     * Computes the counts, streaks and percentages off the main thread, then updates the icons in
     * onPostExecute on the main thread.
     */
    private class BadgeLoadTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(final Void... params)
        {

            try
            {
            // The fields are reset first because the task runs again on every resume; without
            // this, counts would keep adding up across runs.
            count30k = 0;
            count20k = 0;
            count10k = 0;
            count5k = 0;
            count3k = 0;
            maxStreak30k = 0;
            maxStreak20k = 0;
            maxStreak10k = 0;
            maxStreak5k = 0;
            maxStreak3k = 0;
            streak30k = 0;
            streak20k = 0;
            streak10k = 0;
            streak5k = 0;
            streak3k = 0;

            // Copies the map's keys and sorts them by parsed date. The streak logic needs entries
            // in calendar order, and the dd.MM.yyyy strings do not sort that way as plain text.
            List<String> datesList = new ArrayList<String>(MainActivity_Pedometer.stepsByDate.keySet());
            Collections.sort(datesList, new Comparator<String>()
            {
                // Orders two date keys from earliest to latest.
                public int compare(String o1, String o2)
                {
                    return compareDates(o1, o2);
                }

                public int compareDates(String date1, String date2)
                {
                    // Keys are expected as day.month.year, for example 05.03.2024, which sorts
                    // before 04.04.2024 even though it is larger as text.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    Date date1Date;
                    Date date2Date;
                    int retVal = 0;
                    try
                    {
                        date1Date = dateFormat.parse(date1);
                        date2Date = dateFormat.parse(date2);
                        if (date1Date.after(date2Date))
                        {
                            retVal = 1;
                        } else if (date1Date.before(date2Date))
                        {
                            retVal = -1;
                        } else
                        {
                            retVal = 0;
                        }
                    } catch (ParseException e)
                    {
                    }

                    // If either key fails to parse, retVal stays 0 and the two keys are treated as
                    // equal.
                    return retVal;
                }
            });

            // a day below the goal ends a streak, except the last (current) day
            for (int i = 0; i < datesList.size(); i++)
            {
                // Step total stored for this date, used for all five thresholds below.
                int steps = Integer.valueOf(MainActivity_Pedometer.stepsByDate.get(datesList.get(i)));
                // Trace for the 10k threshold with sorted totals 12000, 4000, 11000, 9000, the
                // last being today. Day 1 gives streak 1 and max 1. Day 2 resets the streak to 0.
                // Day 3 gives streak 1. Day 4 is the newest entry, so its 9000 leaves the streak
                // at 1. For 3k all four days qualify, so count3k and streak3k are both 4.
                if (steps >= 3000) { count3k++;
                    streak3k++;
                    if (streak3k > maxStreak3k) maxStreak3k = streak3k;
                }
                else if(i < datesList.size()-1) streak3k=0;
                if (steps >= 5000) { count5k++;
                    streak5k++;
                    if (streak5k > maxStreak5k) maxStreak5k = streak5k;
                }
                else if(i < datesList.size()-1) streak5k=0;
                if (steps >= 10000) { count10k++;
                    streak10k++;
                    if (streak10k > maxStreak10k) maxStreak10k = streak10k;
                }
                else if(i < datesList.size()-1) streak10k=0;
                if (steps >= 20000) { count20k++;
                    streak20k++;
                    if (streak20k > maxStreak20k) maxStreak20k = streak20k;
                }
                else if(i < datesList.size()-1) streak20k=0;
                if (steps >= 30000) { count30k++;
                    streak30k++;
                    if (streak30k > maxStreak30k) maxStreak30k = streak30k;
                }
                else if(i < datesList.size()-1) streak30k=0;
            }

            // Count badges: 100 times count divided by the target, in float so values like 100*3/7
            // keep their fraction. For example, count3k = 20 gives 40.0, and count3k = 60 gives
            // 120, which is then capped to 100.
            percent50x3k = 100 * (float)count3k/50;
            if(percent50x3k > 100) percent50x3k = 100;
            percent50x5k = 100 * (float)count5k/50;
            if(percent50x5k > 100) percent50x5k = 100;
            // Streak badges divide the longest run by the streak length. For example, maxStreak10k
            // = 4 gives about 57.1.
            percent7x10k = 100 * (float)maxStreak10k/7;
            if(percent7x10k > 100) percent7x10k = 100;
            percent50x10k = 100 * (float)count10k/50;
            if(percent50x10k > 100) percent50x10k = 100;
            percent7x20k = 100 * (float)maxStreak20k/7;
            if(percent7x20k > 100) percent7x20k = 100;
            percent50x20k = 100 * (float)count20k/50;
            if(percent50x20k > 100) percent50x20k = 100;
            percent3x30k = 100 * (float)maxStreak30k/3;
            if(percent3x30k > 100) percent3x30k = 100;
            percent25x30k = 100 * (float)count30k/25;
            if(percent25x30k > 100) percent25x30k = 100;
            percent50x30k = 100 * (float)count30k/50;
            if(percent50x30k > 100) percent50x30k = 100;

            // Progress repeats the percent formula for count badges. For streak badges it uses the
            // current run instead.
            progress50x3k = 100 * (float)count3k/50;
            if(progress50x3k > 100) progress50x3k = 100;
            progress50x5k = 100 * (float)count5k/50;
            if(progress50x5k > 100) progress50x5k = 100;
            // For example, streak10k = 3 gives 100*3/7, about 42.9. It falls back to 0 once a day
            // before the latest one misses the goal.
            progress7x10k = 100 * (float)streak10k/7;
            if(progress7x10k > 100) progress7x10k = 100;
            progress50x10k = 100 * (float)count10k/50;
            if(progress50x10k > 100) progress50x10k = 100;
            progress7x20k = 100 * (float)streak20k/7;
            if(progress7x20k > 100) progress7x20k = 100;
            progress50x20k = 100 * (float)count20k/50;
            if(progress50x20k > 100) progress50x20k = 100;
            progress3x30k = 100 * (float)streak30k/3;
            if(progress3x30k > 100) progress3x30k = 100;
            progress25x30k = 100 * (float)count30k/25;
            if(progress25x30k > 100) progress25x30k = 100;
            progress50x30k = 100 * (float)count30k/50;
            if(progress50x30k > 100) progress50x30k = 100;
            }
            catch (Exception e)
            {
                // Any failure is only printed. Fields assigned before the failure keep their new
                // values, and the rest keep the values from the reset or the last run.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Because the percentages are capped, reaching 100 means the badge is complete. These
            // are the same drawable pairs that onClick passes to the dialog.
            if (percent50x3k >= 100) badge50x3kButton.setImageResource(R.drawable.star_3);
            else badge50x3kButton.setImageResource(R.drawable.star_3_white);
            if (percent50x5k >= 100) badge50x5kButton.setImageResource(R.drawable.trophy_6);
            else badge50x5kButton.setImageResource(R.drawable.trophy_6_white);
            if (percent7x10k >= 100) badge7x10kButton.setImageResource(R.drawable.shield_2);
            else badge7x10kButton.setImageResource(R.drawable.shield_2_white);
            if (percent50x10k >= 100) badge50x10kButton.setImageResource(R.drawable.medal_3);
            else badge50x10kButton.setImageResource(R.drawable.medal_3_white);
            if (percent7x20k >= 100) badge7x20kButton.setImageResource(R.drawable.star_4);
            else badge7x20kButton.setImageResource(R.drawable.star_4_white);
            if (percent50x20k >= 100) badge50x20kButton.setImageResource(R.drawable.trophy_7);
            else badge50x20kButton.setImageResource(R.drawable.trophy_7_white);
            if (percent3x30k >= 100) badge3x30kButton.setImageResource(R.drawable.trophy_8);
            else badge3x30kButton.setImageResource(R.drawable.trophy_8_white);
            if (percent25x30k >= 100) badge25x30kButton.setImageResource(R.drawable.dimond_3);
            else badge25x30kButton.setImageResource(R.drawable.dimond_3_white);
            if (percent50x30k >= 100) badge50x30kButton.setImageResource(R.drawable.crown_3);
            else badge50x30kButton.setImageResource(R.drawable.crown_3_white);

        }
    }
}

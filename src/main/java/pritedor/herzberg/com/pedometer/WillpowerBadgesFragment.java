/*
 * Shows step badges (3000 to 30000 steps) and calorie badges (250 to 1500 kcal), each drawn in
 * colour once reached and in white otherwise. On every resume it copies today's totals from static
 * state in MainActivity_Pedometer, then a background task walks every stored day. For each
 * threshold the task counts the days that meet it and computes the best day and today as
 * percentages capped at 100. When the task finishes on the main thread, statsLoading is cleared
 * and every ImageButton is given its coloured or white drawable. Taps are ignored until then;
 * after that a tap opens the activity's badge dialog with that badge's texts, image, percentages,
 * day count and BadgeType key and category.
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

import pritedor.herzberg.com.stepcounterpro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Fragment for showing the willpower badges (reached and unreached)
 */
public class WillpowerBadgesFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, cast in onAttach. onViewCreated uses it for localized strings and onClick
     * uses it to open the badge dialog, so both depend on onAttach having run first.
     */
    private MainActivity_Pedometer activity;
    /**
     * Step badge images, looked up in onViewCreated and switched between coloured and white
     * drawables in onPostExecute.
     */
    private ImageButton medal3kButton, medal5kButton, trophy10kButton, trophy15kButton, trophy20kButton, diamond25kButton, crown30kButton;
    private ImageButton cheeseburgerButton, chocolateButton, wafflesButton, icecreamButton, milkshakeButton, pizzaButton;
    /**
     * Today's totals, copied in loadTodayTotals before each stats run. If the lookup fails,
     * todayKcal keeps its previous value, which is 0 on the first run.
     */
    private int todaySteps, todayKcal;
    /**
     * Highest step and calorie values of any stored day, found by LoadStatsTask. maxKcal holds the
     * calorie value with its fraction dropped by the int cast.
     */
    int maxSteps, maxKcal;
    /**
     * Today's steps as a percent of each threshold, capped at 100 by LoadStatsTask.
     */
    float todayStepsPct3k, todayStepsPct5k, todayStepsPct10k, todayStepsPct15k, todayStepsPct20k, todayStepsPct25k, todayStepsPct30k;
    float todayKcalPct250, todayKcalPct500, todayKcalPct1000, todayKcalPct1250, todayKcalPct1500, todayKcalPct750;
    /**
     * Number of stored days whose steps reach at least each threshold; every task run sets these
     * to 0 and then recounts them.
     */
    int stepDays3k, stepDays5k, stepDays10k, stepDays15k, stepDays20k, stepDays25k, stepDays30k;
    int kcalDays250, kcalDays500, kcalDays750, kcalDays1000, kcalDays1250, kcalDays1500;
    /**
     * Best day as a percent of each threshold, capped at 100. Exactly 100 means the badge is
     * reached, which selects the coloured drawable both on the button and in the dialog.
     */
    float bestStepsPct3k, bestStepsPct5k, bestStepsPct10k, bestStepsPct15k, bestStepsPct20k, bestStepsPct25k, bestStepsPct30k;
    float bestKcalPct250, bestKcalPct500, bestKcalPct1000, bestKcalPct1250, bestKcalPct1500, bestKcalPct750;
    // true while LoadStatsTask resets and recounts the fields above
    private boolean statsLoading;


    /**
     * Initialize a new WillpowerBadgesFragment ...
     */
    public WillpowerBadgesFragment() {

    }

    /**
     * attachToRoot is false because the fragment's container adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.badges1, container, false);
    }

    /**
     * React on the view creation:
     *  - assign this Fragment to the badge click listeners
     *  - get access to the ImageButton structures
     *  - set the step badge names
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Click listeners go on the rl_ container layouts, not on the ImageButtons, so onClick
        // switches on the container ids.
        super.onViewCreated(view, savedInstanceState);
        // we register all badges onclick
        view.findViewById(R.id.rl_badge3kSteps).setOnClickListener(this);
        view.findViewById(R.id.rl_badge5kSteps).setOnClickListener(this);
        view.findViewById(R.id.rl_badge10kSteps).setOnClickListener(this);
        view.findViewById(R.id.rl_badge15kSteps).setOnClickListener(this);
        view.findViewById(R.id.rl_badge20kSteps).setOnClickListener(this);
        view.findViewById(R.id.rl_badge25kSteps).setOnClickListener(this);
        view.findViewById(R.id.rl_badge30kSteps).setOnClickListener(this);
        // Calorie badge containers share the same handler as the step badges.
        view.findViewById(R.id.rl_badge250kcal).setOnClickListener(this);
        view.findViewById(R.id.rl_badge500kcal).setOnClickListener(this);
        view.findViewById(R.id.rl_badge750kcal).setOnClickListener(this);
        view.findViewById(R.id.rl_badge1000kcal).setOnClickListener(this);
        view.findViewById(R.id.rl_badge1250kcal).setOnClickListener(this);
        view.findViewById(R.id.rl_badge1500kcal).setOnClickListener(this);
        // now we store the images for later swapping between reached and unreached color
        medal3kButton = view.findViewById(R.id.btn_3k_Steps);
        medal5kButton = view.findViewById(R.id.btn_5k_Steps);
        trophy10kButton = view.findViewById(R.id.btn_10k_Steps);
        trophy15kButton = view.findViewById(R.id.btn_15k_Steps);
        trophy20kButton = view.findViewById(R.id.btn_20k_Steps);
        diamond25kButton = view.findViewById(R.id.btn_25k_Steps);
        crown30kButton = view.findViewById(R.id.btn_30k_Steps);
        // Calorie badge images, handled in the same coloured or white way as the step badges.
        cheeseburgerButton = view.findViewById(R.id.btn_250kcal);
        chocolateButton = view.findViewById(R.id.btn_500kcal);
        wafflesButton = view.findViewById(R.id.btn_750kcal);
        icecreamButton = view.findViewById(R.id.btn_1000kcal);
        milkshakeButton = view.findViewById(R.id.btn_1250kcal);
        pizzaButton = view.findViewById(R.id.btn_1500kcal);
        //we update the DetailText based on the internationalized values
        TextView text3kSteps = view.findViewById(R.id.tv_badge3kSteps_name);
        TextView text5kSteps = view.findViewById(R.id.tv_badge5kSteps_name);
        TextView text10kSteps = view.findViewById(R.id.tv_badge10kSteps_name);
        TextView text15kSteps = view.findViewById(R.id.tv_badge15kSteps_name);
        TextView text20kSteps = view.findViewById(R.id.tv_badge20kSteps_name);
        TextView text25kSteps = view.findViewById(R.id.tv_badge25kSteps_name);
        TextView text30kSteps = view.findViewById(R.id.tv_badge30kSteps_name);
        // Builds each step badge name from the number plus the localized word for steps, e.g.
        // "10000 " followed by that word. Calorie badge names are not set here. If anything
        // throws, the stack trace is printed and the remaining names keep their layout text.
        try {
            text3kSteps.setText("3000 " + activity.getString(R.string.steps));
            text5kSteps.setText("5000 " + activity.getString(R.string.steps));
            text10kSteps.setText("10000 " + activity.getString(R.string.steps));
            text15kSteps.setText("15000 " + activity.getString(R.string.steps));
            text20kSteps.setText("20000 " + activity.getString(R.string.steps));
            text25kSteps.setText("25000 " + activity.getString(R.string.steps));
            text30kSteps.setText("30000 " + activity.getString(R.string.steps));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Implement actions to perform when one of the badges is clicked by the user
     * @param v reference to the (RelativeLayout) view that was clicked
     */
    @Override
    public void onClick(View v) { // depending on badge clicked ...
        // While LoadStatsTask is resetting and recounting the shared fields, taps are dropped, so
        // the dialog never shows counters that have just been set to 0.
        if (statsLoading) return;
        // Every case follows the same pattern. It passes the badge's info and congratulation
        // strings, and the coloured drawable if the best percent reached 100 or else the white
        // one. It then passes the best-day percent, today's percent, the day count, and the
        // matching BadgeType key and category.
        switch (v.getId()) {
            case R.id.rl_badge3kSteps: {
                // Give user some information about the 3000 steps badge
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_3kSteps), activity.getString(R.string.congratsMSG_3kSteps), (bestStepsPct3k>=100? R.drawable.medal_1:R.drawable.medal_1_white),
                        bestStepsPct3k,todayStepsPct3k, stepDays3k, BadgeType.BADGE_3k_STEPS.getKey(), BadgeType.BADGE_3k_STEPS.getCategory());
                break;
            }
            case R.id.rl_badge5kSteps: {
                // Give user some information about the 5000 steps badge
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_5kSteps), activity.getString(R.string.congratsMSG_5kSteps), (bestStepsPct5k>=100?R.drawable.medal_2:R.drawable.medal_2_white),
                        bestStepsPct5k,todayStepsPct5k, stepDays5k, BadgeType.BADGE_5k_STEPS.getKey(), BadgeType.BADGE_5k_STEPS.getCategory());
                break;
            }
            // For example, with a best day of 7500 steps, bestStepsPct10k is 75, so the dialog
            // gets the white trophy and 75.
            case R.id.rl_badge10kSteps: {
                // Give user some information about the 10000 steps badge
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_10kSteps), activity.getString(R.string.congratsMSG_10kSteps), (bestStepsPct10k>=100?R.drawable.trophy_2:R.drawable.trophy_2_white),
                        bestStepsPct10k,todayStepsPct10k, stepDays10k, BadgeType.BADGE_10k_STEPS.getKey(), BadgeType.BADGE_10k_STEPS.getCategory());
                break;
            }
            case R.id.rl_badge15kSteps: {
                // Give user some information about the 15000 steps badge
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_15kSteps), activity.getString(R.string.congratsMSG_15kSteps), (bestStepsPct15k>=100?R.drawable.trophy_3:R.drawable.trophy_3_white),
                        bestStepsPct15k,todayStepsPct15k, stepDays15k, BadgeType.BADGE_15k_STEPS.getKey(), BadgeType.BADGE_15k_STEPS.getCategory());
                break;
            }
            case R.id.rl_badge20kSteps: {
                // Give user some information about the 20000 steps badge
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_20kSteps), activity.getString(R.string.congratsMSG_20kSteps), (bestStepsPct20k>=100?R.drawable.trophy_4:R.drawable.trophy_4_white),
                        bestStepsPct20k,todayStepsPct20k, stepDays20k, BadgeType.BADGE_20k_STEPS.getKey(), BadgeType.BADGE_20k_STEPS.getCategory());
                break;
            }
            case R.id.rl_badge25kSteps: {
                // Give user some information about the 25000 steps badge
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_25kSteps), activity.getString(R.string.congratsMSG_25kSteps), (bestStepsPct25k>=100?R.drawable.dimond_1:R.drawable.dimond_1_white),
                        bestStepsPct25k,todayStepsPct25k, stepDays25k, BadgeType.BADGE_25k_STEPS.getKey(), BadgeType.BADGE_25k_STEPS.getCategory());
                break;
            }
            case R.id.rl_badge30kSteps: {
                // Give user some information about the 30000 steps badge
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_30kSteps), activity.getString(R.string.congratsMSG_30kSteps), (bestStepsPct30k>=100?R.drawable.crown_1:R.drawable.crown_1_white),
                        bestStepsPct30k,todayStepsPct30k, stepDays30k, BadgeType.BADGE_30k_STEPS.getKey(), BadgeType.BADGE_30k_STEPS.getCategory());
                break;
            }
            // Calorie cases use the best-day and today calorie percentages and kcal day counts in
            // the same way as the step cases.
            case R.id.rl_badge250kcal: {
                // Give user some information about the 250kcal badge
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_250kcal), activity.getString(R.string.congratsMSG_250kcal), (bestKcalPct250>=100?R.drawable.cheeseburger:R.drawable.cheeseburger_white),
                        bestKcalPct250,todayKcalPct250, kcalDays250, BadgeType.BADGE_250_KCAL.getKey(), BadgeType.BADGE_250_KCAL.getCategory());
                break;
            }
            case R.id.rl_badge500kcal: {
                // Give user some information about the 500kcal badge
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_500kcal), activity.getString(R.string.congratsMSG_500kcal), (bestKcalPct500>=100?R.drawable.chocolatebar:R.drawable.chocolatebar_white),
                        bestKcalPct500,todayKcalPct500, kcalDays500, BadgeType.BADGE_500_KCAL.getKey(), BadgeType.BADGE_500_KCAL.getCategory());
                break;
            }
            case R.id.rl_badge750kcal: {
                // Give user some information about the 750kcal badge
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_750kcal), activity.getString(R.string.congratsMSG_750kcal), (bestKcalPct750>=100?R.drawable.waffles:R.drawable.waffles_white),
                        bestKcalPct750,todayKcalPct750, kcalDays750, BadgeType.BADGE_750_KCAL.getKey(), BadgeType.BADGE_750_KCAL.getCategory());
                break;
            }
            case R.id.rl_badge1000kcal: {
                // Give user some information about the 1000kcal badge
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_1000kcal), activity.getString(R.string.congratsMSG_1000kcal), (bestKcalPct1000>=100?R.drawable.icecreamcup:R.drawable.icecreamcup_white),
                        bestKcalPct1000,todayKcalPct1000, kcalDays1000, BadgeType.BADGE_1000_KCAL.getKey(), BadgeType.BADGE_1000_KCAL.getCategory());
                break;
            }
            case R.id.rl_badge1250kcal: {
                // Give user some information about the 1250kcal badge
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_1250kcal), activity.getString(R.string.congratsMSG_1250kcal), (bestKcalPct1250>=100?R.drawable.milkshake:R.drawable.milkshake_white),
                        bestKcalPct1250,todayKcalPct1250, kcalDays1250, BadgeType.BADGE_1250_KCAL.getKey(), BadgeType.BADGE_1250_KCAL.getCategory());
                break;
            }
            case R.id.rl_badge1500kcal: {
                // Give user some information about the 1500 kcal badge
                activity.showBadgeDialog(activity.getString(R.string.badgeInfo_1500kcal), activity.getString(R.string.congratsMSG_1500kcal), (bestKcalPct1500>=100?R.drawable.pizza:R.drawable.pizza_white),
                        bestKcalPct1500,todayKcalPct1500, kcalDays1500, BadgeType.BADGE_1500_KCAL.getKey(), BadgeType.BADGE_1500_KCAL.getCategory());
                break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity_Pedometer; any other host makes this cast throw
        // ClassCastException.
        this.activity = (MainActivity_Pedometer) context;
    }
    @Override
    public void onResume() {
        // Today's totals are read first so the task computes today's percentages from current
        // values. The flag is set before execute so that taps are blocked from the moment the task
        // starts. Each resume starts a new task.
        loadTodayTotals();
        statsLoading = true;
        new LoadStatsTask().execute();
        super.onResume();
    }


    // Load today's totals from MainActivity_Pedometer
    private void loadTodayTotals() {
        try {
            // Both values come from static fields of MainActivity_Pedometer. Today's calories are
            // looked up under the date string returned by todayDate().
            todaySteps = MainActivity_Pedometer.todaySteps;
            todayKcal = Integer.valueOf(MainActivity_Pedometer.caloriesByDate.get(MainActivity_Pedometer.todayDate()));
        }
        catch (Exception e) {
            // A missing or unconvertible calorie entry lands here, and todayKcal keeps whatever
            // value it had before.
            e.printStackTrace();
        }
    }


    /**
     * Subclass for computing the badge statistics from the daily step and calorie totals
     */
    private class LoadStatsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs off the main thread and writes the fragment's stat fields, which onPostExecute and
         * onClick read later. The statsLoading flag keeps onClick away from them until the task
         * has finished.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reset the counter
                stepDays30k=0;
                stepDays25k=0;
                stepDays20k=0;
                stepDays15k=0;
                stepDays10k=0;
                stepDays5k=0;
                stepDays3k=0;
                kcalDays1500=0;
                kcalDays1250=0;
                kcalDays1000=0;
                kcalDays750=0;
                kcalDays500=0;
                kcalDays250=0;
                // For all keys (e.g. dates) in hash map check the daily steps
                List<String> list = new ArrayList<String>(MainActivity_Pedometer.stepsByDate.keySet());
                // Dates are stored as "dd.MM.yyyy" strings, and the formatter parses them so they
                // sort by calendar date instead of by text. For example, "02.01.2024" comes after
                // "31.12.2023".
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
                // One-element arrays let the anonymous comparator assign the parsed dates, because
                // captured locals must be effectively final.
                final Date[] firstDate = new Date[1];
                final Date[] secondDate = new Date[1];
                Collections.sort(list, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return compareDates(o1, o2);
                    }
                    // parse all our dates in the form "dd.MM.yyyy" and compare them properly
                    int compareDates(String first, String second) {
                        try {
                            // If either key fails to parse, the exception is caught and the pair
                            // compares as equal (0).
                            firstDate[0] = formatter.parse(first);
                            secondDate[0] = formatter.parse(second);
                            if (firstDate[0].after(secondDate[0])) {
                                return 1;
                            } else if (firstDate[0].before(secondDate[0])) {
                                return -1;
                            } else {
                                return 0;
                            }
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                });
                // Each day is tested against every threshold independently. A day of 12000 steps
                // increments the 3k, 5k and 10k counters but not the 15k counter.
                for (String key : list) {
                    int nextSteps = Integer.valueOf(MainActivity_Pedometer.stepsByDate.get(key));
                    // Calories are read for the same date key. If that date has no calorie entry,
                    // the exception jumps to the outer catch, and the rest of the loop and every
                    // percentage after it are skipped.
                    float nextKcal = Float.valueOf(MainActivity_Pedometer.caloriesByDate.get(key));
                    if (nextSteps>maxSteps) maxSteps = nextSteps;
                    // The int cast drops the fraction, e.g. 1000.6 kcal becomes 1000. The kcal day
                    // counters use the unrounded float value instead.
                    if (nextKcal>maxKcal) maxKcal = (int)nextKcal;
                    if (nextSteps>=3000) stepDays3k++;
                    if (nextSteps>=5000) stepDays5k++;
                    if (nextSteps>=10000) stepDays10k++;
                    if (nextSteps>=15000) stepDays15k++;
                    if (nextSteps>=20000) stepDays20k++;
                    if (nextSteps>=25000) stepDays25k++;
                    if (nextSteps>=30000) stepDays30k++;
                    if (nextKcal>=250) kcalDays250++;
                    if (nextKcal>=500) kcalDays500++;
                    if (nextKcal>=750) kcalDays750++;
                    if (nextKcal>=1000) kcalDays1000++;
                    if (nextKcal>=1250) kcalDays1250++;
                    if (nextKcal>=1500) kcalDays1500++;
                }
                // Best percent equals maxSteps times 100 divided by the threshold, capped at 100.
                // With maxSteps of 7500, the 3k and 5k badges reach 100, the 10k badge is 75 and
                // the 30k badge is 25.
                bestStepsPct3k = maxSteps*100f/3000f;
                if (bestStepsPct3k>100) bestStepsPct3k=100;
                bestStepsPct5k = maxSteps*100f/5000f;
                if (bestStepsPct5k>100) bestStepsPct5k=100;
                bestStepsPct10k = maxSteps*100f/10000f;
                if (bestStepsPct10k>100) bestStepsPct10k=100;
                bestStepsPct15k = maxSteps*100f/15000f;
                if (bestStepsPct15k>100) bestStepsPct15k=100;
                bestStepsPct20k = maxSteps*100f/20000f;
                if (bestStepsPct20k>100) bestStepsPct20k=100;
                bestStepsPct25k = maxSteps*100f/25000f;
                if (bestStepsPct25k>100) bestStepsPct25k=100;
                bestStepsPct30k = maxSteps*100f/30000f;
                if (bestStepsPct30k>100) bestStepsPct30k=100;
                // Calorie best percentages use maxKcal the same way. With maxKcal of 600, the 250
                // and 500 badges reach 100 and the 750 badge is 80.
                bestKcalPct250 = maxKcal*100f/250f;
                if (bestKcalPct250>100) bestKcalPct250=100;
                bestKcalPct500 = maxKcal*100f/500f;
                if (bestKcalPct500>100) bestKcalPct500=100;
                bestKcalPct750 = maxKcal*100f/750f;
                if (bestKcalPct750>100) bestKcalPct750=100;
                bestKcalPct1000 = maxKcal*100f/1000f;
                if (bestKcalPct1000>100) bestKcalPct1000=100;
                bestKcalPct1250 = maxKcal*100f/1250f;
                if (bestKcalPct1250>100) bestKcalPct1250=100;
                bestKcalPct1500 = maxKcal*100f/1500f;
                if (bestKcalPct1500>100) bestKcalPct1500=100;
                // Today's percentages use todaySteps. With 4000 steps, 3k becomes 133.3 and is
                // capped to 100, while 5k is 80.
                todayStepsPct3k = todaySteps*100f/3000f;
                if (todayStepsPct3k>100) todayStepsPct3k=100;
                todayStepsPct5k = todaySteps*100f/5000f;
                if (todayStepsPct5k>100) todayStepsPct5k=100;
                todayStepsPct10k = todaySteps*100f/10000f;
                if (todayStepsPct10k>100) todayStepsPct10k=100;
                todayStepsPct15k = todaySteps*100f/15000f;
                if (todayStepsPct15k>100) todayStepsPct15k=100;
                todayStepsPct20k = todaySteps*100f/20000f;
                if (todayStepsPct20k>100) todayStepsPct20k=100;
                todayStepsPct25k = todaySteps*100f/25000f;
                if (todayStepsPct25k>100) todayStepsPct25k=100;
                todayStepsPct30k = todaySteps*100f/30000f;
                if (todayStepsPct30k>100) todayStepsPct30k=100;
                // Today's calorie percentages come from todayKcal as copied by loadTodayTotals.
                todayKcalPct250 = todayKcal*100f/250f;
                if (todayKcalPct250>100) todayKcalPct250=100;
                todayKcalPct500 = todayKcal*100f/500f;
                if (todayKcalPct500>100) todayKcalPct500=100;
                todayKcalPct750 = todayKcal*100f/750f;
                if (todayKcalPct750>100) todayKcalPct750=100;
                todayKcalPct1000 = todayKcal*100f/1000f;
                if (todayKcalPct1000>100) todayKcalPct1000=100;
                todayKcalPct1250 = todayKcal*100f/1250f;
                if (todayKcalPct1250>100) todayKcalPct1250=100;
                todayKcalPct1500 = todayKcal*100f/1500f;
                if (todayKcalPct1500>100) todayKcalPct1500=100;
            }
            catch (Exception e) {
                // An exception ends the computation where it happened. Counters and percentages
                // computed before that point keep their new values, and the later ones keep their
                // values from the previous run.
                e.printStackTrace();
            }

            // The task result is unused; all output goes through the fragment's fields.
            return null;
        }

        @Override
        protected void onPostExecute(Void any) {
            // onPostExecute runs on the main thread, so clearing the flag here re-enables taps
            // only once every field has been written.
            statsLoading = false;
            // Uses the same test (best percent of at least 100) as onClick, so each button's image
            // matches the image its dialog shows.
            if (bestStepsPct3k >= 100f) medal3kButton.setImageResource(R.drawable.medal_1);
            else medal3kButton.setImageResource(R.drawable.medal_1_white);
            if (bestStepsPct5k >= 100f) medal5kButton.setImageResource(R.drawable.medal_2);
            else medal5kButton.setImageResource(R.drawable.medal_2_white);
            if (bestStepsPct10k >= 100f) trophy10kButton.setImageResource(R.drawable.trophy_2);
            else trophy10kButton.setImageResource(R.drawable.trophy_2_white);
            if (bestStepsPct15k >= 100f) trophy15kButton.setImageResource(R.drawable.trophy_3);
            else trophy15kButton.setImageResource(R.drawable.trophy_3_white);
            if (bestStepsPct20k >= 100f) trophy20kButton.setImageResource(R.drawable.trophy_4);
            else trophy20kButton.setImageResource(R.drawable.trophy_4_white);
            if (bestStepsPct25k >= 100f) diamond25kButton.setImageResource(R.drawable.dimond_1);
            else diamond25kButton.setImageResource(R.drawable.dimond_1_white);
            if (bestStepsPct30k >= 100f) crown30kButton.setImageResource(R.drawable.crown_1);
            else crown30kButton.setImageResource(R.drawable.crown_1_white);
            // Calorie badge images follow the same rule, based on the best calorie percentages.
            if (bestKcalPct250 >= 100f) cheeseburgerButton.setImageResource(R.drawable.cheeseburger);
            else cheeseburgerButton.setImageResource(R.drawable.cheeseburger_white);
            if (bestKcalPct500 >= 100f) chocolateButton.setImageResource(R.drawable.chocolatebar);
            else chocolateButton.setImageResource(R.drawable.chocolatebar_white);
            if (bestKcalPct750 >= 100f) wafflesButton.setImageResource(R.drawable.waffles);
            else wafflesButton.setImageResource(R.drawable.waffles_white);
            if (bestKcalPct1000 >= 100f) icecreamButton.setImageResource(R.drawable.icecreamcup);
            else icecreamButton.setImageResource(R.drawable.icecreamcup_white);
            if (bestKcalPct1250 >= 100f) milkshakeButton.setImageResource(R.drawable.milkshake);
            else milkshakeButton.setImageResource(R.drawable.milkshake_white);
            if (bestKcalPct1500 >= 100f) pizzaButton.setImageResource(R.drawable.pizza);
            else pizzaButton.setImageResource(R.drawable.pizza_white);
        }
    }
}

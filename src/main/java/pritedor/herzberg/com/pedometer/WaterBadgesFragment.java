/*
 * Shows twelve water badges as circular progress bars. Six track the longest run of consecutive
 * days whose total is at least 2, and six track the total across all days. After the view is
 * created, the bars and text views are bound and LoadProgressTask reads the static
 * WaterTrackerFragment.dailyTotals map off the UI thread, sorting its date keys and filling the
 * percentage fields. On the UI thread it then pushes those fields to the bars and shows one random
 * badge's text. Tapping a bar bounces it and shows its explanation and percentage; tapping the
 * share button shares a screenshot of this fragment's view.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;

import pritedor.herzberg.com.stepcounterpro.R;

import info.abdolahi.CircularMusicProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class WaterBadgesFragment extends Fragment implements View.OnClickListener {


    private RelativeLayout badgesLayout;

    /**
     * Filled by LoadProgressTask and each capped at 100. They stay 0 when dailyTotals is null. The
     * first six come from the best streak and the last six from the summed total. They are written
     * in doInBackground and read in onPostExecute and showBadgeInfo.
     */
    private float threeDaysPercent;
    private float oneWeekPercent;
    private float twoWeeksPercent;
    private float oneMonthPercent;
    private float threeMonthsPercent;
    private float sixMonthsPercent;
    private float cowIntakePercent;
    private float horseIntakePercent;
    private float elephantIntakePercent;
    private float aquariumPercent;
    private float jacuzziPercent;
    private float swimmingPoolPercent;

    /**
     * Bound in bindBadgeButtons; each bar's view id is also the key showBadgeInfo switches on.
     */
    private CircularMusicProgressBar threeDaysProgress;
    private CircularMusicProgressBar oneWeekProgress;
    private CircularMusicProgressBar twoWeeksProgress;
    private CircularMusicProgressBar oneMonthProgress;
    private CircularMusicProgressBar threeMonthsProgress;
    private CircularMusicProgressBar sixMonthsProgress;
    private CircularMusicProgressBar cowIntakeProgress;
    private CircularMusicProgressBar horseIntakeProgress;
    private CircularMusicProgressBar elephantIntakeProgress;
    private CircularMusicProgressBar aquariumProgress;
    private CircularMusicProgressBar jacuzziProgress;
    private CircularMusicProgressBar swimmingPoolProgress;


    private TextView statusExplanationView;
    private TextView percentageView;

    /**
     * Static, so it is shared by every instance of this fragment. It is rebuilt only when
     * dailyTotals is non-null.
     */
    private static List<String> sortedDateKeys;
    /**
     * Set in onAttach and used for strings, the theme background and the screenshot sharer.
     */
    private MainActivity_Pedometer mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.badges_wt, container, false);
        return rootView;

    }


    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        badgesLayout = rootView
                .findViewById(R.id.rl_badges);

        FloatingActionButton btnShare = rootView.findViewById(R.id.fab_share);
        btnShare.setOnClickListener(this);

        // The bars and text views are bound before the task starts, so the fields are set by the
        // time onPostExecute uses them.
        bindBadgeButtons(rootView);

        bindStatusViews(rootView);

        // Runs the streak and total calculation in the background; the bars are updated later in
        // onPostExecute.
        new LoadProgressTask().execute();

        // Applied immediately and independently of the task, which may still be running.
        applyActivityBackground();

    }

    /**
     * Computes all twelve percentages in doInBackground and applies them to the bars in
     * onPostExecute. No progress is published.
     */
    private class LoadProgressTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            if (WaterTrackerFragment.dailyTotals != null) {

                // Copies the keys into a list so they can be sorted chronologically; the streak
                // count below depends on that order.
                sortedDateKeys = new ArrayList<String>(WaterTrackerFragment.dailyTotals.keySet());
                Collections.sort(sortedDateKeys, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return compareDateStrings(o1, o2);
                    }

                    // Parses both keys as dd.MM.yyyy, creating a new formatter on each call. The
                    // result is 1, -1 or 0. If either key fails to parse, the exception is
                    // swallowed and 0 is returned, so the two keys are treated as equal.
                    public int compareDateStrings(String date1, String date2) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                        int res = 0;
                        try {
                            Date d1 = sdf.parse(date1);
                            Date d2 = sdf.parse(date2);
                            if (d1.after(d2)) {
                                res = 1;
                            } else if (d1.before(d2)) {
                                res = -1;
                            }
                        } catch (ParseException e1) {
                        }
                        return res;
                    }
                });
            }

            // Skipped entirely when there is no data, leaving every percentage at its previous
            // value, which is 0 on first run.
            if (WaterTrackerFragment.dailyTotals != null && sortedDateKeys != null) {

                float dayIntake;
                int currentStreak = 0;
                int bestStreak = 0;
                float sum = 0;

                for (String dateKey : sortedDateKeys) {

                    dayIntake = Float.valueOf(WaterTrackerFragment.dailyTotals.get(dateKey));

                    // A day counts toward a streak at 2 or more, and any lower day resets the run.
                    // For example, values 2.5, 3, 1, 2, 2, 2 give runs of 2 and then 3, so
                    // bestStreak is 3.
                    if (dayIntake >= 2) {

                        currentStreak++;
                        if (currentStreak > bestStreak) {
                            bestStreak = currentStreak;
                        }
                    } else {
                        currentStreak = 0;
                    }


                    // Every day is added to the total, whether or not it is part of a streak.
                    sum = sum + dayIntake;

                }


                // Each streak badge is bestStreak divided by its day count, as a percentage. For
                // example, bestStreak 5 gives 500, so three days is 166.7 (capped to 100 below),
                // one week is 71.43, two weeks 35.71 and one month 16.67.
                float daysInPercent = 100.0F * bestStreak;

                threeDaysPercent = daysInPercent / 3;
                oneWeekPercent = daysInPercent / 7;
                twoWeeksPercent = daysInPercent / 14;
                oneMonthPercent = daysInPercent / 30;
                threeMonthsPercent = daysInPercent / 90;
                sixMonthsPercent = daysInPercent / 180;

                // Each total badge is the sum divided by its threshold, as a percentage. For
                // example, a sum of 30 gives 3000: cow 75, horse 37.5, elephant 15, aquarium 5,
                // jacuzzi 2, swimming pool 0.33.
                float litersInPercent = 100 * sum;

                cowIntakePercent = (litersInPercent / 40);
                horseIntakePercent = litersInPercent / 80;
                elephantIntakePercent = litersInPercent / 200;
                aquariumPercent = litersInPercent / 600;
                jacuzziPercent = (litersInPercent / 1500);
                swimmingPoolPercent = (litersInPercent / 9000);

                // Caps each value at 100 so a bar never goes past full and the displayed text
                // never exceeds 100.
                if (threeDaysPercent > 100) {
                    threeDaysPercent = 100;
                }
                if (oneWeekPercent > 100) {
                    oneWeekPercent = 100;
                }
                if (twoWeeksPercent > 100) {
                    twoWeeksPercent = 100;
                }
                if (oneMonthPercent > 100) {
                    oneMonthPercent = 100;
                }
                if (threeMonthsPercent > 100) {
                    threeMonthsPercent = 100;
                }
                if (sixMonthsPercent > 100) {
                    sixMonthsPercent = 100;
                }
                if (cowIntakePercent > 100) {
                    cowIntakePercent = 100;
                }
                if (horseIntakePercent > 100) {
                    horseIntakePercent = 100;
                }
                if (elephantIntakePercent > 100) {
                    elephantIntakePercent = 100;
                }
                if (aquariumPercent > 100) {
                    aquariumPercent = 100;
                }
                if (jacuzziPercent > 100) {
                    jacuzziPercent = 100;
                }
                if (swimmingPoolPercent > 100) {
                    swimmingPoolPercent = 100;
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

            // Any exception while updating the bars or showing the random badge is printed and
            // swallowed, so the bars set before that point keep their new values.
            try
            {
                threeDaysProgress.setValue(threeDaysPercent);
                oneWeekProgress.setValue(oneWeekPercent);
                twoWeeksProgress.setValue(twoWeeksPercent);
                oneMonthProgress.setValue(oneMonthPercent);
                threeMonthsProgress.setValue(threeMonthsPercent);
                sixMonthsProgress.setValue(sixMonthsPercent);
                cowIntakeProgress.setValue(cowIntakePercent);
                horseIntakeProgress.setValue(horseIntakePercent);
                elephantIntakeProgress.setValue(elephantIntakePercent);
                aquariumProgress.setValue(aquariumPercent);
                jacuzziProgress.setValue(jacuzziPercent);
                swimmingPoolProgress.setValue(swimmingPoolPercent);

                showRandomBadge();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets the host activity's theme drawable as the background of the badge layout. A resource id
     * of -666 leaves the existing background in place. Any exception, such as a missing resource,
     * is printed and ignored.
     */
    private void applyActivityBackground() {
        try {
            int resId = mainActivity.getThemeDrawableRes();
            // -666 means no theme background is set
            if (resId != -666) {
                Drawable drawable = ContextCompat.getDrawable(mainActivity, resId);
                badgesLayout.setBackground(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // Every registered view other than the share button is a badge bar. Its id selects the
        // text in showBadgeInfo.
        if (v.getId() != R.id.fab_share) {

            AnimationHelper.animateBounce(v, 100);

            showBadgeInfo(v.getId());
        } else {
            try {
                // Captures this fragment's root view as an image under a fixed file name and
                // shares it through the host activity. Failures are printed and ignored.
                ScreenshotSharer sharer = new ScreenshotSharer(mainActivity);
                View target = getView();
                String filename = "EasyFit_Watertracker_Badges.png";
                sharer.shareScreenshot(target, filename);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks one of the twelve badges to describe when the data first loads, so the status text is
     * not empty.
     */
    private void showRandomBadge() {

        Random randomGenerator = new Random();

        // nextInt(12) yields 0 to 11. Values 1 to 11 map to their own cases and 0 falls through to
        // the default, the swimming pool badge, so each badge has a 1 in 12 chance.
        int randomInt = randomGenerator.nextInt(12);

        switch (randomInt) {

            case 1:
                showBadgeInfo(R.id.btn_3Days);
                break;
            case 2:
                showBadgeInfo(R.id.btn_1Week);
                break;
            case 3:
                showBadgeInfo(R.id.btn_2Weeks);
                break;
            case 4:
                showBadgeInfo(R.id.btn_1Month);
                break;
            case 5:
                showBadgeInfo(R.id.btn_3Months);
                break;
            case 6:
                showBadgeInfo(R.id.btn_6Month);
                break;
            case 7:
                showBadgeInfo(R.id.btn_cowIntake);
                break;
            case 8:
                showBadgeInfo(R.id.btn_horseIntake);
                break;
            case 9:
                showBadgeInfo(R.id.btn_elephantIntake);
                break;
            case 10:
                showBadgeInfo(R.id.btn_aquarium);
                break;
            case 11:
                showBadgeInfo(R.id.btn_Jacuzzi);
                break;
            default:
                showBadgeInfo(R.id.btn_swimmingPool);
                break;
        }
    }

    /**
     * Sets the explanation text and the percentage for the badge whose bar id is given. "%.5s"
     * formats the float's string form and keeps at most five characters: 71.42857 shows as
     * "71.42", 100.0 as "100.0" and 0.33333334 as "0.333". A " %" suffix is then appended.
     */
    private void showBadgeInfo(int buttonId) {

        switch (buttonId) {
            case R.id.btn_3Days:
                statusExplanationView.setText(mainActivity.getString(R.string.badge_3day_info));
                percentageView.setText(String.format("%.5s", threeDaysPercent) + " %");

                break;
            case R.id.btn_cowIntake:
                statusExplanationView.setText(mainActivity.getString(R.string.badge_cow_info));
                percentageView.setText(String.format("%.5s", cowIntakePercent) + " %");
                break;
            case R.id.btn_1Week:
                statusExplanationView.setText(mainActivity.getString(R.string.badge_1week_info));
                percentageView.setText(String.format("%.5s", oneWeekPercent) + " %");
                break;
            case R.id.btn_horseIntake:
                statusExplanationView.setText(mainActivity.getString(R.string.badge_horse_info));
                percentageView.setText(String.format("%.5s", horseIntakePercent) + " %");
                break;
            case R.id.btn_2Weeks:
                statusExplanationView.setText(mainActivity.getString(R.string.badge_2weeks_info));
                percentageView.setText(String.format("%.5s", twoWeeksPercent) + " %");

                break;
            case R.id.btn_elephantIntake:
                statusExplanationView.setText(mainActivity.getString(R.string.badge_elephant_info));
                percentageView.setText(String.format("%.5s", elephantIntakePercent) + " %");
                break;
            case R.id.btn_1Month:
                statusExplanationView.setText(mainActivity.getString(R.string.badge_1month_info));
                percentageView.setText(String.format("%.5s", oneMonthPercent) + " %");
                break;
            case R.id.btn_aquarium:
                statusExplanationView.setText(mainActivity.getString(R.string.badge_aquarium_info));
                percentageView.setText(String.format("%.5s", aquariumPercent) + " %");
                break;

            case R.id.btn_3Months:
                statusExplanationView.setText(mainActivity.getString(R.string.badge_3months_info));
                percentageView.setText(String.format("%.5s", threeMonthsPercent) + " %");
                break;
            case R.id.btn_Jacuzzi:
                statusExplanationView.setText(mainActivity.getString(R.string.badge_jacuzzi_info));
                percentageView.setText(String.format("%.5s", jacuzziPercent) + " %");
                break;


            case R.id.btn_6Month:
                statusExplanationView.setText(mainActivity.getString(R.string.badge_6months_info));
                percentageView.setText(String.format("%.5s", sixMonthsPercent) + " %");
                break;
            case R.id.btn_swimmingPool:
                statusExplanationView.setText(mainActivity.getString(R.string.badge_pool_info));
                percentageView.setText(String.format("%.5s", swimmingPoolPercent) + " %");
                break;


            // An unknown id leaves both text views unchanged.
            default:
                break;


        }
    }


    /**
     * Binds the two text views that showBadgeInfo writes to. This must run before showBadgeInfo is
     * reached through a click or the task.
     */
    private void bindStatusViews(View rootView) {
        statusExplanationView = rootView
                .findViewById(R.id.tv_StatusExplanation);
        percentageView = rootView.findViewById(R.id.tv_Percentage);

    }

    /**
     * Binds all twelve bars and makes this fragment each bar's click listener. The ids looked up
     * here must match the cases in showBadgeInfo and showRandomBadge, or the text will not update.
     */
    private void bindBadgeButtons(View rootView) {

        threeDaysProgress = rootView.findViewById(R.id.btn_3Days);
        threeDaysProgress.setOnClickListener(this);

        cowIntakeProgress = rootView.findViewById(R.id.btn_cowIntake);
        cowIntakeProgress.setOnClickListener(this);

        oneWeekProgress = rootView.findViewById(R.id.btn_1Week);
        oneWeekProgress.setOnClickListener(this);

        horseIntakeProgress = rootView.findViewById(R.id.btn_horseIntake);
        horseIntakeProgress.setOnClickListener(this);

        twoWeeksProgress = rootView.findViewById(R.id.btn_2Weeks);
        twoWeeksProgress.setOnClickListener(this);

        elephantIntakeProgress = rootView.findViewById(R.id.btn_elephantIntake);
        elephantIntakeProgress.setOnClickListener(this);

        oneMonthProgress = rootView.findViewById(R.id.btn_1Month);
        oneMonthProgress.setOnClickListener(this);

        aquariumProgress = rootView.findViewById(R.id.btn_aquarium);
        aquariumProgress.setOnClickListener(this);

        threeMonthsProgress = rootView.findViewById(R.id.btn_3Months);
        threeMonthsProgress.setOnClickListener(this);

        jacuzziProgress = rootView.findViewById(R.id.btn_Jacuzzi);
        jacuzziProgress.setOnClickListener(this);

        sixMonthsProgress = rootView.findViewById(R.id.btn_6Month);
        sixMonthsProgress.setOnClickListener(this);

        swimmingPoolProgress = rootView.findViewById(R.id.btn_swimmingPool);
        swimmingPoolProgress.setOnClickListener(this);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws a ClassCastException if the fragment is hosted by any activity other
        // than MainActivity_Pedometer.
        mainActivity = (MainActivity_Pedometer) context;

    }


}

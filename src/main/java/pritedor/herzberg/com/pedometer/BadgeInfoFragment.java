/*
 * Shows the details of one badge from fragment arguments and lets the user make that badge the
 * current challenge. onAttach keeps the host activity, which must be a MainActivity_Pedometer.
 * onViewCreated fills the views from the arguments and then applies the theme background. onClick
 * either goes back, or writes the badge id, type and progress mode into static fields of the host
 * class before asking the host to go back and start the challenge task.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import pritedor.herzberg.com.stepcounterpro.R;

public class BadgeInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach; the cast there throws ClassCastException if the fragment is attached to any
     * other activity.
     */
    private MainActivity_Pedometer activity;
    private ScrollView badgeScrollView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.badge_info, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        badgeScrollView = rootView.findViewById(R.id.sw_badgeInfo);
        rootView.findViewById(R.id.btn_close).setOnClickListener(this);
        rootView.findViewById(R.id.btn_challengeCurrent).setOnClickListener(this);
        rootView.findViewById(R.id.btn_challengeBest).setOnClickListener(this);

        // When no arguments were set, getArguments returns null and the resulting exception is
        // caught here, leaving the layout's defaults. The background is still loaded afterwards.
        try {
            Bundle args = getArguments();
            float highest = args.getFloat("percentageHighest");
            float current = args.getFloat("percentagecurrent");
            int times = args.getInt("timesAquired");

            ((ImageView) rootView.findViewById(R.id.iv_badgeImage)).setImageResource(args.getInt("imageID"));
            ((TextView) rootView.findViewById(R.id.tv_badgeInfo)).setText(args.getString("badgeInfo"));
            ((TextView) rootView.findViewById(R.id.tv_percentageHighest)).setText(getString(R.string.badgeInfoPage_best, highest));
            ((TextView) rootView.findViewById(R.id.tv_percentageCurrent)).setText(getString(R.string.badgeInfoPage_current, current));

            TextView timesText = rootView.findViewById(R.id.tv_timesAquired);
            // A count of -1 hides the times line completely instead of showing a number.
            if (times == -1) {
                timesText.setVisibility(View.GONE);
            } else {
                timesText.setText(getString(R.string.badgeInfoPage_timesAquired, times));
            }

            // Reaching 100 in either value is enough; for example, best 100 with current 67 still
            // shows the congratulation text.
            if (highest >= 100 || current >= 100) {
                TextView congratsText = rootView.findViewById(R.id.tv_congratsMSG);
                congratsText.setText(args.getString("congratsMSG"));
                congratsText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadBackground();
    }

    private void loadBackground() {
        try {
            final int id = activity.getThemeDrawableRes();
            // -666 is the value for no theme drawable, so the scroll view keeps the background
            // from its layout.
            if (id != -666) {
                final Drawable drawable = ContextCompat.getDrawable(activity, id);
                badgeScrollView.setBackground(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity_Pedometer) context;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            activity.onBackPressed();
        } else {
            // Only the two challenge buttons reach this branch. challengeProgressStatus is true
            // for the current-progress button and false for the best-progress one.
            MainActivity_Pedometer.currentChallengeId = getArguments().getString("badgeID");
            MainActivity_Pedometer.currentChallengeType = getArguments().getString("badgeType");
            MainActivity_Pedometer.challengeProgressStatus = view.getId() == R.id.btn_challengeCurrent;
            activity.goBackAndRestart(false);
            activity.startChallengeTask();
        }
    }
}

package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import pritedor.herzberg.com.stepcounterpro.R;

/**
 * This fragment is used to show a badge if a chosen goal steps amount was reached.
 */
public class GoalReachedFragment extends Fragment implements OnClickListener
{
	private RelativeLayout badgeLayout;
	private MainActivity_Pedometer activity;




	/**
	 * This gets the layout from the xml layout of the goal badge.
	 */
	@Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate (R.layout.goalreached_badge, container, false);
	}




	/**
	 * This sets a reference to the layout content layout, which will later be used for screenshot
	 * creation.
	 * Also, a text gives the info about the goal step amount.
	 *
	 * @param view The inflated view.
	 * @param savedInstanceState Saved bundle.
	 */
	@Override public void onViewCreated (View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated (view, savedInstanceState);

		// This layout, not the whole screen, is what the share button turns into an image.
		badgeLayout = view.findViewById (R.id.rl_goalReachedBadge);

		TextView goalStepAmount = view.findViewById (R.id.tv_goalStepsValue);
		// activity is already set here, because onAttach runs before the view is created.
		goalStepAmount.setText (MainActivity_Pedometer.goalSteps + " " + activity.getString (R.string.steps));

		Button close = view.findViewById (R.id.btn_close);
		close.setOnClickListener (this);

		Button share = view.findViewById (R.id.btn_share);
		share.setOnClickListener (this);
	}




	/**
	 * Get reference to main activity.
	 *
	 * @param context Main activity.
	 */
	@Override public void onAttach (Context context)
	{
		super.onAttach (context);
		this.activity = (MainActivity_Pedometer) context;
	}




	/**
	 * If the close button is clicked, then go back as if the back button was pressed.
	 * If the Share button is clicked, then create a screenshot of the content of the badge layout
	 * and share the screenshot.
	 *
	 * @param v Clicked view.
	 */
	@Override public void onClick (View v)
	{
		int id = v.getId ();
		if (id == R.id.btn_close)
		{
			activity.onBackPressed ();
		}
		else if (id == R.id.btn_share)
		{
			try
			{
				ScreenshotSharer sharer = new ScreenshotSharer (activity);
				// The file name carries the goal. A goal of 10000 with a steps text of "steps"
				// gives "EasyFitPedometer_10000_steps.png".
				sharer.shareScreenshot (badgeLayout, "EasyFitPedometer_" + MainActivity_Pedometer
					.goalSteps + "_" + activity.getString (R.string.steps) + ".png");
			}
			catch (Exception e)
			{
				// A failed share is only logged, and the badge stays on screen.
				e.printStackTrace ();
			}
		}
	}
}

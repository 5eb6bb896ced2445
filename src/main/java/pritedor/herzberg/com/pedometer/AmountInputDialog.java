package pritedor.herzberg.com.pedometer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import pritedor.herzberg.com.stepcounterpro.R;

/**
 * This is the dialog, where the amount and the goal can be entered.
 * The amount is the amount of water a user has drunk at once, like a glas.
 * The goal is the overall goal value the user wants to drink per day.
 * Both amounts can be entered in milliliters or in ounces, depending on imperial or
 * metric system.
 * The entered values will be passed back to the target fragment.
 */
public class AmountInputDialog extends DialogFragment implements OnClickListener
{
	private EditText amountEditText, goalEditText;
	private ImageView mainPageImage;
	private MainActivity_Pedometer activity;
	private WaterTrackerFragment goalFragment;




	/**
	 * The host must be MainActivity_Pedometer, and the caller must set a WaterTrackerFragment as
	 * the target fragment. The saved values are handed to that target.
	 */
	@Override public void onAttach (Context context)
	{
		super.onAttach (context);
		activity = (MainActivity_Pedometer)context;
		goalFragment = (WaterTrackerFragment) getTargetFragment ();
	}




	/**
	 * Refers to the xml dialog layout, which is the content of the dialog.
	 */
	@Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// A window feature has to be requested before the dialog's content is set, so this runs
		// before inflating.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		return inflater.inflate (R.layout.dlg_chosen_amount, container, false);
	}




	/**
	 * Initialize UI elements. The method is called directly after onCreateView dialog layout is inflated.
	 */
	@Override public void onViewCreated (View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated (view, savedInstanceState);

		amountEditText = view.findViewById (R.id.et_amount);
		goalEditText = view.findViewById (R.id.et_amountGoal);
		mainPageImage = view.findViewById (R.id.iv_mainPage);

		TextView amountUnit = view.findViewById (R.id.tv_unit);
		TextView goalUnit = view.findViewById (R.id.tv_unit2);

		Button cancel = view.findViewById (R.id.btn_cancel_4);
		cancel.setOnClickListener (this);

		Button save = view.findViewById (R.id.btn_save);
		save.setOnClickListener (this);

		// Default: metric system, unit = ml --> flow: use ml values as base values.
		// If a user uses imperial system, then calculate back the ml values into oz values.
		// Then the unit will be "oz".

		String unitToUse = activity.getString (R.string.ml);
		// Stored values are always in ml. They are converted only for display.
		float shownAmount = WaterTrackerFragment.chosenAmount;
		float shownGoal = MainActivity_Pedometer.waterGoalMl;

		// using the imperial system? --> use oz values
		if (MainActivity_Pedometer.measurementSystem != null && MainActivity_Pedometer.measurementSystem.equalsIgnoreCase
				(activity.getString (R.string.imperial)))
		{
			// convert "ml" values into oz values
			shownAmount = shownAmount * 0.033814f;
			// Example: an amount of 250 ml shows as 8.4535 oz, and a goal of 2000 ml shows as
			// 67.628 oz.
			shownGoal = shownGoal * 0.033814f;
			unitToUse = activity.getString (R.string.ounces);
		}

		amountEditText.setText (String.valueOf (shownAmount));
		goalEditText.setText (String.valueOf (shownGoal));
		amountUnit.setText (unitToUse);
		goalUnit.setText (unitToUse);

		try
		{
			amountEditText.requestFocus ();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService (Context.INPUT_METHOD_SERVICE);

			assert imm != null;
			// Opens the keyboard for the focused amount field. A failure here is only logged, and
			// the dialog still works.
			imm.toggleSoftInput (InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}

		loadMainPageImage ();
	}




	/**
	 * Sets the theme image only when the activity returns something other than -666. Otherwise the
	 * layout's own image stays.
	 */
	private void loadMainPageImage ()
	{
		try
		{
			int imageToUse = activity.getThemeDrawableRes ();
			if (imageToUse != -666) mainPageImage.setImageResource (imageToUse);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}




	@Override public void onClick (View v)
	{
		int id = v.getId ();
		if (id == R.id.btn_cancel_4)
		{
			dismiss ();
		}
		else if (id == R.id.btn_save)
		{
			boolean entryError = false;
			// These defaults are never passed on, because any parse failure below sets entryError.
			float newAmount = 100;
			float newGoal = MainActivity_Pedometer.waterGoalMl;
			String newAmountText = amountEditText.getText ().toString ();

			String newGoalText = goalEditText.getText ().toString ();

			if (newAmountText.equals ("") || newAmountText.length () < 1)
			{
				amountEditText.setError (activity.getString (R.string.err_invalidValue));
				entryError = true;
			}
			if (newGoalText.equals ("") || newGoalText.length () < 1)
			{
				goalEditText.setError (activity.getString (R.string.err_invalidValue));
				entryError = true;
			}
			try
			{
				// Text that is not a float, such as "abc", throws here and blocks saving without
				// showing a field error.
				newAmount = Float.valueOf (newAmountText);
				newGoal = Float.valueOf (newGoalText);

				// update ml values --> if imperial, convert oz back to ml, values are stored in ml
				if (MainActivity_Pedometer.measurementSystem.equalsIgnoreCase (activity.getString (R.string
						.imperial)))
				{
					// Reverses the display conversion, so 8.4535 oz becomes about 250 ml again.
					newAmount = newAmount / 0.033814f;
					newGoal = newGoal / 0.033814f;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace ();
				entryError = true;
			}


			if (! entryError)
			{
				try
				{
					// The dialog closes only after the target took the values. If updateAmounts
					// throws, the dialog stays open with the entered text.
					goalFragment.updateAmounts (newAmount, newGoal);
					dismiss ();
				}
				catch (Exception e)
				{
					e.printStackTrace ();
				}
			}
		}
	}




	// Define the size of the dialog window.
	@Override public void onStart ()
	{
		super.onStart ();

		try
		{
			Dialog dialog = getDialog ();
			if (dialog != null)
			{
				int width = ViewGroup.LayoutParams.MATCH_PARENT;
				// 400 dp is converted to pixels for the screen density, and the width fills the
				// screen.
				int height = MainActivity_Pedometer.dpToPx (400);

				Window window = dialog.getWindow ();

				assert window != null;
				window.setLayout (width, height);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}
}

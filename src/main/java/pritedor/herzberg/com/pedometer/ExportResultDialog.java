package pritedor.herzberg.com.pedometer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import pritedor.herzberg.com.stepcounterpro.R;

/**
 * This is a small dialog to display export information: the amount of records that were exported
 * to a file, and the path to the storage location.
 */
public class ExportResultDialog extends DialogFragment implements OnClickListener
{
	private MainActivity_Pedometer activity;
	private int listSize = -1;
	private ImageView mainPageImage;



	/**
	 * Get a reference to the activity to access its methods and objects.
	 *
	 * @param context A context or activity object (itself a context).
	 */
	@Override public void onAttach (Context context)
	{
		super.onAttach (context);
		// The host must be MainActivity_Pedometer, or this cast throws.
		activity = (MainActivity_Pedometer)context;
	}




	/**
	 * Inflates the dialog window with the content that was defined in its xml layout file.
	 */
	@Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		try
		{
			// Must run before the content is inflated. A failure is only logged and inflation
			// continues.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}


		Bundle args = getArguments ();
		if (args != null)
		{
			// Bundle.getInt returns 0 for a missing key, so a missing count and an export of
			// nothing both leave the count text unset.
			listSize = args.getInt ("listSize");
		}
		return inflater.inflate (R.layout.export_result_dialog, container, false);
	}




	/**
	 * Get references to UI objects after the dialog object is created.
	 */
	@Override public void onViewCreated (View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated (view, savedInstanceState);

		mainPageImage = view.findViewById (R.id.iv_mainPage);
		TextView saveLocationTitle = view.findViewById (R.id.tv_storageLocation);
		TextView recordCount = view.findViewById (R.id.tv_info);

		// Only a positive count is shown, as in "12 " followed by the items_exported text. Counts
		// of -1 and 0 keep the layout's text.
		if (listSize > 0)
		{
			recordCount.setText (listSize + " " + activity.getString (R.string.items_exported));
		}
		Button ok = view.findViewById (R.id.btn_ok);
		ok.setOnClickListener (this);

		saveLocationTitle.setText ("/Android/data/pritedor.sample.com.stepcounterpro/files");
		loadMainPageImage ();
	}




	private void loadMainPageImage ()
	{
		try
		{
			int imageToUse = activity.getThemeDrawableRes ();
			// The image is replaced only when the activity returns something other than -666.
			if (imageToUse != -666) mainPageImage.setImageResource (imageToUse);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}




	/**
	 * Get the listener when the OK button is clicked: close the dialog.
	 */
	@Override public void onClick (View v)
	{
		int id = v.getId ();
		if (id == R.id.btn_ok)
		{
			dismiss ();
		}
	}




	/**
	 * This method is called after onCreateView of the dialog class.
	 * It defines the dimension of the dialog window, to show the text.
	 */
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
				assert dialog.getWindow () != null;
				dialog.getWindow ().setLayout (width, height);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}
}

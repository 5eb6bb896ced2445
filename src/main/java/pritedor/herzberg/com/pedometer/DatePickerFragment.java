/*
 * Shows a date picker dialog set to a dot-separated day.month.year date passed in the arguments,
 * or to today, and passes the picked date back to the WeightProgressFragment set as target
 * fragment through its setDateText. The target must be set before show, because a missing target
 * only ends in the caught exception in onDateSet.
 */
package pritedor.herzberg.com.pedometer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private String chosenDate;
    private MainActivity_Pedometer activity;
    private WeightProgressFragment weightFragment;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity= (MainActivity_Pedometer)getActivity();
        weightFragment= (WeightProgressFragment)getTargetFragment();
        final Calendar c = Calendar.getInstance();
        Bundle args=getArguments();
        if(args!=null)
            chosenDate=args.getString("currentChosenDate");
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);// calendar is 0 indexed
        int day = c.get(Calendar.DAY_OF_MONTH);
        try {
            // Today's date seeds the parts and is replaced by the argument when that is non-empty;
            // only a three-part value overrides the Calendar defaults.
            String[] dateParts= MainActivity_Pedometer.todayDate().split("\\.");// if none is given then show calendar with current date
            if (chosenDate!=null && !chosenDate.equalsIgnoreCase(""))
                dateParts = chosenDate.split("\\.");
            if(dateParts.length==3) {
                year = Integer.valueOf(dateParts[2]);
                 month = Integer.valueOf(dateParts[1])-1;// calendar is 0 indexed
                 day = Integer.valueOf(dateParts[0]);}

            DatePickerDialog datePickerDialog= new DatePickerDialog(activity, this, year, month, day);
            // Dates after the current moment cannot be chosen.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return datePickerDialog;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when parsing or dialog creation threw; it uses whatever fields were
        // assigned before the failure.
        return new DatePickerDialog(activity, this, year, month, day);

    }
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        try {
            // The month is 0-based here, so day 5 in month index 2 yields "5.3.<year>", with no
            // zero padding.
            String pickedDate = day + "." + (month + 1) + "." + year;
            weightFragment.setDateText(pickedDate); // pass the date to the calling fragment (weightFragment)
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}

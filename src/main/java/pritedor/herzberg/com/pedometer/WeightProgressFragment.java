/*
 * Shows stored daily weights as a line chart and lets the user add, edit and delete entries
 * through a dialog inside the layout. Weights are read in kilograms from the storage entry
 * "dailyWightprogressList" into a map keyed by day.month.year strings. DateSortTask sorts those
 * keys by date off the main thread and then starts ChartTask, which builds labels and points,
 * publishes the first and latest weight to MainActivity_Pedometer, and then draws the chart and
 * the BMI. Tapping a point records its key and value for editing; saving or deleting writes
 * storage and reloads the page with a new fragment instance.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pritedor.herzberg.com.stepcounterpro.R;

public class WeightProgressFragment extends Fragment implements View.OnClickListener{
    protected  MainActivity_Pedometer activity;
    /**
     * Maps a storage key (day.month.year) to a weight in kilograms as text; loadData replaces it
     * as a whole, and it is written back to storage after a delete.
     */
    private Map<String, String> weightsMap= new HashMap<>();
    /**
     * Maps each label shown to the user, such as "5.<month name>", back to its storage key, so the
     * dialog and chart labels can be turned back into keys on save, date picking and selection.
     */
    private  HashMap<String, String> dateKeyMap=new HashMap<>();
    /**
     * Storage keys sorted oldest first by DateSortTask; null until that task runs, which ChartTask
     * checks.
     */
    private List<String> dateKeys;
    protected LineChart chart;
    private RelativeLayout chartContainer, addWeightDialogLayout, coloredSection;
    private TextView dateChooser, bmiText, unitLabel;
    private EditText weightInput;
    private Button deleteButton;
    private FloatingActionButton editFab;
    /**
     * Storage key and chart value of the last tapped point, used by the edit button and by delete;
     * the value is in the displayed unit.
     */
    private String selectedKey;
    private float selectedValue;
    /**
     * Delete needs two taps: the first sets this flag and the second removes the entry.
     */
    private boolean deleteArmed;
    /**
     * Static, so all instances share it; it is set in onViewCreated before the tasks that read it
     * are started.
     */
    private static boolean imperialUnits;
    private FloatingActionMenu fabMenu;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity_Pedometer; the cast fails for any other context.
        activity=(MainActivity_Pedometer)context;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Loaded before inflation, so weightsMap is filled before DateSortTask starts in
        // onViewCreated.
        loadData();// load weights data
        View view =inflater.inflate(R.layout.charts_weightprogress, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bmiText=view.findViewById(R.id.tv_bmiValue);
        chart =view.findViewById(R.id.lineChart_weightProgress);
        chart.setNoDataText("");

        chartContainer=view.findViewById(R.id.rl_chartsWeightProgress);

        // weight addition dialog
        addWeightDialogLayout=view.findViewById(R.id.rl_addCurrentWeightDialog);
        addWeightDialogLayout.setOnClickListener(this);// used to hide the dialog on outside click

        coloredSection=view.findViewById(R.id.rl_coloredSection);
        weightInput=view.findViewById(R.id.weight_kg_lbs);
        unitLabel=view.findViewById(R.id.txt_gkg_lbs);
        Button addWeightButton=view.findViewById(R.id.btn_addWeight);
        addWeightButton.setOnClickListener(this);
        Button cancelAddWeightButton=view.findViewById(R.id.btn_cancel);
        cancelAddWeightButton.setOnClickListener(this);
        dateChooser=view.findViewById(R.id.tv_dateChooser);
        dateChooser.setOnClickListener(this);
        deleteButton=view.findViewById(R.id.btn_deleteWeight);
        deleteButton.setOnClickListener(this);


        fabMenu = view.findViewById(R.id.minimenuCharts_weightProgress);
        fabMenu.setClosedOnTouchOutside(true);

        // click listener
        FabClickListener fabClickListener=new FabClickListener();

        // reference to FloatingActionButtons and attach click listeners
        FloatingActionButton fab_add =view.findViewById(R.id.fab_addWeight);
        fab_add.setOnClickListener(fabClickListener);
        FloatingActionButton fab_share =view.findViewById(R.id.fab_share);
        fab_share.setOnClickListener(fabClickListener);
        editFab =view.findViewById(R.id.fab_editSelection);
        editFab.setOnClickListener(this);

        try {
            // Left at its previous value when the measurement system is unset or the lookup
            // throws; otherwise it is true only for the imperial string.
            if(activity!=null && MainActivity_Pedometer.measurementSystem != null)
             imperialUnits= MainActivity_Pedometer.measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial));
        } catch (Exception e) {
            e.printStackTrace();
        }

        weightInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action is consumed; other actions return false so the default
                // handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    try {
                        dismissKeyboard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });

        // Starts the chain: ChartTask is created only in this task's onPostExecute, so the chart
        // never sees unsorted keys.
        new DateSortTask().execute();

    }

    private class FabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fab_addWeight:
                    // Closes the menu without animation before the dialog opens.
                    fabMenu.toggle(false);
                    String date= MainActivity_Pedometer.todayDate();
                    String formattedDate=formatDate(date);
                    // A new entry starts on today's label with an empty weight and no delete
                    // button.
                    showWeightDialog(formattedDate, "", false);
                    showKeyboard();
                    break;

                case R.id.fab_share:

                    try {
                        Calendar calendar = Calendar.getInstance();
                        ScreenshotSharer screenshotSharer = new ScreenshotSharer(activity);
                        // Shares a capture of this fragment's view; the millisecond timestamp
                        // gives each file a distinct name.
                        screenshotSharer.shareScreenshot(getView(), "EasyFitPedometer_WeightProgress" + calendar.getTimeInMillis() + ".png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }

    private class DateSortTask extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (weightsMap != null) {
                    // Sorts a copy of the keys, since weightsMap is a HashMap with no order.
                    dateKeys = new ArrayList<>(weightsMap.keySet());
                    final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                    // One-element arrays give the anonymous comparator holders it can reassign,
                    // since it can only use final locals.
                    final Date[] d1 = new Date[1];
                    final Date[] d2 = new Date[1];
                    Collections.sort(dateKeys, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            try {
                                // Keys are parsed as dates, so "5.3.<y>" sorts before "12.3.<y>",
                                // unlike a plain string comparison.
                                d1[0] = sdf.parse(o1);
                                d2[0] = sdf.parse(o2);
                                if (d1[0].after(d2[0])) return 1;
                                else if (d1[0].before(d2[0])) return -1;
                                else
                                    return 0;

                            } catch (Exception e) {
                                // A key that cannot be parsed compares equal to every other key,
                                // so it has no defined position.
                                return 0;
                            }
                        }


                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Runs on the main thread after sorting, so ChartTask reads the finished dateKeys.
                new ChartTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the chart data in the background and applies it on the main thread. It also acts as
     * the chart's selection listener, mapping a tapped index back to a storage key.
     */
    private class ChartTask extends AsyncTask<Void,Void,Void> implements OnChartValueSelectedListener {
        LineData chartData;
        /**
         * Horizontal zoom factor chosen so that about twelve points are visible at once.
         */
        private float visibleXRange;

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<String> xVals = new ArrayList<>();
            ArrayList<Entry> yVals = new ArrayList<>();

            if (weightsMap != null && dateKeys != null) {
                float weight = 0.0f;
                int xIndex = 0;
                String formattedDate = "";
                Calendar cal = Calendar.getInstance();
                for (String key : dateKeys) {
                    try {
                        String[] dateParts = key.split("\\.");
                        // Uses the same label rule as formatDate: keys in the current year show
                        // the day and month name, and others add the year minus 2000, so a key
                        // ending in .2019 gets " 19".
                        if (Integer.valueOf(dateParts[2]) == cal.get(Calendar.YEAR))
                            formattedDate = dateParts[0] + "." + activity.monthName(Integer.valueOf(dateParts[1]));
                        else
                            formattedDate = dateParts[0] + "." + activity.monthName(Integer.valueOf(dateParts[1])) + " " + (Integer.valueOf(dateParts[2])-2000);
                        dateKeyMap.put(formattedDate, key);// map to get xaxis date for later access
                        // Storage holds kilograms, and imperial display multiplies by 2.2, so 80
                        // kg is plotted as 176.
                        if(imperialUnits)// convert to lbs for imperial users
                            weight = Float.valueOf(weightsMap.get(key)) * 2.2f;

                        else
                            weight = Float.valueOf(weightsMap.get(key));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A label and an entry are added for every key, even after a caught parse
                    // error (which reuses the previous key's values), so index i always matches
                    // dateKeys[i].
                    xVals.add(formattedDate);
                    yVals.add(new Entry(weight, xIndex++));

                }
                // 24 entries give 2.0, so the later zoom shows about half of the points.
                visibleXRange = xVals.size() / 12f; // for visible range zoom
                try {
                    if(dateKeys.size()>0) {
                        // Because dateKeys is sorted oldest first, the last key holds the latest
                        // weight and the first the earliest; both stay in kilograms even for
                        // imperial users, and the activity task starts only when at least one
                        // entry exists.
                        MainActivity_Pedometer.lastWeightValue = Float.valueOf(weightsMap.get(dateKeys.get(dateKeys.size() - 1)));
                        MainActivity_Pedometer.firstWeightValue = Float.valueOf(weightsMap.get(dateKeys.get(0)));
                        activity.startWeightChangeTask();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                LineDataSet set1 = new LineDataSet(yVals, "");
                set1.setLineWidth(1.75f);
                set1.setCircleRadius(5f);
                set1.setValueTextSize(10f);
                set1.setColor(Color.WHITE);
                set1.setCircleColorHole(Color.WHITE);
                set1.setHighLightColor(Color.WHITE);
                set1.setValueTextColor(Color.WHITE);
                set1.setDrawValues(true);
                set1.setDrawCubic(true);
                set1.setCircleColors(ColorTemplate.VORDIPLOM_COLORS);
                set1.setValueTextSize(10f);

                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                dataSets.add(set1); // add the datasets
                // The labels and the entries share index positions, which is how onValueSelected
                // maps a point back to its label.
                chartData = new LineData(xVals, dataSets);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {

                if (chart != null) {
                    chart.setDescription("");
                    chart.setDrawGridBackground(false);

                    chart.getLegend().setEnabled(false);
                    chart.setDragEnabled(true);
                    chart.setScaleEnabled(true);
                    chart.setPinchZoom(false);
                    chart.setHighlightPerDragEnabled(false);
                    chart.setOnChartValueSelectedListener(this);// listener
                    YAxis leftAxis =chart.getAxisLeft();
                    YAxis rightAxis=chart.getAxisRight();
                    rightAxis.setDrawGridLines(false);
                    rightAxis.setDrawLabels(false);
                    leftAxis.setDrawGridLines(false);
                    leftAxis.setDrawLabels(false);

                    XAxis xAxis = chart.getXAxis();
                    xAxis.setTextColor(Color.WHITE);
                    xAxis.setTextSize(10f);
                    xAxis.setDrawGridLines(false);
                    xAxis.setLabelRotationAngle(-45f);
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setLabelsToSkip(0);


                    chart.setData(chartData);
                    chart.setDescription("");
                    chart.setDescriptionColor(Color.WHITE);

                    // Applies the horizontal factor computed in doInBackground.
                    chart.zoom(visibleXRange, 0, 3000, 0);
                    chart.animateXY(0, 500);
                }
                // Runs even when chart is null, so the themed background is still applied.
                applyBackground();
                // update bmi
               String bmi= String.format("%.4s",MainActivity_Pedometer.lastWeightValue / (((MainActivity_Pedometer.heightCm / 100f) * (MainActivity_Pedometer.heightCm / 100f))));
                bmiText.setText(bmi);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

            try {
                // Checks that the index is within the label list before looking it up.
                if (chartData != null && chartData.getXVals() != null && (e.getXIndex() <= chartData.getXVals().size() - 1)) {
                    String xValue = chartData.getXVals().get(e.getXIndex());
                    // Falls back to today's key when the label has no mapping.
                    String dateKey = (dateKeyMap!=null&&dateKeyMap.containsKey(xValue))?dateKeyMap.get(xValue): MainActivity_Pedometer.todayDate();
                    updateSelection(dateKey, e.getVal());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        public void onNothingSelected() {

        }
    }

    private void applyBackground() {
        try {
            int resId = activity.getThemeDrawableRes();
            // When the activity returns -666, the backgrounds are left unchanged.
            if(resId != -666) {
                Drawable drawable = ContextCompat.getDrawable(activity, resId);
                chartContainer.setBackground(drawable);
                coloredSection.setBackground(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void saveWeight(String date,String value,MainActivity_Pedometer activity)
    {
        try {
            StorageHelper storage=new StorageHelper(activity);
            // Appends one "date:value;" record with the value in kilograms, instead of rewriting
            // the whole map as delete does.
            storage.appendToFile("dailyWightprogressList",date+":"+value+";");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setDateText(String date)
    {

        // Ignores empty dates and calls that arrive before the view is bound.
        if(date == null || date.equalsIgnoreCase("") || dateChooser==null)
            return;
        String formattedDate=formatDate(date);
        dateChooser.setText(formattedDate);
        // Records the label-to-key mapping for dates that have no chart entry yet, so saving can
        // recover the key from the label text.
        if(dateKeyMap!=null && !dateKeyMap.containsKey(formattedDate))
            dateKeyMap.put(formattedDate,date);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_addCurrentWeightDialog:
                hideKeyboard();
                hideWeightDialog();
                break;
            case R.id.btn_addWeight: {
                float weight=0.0f;
                boolean errorOccurred=false;
                String weightText=weightInput.getText().toString().replace(",","");
                String date=dateChooser.getText().toString();
                // The dialog shows a label, so the storage key is looked up in dateKeyMap; a label
                // with no mapping falls back to today.
                String dateKey=(dateKeyMap!=null&&dateKeyMap.containsKey(date))?dateKeyMap.get(date):MainActivity_Pedometer.todayDate();

                // A trailing dot is dropped, so "75." becomes "75".
                if(weightText.length()>0 && weightText.charAt(weightText.length() - 1)=='.') {
                    weightText=weightText.replace(".", "");
                }

                if(weightText.equals("") || weightText.length()<1) {
                    errorOccurred=true;
                    weightInput.setError(activity.getString(R.string.err_invalidValue));
                }
                if(dateKey==null || dateKey.equalsIgnoreCase(""))
                    errorOccurred=true;

                try {
                    weight=Float.valueOf(weightText);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                String wUnit=activity.getString(R.string.kg);
                // Imperial input is in pounds and is stored in kilograms: 176 lb is saved as 80.0.
                if(MainActivity_Pedometer.measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial))) {// conevert to kg for imperial users
                    weight = (float)(weight/2.2);
                    wUnit=activity.getString(R.string.lbs);
                }
                if(!errorOccurred) {// save data if there's no errors
                    // Today's entry is also passed to the activity's saveWeightKg.
                    if (dateKey.equalsIgnoreCase(MainActivity_Pedometer.todayDate()))
                        activity.saveWeightKg(weight);
                    saveWeight(dateKey,String.valueOf(weight),activity);
                    hideKeyboard();
                    // The toast shows the entered text, cut to four characters, not the converted
                    // kilograms.
                    Toast toast=Toast.makeText(activity,     activity.getString(R.string.success) + " " + String.format("%.4s", weightText)+" "+wUnit, Toast.LENGTH_SHORT);
                    toast.show();
                    hideWeightDialog();
                    // Reloading with a new fragment reads storage again, so the chart shows the
                    // saved entry.
                    activity.showPage(new WeightProgressFragment(), true);// update ui
                }


                break;
            }

            case R.id.btn_cancel:
                hideKeyboard();
                hideWeightDialog();
                break;

            case R.id.tv_dateChooser:
                try {
                    Bundle args = new Bundle();
                    String date=dateChooser.getText().toString();
                    // The picker gets the storage key rather than the label, because it splits the
                    // date into day.month.year parts.
                    String dateKey=(dateKeyMap!=null&&dateKeyMap.containsKey(date))?dateKeyMap.get(date):MainActivity_Pedometer.todayDate();
                    if(!date.equalsIgnoreCase(""))
                        args.putString("currentChosenDate", dateKey);
                    else
                        args.putString("currentChosenDate",MainActivity_Pedometer.todayDate());

                    DatePickerFragment datePicker = new DatePickerFragment();
                    // The target fragment lets DatePickerFragment call setDateText on this
                    // instance.
                    datePicker.setTargetFragment(this, 0);
                    datePicker.setArguments(args);
                    datePicker.show(activity.getSupportFragmentManager(), "DatePicker_Weight");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.btn_deleteWeight:
                // The first tap arms delete with a wobble and red text; the next tap deletes.
                if(!deleteArmed){
                    deleteArmed=true;
                    AnimationHelper.animateWobble(deleteButton,500);
                    deleteButton.setTextColor(ContextCompat.getColor(activity, R.color.color_red_A400));
                }else {
                    deleteArmed=false;
                    // Needs a prior chart selection; if selectedKey is not in the map, nothing is
                    // removed, but the flag is still reset.
                    if (weightsMap != null && weightsMap.containsKey(selectedKey)) {
                        weightsMap.remove(selectedKey);
                        if (weightsMap != null) {
                            // Rewrites the whole storage entry from the remaining map, unlike the
                            // append in saveWeight.
                            new StorageHelper(activity).writeInternalMap("dailyWightprogressList",weightsMap);
                            hideKeyboard();
                            activity.showPage(new WeightProgressFragment(), true);// update ui
                        }
                    }
                }
                break;
            case R.id.fab_editSelection:
                // Opens the dialog filled with the selected point's label and its value in the
                // displayed unit, with the delete button visible.
                showWeightDialog(formatDate(selectedKey),String.valueOf(selectedValue),true);
                showKeyboard();
        }

    }
    private void showKeyboard(){
        try {
            if(weightInput != null) {
                weightInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                assert imm != null;
                // Forces the soft keyboard open; the lines after it move the cursor to the end of
                // any weight already filled in.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                Editable text = weightInput.getText();
                if (text != null && text.length() > 0)
                    weightInput.setSelection(text.length());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        try {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                assert imm != null;
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideWeightDialog(){

        try {
            if(deleteButton != null && deleteButton.getVisibility() ==View.VISIBLE)
            deleteButton.setTextColor(ContextCompat.getColor(activity, R.color.color_white));
            if(addWeightDialogLayout!=null && addWeightDialogLayout.getVisibility()==View.VISIBLE) {
                addWeightDialogLayout.setVisibility(View.GONE);
                // The themed background is reapplied each time the dialog closes.
                applyBackground();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showWeightDialog(String date,String weight,boolean editingExisting){

        try {
            // Only a hidden dialog gets the wobble, so opening it again while it is shown does not
            // animate it a second time.
            if(addWeightDialogLayout!=null && addWeightDialogLayout.getVisibility()== View.GONE) {
                addWeightDialogLayout.setVisibility(View.VISIBLE);
                AnimationHelper.animateWobble(addWeightDialogLayout,300);
            }
            if(unitLabel!=null) {
                if (MainActivity_Pedometer.measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial)))// show correct unit
                    unitLabel.setText(activity.getString(R.string.lbs));
                else
                    unitLabel.setText(activity.getString(R.string.kg));
            }
            if(weightInput!=null) weightInput.setText(weight);
            if(dateChooser!=null) dateChooser.setText(date);
            if(editingExisting){
                if(deleteButton != null) deleteButton.setVisibility(View.VISIBLE);
            }else {
                if(deleteButton != null) deleteButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String formatDate(String date){
        String[] dateParts = date.split("\\.");
        Calendar cal=Calendar.getInstance();
        // Input that does not have three parts is returned unchanged; the labels match those built
        // in ChartTask, so they work as dateKeyMap keys.
        if(dateParts.length==3) {
            try {
                if (Integer.valueOf(dateParts[2]) == cal.get(Calendar.YEAR))
                    date = dateParts[0] + "." + activity.monthName(Integer.valueOf(dateParts[1]));
                else
                    date = dateParts[0] + "." + activity.monthName(Integer.valueOf(dateParts[1])) + " " + (Integer.valueOf(dateParts[2]) - 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
       return date;
    }


    private void updateSelection(String date,float value)throws Exception
    {
       // An empty key or a negative value leaves the previous selection in place; the edit button
       // is shown either way.
       if(date!=null && !date.equalsIgnoreCase(""))
            selectedKey=date;
        if(value>=0)
        selectedValue=value;
        if(editFab !=null) {
            editFab.setVisibility(View.VISIBLE);
            editFab.show(true);
        }
    }

    void loadData()
    {
        try {
            StorageHelper storage=new StorageHelper(activity);
            // If the read fails, weightsMap keeps its prior value, which on first load is the
            // empty map from the field initializer.
            weightsMap = storage.readInternalMap("dailyWightprogressList");// read weight data

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Hides the keyboard like hideKeyboard, but checks the service for null instead of asserting.
     */
    private void dismissKeyboard()
    {
        try {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm= (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}

/*
 * Settings screen that shows the user's profile and step-detection options, writes edits into the
 * static fields of MainActivity_Pedometer and stores part of them in SharedPreferences. On resume
 * a LoadSettingsTask reads the stored spinner positions, stride, weight and height into this
 * class's static fields in the background, then fills the views on the UI thread. On pause or on
 * the save button, saveSettings copies the views into the activity's statics and a
 * SaveSettingsTask writes the fragment's statics back. Stride, weight and height are always kept
 * in centimetres and kilograms, and the imperial choice only changes how they are shown and
 * parsed. onClick routes the other rows to links, email, import/export and sub-pages, and
 * exportData packs the app's data into an Intent for another installed package.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import pritedor.herzberg.com.stepcounterpro.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Must be attached to MainActivity_Pedometer, because onAttach casts its Context to that type and
 * almost every handler calls into it.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    private MainActivity_Pedometer activity;
    private ScrollView settingsScrollView;

    private EditText weightField;
    private EditText heightField;
    private EditText strideLengthField;
    private EditText dailyGoalField;
    private EditText ageField;
    private CheckBox powerSaveCheckBox;
    private CheckBox accelerometerCheckBox;

    private Spinner systemSpinner;
    private Spinner genderSpinner;
    private Spinner sensitivitySpinner;
    private Spinner languagesSpinner;

    /**
     * Set by saveSettings from a before/after comparison and cleared in onResume; if any is true,
     * the save button restarts the activity instead of going back.
     */
    private boolean accelerometerChanged;
    private boolean powerSaveChanged;
    private boolean sensitivityChanged;

    /**
     * Codes held in the same order as the languagenames array shown in languagesSpinner, so a
     * spinner position maps straight to a code.
     */
    private String languageCodes[];

    private TextView languagesExplanationView;

    /**
     * Static, so every instance of the fragment shares these values and they outlive any one view;
     * they always hold metric units, and both SaveSettingsTask and exportData read them.
     */
    private static float weightKg;
    private static float strideLength;
    private static int heightCm;

    /**
     * Last loaded or saved spinner positions; sensitivitySpinnerPos is also the reference
     * saveSettings compares against to detect a sensitivity change.
     */
    private static int systemSpinnerPos;
    private static int genderSpinnerPos;
    private static int sensitivitySpinnerPos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.settings, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        powerSaveCheckBox = rootView.findViewById(R.id.cb_PowerSave);
        accelerometerCheckBox = rootView.findViewById(R.id.cb_useAccelerometer);

        systemSpinner = rootView.findViewById(R.id.spnr_system);
        // this.activity is set in onAttach, which runs before onViewCreated, so it can already
        // supply the Context for the adapters here.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.activity, R.array.measurementSystem, R.layout.spinner_item_settings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        systemSpinner.setAdapter(adapter);

        genderSpinner = rootView.findViewById(R.id.spnr_gender);
        ArrayAdapter<CharSequence> adapterGender = ArrayAdapter.createFromResource(this.activity, R.array.genders, R.layout.spinner_item_settings);
        adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapterGender);

        sensitivitySpinner = rootView.findViewById(R.id.spnr_sensitivity);
        ArrayAdapter<CharSequence> adapterSensitivity = ArrayAdapter.createFromResource(this.activity, R.array.sensitivityList, R.layout.spinner_item_settings);
        adapterSensitivity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sensitivitySpinner.setAdapter(adapterSensitivity);

        languagesSpinner = rootView.findViewById(R.id.spnr_languages);
        ArrayAdapter<CharSequence> adapterLanguages = ArrayAdapter.createFromResource(this.activity, R.array.languagenames, R.layout.spinner_item_3);
        adapterLanguages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languagesSpinner.setAdapter(adapterLanguages);

        // Must match R.array.languagenames in length and order, since the listener below indexes
        // it by spinner position.
        languageCodes = getResources().getStringArray(R.array.languagecodes);

        strideLengthField = rootView.findViewById(R.id.et_strideLength);

        weightField = rootView.findViewById(R.id.et_weight);

        heightField = rootView.findViewById(R.id.et_height);

        dailyGoalField = rootView.findViewById(R.id.et_dailyGoal);

        ageField = rootView.findViewById(R.id.et_age);

        Button saveButton = rootView.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        TextView buyProTextView = rootView.findViewById(R.id.tv_buyPro);
        buyProTextView.setOnClickListener(this);

        TextView tv_exportPro = rootView.findViewById(R.id.tv_exportPro);
        tv_exportPro.setOnClickListener(this);

        TextView tv_contactFeedback = rootView.findViewById(R.id.tv_contactFeedback);
        tv_contactFeedback.setOnClickListener(this);

        TextView tv_personalData_Clickable = rootView.findViewById(R.id.tv_personalData_Clickable);
        tv_personalData_Clickable.setOnClickListener(this);

        TextView tv_exportSD = rootView.findViewById(R.id.tv_exportSD);
        tv_exportSD.setOnClickListener(this);

        TextView tv_importSD = rootView.findViewById(R.id.tv_importSD);
        tv_importSD.setOnClickListener(this);

        TextView tv_otherAppsClickable = rootView.findViewById(R.id.tv_otherAppsClickable);
        tv_otherAppsClickable.setOnClickListener(this);

        TextView tv_ourShopClickable = rootView.findViewById(R.id.tv_ourShopClickable);
        tv_ourShopClickable.setOnClickListener(this);

        languagesExplanationView = rootView.findViewById(R.id.tv_languagesExpl);
        // Shows the activity's current language name, whatever the spinner position.
        languagesExplanationView.setText(MainActivity_Pedometer.languageName);

        systemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Converts the stored metric statics only for display: a 76 cm stride shows as 76
                // / 2.54 ≈ 29.92 inches, 80 kg shows as about 176 lb, and 170 cm shows as
                // (int)(66.93 + 0.5) = 67 inches. The statics are not changed, so switching back
                // and forth adds no rounding.
                if (position == 0) //Metric System
                {
                    strideLengthField.setText(String.valueOf(strideLength));
                    weightField.setText(String.valueOf(weightKg));
                    heightField.setText(String.valueOf(heightCm));

                    strideLengthField.setHint(activity.getString(R.string.cm));
                    weightField.setHint(activity.getString(R.string.kg));
                    heightField.setHint(activity.getString(R.string.cm));
                } else   //imperial System
                {
                    strideLengthField.setText(String.valueOf(strideLength / 2.54f));
                    weightField.setText(String.valueOf(weightKg * 2.2));
                    heightField.setText(String.valueOf((int) ((heightCm / 2.54f) + 0.5f)));

                    strideLengthField.setHint("\"");
                    weightField.setHint(activity.getString(R.string.lbs));
                    heightField.setHint("\"");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        languagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped, so only picking another entry changes the language; the
                // code at the same index goes into the activity's static and the activity is asked
                // to restart. A codes array shorter than the names array throws on indexing, and
                // that is caught and logged.
                if (position > 0) {
                    if (languageCodes != null && languageCodes.length > 0) {
                        try {
                            String languageCode = languageCodes[position];
                            MainActivity_Pedometer.languageCode = languageCode;

                            activity.restartActivity();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        TextView tv_currentColorClickable = rootView.findViewById(R.id.tv_currentColorClickable);
        tv_currentColorClickable.setOnClickListener(this);

        TextView tv_privacyPolicy = rootView.findViewById(R.id.tv_privacyPolicy);
        tv_privacyPolicy.setOnClickListener(this);

        // Kept as a field so updateBackground can set the theme background on it.
        settingsScrollView = rootView.findViewById(R.id.sv_settingsPage);
    }

    /**
     * Copies every view value into MainActivity_Pedometer's statics and this class's statics,
     * converting imperial entries back to metric. Each number is parsed in its own try block, so a
     * field that fails to parse keeps its previous value without blocking the others. Must run
     * before SaveSettingsTask, which only stores the statics set here.
     */
    private void saveSettings() {
        // The comparison runs before the assignment so it still sees the old value; the flag
        // decides the restart in onClick.
        powerSaveChanged = MainActivity_Pedometer.powerSaveMode != powerSaveCheckBox.isChecked();
        MainActivity_Pedometer.powerSaveMode = powerSaveCheckBox.isChecked();

        accelerometerChanged = MainActivity_Pedometer.forceAccelerometer != accelerometerCheckBox.isChecked();
        MainActivity_Pedometer.forceAccelerometer = accelerometerCheckBox.isChecked();

        systemSpinnerPos = systemSpinner.getSelectedItemPosition();

        // Position 0 means metric and any other position imperial; the activity then refreshes its
        // distance unit label from the new string.
        if (systemSpinnerPos == 0) {
            MainActivity_Pedometer.measurementSystem = activity.getString(R.string.metric);
        } else {
            MainActivity_Pedometer.measurementSystem = activity.getString(R.string.imperial);
        }
        this.activity.updateDistanceUnitLabel();

        genderSpinnerPos = genderSpinner.getSelectedItemPosition();

        // Position 0 maps to male and any other position to female.
        if (genderSpinnerPos == 0) {
            MainActivity_Pedometer.gender = activity.getString(R.string.male);
        } else {
            MainActivity_Pedometer.gender = activity.getString(R.string.female);
        }

        // Compares with the position from the last load or save before overwriting it.
        sensitivityChanged = sensitivitySpinnerPos != sensitivitySpinner.getSelectedItemPosition();
        sensitivitySpinnerPos = sensitivitySpinner.getSelectedItemPosition();
        // Positions 0 to 4 map to 125, 75, 50, 25 and 15; any other position leaves the activity's
        // sensitivity unchanged. With nothing stored, the loader picks position 3, which gives 25.
        if (sensitivitySpinnerPos == 0) {
            MainActivity_Pedometer.sensitivity = 125f;
        } else if (sensitivitySpinnerPos == 1) {
            MainActivity_Pedometer.sensitivity = 75f;
        } else if (sensitivitySpinnerPos == 2) {
            MainActivity_Pedometer.sensitivity = 50f;
        } else if (sensitivitySpinnerPos == 3) {
            MainActivity_Pedometer.sensitivity = 25f;
        } else if (sensitivitySpinnerPos == 4) {
            MainActivity_Pedometer.sensitivity = 15f;
        }

        String strideText = strideLengthField.getText().toString();

        // The last stored stride is written first, so if the text is empty or not a number, the
        // parse below throws and this value stands.
        MainActivity_Pedometer.strideLengthCm = strideLength;

        try {
            float newStrideLength = Float.valueOf(strideText);

            // Imperial input is in inches: entering 30 gives 30 × 2.54 = 76.2 cm, and both the
            // activity and the static hold that figure.
            if (systemSpinnerPos == 0) {
                MainActivity_Pedometer.strideLengthCm = newStrideLength;
            } else {
                MainActivity_Pedometer.strideLengthCm = newStrideLength * 2.54f;
            }

            if (systemSpinnerPos == 0) {
                strideLength = newStrideLength;
            } else {
                strideLength = newStrideLength * 2.54f;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String weight = weightField.getText().toString();

        // As with stride, the stored weight is the fallback; pounds are divided by 2.2, so 176 lb
        // becomes 80 kg.
        MainActivity_Pedometer.weightKg = weightKg;

        try {
            float newWeight = Float.valueOf(weight);

            if (systemSpinnerPos == 0) {
                MainActivity_Pedometer.weightKg = newWeight;
            } else {
                MainActivity_Pedometer.weightKg = newWeight / 2.2f;
            }

            if (systemSpinnerPos == 0) {
                weightKg = newWeight;
            } else {
                weightKg = newWeight / 2.2f;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String height = heightField.getText().toString();

        MainActivity_Pedometer.heightCm = heightCm;

        try {
            // Height is parsed as a whole number, so an entry such as 170.5 throws and keeps the
            // stored height.
            int newHeight = Integer.valueOf(height);

            // whole inches that still show the stored height keep its centimetres
            boolean inchesEdited = newHeight != (int) ((heightCm / 2.54f) + 0.5f);
            // Example: a stored 171 cm shows as (int)(67.32 + 0.5) = 67 inches, but 67 converts
            // back to (int)(170.18 + 0.5) = 170, so without the inchesEdited check an untouched
            // field would drift to 170. Typing 68 instead gives (int)(172.72 + 0.5) = 173 cm.
            if (systemSpinnerPos == 0) {
                MainActivity_Pedometer.heightCm = newHeight;
            } else if (inchesEdited) {
                MainActivity_Pedometer.heightCm = (int) ((newHeight * 2.54f) + 0.5f);
            }

            if (systemSpinnerPos == 0) {
                heightCm = newHeight;
            } else if (inchesEdited) {
                heightCm = (int) ((newHeight * 2.54f) + 0.5f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            int newDailyGoal = Integer.valueOf(dailyGoalField.getText().toString());

            // Goals under 1000 are raised to 1000, so 500 is saved as 1000; empty text throws and
            // leaves the goal as it was.
            if (newDailyGoal < 1000) {
                newDailyGoal = 1000;
            }

            MainActivity_Pedometer.goalSteps = newDailyGoal;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            int newAge = Integer.valueOf(ageField.getText().toString());

            // Ages under 14 are raised to 14; unparsable text leaves the age unchanged.
            if (newAge < 14) {
                newAge = 14;
            }

            MainActivity_Pedometer.age = newAge;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Pushes the new values into the activity's displays and tasks; if one call throws, the
        // later ones are skipped and the error is only logged.
        try {
            this.activity.updateWaterDisplay();

            this.activity.startWeightChangeTask();
            this.activity.startStepsRefresh();
            this.activity.updateDistanceText();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // saveSettings goes first so the task stores the values just read from the views, not the
        // ones loaded on resume.
        this.saveSettings();
        new SaveSettingsTask(this.activity).execute();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Loading runs in the background and fills the views only in onPostExecute, so until then
        // the views show layout defaults. The change flags are reset so a restart on save reflects
        // only edits made during this visit.
        new LoadSettingsTask(this.activity).execute();
        this.sensitivityChanged = false;
        this.powerSaveChanged = false;
        this.accelerometerChanged = false;
        this.updateBackground();
        super.onResume();
    }

    /**
     * Applies the current theme's background drawable to the scroll view; if the lookup throws,
     * the error is logged and the background stays as it was.
     */
    private void updateBackground() {
        try {
            int backgroundRes = this.activity.getThemeDrawableRes();

            // -666 marks "no theme background"
            if (backgroundRes != -666) {
                Drawable background = ContextCompat.getDrawable(activity, backgroundRes);
                settingsScrollView.setBackground(background);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any other host fails this cast.
        this.activity = (MainActivity_Pedometer) context;
    }

    /**
     * Packs the app's data into the given launch intent and starts it. Each map entry becomes a
     * string key_value, so key K with value 8000 becomes K_8000. The steps list is always
     * attached, possibly empty, while the water and weight lists are attached only when their
     * stored maps are non-null and non-empty.
     */
    private void exportData(Intent launchIntent) {

        ArrayList<String> stepsByDateList = new ArrayList<String>();

        if (MainActivity_Pedometer.stepsByDate != null && MainActivity_Pedometer.stepsByDate.size() > 0) {
            Set<String> keys = MainActivity_Pedometer.stepsByDate.keySet();
            for (String key : keys) {
                String entry = key + "_" + MainActivity_Pedometer.stepsByDate.get(key);
                stepsByDateList.add(entry);
            }
        }

        launchIntent.putExtra("EASYFITPEDOMETERDATA_STARTINGDATE", MainActivity_Pedometer.startingDate);
        launchIntent.putExtra("EASYFITPEDOMETERDATA_PACKAGE", activity.getPackageName());
        launchIntent.putExtra("EASYFITPEDOMETERDATA_DATES_STEPS", stepsByDateList);

        Map<String, String> waterByDate = new StorageHelper(activity).readInternalMap("YearlyList_Water_DayPerDay");

        ArrayList<String> waterEntries = new ArrayList<String>();

        if (waterByDate != null && waterByDate.size() > 0) {
            Set<String> keys = waterByDate.keySet();
            for (String key : keys) {
                String entry = key + "_" + waterByDate.get(key);
                waterEntries.add(entry);
            }

            launchIntent.putExtra("EASYFITPEDOMETERDATA_WATER_LIST", waterEntries);
        }

        Map<String, String> weightByDate = new StorageHelper(activity).readInternalMap("dailyWightprogressList");

        ArrayList<String> weightEntries = new ArrayList<String>();

        if (weightByDate != null && weightByDate.size() > 0) {
            Set<String> keys = weightByDate.keySet();
            for (String key : keys) {
                String entry = key + "_" + weightByDate.get(key);
                weightEntries.add(entry);
            }

            launchIntent.putExtra("EASYFITPEDOMETERDATA_WEIGHT_LIST", weightEntries);
        }

        // With nothing stored, the water values fall back to 100 ml per click, 0 ml for today
        // (keyed by today's date string) and the activity's waterGoalMl.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("waterTracker_Preffs", Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            float chosenMlPerClick = sharedPreferences.getFloat("chosenMLperClick", 100f);
            float currentTotalML = sharedPreferences.getFloat(MainActivity_Pedometer.todayDate(), 0);
            float waterGoal = sharedPreferences.getFloat("waterGoal", MainActivity_Pedometer.waterGoalMl);

            launchIntent.putExtra("EASYFITPEDOMETERDATA_chosenMLperClick", chosenMlPerClick);
            launchIntent.putExtra("EASYFITPEDOMETERDATA_totalML", currentTotalML);
            launchIntent.putExtra("EASYFITPEDOMETERDATA_waterGoal", waterGoal);
        }

        // The fragment's statics go under the same keys SaveSettingsTask uses in
        // Settings_PreffFile, followed by the activity's current values under their own keys.
        launchIntent.putExtra("system_spnr_pos", systemSpinnerPos);
        launchIntent.putExtra("gender_spnr_pos", genderSpinnerPos);
        launchIntent.putExtra("strideLength", strideLength);
        launchIntent.putExtra("weightKG", weightKg);
        launchIntent.putExtra("heightCM", heightCm);
        launchIntent.putExtra("sensitivity_spnr_pos", sensitivitySpinnerPos);
        launchIntent.putExtra("THEME_NAME_4", MainActivity_Pedometer.themeName);

        launchIntent.putExtra("chosenSystem", MainActivity_Pedometer.measurementSystem);
        launchIntent.putExtra("sex", MainActivity_Pedometer.gender);
        launchIntent.putExtra("strideLength_CM", MainActivity_Pedometer.strideLengthCm);
        launchIntent.putExtra("weightKG", MainActivity_Pedometer.weightKg);
        launchIntent.putExtra("sensitivity_4", MainActivity_Pedometer.sensitivity);
        launchIntent.putExtra("isPowerSaveMode_NewValue", MainActivity_Pedometer.powerSaveMode);
        launchIntent.putExtra("isForceAccelerometerNewVAR", MainActivity_Pedometer.forceAccelerometer);
        launchIntent.putExtra("goalSteps", MainActivity_Pedometer.goalSteps);
        launchIntent.putExtra("age", MainActivity_Pedometer.age);
        launchIntent.putExtra("chosenCm", MainActivity_Pedometer.heightCm);
        launchIntent.putExtra("currentLanguageCode", MainActivity_Pedometer.languageCode);
        launchIntent.putExtra("currentLanguageName", MainActivity_Pedometer.languageName);
        launchIntent.putExtra("useDarkTheme", MainActivity_Pedometer.useDarkTheme);

        // Any exception from starting the activity reaches the try block in onClick that called
        // this method.
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        activity.startActivity(launchIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Saves and stores the settings, then restarts the activity if sensitivity, power-save
            // or accelerometer changed, as saveSettings has just computed; otherwise it simply
            // goes back.
            case R.id.btn_save:
                this.saveSettings();
                new SaveSettingsTask(this.activity).execute();

                if (sensitivityChanged || powerSaveChanged || accelerometerChanged) {
                    this.activity.restartActivity();
                } else {
                    this.activity.onBackPressed();
                }
                break;
            case R.id.tv_buyPro:
                // Each link opens with ACTION_VIEW; if no app can handle it, the exception is
                // logged and the click does nothing.
                Uri uri_pro = Uri.parse("market://details?id=pritedor.herzberg.com.stepcounterpro");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri_pro);
                try {
                    activity.startActivity(goToMarket);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.tv_ourShopClickable:
                Uri uri_shop = Uri.parse("https://pedometer-support.example/shop");
                Intent goToShop = new Intent(Intent.ACTION_VIEW, uri_shop);
                try {
                    activity.startActivity(goToShop);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.tv_contactFeedback:
                try {
                    // The message/rfc822 type, shown through a chooser, offers apps that handle
                    // email-style messages; a failure is only logged.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@pedometer-support.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Question about Easy Pedometer");
                    emailIntent.setType("message/rfc822");
                    activity.startActivity(Intent.createChooser(emailIntent, "Select an Email Client:"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case R.id.tv_otherAppsClickable:
                Uri uri_other = Uri.parse("http://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                Intent goToMarket_others = new Intent(Intent.ACTION_VIEW, uri_other);
                try {
                    activity.startActivity(goToMarket_others);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.tv_importSD:
                try {
                    // The dialog is shown through the activity's fragment manager, so it is not
                    // tied to this fragment's lifetime.
                    ImportDialogFragment importDialog = new ImportDialogFragment();
                    importDialog.show(this.activity.getSupportFragmentManager(), "MyDialog_Import");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.tv_exportSD:
                this.activity.startExportTask();
                break;
            case R.id.tv_currentColorClickable:
                // Each of these sub-pages is created new on every click and shown by the activity.
                this.activity.showSwipeFragment(new ThemesFragment());
                break;

            case R.id.tv_privacyPolicy:
                this.activity.showSwipeFragment(new PrivacyPolicyFragment());
                break;
            case R.id.tv_personalData_Clickable:
                this.activity.showSwipeFragment(new PersonalDataPage());
                break;
            case R.id.tv_exportPro:
                try {
                    // Export goes ahead only when this app's package name equals a fixed name and
                    // the target package is installed; otherwise a toast says why and no data is
                    // sent.
                    if (activity.getPackageName().equalsIgnoreCase("pritedor.herzberg.com.stepcounter")) {
                        if (activity.isPackageInstalled("pritedor.herzberg.com.stepcounterpro")) {
                            Intent proAppIntent = activity.getPackageManager().getLaunchIntentForPackage("pritedor.herzberg.com.stepcounterpro");
                            this.exportData(proAppIntent);
                        } else {
                            Toast.makeText(this.activity, activity.getString(R.string.proVersionNotInstalled), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this.activity, activity.getString(R.string.exportFromFreeToProOnly), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Writes this class's static spinner positions and metric values to Settings_PreffFile off the
     * UI thread. It reads the statics when it runs, so saveSettings must already have updated
     * them.
     */
    private class SaveSettingsTask extends AsyncTask<Void, Void, Void> {

        MainActivity_Pedometer activity;

        SaveSettingsTask(MainActivity_Pedometer activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return storeSettings(params);
        }

        protected Void storeSettings(Void... args) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("Settings_PreffFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putInt("system_spnr_pos", systemSpinnerPos);
            editor.putInt("gender_spnr_pos", genderSpinnerPos);
            editor.putFloat("strideLength", strideLength);
            editor.putFloat("weightKG", weightKg);
            editor.putInt("heightCM", heightCm);
            editor.putInt("sensitivity_spnr_pos", sensitivitySpinnerPos);

            // apply commits to memory at once and writes to disk in the background, so the task
            // does not wait for the file write.
            editor.apply();

            return null;
        }
    }

    /**
     * Reads the stored values into this class's statics in the background, then fills the views on
     * the UI thread.
     */
    private class LoadSettingsTask extends AsyncTask<Void, Void, Void> {

        MainActivity_Pedometer activity;

        LoadSettingsTask(MainActivity_Pedometer activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadSettings(params);
        }

        @Override
        protected void onPostExecute(Void v) {
            refreshViews(v);
        }

        protected Void loadSettings(Void... args) {

            SharedPreferences sharedPreferences = activity.getSharedPreferences("Settings_PreffFile", Context.MODE_PRIVATE);

            if (sharedPreferences != null) {
                // Gender is read before stride and weight because their defaults depend on it:
                // with nothing stored, position 0 gets 76 cm and 80 kg and any other position gets
                // 70 cm and 60 kg. Sensitivity defaults to position 3 and height to 170 cm.
                SettingsFragment.systemSpinnerPos = sharedPreferences.getInt("system_spnr_pos", 0);

                SettingsFragment.genderSpinnerPos = sharedPreferences.getInt("gender_spnr_pos", 0);

                SettingsFragment.sensitivitySpinnerPos = sharedPreferences.getInt("sensitivity_spnr_pos", 3);

                SettingsFragment.strideLength = sharedPreferences.getFloat("strideLength", genderSpinnerPos == 0 ? 76f : 70f);

                SettingsFragment.weightKg = sharedPreferences.getFloat("weightKG", genderSpinnerPos == 0 ? 80f : 60f);

                SettingsFragment.heightCm = sharedPreferences.getInt("heightCM", 170);
            }

            return null;
        }

        protected void refreshViews(Void v) {
            // Runs on the UI thread via onPostExecute. Selecting the system position also lets
            // that spinner's listener fill the three measurement fields with the same formulas
            // used below.
            systemSpinner.setSelection(systemSpinnerPos);

            genderSpinner.setSelection(genderSpinnerPos);
            sensitivitySpinner.setSelection(sensitivitySpinnerPos);

            if (systemSpinnerPos == 0) {
                strideLengthField.setText(String.valueOf(strideLength));
                weightField.setText(String.valueOf(weightKg));

                heightField.setText(String.valueOf(heightCm));
            } else {
                strideLengthField.setText(String.valueOf(strideLength / 2.54f));
                weightField.setText(String.valueOf(weightKg * 2.2));

                heightField.setText(String.valueOf((int) ((heightCm / 2.54f) + 0.5f)));
            }

            // The checkboxes, goal and age come from the activity's statics, not from
            // Settings_PreffFile.
            powerSaveCheckBox.setChecked(MainActivity_Pedometer.powerSaveMode);
            accelerometerCheckBox.setChecked(MainActivity_Pedometer.forceAccelerometer);

            dailyGoalField.setText(String.valueOf(MainActivity_Pedometer.goalSteps));

            ageField.setText(String.valueOf(MainActivity_Pedometer.age));
        }
    }
}

/*
 * Shows one day's history entry from values passed in the launching intent and reports the user's
 * choice back as an activity result. onCreate applies the passed language and theme, inflates the
 * layout and fills its text views from the extras, then wires four buttons to onClick. Each button
 * ends the activity through finishWithCommand, which returns a COMMAND string together with the
 * same DATE so the caller knows which day the command refers to. The save button also writes the
 * typed step count to the "mainActivityPreffs" preferences under that date.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import pritedor.herzberg.com.stepcounterpro.R;

public class Activity_HistoryItem extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the DATE extra, which is used as display text, as the preference key for an edited
     * count, and is echoed back in the result.
     */
    private String date;
    private EditText editSteps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent in = getIntent();
        date = in.getStringExtra("DATE");

        String langCode = in.getStringExtra("currentLanguageCode");
        // A missing or empty language code keeps the current locale. The locale is set before
        // setContentView so the inflated views pick up strings in that language.
        if (langCode != null && !langCode.equals("")) {
            Locale locale = new Locale(langCode);
            Locale.setDefault(locale);
            Configuration configuration = getResources().getConfiguration();
            configuration.setLocale(locale);
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }

        // setTheme only takes effect if it is called before setContentView. getIdentifier returns
        // 0 when no style has the given name.
        setTheme(getResources().getIdentifier(in.getStringExtra("THEME_NAME"), "style", getPackageName()));

        setContentView(R.layout.activity_history_item);

        ((TextView) findViewById(R.id.tv_date)).setText(date);
        ((TextView) findViewById(R.id.tv_dayName)).setText(MainActivity_Pedometer.dayOfWeekName(date));
        ((TextView) findViewById(R.id.tv_steps)).setText(in.getStringExtra("STEPS"));
        ((TextView) findViewById(R.id.tv_calories)).setText(in.getStringExtra("CALORIES"));
        ((TextView) findViewById(R.id.tv_time)).setText(in.getStringExtra("TIME_FORMATED"));
        ((TextView) findViewById(R.id.tv_distance)).setText(in.getStringExtra("DISTANCE_VALUE"));
        ((TextView) findViewById(R.id.tv_kmMiTitle)).setText(in.getStringExtra("DISTANCE_UNIT"));

        editSteps = findViewById(R.id.et_editSteps);

        findViewById(R.id.btn_leftArrow).setOnClickListener(this);
        findViewById(R.id.btn_rightArrow).setOnClickListener(this);
        findViewById(R.id.btn_export).setOnClickListener(this);
        findViewById(R.id.btn_saveSteps).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_leftArrow:
                finishWithCommand("LEFT_ARROW_CLICKED");
                break;

            case R.id.btn_rightArrow:
                finishWithCommand("RIGHT_ARROW_CLICKED");
                break;

            case R.id.btn_export:
                finishWithCommand("EXPORT_BUTTON_CLICKED");
                break;

            case R.id.btn_saveSteps:
                try {
                    // trim lets input such as " 1200 " parse. Empty text, non-numeric text or a
                    // value beyond int range throws NumberFormatException, which shows the toast
                    // and leaves the activity open with nothing saved.
                    int steps = Integer.parseInt(editSteps.getText().toString().trim());
                    // Writes the count with the date string as key, replacing any earlier value
                    // for that day, before finishing.
                    getSharedPreferences("mainActivityPreffs", MODE_PRIVATE).edit().putInt(date, steps).apply();
                    finishWithCommand("STEPS_EDITED_BUTTON_CLICKED");
                } catch (NumberFormatException e) {
                    Toast.makeText(this, getString(R.string.err_invalidValue), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Every button returns RESULT_OK. Only the command string tells the caller which button was
     * pressed.
     */
    private void finishWithCommand(String command) {
        Intent result = new Intent();
        result.putExtra("COMMAND", command);
        result.putExtra("DATE", date);
        setResult(RESULT_OK, result);
        finish();
    }
}

/*
 * Runs the pedometer's main screen. It reads settings from shared preferences into static fields,
 * then runs AsyncTasks that turn per-day step counts, stored under date keys, into distance, time,
 * calories, streaks and challenge progress, and writes the results into the dashboard views.
 * onCreate binds the views and may import a backup passed in the launching intent. onResume starts
 * PreferencesLoadTask, whose completion starts the water, weight, history and steps refresh tasks;
 * onPause saves the statics back and updates the home-screen widgets. The maps that
 * HistoryStatsTask builds feed the history screen, the export intents and the three challenge
 * tasks. Pages open in two pagers or slide-in panels, and onBackPressed closes them in a fixed
 * order before leaving.
 */
package pritedor.herzberg.com.pedometer;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pritedor.herzberg.com.stepcounterpro.R;
import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Serves as its own click listener for every bound view and as the listener for MoPub banner and
 * interstitial events. Most state lives in static fields, so the nested tasks and other classes in
 * the package share one copy.
 */
public class MainActivity_Pedometer extends AppCompatActivity implements View.OnClickListener,
        MoPubInterstitial.InterstitialAdListener, MoPubView.BannerAdListener {

    /**
     * Stride length in centimetres, loaded from preferences with a default of 70. Every distance
     * figure is steps times this value divided by 100000, so 10000 steps at 70 cm give 7 km.
     */
    protected static float strideLengthCm;
    /**
     * startingDate is the first tracked day in the unpadded day.month.year form. HistoryStatsTask
     * walks from it to today, and the history screen will not step back past it.
     */
    protected static String gender, startingDate;
    /**
     * The type selects which challenge task runs (WILLPOWER, CONSISTENCY or ELITE), and the id
     * selects which badge that task draws. Both are compared ignoring case.
     */
    protected static String currentChallengeId, currentChallengeType;
    /**
     * Best single-day calories and steps. The refresh tasks raise them when today beats them, and
     * PreferencesSaveTask persists them.
     */
    protected static int highestCalories, highestSteps;
    /**
     * Body weight, used as a factor in every calorie estimate. saveWeightKg writes it to the
     * settings file, while the save task writes it to the main preference file.
     */
    protected static float weightKg;
    /**
     * Name of the style resource applied in onCreate. getThemeDrawableRes also uses it as the key
     * that maps to a background drawable.
     */
    protected static String themeName;
    /**
     * powerSaveMode defaults to whether the device reports a step-counter sensor on Android 6 or
     * later.
     */
    protected static boolean ratingDone, powerSaveMode;
    /**
     * packageName is sent as the package extra when a day is exported. languageCode and
     * languageName are set by wrapWithLocale before onCreate and saved with the other statics.
     */
    protected static String packageName, languageCode, languageName;
    public static String spareString;
    /**
     * When true, the challenge tasks show progress from the current streak or from today. When
     * false, they use the best streak or the best day.
     */
    protected static boolean challengeProgressStatus;
    /**
     * GDPR flags. userIsInEu combined with !userHasConsented makes the load task show the privacy
     * dialog and makes the interstitial loader request non-personalized ads.
     */
    public static boolean checkForGdpr, userHasConsented, userIsInEu;
    /**
     * Streak texts and the date of the last goal-reached page, filled by HistoryStatsTask and the
     * load task. goalReachedBadgeDate stops the goal page from showing twice on the same day.
     */
    private static String percentageValue, currentStreak, bestStreak, goalReachedBadgeDate;
    /**
     * Time of the last interstitial in SystemClock.elapsedRealtime milliseconds, which count from
     * boot. It is stored under the startTime key and defaults to one day before now.
     */
    static long lastInterstitialTime;
    private static long consentTimeStamp;
    private static String consentMessage;
    private static boolean hasSeenTutorial;
    /**
     * Defaults to true on Android 6 and older, through needsAccelerometerFallback.
     */
    protected static boolean forceAccelerometer;
    public static int heightCm, age;
    /**
     * True while the showcase chain is on screen. While it is true, onBackPressed ends the
     * tutorial by restarting the activity.
     */
    private static boolean tutorialRunning;
    /**
     * First and last daily weight readings; WeightChangeTask shows their difference. They are
     * boxed, so a null value throws on unboxing inside that task's try block.
     */
    public static Float firstWeightValue, lastWeightValue;
    /**
     * Daily water goal in millilitres, with a default of 3000. The water arc shows currentAmount
     * as a share of it.
     */
    public static float waterGoalMl;
    /**
     * todaySteps comes from the preference keyed by today's date. goalSteps (default 6000) is the
     * divisor for the wave progress.
     */
    protected static int todaySteps, goalSteps, averageSteps;
    /**
     * Incremented on each resume after preferences load. Once it passes 20, the rating dialog
     * shows and the counter restarts at 0.
     */
    private static int appOpenedCounter;

    /**
     * Compared against the localized imperial string; any other value is treated as metric. It
     * must be loaded before the tasks that call equalsIgnoreCase on it, or they throw.
     */
    protected static String measurementSystem;
    /**
     * Per-day values as strings, keyed by the unpadded date. HistoryStatsTask replaces all four
     * maps with fresh ones on each run, so they cover only startingDate through today.
     */
    protected static Map<String, String> stepsByDate = new HashMap<String, String>();
    protected static Map<String, String> caloriesByDate = new HashMap<String, String>();
    protected static Map<String, String> distanceByDate = new HashMap<String, String>();
    protected static Map<String, String> timeByDate = new HashMap<String, String>();

    /**
     * Static handler on the main looper for delayed UI work. onPause clears every pending callback
     * on it, including those posted by any other instance sharing it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Registered for the local update-wave broadcast in onResume and unregistered in onPause, so
     * step updates redraw only while the activity is in front.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Each broadcast starts its own refresh task. execute queues them on AsyncTask's
                // default serial executor, so they run one after another.
                new StepsRefreshTask(MainActivity_Pedometer.this).execute(new Void[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Five chart colours, refilled from resources in every onCreate. The array is static, so all
     * instances share one copy.
     */
    protected static int[] chartColors = new int[5];

    /**
     * Sum of all per-day distances from the last HistoryStatsTask pass. Below 1 km the history
     * label stays empty.
     */
    private static float totalDistanceKm = 0;

    /**
     * Starts six seconds in the past so that the first StepsRefreshTask passes the five-second
     * gate and computes today's distance and calories at once.
     */
    private long lastRefreshTime = System.currentTimeMillis() - 6000;

    /**
     * stepsEditedPending is set when the history screen reports an edit; the next load task then
     * reopens the history page with rebuilt data, and HistoryStatsTask clears the flag. onClick
     * returns early when clickEnabled is false, and countClick sets it back to true.
     */
    private static boolean stepsEditedPending = false, clickEnabled = true;

    /**
     * Loaded and saved with the other statics, and copied from an imported backup.
     */
    protected static boolean useDarkTheme;

    /**
     * Step-detection sensitivity, loaded from preferences with a default of 25 and saved back on
     * pause.
     */
    public static float sensitivity;

    private AdView adMobBanner;
    private ImageButton badgeImage;

    private ProgressBar challengeProgressBar;
    private TextView challengeNameText, challengePercentText;
    private RelativeLayout loadingLayout;

    private RelativeLayout confirmLayout, resetLayout, mainPageLayout, settingsLayout, troubleShootingLayout;

    private TextView historyValueText, stepsText, stepsTitleText;

    private ArcProgress waterArc;
    private TextView waterValueText, waterUnitText;

    private ArcProgress streakArc;
    private TextView streakValueText;

    private ScrollView mainScrollView;
    /**
     * closingApp lets onBackPressed skip the confirm panel after the close button is pressed.
     * countingOn mirrors the stored isCountingOn flag at load time.
     */
    private boolean closingApp, countingOn;

    private MyWave waveView;
    private FloatingActionButton playFab, menuFab;
    private TextView caloriesText, distanceText, aroundTheWorldText, weightLossText, distanceUnitText;

    /**
     * overlayPager holds swipe fragments such as badge details above mainPager, which holds full
     * pages. onBackPressed closes the overlay first.
     */
    private ViewPagerCusomSwipe overlayPager, mainPager;
    private MoPubInterstitial mopubInterstitial;
    private InterstitialAd admobInterstitial;

    private MoPubView mopubBanner;
    private SingleFragmentPagerAdapter mainPagerAdapter;
    /**
     * interstitialAdCounter counts clicks since the last interstitial and is persisted. The load
     * task sets interstitialCoolingDown while the last interstitial is less than six hours old.
     */
    static int interstitialAdCounter;
    static boolean interstitialCoolingDown;

    /* ________________________________________________________________________________ */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads only the values needed before inflation. The rest loads later in onResume through
        // PreferencesLoadTask.
        SharedPreferences prefs = getSharedPreferences("mainActivityPreffs", MODE_PRIVATE);

        if (prefs != null) {
            // Power-save defaults to on when the device has a hardware step counter, and forced
            // accelerometer defaults to on for Android 6 and older. Stored values win once they
            // have been saved.
            powerSaveMode = prefs.getBoolean("isPowerSaveMode_NewValue", hasStepSensor());
            forceAccelerometer = prefs.getBoolean("isForceAccelerometerNewVAR", needsAccelerometerFallback());
            themeName = prefs.getString("THEME_NAME_4", "AppTheme_BlueLightPink_gradient");

            hasSeenTutorial = prefs.getBoolean("hasSeenTutorial", false);

            gender = prefs.getString("sex", getString(R.string.female));
            age = prefs.getInt("age", 26);

            // With no stored time, the last interstitial counts as one day ago, which is outside
            // the six-hour window the load task checks.
            lastInterstitialTime = prefs.getLong("startTime", SystemClock.elapsedRealtime() - DateUtils.DAY_IN_MILLIS);
        }

        // The theme must be set before setContentView so the inflated views pick it up.
        // getIdentifier looks the style up by name in this package.
        setTheme(getResources().getIdentifier(themeName, "style", this.getPackageName()));

        setContentView(R.layout.activitymain_pedometer);

        try {

            // The value sent as the package extra in startExportIntent.
            packageName = "pritedor.sample.com.stepcounterpro";

        } catch (Exception e) {
            e.printStackTrace();
        }

        mainPager = findViewById(R.id.pagerCustom);
        overlayPager = findViewById(R.id.viewPager_Layer1);

        waveView = findViewById(R.id.waveLoadingView1);
        waveView.setOnClickListener(this);

        RelativeLayout rlWaterGlass = findViewById(R.id.rl_waterGlass);
        rlWaterGlass.setOnClickListener(this);

        RelativeLayout rlStreaks = findViewById(R.id.rl_streaks);
        rlStreaks.setOnClickListener(this);

        waterArc = findViewById(R.id.arcProgress_water);

        waterValueText = findViewById(R.id.tv_waterValue);
        waterUnitText = findViewById(R.id.tv_waterUnit);

        streakArc = findViewById(R.id.arcProgress_streaks);

        streakValueText = findViewById(R.id.tv_streakValue);

        stepsText = findViewById(R.id.tv_stepsValue);
        stepsTitleText = findViewById(R.id.tv_stepsTitle);

        aroundTheWorldText = findViewById(R.id.tv_AroundTheWorld_Value);
        weightLossText = findViewById(R.id.tv_WeightLoss_Value);
        historyValueText = findViewById(R.id.tv_history_Value);

        badgeImage = findViewById(R.id.btn_badgesImage);

        challengeNameText = findViewById(R.id.tv_challengeName);
        challengeProgressBar = findViewById(R.id.progressBar_Protein);
        challengePercentText = findViewById(R.id.tv_percentageValue);

        Button btnReset = findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(this);

        Button btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        Button btnCloseApp = findViewById(R.id.btn_closeApp);
        btnCloseApp.setOnClickListener(this);

        Button btnStartCounting = findViewById(R.id.btn_starCounting);
        btnStartCounting.setOnClickListener(this);

        playFab = findViewById(R.id.fab_play);
        playFab.setOnClickListener(this);

        menuFab = findViewById(R.id.fab_menu);
        menuFab.setOnClickListener(this);

        distanceText = findViewById(R.id.tv_KmMi);
        caloriesText = findViewById(R.id.tv_kcal);
        distanceUnitText = findViewById(R.id.tv_KmMi_title);

        mainScrollView = findViewById(R.id.mainScrollView);

        RelativeLayout rlAroundTheWorld = findViewById(R.id.rl_aroundTheWorld);
        rlAroundTheWorld.setOnClickListener(this);

        RelativeLayout rlBadges = findViewById(R.id.rl_badges);
        rlBadges.setOnClickListener(this);

        RelativeLayout rlHistory = findViewById(R.id.rl_history);
        rlHistory.setOnClickListener(this);

        RelativeLayout rlStatistics = findViewById(R.id.rl_statistics);
        rlStatistics.setOnClickListener(this);

        RelativeLayout rlInstructions = findViewById(R.id.rl_instructions);
        rlInstructions.setOnClickListener(this);

        troubleShootingLayout = findViewById(R.id.rl_troubleShooting);
        troubleShootingLayout.setOnClickListener(this);

        settingsLayout = findViewById(R.id.rl_settings);
        settingsLayout.setOnClickListener(this);

        loadingLayout = findViewById(R.id.rl_loading);
        loadingLayout.setOnClickListener(this);

        chartColors[0] = ContextCompat.getColor(this, R.color.color_cyan_A200);
        chartColors[1] = ContextCompat.getColor(this, R.color.color_orange_500);
        chartColors[2] = ContextCompat.getColor(this, R.color.color_green_A400);
        chartColors[3] = ContextCompat.getColor(this, R.color.colorAccent_22);
        chartColors[4] = ContextCompat.getColor(this, R.color.color_yellow_A200);

        try {
            // The launching intent may carry a full backup. It is imported only when its package
            // extra equals a fixed sender value, compared ignoring case.
            Bundle extras = getIntent().getExtras();

            if (extras != null) {

                String easyFitPedometerDataStringPackage = extras.getString("EASYFITPEDOMETERDATA_PACKAGE");

                if (easyFitPedometerDataStringPackage != null && easyFitPedometerDataStringPackage.length() > 1
                        && easyFitPedometerDataStringPackage.equalsIgnoreCase("pritedor.herzberg.com.stepcounter")) {

                    // This writes preferences before onResume runs the load task, so the imported
                    // values show on this launch. The style passed to setTheme above was chosen
                    // before the import could change themeName.
                    importBackupBundle(extras);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        RelativeLayout mainLayoutAdView = findViewById(R.id.rl_adview);
        TextView paddingBottomView = findViewById(R.id.tv_paddingAvoidAccidentalClicks);

        mopubBanner = findViewById(R.id.adView_MoPub);
        // Both banner containers and the padding view start hidden. showMoPubBanner or
        // showAdMobBanner later makes one of the banners visible.
        mopubBanner.setVisibility(View.GONE);

        mainLayoutAdView.setVisibility(View.GONE);
        paddingBottomView.setVisibility(View.GONE);

        // These three panels receive the theme background in applyThemeBackground, so they must be
        // bound before onResume calls it.
        resetLayout = findViewById(R.id.rl_reset);
        confirmLayout = findViewById(R.id.rl_areyousure);
        mainPageLayout = findViewById(R.id.rl_mainPage);

        RelativeLayout rlWeightProgress = findViewById(R.id.rl_weightProgress);
        rlWeightProgress.setOnClickListener(this);
    }

    /**
     * Sets one drawable from getThemeDrawableRes as the background of the three full-screen
     * panels. An unknown theme name returns -666 and leaves the backgrounds unchanged; a null
     * theme name throws inside the switch and is caught here.
     */
    private void applyThemeBackground() {

        try {

            int drawableRes = getThemeDrawableRes();

            if (drawableRes != -666) {

                Drawable themeDrawable = ContextCompat.getDrawable(this, drawableRes);

                mainPageLayout.setBackground(themeDrawable);
                resetLayout.setBackground(themeDrawable);
                confirmLayout.setBackground(themeDrawable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before onCreate, so resources and strings for the whole activity come from the
     * locale-wrapped context built here.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context newContext = wrapWithLocale(newBase);
        super.attachBaseContext(newContext);
    }

    /**
     * Chooses the stored language, falling back to the device language when it is missing or
     * empty, and pairs it with the device country. It reads preferences through the passed context
     * because the activity has no base context yet at this point.
     */
    private Context wrapWithLocale(Context context) {

        languageCode = Locale.getDefault().getLanguage();
        languageName = Locale.getDefault().getDisplayLanguage();

        SharedPreferences prefs = context.getSharedPreferences("mainActivityPreffs", MODE_PRIVATE);

        if (prefs != null) {
            languageCode = prefs.getString("currentLanguageCode", Locale.getDefault().getLanguage());
            languageName = prefs.getString("currentLanguageName", Locale.getDefault().getDisplayLanguage());
        }

        if (languageCode == null || languageCode.equals("")) {
            languageCode = Locale.getDefault().getLanguage();
            languageName = Locale.getDefault().getDisplayLanguage();
        }

        Locale locale = new Locale(languageCode, Locale.getDefault().getCountry());
        // Locale.setDefault changes the default for the whole process, and date and number
        // formatting elsewhere then use it.
        Locale.setDefault(locale);

        // The display name is recomputed from the final locale, so the stored name only holds
        // until this line.
        languageName = locale.getDisplayLanguage();

        return createLocaleContext(context, locale);
    }

    /**
     * Returns a new context whose resources use the given locale; the caller hands it to
     * super.attachBaseContext.
     */
    private Context createLocaleContext(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();

        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);
    }

    /**
     * Maps each known theme style name to its background drawable. -666 marks a name with no
     * drawable, and callers must check for it.
     */
    protected int getThemeDrawableRes() {

        switch (themeName) {

            case ("AppTheme_Purple_Gradient"):
                return R.drawable.purple_gradient;
            case ("AppTheme_Blue_Gradient"):
                return R.drawable.blue_gradient;
            case ("AppTheme_BlueLightPink_gradient"):
                return R.drawable.blue_lightpink_gradient;
            case ("AppTheme_Teal_Gradient"):
                return R.drawable.teal_gradient;
            case ("AppTheme_Pink_Gradient"):
                return R.drawable.pink_gradient;
            case ("AppTheme_Grey_Gradient"):
                return R.drawable.grey_gradient;
            case ("AppTheme_PinkBlue_gradient"):
                return R.drawable.pink_blue_gradient;
            case ("AppTheme_BluePurple_gradient"):
                return R.drawable.blue_purple_gradient;
            case ("AppTheme_PinkOrange_Gradient"):
                return R.drawable.pink_orange_gradient;
            case ("AppTheme_Orange_Gradient"):
                return R.drawable.orange_gradient;
            case ("AppTheme_PinkPastel_gradient"):
                return R.drawable.pastel_pink_gradient;

            case ("AppTheme_Pic_Blue"):
                return R.drawable.pic_blue;
            case ("AppTheme_Pic_green"):
                return R.drawable.pic_green;
            case ("AppTheme_Pic_Red"):
                return R.drawable.pic_red;
            case ("AppTheme_Pic_Pastel"):
                return R.drawable.pic_pastel;
            case ("AppTheme_Pic_Grey"):
                return R.drawable.pic_grey;
            case ("AppTheme_Pic_Lava"):
                return R.drawable.pic_lava;
            case ("AppTheme_Pic_Orange"):
                return R.drawable.pic_orange;
            case ("AppTheme_Pic_Purple"):
                return R.drawable.pic_purple;
            case ("AppTheme_Pic_Pink"):
                return R.drawable.pic_pink;
            case ("AppTheme_Pic_Yellow"):
                return R.drawable.pic_yellow;

            default:
                return -666;
        }
    }

    /**
     * Copies a backup bundle into the app's stores. Step entries go into the main preferences,
     * water and weight lists into internal maps, water values into the water preferences, body
     * settings into the settings file, and general options into the main preferences. Missing
     * extras fall back to the defaults given here. A malformed step count makes Integer.valueOf
     * throw out of this method, so every section after the step loop is skipped and the success
     * toast does not show.
     */
    private void importBackupBundle(Bundle bundleTransferStats) throws Exception {

        ArrayList<String> datesStepsList = bundleTransferStats.getStringArrayList("EASYFITPEDOMETERDATA_DATES_STEPS");

        String importedStartingDate = bundleTransferStats.getString("EASYFITPEDOMETERDATA_STARTINGDATE"); //starting date

        SharedPreferences prefs, waterPrefs, settingsPrefs;

        prefs = getSharedPreferences("mainActivityPreffs", MODE_PRIVATE);

        if (prefs != null && datesStepsList != null && datesStepsList.size() > 0) {

            String[] dateAndSteps;

            for (String s : datesStepsList) {

                // Each entry splits on the underscore into a date key and a step count, stored as
                // an int under that date. Anything that does not give exactly two parts is
                // skipped.
                dateAndSteps = s.split("_");

                if (dateAndSteps.length == 2) {

                    prefs.edit().putInt(dateAndSteps[0], Integer.valueOf(dateAndSteps[1])).apply();
                }
            }

            // The starting date changes only when the step list was non-empty and the bundle names
            // a non-empty date.
            if (importedStartingDate != null && !importedStartingDate.equals("")) {
                startingDate = importedStartingDate;
                prefs.edit().putString("startingDate", startingDate).apply();
            }
        }

        // ***** add water list ****

        ArrayList<String> waterList = bundleTransferStats.getStringArrayList("EASYFITPEDOMETERDATA_WATER_LIST");

        Map<String, String> waterMap = new HashMap<>();

        if (waterList != null && waterList.size() > 0) {

            String[] dateAndWater;

            for (String s : waterList) {

                dateAndWater = s.split("_");

                if (dateAndWater.length == 2) {

                    waterMap.put(dateAndWater[0], dateAndWater[1]);
                }
            }

            // Written to internal storage even when the step section above found no entries. A
            // missing or empty water list writes nothing.
            new StorageHelper(this).writeInternalMap("YearlyList_Water_DayPerDay", waterMap);
        }

        // ***** add weight progress list ****

        ArrayList<String> weightProgressList = bundleTransferStats.getStringArrayList("EASYFITPEDOMETERDATA_WEIGHT_LIST");

        Map<String, String> weightMap = new HashMap<>();

        if (weightProgressList != null && weightProgressList.size() > 0) {

            String[] dateAndWeight;

            for (String s : weightProgressList) {

                dateAndWeight = s.split("_");

                if (dateAndWeight.length == 2) {

                    weightMap.put(dateAndWeight[0], dateAndWeight[1]);
                }
            }

            new StorageHelper(this).writeInternalMap("dailyWightprogressList", weightMap);
        }


        // The water goal falls back to the current static value, which stays 0 until a load task
        // has run in this process.
        float chosenMlPerClickBG = bundleTransferStats.getFloat("EASYFITPEDOMETERDATA_chosenMLperClick", 100);
        float totalMlBg = bundleTransferStats.getFloat("EASYFITPEDOMETERDATA_totalML", 0);
        float importedWaterGoalMl = bundleTransferStats.getFloat("EASYFITPEDOMETERDATA_waterGoal", waterGoalMl);

        // ***** backup Water values ****

        waterPrefs = getSharedPreferences("waterTracker_Preffs", MODE_PRIVATE);

        if (waterPrefs != null) {

            SharedPreferences.Editor editor = waterPrefs.edit();
            editor.putFloat("chosenMLperClick", chosenMlPerClickBG);
            // Today's intake is stored under today's date key, so the imported total counts as
            // today's water.
            editor.putFloat(todayDate(), totalMlBg);
            editor.putFloat("waterGoal", importedWaterGoalMl);
            editor.apply();
        }

        int systemSpinnerPos = bundleTransferStats.getInt("system_spnr_pos", 0);
        int genderSpinnerPos = bundleTransferStats.getInt("gender_spnr_pos", 0);
        int sensitivitySpinnerPos = bundleTransferStats.getInt("sensitivity_spnr_pos", 3);

        // Defaults depend on the gender spinner position: position 0 gives a 76 cm stride and 80
        // kg, any other position gives 70 cm and 60 kg.
        float strideLengthBG = bundleTransferStats.getFloat("strideLength", (genderSpinnerPos == 0 ? 76 : 70));
        float weightKgBG = bundleTransferStats.getFloat("weightKG", (genderSpinnerPos == 0 ? 80 : 60));

        int heightCmBG = bundleTransferStats.getInt("heightCM", 170);

        // ***** backup settings to settings preferences ****

        settingsPrefs = getSharedPreferences("Settings_PreffFile", MODE_PRIVATE);

        if (settingsPrefs != null) {

            SharedPreferences.Editor editor = settingsPrefs.edit();

            editor.putInt("system_spnr_pos", systemSpinnerPos);
            editor.putInt("gender_spnr_pos", genderSpinnerPos);

            editor.putFloat("strideLength", strideLengthBG);
            editor.putFloat("weightKG", weightKgBG);
            editor.putInt("heightCM", heightCmBG);

            editor.putInt("sensitivity_spnr_pos", sensitivitySpinnerPos);

            editor.apply();
        }

        // ***** backup value stored in main activity - preferences ******

        String importedThemeName = bundleTransferStats.getString("THEME_NAME_4", "AppTheme_BlueLightPink_gradient");

        String chosenSystem = bundleTransferStats.getString("chosenSystem", getString(R.string.metric));
        String importedGender = bundleTransferStats.getString("sex", getString(R.string.female));

        float strideLength = bundleTransferStats.getFloat("strideLength_CM", (genderSpinnerPos == 0 ? 76 : 70));

        float importedSensitivity = bundleTransferStats.getFloat("sensitivity_4", 25);

        // The power-save and accelerometer defaults use the same device checks as onCreate.
        boolean powerSaving = bundleTransferStats.getBoolean("isPowerSaveMode_NewValue", hasStepSensor());
        boolean tryAccel = bundleTransferStats.getBoolean("isForceAccelerometerNewVAR", needsAccelerometerFallback());

        int currentGoal = bundleTransferStats.getInt("goalSteps", 6000);

        int importedAge = bundleTransferStats.getInt("age", 26);
        int chosenCM = bundleTransferStats.getInt("chosenCm", 170);

        String langCode = bundleTransferStats.getString("currentLanguageCode", Locale.getDefault().getLanguage());
        String langName = bundleTransferStats.getString("currentLanguageName", Locale.getDefault().getDisplayLanguage());

        if (prefs != null) {
            SharedPreferences.Editor editor2 = prefs.edit();

            editor2.putString("THEME_NAME_4", importedThemeName);
            editor2.putString("chosenSystem", chosenSystem);
            editor2.putString("sex", importedGender);

            editor2.putFloat("strideLength_CM", strideLength);
            editor2.putFloat("weightKG", weightKgBG);

            editor2.putFloat("sensitivity_4", importedSensitivity);

            editor2.putBoolean("isPowerSaveMode_NewValue", powerSaving);
            editor2.putBoolean("isForceAccelerometerNewVAR", tryAccel);

            editor2.putInt("goalSteps", currentGoal);

            editor2.putInt("age", importedAge);
            editor2.putInt("chosenCm", chosenCM);

            editor2.putString("currentLanguageCode", langCode);
            editor2.putString("currentLanguageName", langName);

            editor2.putFloat("waterGoalML", importedWaterGoalMl);

            editor2.putBoolean("useDarkTheme", bundleTransferStats.getBoolean("useDarkTheme", false));

            // Only the statics needed before the load task runs are updated here. The rest reach
            // memory when PreferencesLoadTask reads the file in onResume.
            editor2.apply();

            powerSaveMode = powerSaving;
            forceAccelerometer = tryAccel;

            themeName = importedThemeName;

            gender = importedGender;

            age = importedAge;
        }

        Toast.makeText(MainActivity_Pedometer.this, getString(R.string.importSuccessfull), Toast.LENGTH_LONG).show();
    }

    /**
     * True only on Android 6 or later when the package manager reports a step-counter sensor; any
     * exception gives false.
     */
    private boolean hasStepSensor() {

        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True on Android 6 and older; used as the default for forcing the accelerometer.
     */
    private boolean needsAccelerometerFallback() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
    }

    /**
     * Rereads today's steps and redraws the counter and wave through StepsRefreshTask.
     */
    protected void startStepsRefresh() {
        new StepsRefreshTask(this).execute(new Void[0]);
    }

    /**
     * Saves all statics on a background task and refreshes the home-screen widgets. It then stops
     * listening for step broadcasts and drops delayed runnables such as the goal-reached check and
     * the banner load.
     */
    @Override
    protected void onPause() {
        try {
            new PreferencesSaveTask(this).execute(new Void[0]);
            updateWidgets();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
            if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Loading is asynchronous. Its onPostExecute starts the dependent refresh tasks, so the
        // views fill in shortly after resume rather than here.
        new PreferencesLoadTask(this).execute(new Void[0]);

        applyThemeBackground();

        closingApp = false;

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(updateReceiver, new IntentFilter("update-wave"));

        try {

            // Shows the showcase chain only until the tutorial is marked as seen.
            showWelcomeShowcase();

        } catch (Exception e) {
            e.printStackTrace();
        }

        hideLoadingIndicator();

        try {

            // After the tutorial, Android 10 and later need the activity-recognition permission to
            // count steps. This only reminds the user; the request itself comes from
            // checkActivityPermission.
            if (hasSeenTutorial) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION)
                            != PackageManager.PERMISSION_GRANTED) {

                        Toast.makeText(MainActivity_Pedometer.this,
                                getString(R.string.grantActivityRecognitionPermission),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // show the goal reached page once per day
            final String today = todayDate();

            // Runs 700 ms later and reads todaySteps, goalSteps and goalReachedBadgeDate as they
            // stand at that moment. If the load task has not yet set goalReachedBadgeDate, the
            // call throws, is caught, and no page shows on this resume.
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    try {
                        if (todaySteps >= goalSteps
                                && !goalReachedBadgeDate.equalsIgnoreCase(today)) {

                            // Recording today before showing the page keeps later resumes on the
                            // same day from showing it again. The save task persists the date on
                            // pause.
                            goalReachedBadgeDate = today;

                            showPage(new GoalReachedFragment(), false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 700);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        try {

            // Destroys whichever MoPub views exist.
            if (mopubBanner != null) mopubBanner.destroy();
            if (mopubInterstitial != null) mopubInterstitial.destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Packs the badge details into arguments for BadgeInfoFragment and shows it in the overlay
     * pager, so Back closes it before any page underneath.
     */
    protected void showBadgeDialog(String badgeInfoTitleParameter, String congratsMsg, int imgBigID, float valueHighestLevel,
                                   float valuePossibleLevel, int number, String badgeID, String typeString) {

        try {

            Bundle badgeBundle = new Bundle();

            badgeBundle.putString("badgeInfo", badgeInfoTitleParameter);
            badgeBundle.putString("congratsMSG", congratsMsg);
            badgeBundle.putInt("imageID", imgBigID);
            badgeBundle.putFloat("percentageHighest", valueHighestLevel);
            badgeBundle.putFloat("percentagecurrent", valuePossibleLevel);
            badgeBundle.putInt("timesAquired", number);
            badgeBundle.putString("badgeID", badgeID);
            badgeBundle.putString("badgeType", typeString);


            BadgeInfoFragment badgeFragment = new BadgeInfoFragment();

            badgeFragment.setArguments(badgeBundle);

            showSwipeFragment(badgeFragment);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First of three chained showcases; each dismissal opens the next, moving from the play button
     * to settings to feedback. tutorialRunning stays true until the last one is dismissed, so Back
     * during the chain restarts the activity.
     */
    private void showWelcomeShowcase() throws Exception {

        if (hasSeenTutorial) return;

        tutorialRunning = true;

        new MaterialShowcaseView.Builder(this)
                .setTarget(playFab)
                .setShapePadding(150)
                .setContentTextColor(Color.WHITE)
                .setDismissOnTouch(true)
                .setMaskColour(Color.parseColor("#de000000"))
                .setDismissTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setListener(new IShowcaseListener() {

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {

                        try {

                            showSettingsShowcase();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                    }
                })

                .setDismissText(getResources().getString(R.string.tutorialbtnNamenext))
                .setContentText(getResources().getString(R.string.tutorialText_startPlaying))
                .setDelay(200)
                .show();
    }

    private void showSettingsShowcase() throws Exception {

        // The scroll is posted so it runs after layout, once the settings row has its final top
        // offset. The showcase adds a 150 ms delay on top of that.
        scrollToView(settingsLayout);

        new MaterialShowcaseView.Builder(this)
                .setTarget(settingsLayout)
                .setShapePadding(100)
                .setContentTextColor(Color.WHITE)
                .setDismissOnTouch(true)
                .setMaskColour(Color.parseColor("#de000000"))
                .setDismissTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setListener(new IShowcaseListener() {

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {

                        try {
                            showFeedbackShowcase();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                    }
                })

                .setDismissText(getResources().getString(R.string.tutorialbtnNamenext))
                .setContentText(getResources().getString(R.string.tutorialText_settings))
                .setDelay(150)
                .show();
    }

    private void showFeedbackShowcase() throws Exception {

        scrollToView(settingsLayout);

        new MaterialShowcaseView.Builder(this)
                .setTarget(settingsLayout)
                .setShapePadding(100)
                .setContentTextColor(Color.WHITE)
                .setDismissOnTouch(true)
                .setMaskColour(Color.parseColor("#de000000"))
                .setDismissTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setListener(new IShowcaseListener() {

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {

                        try {
                            // Clears the running flag and marks the tutorial as seen before asking
                            // for the permission, so later presses of the play button check the
                            // permission instead of skipping it.
                            tutorialRunning = false;

                            hasSeenTutorial = true;

                            scrollMainScroll(true);

                            onTutorialFinished();
                            checkActivityPermission();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                    }
                })
                .setDismissText(getResources().getString(R.string.ok))
                .setContentText(getResources().getString(R.string.contact_feedback_explanation))
                .setDelay(150)
                .show();
    }

    /**
     * Jumps the main scroll view to its top or its bottom.
     */
    protected void scrollMainScroll(boolean toTop) {
        if (toTop) {
            mainScrollView.fullScroll(ScrollView.FOCUS_UP);
        } else {
            mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    /**
     * Posts the scroll so it runs after pending layout. view.getTop is relative to the view's
     * parent, so this lands correctly only when that parent is the scroll view's content.
     */
    protected void scrollToView(final View view) {

        try {

            mainScrollView.post(new Runnable() {

                @Override
                public void run() {
                    mainScrollView.scrollTo(0, view.getTop());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an update broadcast to the step widget provider with the id of every placed widget.
     * With no widgets placed, nothing is sent.
     */
    private void updateWidgets() {

        try {

            int[] appWidgetIds = AppWidgetManager.getInstance(getApplication())
                    .getAppWidgetIds(new ComponentName(getApplication(), Widget_Steps.class));

            if (appWidgetIds != null && appWidgetIds.length > 0) {
                Intent updateIntent = new Intent(this, Widget_Steps.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                this.sendBroadcast(updateIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the sensor service that counts steps; setCountingState calls it.
     */
    protected void startStepService() {

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startService(new Intent(this, SensorListerService_2.class));
            } else {
                startService(new Intent(this, SensorListerService_2.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *  ___STOP STEP SERVICE ___
     */

    protected void stopStepService() {

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopService(new Intent(this, SensorListerService_2.class));
            } else {
                stopService(new Intent(this, SensorListerService_2.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the step, water and weight data to external files on a background task; see
     * ExportDataTask.
     */
    public void startExportTask() {
        new ExportDataTask(this).execute(new Void[0]);
    }

    /**
     * Updates the static weight and writes it to the settings file. The main preference file gets
     * it on the next pause through PreferencesSaveTask.
     */
    protected void saveWeightKg(float newWeightKg) {

        try {

            weightKg = newWeightKg;

            SharedPreferences preferences = getSharedPreferences("Settings_PreffFile",
                    MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();

            editor.putFloat("weightKG", weightKg);
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startWeightChangeTask() {
        new WeightChangeTask(this).execute(new Void[0]);
    }

    /**
     * Opens the history item screen for one date, using the maps from the last HistoryStatsTask
     * pass. A date missing from the maps makes Float.valueOf throw and nothing opens; a null theme
     * or date also does nothing.
     */
    public void openHistoryForDate(String dateIN) {

        if (themeName != null && dateIN != null) {

            try {

                String distValue = distanceByDate.get(dateIN);

                float distanceKm = Float.valueOf(distValue);

                String distUnit = getString(R.string.km);

                // Imperial shows miles cut to four characters: 5 km becomes 3.106855 mi, shown as
                // 3.10.
                if (measurementSystem.equalsIgnoreCase(getString(R.string.imperial))) {

                    distValue = String.format("%.4s", distanceKm * 0.621371f);

                    distUnit = getString(R.string.mi);
                }

                // Metric passes the stored kilometre string unchanged. The time goes through
                // formatHoursMinutes.
                startHistoryItemActivity(dateIN, themeName, stepsByDate.get(dateIN),
                        caloriesByDate.get(dateIN), formatHoursMinutes(timeByDate.get(dateIN)), distValue, distUnit, languageCode);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request code 777 ties the history screen's result back to onActivityResult.
     */
    protected void startHistoryItemActivity(String dateString, String themeNameParameter,
                                            String steps, String calories,
                                            String formattedTime, String distanceValue, String distanceUnit, String langCode) throws Exception {

        Intent showHistoryIntent = new Intent(this, Activity_HistoryItem.class);

        showHistoryIntent.putExtra("DATE", dateString);
        showHistoryIntent.putExtra("THEME_NAME", themeNameParameter);
        showHistoryIntent.putExtra("STEPS", steps);
        showHistoryIntent.putExtra("CALORIES", calories);
        showHistoryIntent.putExtra("TIME_FORMATED", formattedTime);
        showHistoryIntent.putExtra("DISTANCE_VALUE", distanceValue);
        showHistoryIntent.putExtra("DISTANCE_UNIT", distanceUnit);
        showHistoryIntent.putExtra("currentLanguageCode", langCode);

        startActivityForResult(showHistoryIntent, 777);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        // 0 : previous day, 1 : next day, 2 : steps edited, 3 : export

        if (requestCode == 777 && result != null) {

            try {

                int whatToDo = -1;

                // Commands from the history screen map to 0 previous day, 1 next day, 2 steps
                // edited and 3 export. An unknown command leaves -1 and nothing happens; a missing
                // one throws on the switch and is caught.
                String cmdIn = result.getStringExtra("COMMAND");

                switch (cmdIn) {

                    case "LEFT_ARROW_CLICKED":
                        whatToDo = 0;
                        break;

                    case "RIGHT_ARROW_CLICKED":
                        whatToDo = 1;
                        break;

                    case "STEPS_EDITED_BUTTON_CLICKED":
                        whatToDo = 2;
                        break;

                    case "EXPORT_BUTTON_CLICKED":
                        whatToDo = 3;
                        break;
                }

                Calendar calendar;
                Date startD;
                Date currentD;

                SimpleDateFormat simpleDateFormat;

                switch (whatToDo) {

                    case 0:

                        calendar = Calendar.getInstance();

                        simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");

                        startD = simpleDateFormat.parse(result.getStringExtra("DATE"));

                        // The first tracked day has no previous day, so the same date is reopened
                        // with a notice.
                        if (startD.equals(simpleDateFormat.parse(startingDate))) {

                            Toast.makeText(this, getString(R.string.previousDay) + " " + getString(R.string.unavailable) + "\n" + getString(R.string.beforeInstallationDate), Toast.LENGTH_LONG).show();

                            openHistoryForDate(result.getStringExtra("DATE"));

                            return;

                        } else {

                            calendar.setTime(startD);

                            calendar.add(Calendar.DAY_OF_MONTH, -1);

                            // Builds the neighbouring date in the unpadded form the maps use as
                            // keys.
                            openHistoryForDate((calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH) + 1) +
                                    "." + calendar.get(Calendar.YEAR)));
                        }

                        break;

                    case 1:

                        calendar = Calendar.getInstance();

                        simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");

                        currentD = simpleDateFormat.parse(result.getStringExtra("DATE"));

                        // Today has no next day. The check compares parsed dates, so differences
                        // in zero-padding do not matter.
                        if (currentD.equals(simpleDateFormat.parse(todayDate()))) {

                            Toast.makeText(this, getString(R.string.nextDay) + " " + getString(R.string.unavailable) + "\n" + getString(R.string.futureDoesNotExist), Toast.LENGTH_LONG).show();

                            openHistoryForDate(result.getStringExtra("DATE"));

                            return;

                        } else {

                            calendar.setTime(currentD);

                            calendar.add(Calendar.DAY_OF_MONTH, 1);

                            openHistoryForDate((calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.YEAR)));
                        }

                        break;

                    case 2:

                        // The edited steps are picked up on resume: the load task passes this flag
                        // to HistoryStatsTask, which reopens the history page with fresh maps.
                        stepsEditedPending = true;

                        break;

                    case 3:

                        // Tries the first companion package, then the second, and otherwise opens
                        // the store listing of the second.
                        if (isPackageInstalled("com.sampledev.easyfitcaloriecounterpro")) {

                            Intent exportIntent = getPackageManager().getLaunchIntentForPackage("com.sampledev.easyfitcaloriecounterpro");

                            startExportIntent(exportIntent, result.getStringExtra("DATE"));

                        } else if (isPackageInstalled("com.sampledev.swipeviews_tutorial1")) {

                            Intent exportIntent = getPackageManager().getLaunchIntentForPackage("com.sampledev.swipeviews_tutorial1");

                            startExportIntent(exportIntent, result.getStringExtra("DATE"));

                        } else {

                            Uri uriB = Uri.parse("market://details?id=com.sampledev.swipeviews_tutorial1");
                            Intent exportIntent = new Intent(Intent.ACTION_VIEW, uriB);

                            startActivity(exportIntent);
                        }

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, result);
    }

    /**
     * Adds the day's calories, steps, formatted time, weekday name and this app's package value to
     * the launch intent. Days under 1000 steps are refused and the history screen reopens instead.
     * A date missing from the maps makes Float.valueOf throw, which onActivityResult catches.
     */
    private void startExportIntent(Intent exportIntent, String s) throws Exception {

        String calories = caloriesByDate.get(s);

        String steps = stepsByDate.get(s);

        String timeStringBG = formatHoursMinutes(timeByDate.get(s));

        String dayName = dayOfWeekName(s);

        if (Float.valueOf(steps) < 1000) {

            Toast.makeText(this, getString(R.string.minimumExport_1000Steps), Toast.LENGTH_SHORT).show();
            openHistoryForDate(s);
            return;
        }

        exportIntent.putExtra("EASYFITPEDOMETERDATA_CALORIES", calories);
        exportIntent.putExtra("EASYFITPEDOMETERDATA_STEPS", steps);
        exportIntent.putExtra("EASYFITPEDOMETERDATA_TIME", timeStringBG);
        exportIntent.putExtra("EASYFITPEDOMETERDATA_DAYNAME", dayName);
        exportIntent.putExtra("EASYFITPEDOMETERDATA_PACKAGE", packageName);
        exportIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        startActivity(exportIntent);
    }

    /**
     * Turns a decimal-hours string into h:m. 1.5 gives 90 minutes, reduced modulo 60 to 30, so the
     * result is 1:30. Minutes are not zero-padded, so 1.1 gives 1:6. Non-numeric input is returned
     * unchanged.
     */
    private String formatHoursMinutes(String timeInHoursString) {

        String timeStringBG = timeInHoursString;

        try {

            float timeBg = Float.valueOf(timeInHoursString);

            float minutesFormated = timeBg;

            // Multiplies the whole value, hours included, and then keeps the remainder: 2.25 h
            // gives 135 minutes, and 15 after the modulo.
            minutesFormated = minutesFormated * 60;

            if (minutesFormated >= 60) {
                minutesFormated = minutesFormated % 60;
            }

            String hoursFormatedBG = String.valueOf((int) timeBg);
            String minutesFormatedBG = String.valueOf((int) minutesFormated);

            timeStringBG = hoursFormatedBG + ":" + minutesFormatedBG;

        } catch (NumberFormatException e) {
            // not a number, return it unchanged
        }

        return timeStringBG;
    }

    /*
        ****WATER TRACKING ****
     */

    public void updateWaterDisplay() {

        try {

            // Reads today's intake from WaterTrackerFragment.currentAmount, which the load task
            // sets from the water preferences.
            float waterCurrentBg = WaterTrackerFragment.currentAmount;

            // Percent of goal: 1500 ml of 3000 ml gives 50. A goal of 0 divides to infinity, the
            // int cast gives Integer.MAX_VALUE, and the clamp below turns that into 100.
            int progressBg = (int) ((WaterTrackerFragment.currentAmount * 100) / waterGoalMl);

            if (waterArc != null) {

                if (measurementSystem != null && measurementSystem.equalsIgnoreCase(getString(R.string.imperial))) {

                    // Imperial shows fluid ounces cut to five characters: 1250 ml is 42.2675 oz,
                    // shown as 42.26.
                    waterValueText.setText(String.format("%.5s", waterCurrentBg * 0.033814f));

                    waterUnitText.setText(getString(R.string.oz));

                } else {

                    // Metric shows litres cut to three characters: 1250 ml is 1.25 L, shown as
                    // 1.2.
                    waterValueText.setText((String.format("%.3s", (waterCurrentBg / 1000))));

                    waterUnitText.setText(getString(R.string.litre_L_LetterOnly));
                }

                if (progressBg > 100) progressBg = 100;

                waterArc.setProgress(progressBg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a single fragment in the overlay pager with swiping off and a 150 ms slide in from the
     * right. Each call builds a new adapter, replacing whatever was shown before.
     */
    protected void showSwipeFragment(Fragment fragmentIN) {

        overlayPager.setVisibility(View.VISIBLE);

        SingleFragmentPagerAdapter pagerAdapter = new SingleFragmentPagerAdapter(getSupportFragmentManager(), fragmentIN);
        overlayPager.setAdapter(pagerAdapter);
        overlayPager.setSwipingPages(false);

        AnimationHelper.slideInFromRight(overlayPager, 150);
    }

    public void startImportTask() {
        new ImportDataTask(this).execute(new Void[0]);
    }

    /**
     * Zeroes distance and calories right after a reset. TodayStatsTask leaves these labels alone
     * below 10 steps, so otherwise the old values would stay.
     */
    private void clearStepsLabels() {

        try {
            distanceText.setText("0");
            caloriesText.setText("0");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the challenge task matching currentChallengeType; an unknown type runs none. The tasks
     * read the static maps, so showHistoryStats starts this once those maps are rebuilt.
     */
    protected void startChallengeTask() {

        if (currentChallengeType.equalsIgnoreCase("WILLPOWER")) {
            new WillpowerChallengeTask().execute(new Void[0]);
        } else if (currentChallengeType.equalsIgnoreCase("CONSISTENCY")) {
            new ConsistencyChallengeTask().execute(new Void[0]);
        } else if (currentChallengeType.equalsIgnoreCase("ELITE")) {
            new EliteChallengeTask().execute(new Void[0]);
        }
    }

    /**
     * Each onBackPressed closes one layer in that method's order, so two calls close two stacked
     * layers, such as an overlay over a page. It then restarts the activity if asked.
     */
    public void goBackAndRestart(boolean restart) {

        onBackPressed();
        onBackPressed();

        if (restart) restartActivity();
    }

    /**
     * Turns counting on first, so the restarted activity comes back with counting enabled, then
     * finishes and relaunches with the same intent.
     */
    protected void restartActivity() {

        try {
            setCountingState(true);
            finish();
            startActivity(getIntent());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full page in the main pager and pauses the wave animation, which onBackPressed
     * resumes when the page closes. Each call replaces the adapter, so the pager holds one page at
     * a time.
     */
    protected void showPage(Fragment fragmentIN, boolean enableAnimation) {

        assert waveView != null;

        waveView.pauseAnimation();

        mainPager.setVisibility(View.VISIBLE);

        mainPagerAdapter = new SingleFragmentPagerAdapter(getSupportFragmentManager(), fragmentIN);

        mainPager.setAdapter(mainPagerAdapter);
        mainPager.setSwipingPages(false);

        if (enableAnimation) AnimationHelper.animateScaleIn(mainPager, 150);
    }


    /**
     * Closes one layer per press, in this order: the running tutorial (by restarting), the reset
     * panel, the overlay pager, the main pager, the confirm panel. With nothing open and counting
     * off, it shows the confirm panel once; otherwise the activity closes. Any exception falls
     * through to the default back handling.
     */
    @Override
    public void onBackPressed() {

        try {

            if (tutorialRunning) {

                // Marking the tutorial as seen before the restart keeps the showcase from starting
                // again. The flag is static, so the relaunched activity in this process sees it.
                hasSeenTutorial = true;
                tutorialRunning = false;
                try {
                    finish();
                    startActivity(getIntent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            } else if (resetLayout != null && resetLayout.getVisibility() == View.VISIBLE) {

                resetLayout.setVisibility(View.GONE);
                applyThemeBackground();
                // The wave view becomes clickable again once the panel is gone, because showing
                // the panel had removed its listener.
                waveView.setOnClickListener(this);
                return;

            } else if (overlayPager.getVisibility() == View.VISIBLE) {

                overlayPager.setAdapter(null);
                overlayPager.setVisibility(View.GONE);

                assert waveView != null;

                waveView.resumeAnimation();

            } else if (mainPager.getVisibility() == View.VISIBLE) {

                mainPager.setAdapter(null);
                mainPager.setVisibility(View.GONE);

                assert waveView != null;

                waveView.resumeAnimation();

            } else {

                // closingApp, set by the close button, skips this branch, so the button's own back
                // press leaves the activity instead of just hiding the panel.
                if (!closingApp && confirmLayout != null && confirmLayout.getVisibility() == View.VISIBLE) {

                    confirmLayout.setVisibility(View.GONE);
                    applyThemeBackground();
                    waveView.setOnClickListener(this);

                } else {

                    SharedPreferences prefs =
                            getSharedPreferences("mainActivityPreffs", MODE_PRIVATE);

                    if (prefs != null) {

                        // With counting off and no close request, Back asks first through the
                        // confirm panel. The stored flag is read directly, so it reflects
                        // setCountingState even before the load task runs again. If the
                        // preferences are null, nothing happens.
                        if (!prefs.getBoolean("isCountingOn", true) && !closingApp) {

                            showConfirmLayout();

                        } else {

                            super.onBackPressed();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * Slides in the panel that offers to start counting or close, and detaches the wave click so
     * taps behind the panel do nothing.
     */
    private void showConfirmLayout() {

        confirmLayout.setVisibility(View.VISIBLE);

        AnimationHelper.slideInFromRight(confirmLayout, 150);

        waveView.setOnClickListener(null);
    }

    /**
     * Closes the top layer first, normally the menu page that called this, then stores counting as
     * off and stops the service.
     */
    void pauseCounting() {

        this.onBackPressed();

        setCountingState(false);

        Toast.makeText(this, getString(R.string.countingPaused), Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the top layer, then shows or hides the reset panel.
     */
    void goBackAndToggleMenu() {

        this.onBackPressed();

        toggleMenuPanel();
    }

    /**
     * Stores the isCountingOn flag and starts or stops the sensor service. On Android 10 and later
     * the service starts only if activity recognition is granted, but the flag is stored as on
     * regardless, so the next resume tries again.
     */
    private void setCountingState(boolean enable) {

        SharedPreferences prefs = getSharedPreferences("mainActivityPreffs", MODE_PRIVATE);

        if (prefs != null) {

            if (enable) {

                prefs.edit().putBoolean("isCountingOn", true).apply();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {

                        startStepService();
                    }

                } else {
                    startStepService();
                }

            } else {

                prefs.edit().putBoolean("isCountingOn", false).apply();

                stopStepService();
            }
        }
    }

    /**
     * Flips the reset panel. Showing it slides it in and detaches the wave click; hiding it
     * reapplies the theme background and reattaches the click.
     */
    private void toggleMenuPanel() {

        if (resetLayout.getVisibility() == View.VISIBLE) {

            resetLayout.setVisibility(View.GONE);

            applyThemeBackground();

            waveView.setOnClickListener(this);

        } else {

            resetLayout.setVisibility(View.VISIBLE);

            AnimationHelper.slideInFromRight(resetLayout, 150);

            waveView.setOnClickListener(null);
        }
    }

    /**
     * Id of the last clicked view, kept so onInterstitialDismissed can perform the click that the
     * ad interrupted.
     */
    int lastClickedViewId = View.NO_ID;

    /**
     * Every bound view routes here. Clicks other than the four panel buttons add to the
     * interstitial counter and can be held back by clickEnabled; the panel buttons always go
     * straight to handleClick.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        lastClickedViewId = id;

        // the buttons of the reset / "are you sure?" layouts are not counted as clicks
        if (id != R.id.btn_closeApp
                && id != R.id.btn_starCounting
                && id != R.id.btn_reset
                && id != R.id.btn_close) {

            countClick();

            if (!clickEnabled) return;
        }

        handleClick(v.getId());
    }

    /**
     * Performs the action for a view id. It is also called with a saved id after an interstitial
     * closes, so each case must work without the original View.
     */
    final void handleClick(int viewID) {

        switch (viewID) {

            case R.id.fab_play:

                // Before the tutorial is seen, the permission check is skipped, though
                // setCountingState still checks it on Android 10 and later before starting the
                // service. Afterwards, checkActivityPermission may open the system request, and
                // onRequestPermissionsResult starts counting when it is granted.
                boolean canStartPlay = (hasSeenTutorial ? checkActivityPermission() : true);

                if (canStartPlay) {
                    setCountingState(true);
                    Toast.makeText(this, getString(R.string.countingStarted), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainActivity_Pedometer.this,
                            getString(R.string.grantActivityRecognitionPermission),
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.btn_starCounting:

                boolean canStartCounting = (hasSeenTutorial ? checkActivityPermission() : true);

                if (canStartCounting) {

                    setCountingState(true);
                    closingApp = false;
                    Toast.makeText(this, getString(R.string.countingStarted), Toast.LENGTH_LONG).show();
                    // The confirm panel hides only when counting actually started, so a denied
                    // permission leaves it up.
                    confirmLayout.setVisibility(View.GONE);

                    applyThemeBackground();

                    waveView.setOnClickListener(this);

                } else {
                    Toast.makeText(MainActivity_Pedometer.this,
                            getString(R.string.grantActivityRecognitionPermission),
                            Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.btn_closeApp:

                // Lets the following onBackPressed skip the confirm panel and close the activity.
                closingApp = true;
                this.onBackPressed();

                break;

            case R.id.fab_menu:

                showPage(new MenuPauseResetFragment(), false);
                break;

            case R.id.btn_reset:

                // Today's stored count is set to 0, the panel closes, and the refresh task rereads
                // the zero for the counter and the wave.
                resetTodaySteps();

                Toast.makeText(MainActivity_Pedometer.this,
                        getString(R.string.countingReseted),
                        Toast.LENGTH_LONG).show();

                toggleMenuPanel();

                new StepsRefreshTask(this).execute(new Void[0]);

                clearStepsLabels();

                break;

            case R.id.btn_close:

                toggleMenuPanel();

                break;

            case R.id.rl_waterGlass:

                try {
                    showPage(new WaterTrackerFragment(), true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case R.id.rl_aroundTheWorld:

                try {
                    Bundle myBundle = new Bundle();

                    // Passes the total from the last history pass, which is 0 until a
                    // HistoryStatsTask has run.
                    myBundle.putFloat("totalDistance_KM", totalDistanceKm);

                    AroundTheWorldFragment aroundTheWorldFragment = new AroundTheWorldFragment();

                    aroundTheWorldFragment.setArguments(myBundle);

                    showPage(aroundTheWorldFragment, true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.rl_badges:

                // Recomputes stats without opening history. The badges page opens at once and does
                // not wait for the task.
                new HistoryStatsTask(false, false, this).execute(new Void[0]);

                showPage(new BadgesContainerFragment(), false);

                break;

            case R.id.rl_history:

                // History opens from the task's onPostExecute, after the maps are rebuilt, with
                // animation.
                new HistoryStatsTask(true, true, this).execute(new Void[0]);

                break;

            case R.id.rl_instructions:

                showPage(new InstructionsFragment(), true);

                break;

            case R.id.rl_loading:

                hideLoadingIndicator();

                break;

            case R.id.rl_streaks:

                Bundle streakBundle;

                try {

                    streakBundle = new Bundle();
                    // These texts come from the last HistoryStatsTask and are null until one has
                    // completed.
                    streakBundle.putString("currentStreak", currentStreak);
                    streakBundle.putString("bestStreak", bestStreak);
                    streakBundle.putString("percentage", percentageValue);

                    StreaksDialog streaksDialog = new StreaksDialog();

                    streaksDialog.setArguments(streakBundle);
                    streaksDialog.show(getSupportFragmentManager(), "Streaks_Dialog");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.waveLoadingView1:

                new HistoryStatsTask(true, true, this).execute(new Void[0]);

                break;

            case R.id.rl_troubleShooting:

                showPage(new TroubleshootingFragment(), true);

                break;

            case R.id.rl_settings:

                showPage(new SettingsFragment(), false);

                break;

            case R.id.rl_statistics:

                showPage(new StatisticsFragment(), false);

                break;

            case R.id.rl_weightProgress:

                try {
                    showPage(new WeightProgressFragment(), true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads one colour attribute from the current theme. An attribute with no colour gives 0, and
     * an exception gives -77.
     */
    protected int resolveThemeColor(int colorResource) {

        int colorBackground;

        try {
            TypedValue typedValue = new TypedValue();

            TypedArray typedArray = obtainStyledAttributes(typedValue.data, new int[]{colorResource});

            colorBackground = typedArray.getColor(0, 0);

            typedArray.recycle();

        } catch (Exception e) {

            colorBackground = -77;
            e.printStackTrace();
        }

        return colorBackground;
    }

    /**
     * Today as day.month.year without leading zeros, with the month shifted up from Calendar's
     * 0-based value. This is the key form for daily steps in the main preferences and for water
     * amounts in the water preferences.
     */
    public static String todayDate() {

        Calendar c = Calendar.getInstance();

        return (c.get(Calendar.DAY_OF_MONTH) + "."
                + (c.get(Calendar.MONTH) + 1) + "."
                + c.get(Calendar.YEAR));
    }

    /**
     * Same format, seven days back. Calendar.add rolls over month and year boundaries.
     */
    public static String dateOneWeekAgo() {

        Calendar c = Calendar.getInstance();

        c.add(Calendar.DAY_OF_MONTH, -7);

        return (c.get(Calendar.DAY_OF_MONTH) + "."
                + (c.get(Calendar.MONTH) + 1) + "."
                + c.get(Calendar.YEAR));
    }

    /**
     * One month back. When the current day does not exist in the previous month, Calendar.add uses
     * that month's last day.
     */
    public static String dateOneMonthAgo() {

        Calendar c = Calendar.getInstance();

        c.add(Calendar.MONTH, -1);
        return (c.get(Calendar.DAY_OF_MONTH) + "."
                + (c.get(Calendar.MONTH) + 1) + "."
                + c.get(Calendar.YEAR));
    }

    /**
     * One year back, in the same format.
     */
    public static String dateOneYearAgo() {

        Calendar c = Calendar.getInstance();

        c.add(Calendar.YEAR, -1);
        return (c.get(Calendar.DAY_OF_MONTH) + "."
                + (c.get(Calendar.MONTH) + 1) + "."
                + c.get(Calendar.YEAR));
    }

    /**
     * Formats any date the same way. HistoryStatsTask uses it to build both its map keys and its
     * preference keys.
     */
    public static String formatDate(Date dateIN) {

        Calendar c = Calendar.getInstance();

        c.setTime(dateIN);

        return (c.get(Calendar.DAY_OF_MONTH) + "."
                + (c.get(Calendar.MONTH) + 1) + "."
                + c.get(Calendar.YEAR));
    }

    /**
     * Sets the unit label to mi for the imperial system and km otherwise; a null system throws.
     */
    protected void updateDistanceUnitLabel() {

        if (measurementSystem.equalsIgnoreCase(getString(R.string.imperial))) {

            distanceUnitText.setText(getString(R.string.mi));

        } else {

            distanceUnitText.setText(getString(R.string.km));
        }
    }

    /**
     * Shows whole kilometres or miles from totalDistanceKm, truncated: 12.7 km shows as 12 km, or
     * in imperial 7.89 mi shows as 7 mi. Under 1 km the label is emptied.
     */
    protected void updateDistanceText() {

        if (historyValueText != null && totalDistanceKm >= 1) {

            if (measurementSystem.equalsIgnoreCase(getString(R.string.imperial))) {

                historyValueText.setText((int) (totalDistanceKm * 0.621371f) + " " + getString(R.string.mi));

            } else {

                historyValueText.setText((int) totalDistanceKm + " " + getString(R.string.km));
            }

        } else if (historyValueText != null && totalDistanceKm < 1) {

            historyValueText.setText("");
        }
    }

    /**
     * Overwrites today's key with 0 and leaves other days untouched.
     */
    private void resetTodaySteps() {

        SharedPreferences prefs = getSharedPreferences("mainActivityPreffs", MODE_PRIVATE);

        if (prefs != null) {
            prefs.edit().putInt(todayDate(), 0).apply();
        }
    }

    /**
     * Clears the GDPR check flag. The load task calls this whenever the flag is set, and the save
     * task persists the cleared value.
     */
    private void clearGdprFlag() {

        try {

            checkForGdpr = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records consent with the current time and the privacy-policy text as the message, then shows
     * the AdMob banner and calls the onConsentGranted hook. The values reach storage on the next
     * pause.
     */
    public void recordConsent() {

        userHasConsented = true;

        consentTimeStamp = System.currentTimeMillis();
        consentMessage = getString(R.string.privacyPolicy);

        showAdMobBanner();

        onConsentGranted();
    }

    /**
     * True when the package manager knows the package. Its lookup throws for unknown names, which
     * this turns into false.
     */
    protected boolean isPackageInstalled(String packagename) {

        try {
            getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true when counting may start. On Android 10 and later without the permission, it
     * opens the system request with code 1 and returns false; the answer arrives in
     * onRequestPermissionsResult.
     */
    protected boolean checkActivityPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                        1);

                return false;

            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        try {

            // Code 1 is the activity-recognition request. A grant starts counting at once; a
            // denial changes nothing.
            if (requestCode == 1) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setCountingState(true);
                    Toast.makeText(this, getString(R.string.countingStarted), Toast.LENGTH_LONG).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Maps 1 to 12 to localized month names. Larger values wrap by subtracting 12 until they fall
     * in range, so 14 gives the string for month 2, and 0 or less gives an empty string.
     */
    protected String monthName(int monthNumber) {

        if (monthNumber <= 0) return "";

        switch (monthNumber) {

            case 1:
                return getString(R.string.jan);
            case 2:
                return getString(R.string.feb);
            case 3:
                return getString(R.string.mar);
            case 4:
                return getString(R.string.apr);
            case 5:
                return getString(R.string.mai);
            case 6:
                return getString(R.string.jun);
            case 7:
                return getString(R.string.jul);
            case 8:
                return getString(R.string.aug);
            case 9:
                return getString(R.string.sep);
            case 10:
                return getString(R.string.oct);
            case 11:
                return getString(R.string.nov);
            case 12:
                return getString(R.string.dec);
            default:
                return monthName(monthNumber - 12);
        }
    }

    /**
     * Parses the date string and returns the full weekday name through the EEEE pattern. A parse
     * failure returns a single space.
     */
    protected static String dayOfWeekName(String dateIN) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");

        try {

            return DateFormat.format("EEEE", simpleDateFormat.parse(dateIN)).toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return " ";
    }

    /**
     * Converts using the system display density: at 480 dpi the factor is 480/160 = 3, so 10 dp
     * gives 30 px. The result is truncated.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Adds one to the persisted interstitial click counter and re-enables clicks.
     * onInterstitialShown resets the counter.
     */
    protected void countClick() {

        try {
            interstitialAdCounter++;
            clickEnabled = true;
        } catch (Exception e) {
            clickEnabled = true;
            e.printStackTrace();
        }
    }

    /**
     * Swaps the AdMob banner for the MoPub one and loads it 500 ms later on the main handler.
     * onPause removes the load if it has not run yet.
     */
    final void showMoPubBanner() {

        try {

            adMobBanner.setVisibility(View.GONE);
            mopubBanner.setVisibility(View.VISIBLE);

            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        mopubBanner.loadAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the MoPub banner for the AdMob one and loads it. onBannerFailed also reaches this when
     * the MoPub banner fails.
     */
    final void showAdMobBanner() {

        try {

            mopubBanner.setVisibility(View.GONE);
            adMobBanner.setVisibility(View.VISIBLE);

            if (userIsInEu && !userHasConsented) {

                new Bundle().putString("npa", "1");

                loadAdMobBanner();

            } else {

                loadAdMobBanner();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests an interstitial. For users in the EU who have not consented, the request carries
     * the npa extra through AdMobAdapter.
     */
    private void loadAdMobInterstitial() {

        try {

            if (userIsInEu && !userHasConsented) {

                // non-personalized ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                admobInterstitial.loadAd(request);

            } else {

                AdRequest request = new AdRequest.Builder().build();
                admobInterstitial.loadAd(request);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAdMobBanner() {

        try {

            AdRequest request = new AdRequest.Builder().build();
            adMobBanner.loadAd(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Width in dp is the pixel width divided by density, so 1080 px at density 3 gives 360. That
     * width feeds the portrait anchored adaptive size, with the standard banner size as the
     * fallback on failure.
     */
    private AdSize getAdaptiveBannerSize() {

        try {

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));

        } catch (Exception e) {
            e.printStackTrace();
            return AdSize.BANNER;
        }
    }

    /**
     * Shows the loading overlay only when it is fully gone. hideLoadingIndicator is its
     * counterpart, and tapping the overlay also hides it.
     */
    private void showLoadingIndicator() {

        if (loadingLayout != null && loadingLayout.getVisibility() == View.GONE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    final void hideLoadingIndicator() {

        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When the MoPub banner fails, AdMob takes over.
     */
    @Override
    public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode) {
        showAdMobBanner();
    }

    /**
     * Restarts the click count and records the show time in elapsed-realtime milliseconds, which
     * the load task compares against six hours.
     */
    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {

        interstitialAdCounter = 0;

        lastInterstitialTime = SystemClock.elapsedRealtime();

        interstitialCoolingDown = SystemClock.elapsedRealtime() - lastInterstitialTime < 10800000L;

        hideLoadingIndicator();
    }

    /**
     * After the ad closes, the click that led to it is performed.
     */
    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {

        hideLoadingIndicator();

        // continue with the click that was interrupted by the ad
        if (lastClickedViewId != View.NO_ID) handleClick(lastClickedViewId);
    }

    // builds a bit string of the consent fields and returns it base64 encoded without padding
    private String buildConsentString() {

        // Each field is written as fixed-width binary by toPaddedBinary and appended in order,
        // including the current time in tenths of a second, written twice at 36 bits. The fields
        // total 202 bits, so six zero bits pad the string to 208 bits, or 26 bytes.
        StringBuilder builder = new StringBuilder();

        builder.append(toPaddedBinary(1L, 6));

        String timestamp = toPaddedBinary(System.currentTimeMillis() / 100L, 36);

        builder.append(timestamp);
        builder.append(timestamp);
        builder.append(toPaddedBinary(25L, 12));
        builder.append(toPaddedBinary(1L, 12));
        builder.append(toPaddedBinary(1L, 6));
        builder.append(toPaddedBinary(4L, 6));
        builder.append(toPaddedBinary(13L, 6));
        builder.append(toPaddedBinary(176L, 12));
        builder.append("111111111111111111111111");
        builder.append(toPaddedBinary(716L, 16));
        builder.append("1");
        builder.append("1");
        builder.append(toPaddedBinary(1L, 12));
        builder.append(toPaddedBinary(25L, 16));

        while (builder.length() % 8 != 0) {
            builder.append("0");
        }

        // Each 8-character group is parsed in base 2 and cast to byte; values from 128 to 255
        // become negative bytes with the same bit pattern.
        byte[] bytes = new byte[builder.length() / 8];

        for (int i = 0; i < builder.length(); i += 8) {
            bytes[i / 8] = (byte) Integer.parseInt(builder.substring(i, i + 8), 2);
        }

        // The Base64 text is cut at the first '=', dropping the padding characters.
        return Base64.encodeToString(bytes, Base64.DEFAULT).split("=")[0];
    }

    /**
     * Left-pads the binary form with zeros to the given width, so 5 with width 6 gives 000101. A
     * value wider than the width is kept whole, not cut.
     */
    private String toPaddedBinary(long value, int length) {

        StringBuilder builder = new StringBuilder(Long.toBinaryString(value));

        while (builder.length() < length) {
            builder.insert(0, "0");
        }

        return builder.toString();
    }

    /**
     * Hook called when the tutorial ends and after each preference load once the tutorial has been
     * seen; empty here.
     */
    private void onTutorialFinished() {
    }

    /**
     * Hook for withdrawn consent; empty here.
     */
    protected void onConsentRevoked() {
    }

    /**
     * Hook called by recordConsent; empty here.
     */
    protected void onConsentGranted() {
    }

    /**
     * MoPub banner callbacks that take no action.
     */
    @Override
    public void onBannerClicked(MoPubView view) {
    }

    @Override
    public void onBannerCollapsed(MoPubView view) {
    }

    @Override
    public void onBannerExpanded(MoPubView view) {
    }

    @Override
    public void onBannerLoaded(MoPubView view) {
    }

    /**
     * Interstitial callbacks that take no action.
     */
    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
    }

    /**
     * Computes progress for the elite badges from stepsByDate on a background thread and draws the
     * selected badge on the UI thread. For each threshold it counts qualifying days and tracks the
     * current and the longest run of consecutive qualifying days, in date order.
     */
    private class EliteChallengeTask extends AsyncTask {

        /**
         * Days at or above each step threshold.
         */
        int count50x3k, count50x5k, count50x10k, count50x20k, count50x30k;

        /**
         * Length of the run that includes the most recent days; a final day under the threshold
         * does not end it.
         */
        int streak3k, streak5k, streak10k, streak20k, streak30k;

        /**
         * Longest run seen anywhere in the history.
         */
        int maxStreak3k, maxStreak5k, maxStreak10k, maxStreak20k, maxStreak30k;

        // based on the best streaks
        float count50x3k_percentage, count50x5k_percentage, weekSteps_10k_percentage,
                count50x10k_percentage, weekSteps_20k_percentage, count50x20k_percentage,
                threeDaySteps_30k_percentage, count25x30k_percentage, count50x30k_percentage;

        // based on the current streaks
        float count50x3k_percentage_alreadyChecked, count50x5k_percentage_alreadyChecked, weekSteps_10k_percentage_alreadyChecked,
                count50x10k_percentage_alreadyChecked,
                weekSteps_20k_percentage_alreadyChecked, count50x20k_percentage_alreadyChecked,
                threeDaySteps_30k_percentage_alreadyChecked, count25x30k_percentage_alreadyChecked, count50x30k_percentage_alreadyChecked;

        /**
         * Runs on a worker thread; the raw AsyncTask type requires the casts to Void[] and Void.
         */
        @Override
        protected Object doInBackground(Object[] params) {

            return calculateBadgeProgress((Void[]) params);

        }

        /**
         * Runs on the UI thread, where the badge views may be touched.
         */
        @Override
        protected void onPostExecute(Object result) {

            showEliteBadge((Void) result);
        }

        /**
         * Resets every counter so a rerun starts clean, sorts the dates chronologically, then
         * walks them once.
         */
        protected Void calculateBadgeProgress(Void... params) {

            try {

                count50x30k = 0;
                count50x20k = 0;
                count50x10k = 0;
                count50x5k = 0;
                count50x3k = 0;

                maxStreak30k = 0;
                maxStreak20k = 0;
                maxStreak10k = 0;
                maxStreak5k = 0;
                maxStreak3k = 0;

                streak30k = 0;
                streak20k = 0;
                streak10k = 0;
                streak5k = 0;
                streak3k = 0;

                // The keys are copied and sorted because a HashMap has no order. Since
                // HistoryStatsTask fills every day from the starting date to today, neighbours in
                // the sorted list are neighbouring days.
                List<String> dateList = new ArrayList<>(stepsByDate.keySet());

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");

                // One-element arrays let the anonymous comparator store the parsed dates in final
                // locals.
                final Date[] date1 = new Date[1];
                final Date[] date2 = new Date[1];

                Collections.sort(dateList, new Comparator<String>() {
                    @Override
                    public int compare(String firstObj, String secondObj) {
                        return compareDates(firstObj, secondObj);
                    }

                    // Parses both keys with the padded pattern, which also accepts the unpadded
                    // keys. Unparsable keys compare as equal.
                    public int compareDates(String first, String second) {
                        try {
                            date1[0] = simpleDateFormat.parse(first);
                            date2[0] = simpleDateFormat.parse(second);

                            if (date1[0].after(date2[0])) return 1;
                            if (date1[0].before(date2[0])) return -1;

                        } catch (Exception e) {
                            // unparsable dates count as equal
                        }

                        return 0;
                    }
                });

                for (int i = 0; i < dateList.size(); i++) {

                    // A missing or non-numeric value throws here; the outer catch then leaves
                    // every percentage at 0 for this run.
                    int currentStepsAmount = Integer.valueOf(stepsByDate.get(dateList.get(i)));

                    if (currentStepsAmount >= 3000) {
                        count50x3k++;

                        streak3k++;

                        if (streak3k > maxStreak3k) maxStreak3k = streak3k;

                    } else if (i < dateList.size() - 1) {
                        // The last entry is today, and staying under the threshold there keeps the
                        // run alive: 3500, 4000, then today's 1000 leaves streak3k at 2.
                        // Under-threshold days before today reset it.
                        streak3k = 0;
                    }

                    if (currentStepsAmount >= 5000) {
                        count50x5k++;

                        streak5k++;

                        if (streak5k > maxStreak5k) maxStreak5k = streak5k;

                    } else if (i < dateList.size() - 1) {
                        streak5k = 0;
                    }

                    if (currentStepsAmount >= 10000) {

                        count50x10k++;

                        streak10k++;

                        if (streak10k > maxStreak10k) maxStreak10k = streak10k;

                    } else if (i < dateList.size() - 1) {
                        streak10k = 0;
                    }

                    if (currentStepsAmount >= 20000) {

                        count50x20k++;

                        streak20k++;

                        if (streak20k > maxStreak20k) maxStreak20k = streak20k;

                    } else if (i < dateList.size() - 1) {
                        streak20k = 0;
                    }

                    if (currentStepsAmount >= 30000) {

                        count50x30k++;

                        streak30k++;

                        if (streak30k > maxStreak30k) maxStreak30k = streak30k;

                    } else if (i < dateList.size() - 1) {
                        streak30k = 0;
                    }
                }

                // Count badges need 50 days, so each qualifying day adds 2 %: 17 days give 34 %.
                // Anything above 100 is capped.
                count50x3k_percentage = count50x3k * 100.0f / 50.0f;
                if (count50x3k_percentage > 100) count50x3k_percentage = 100;

                count50x5k_percentage = count50x5k * 100.0f / 50.0f;
                if (count50x5k_percentage > 100) count50x5k_percentage = 100;

                // The one-week badges divide the longest run by 7, so a 3-day 10k run gives 42.857
                // %.
                weekSteps_10k_percentage = maxStreak10k * 100.0f / 7.0f;
                if (weekSteps_10k_percentage > 100) weekSteps_10k_percentage = 100;

                count50x10k_percentage = count50x10k * 100.0f / 50.0f;
                if (count50x10k_percentage > 100) count50x10k_percentage = 100;

                weekSteps_20k_percentage = maxStreak20k * 100.0f / 7.0f;
                if (weekSteps_20k_percentage > 100) weekSteps_20k_percentage = 100;

                count50x20k_percentage = count50x20k * 100.0f / 50.0f;
                if (count50x20k_percentage > 100) count50x20k_percentage = 100;

                // The three-day badge divides by 3. The 25-day 30k badge divides the same 30k
                // count by 25, so each day adds 4 %.
                threeDaySteps_30k_percentage = maxStreak30k * 100.0f / 3.0f;
                if (threeDaySteps_30k_percentage > 100) threeDaySteps_30k_percentage = 100;

                count25x30k_percentage = count50x30k * 100.0f / 25.0f;
                if (count25x30k_percentage > 100) count25x30k_percentage = 100;

                count50x30k_percentage = count50x30k * 100.0f / 50.0f;
                if (count50x30k_percentage > 100) count50x30k_percentage = 100;

                // This set uses the current run instead of the longest one for the run badges; the
                // count badges get the same values as above.
                count50x3k_percentage_alreadyChecked = count50x3k * 100.0f / 50.0f;
                if (count50x3k_percentage_alreadyChecked > 100) count50x3k_percentage_alreadyChecked = 100;

                count50x5k_percentage_alreadyChecked = count50x5k * 100.0f / 50.0f;
                if (count50x5k_percentage_alreadyChecked > 100) count50x5k_percentage_alreadyChecked = 100;

                weekSteps_10k_percentage_alreadyChecked = streak10k * 100.0f / 7.0f;
                if (weekSteps_10k_percentage_alreadyChecked > 100) weekSteps_10k_percentage_alreadyChecked = 100;

                count50x10k_percentage_alreadyChecked = count50x10k * 100.0f / 50.0f;
                if (count50x10k_percentage_alreadyChecked > 100) count50x10k_percentage_alreadyChecked = 100;

                weekSteps_20k_percentage_alreadyChecked = streak20k * 100.0f / 7.0f;
                if (weekSteps_20k_percentage_alreadyChecked > 100) weekSteps_20k_percentage_alreadyChecked = 100;

                count50x20k_percentage_alreadyChecked = count50x20k * 100.0f / 50.0f;
                if (count50x20k_percentage_alreadyChecked > 100) count50x20k_percentage_alreadyChecked = 100;

                threeDaySteps_30k_percentage_alreadyChecked = streak30k * 100.0f / 3.0f;
                if (threeDaySteps_30k_percentage_alreadyChecked > 100) threeDaySteps_30k_percentage_alreadyChecked = 100;

                count25x30k_percentage_alreadyChecked = count50x30k * 100.0f / 25.0f;
                if (count25x30k_percentage_alreadyChecked > 100) count25x30k_percentage_alreadyChecked = 100;

                count50x30k_percentage_alreadyChecked = count50x30k * 100.0f / 50.0f;
                if (count50x30k_percentage_alreadyChecked > 100) count50x30k_percentage_alreadyChecked = 100;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Picks the value set from challengeProgressStatus: the current run when true, the best
         * run when false. It shows the coloured image at 100 % and the white one below that, then
         * writes the name, percentage text and bar. An id that matches no elite badge leaves the
         * views unchanged.
         */
        protected void showEliteBadge(Void nothingHereAnyway) {

            float percentageBG;

            try {

                if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_50X_3k.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = count50x3k_percentage_alreadyChecked;
                    } else {
                        percentageBG = count50x3k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.star_3);
                    } else {
                        badgeImage.setImageResource(R.drawable.star_3_white);
                    }

                    challengeNameText.setText("50 x " + 3000 + " " + getString(R.string.steps));

                    // Below 100, the float text is cut to two characters, so 42.857 shows as 42 %.
                    // At 100 it keeps three, so 100.0 shows as 100 %.
                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_50X_5k.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = count50x5k_percentage_alreadyChecked;
                    } else {
                        percentageBG = count50x5k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.trophy_6);
                    } else {
                        badgeImage.setImageResource(R.drawable.trophy_6_white);
                    }

                    challengeNameText.setText("50 x " + 5000 + " " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_1WEEK_10k.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = weekSteps_10k_percentage_alreadyChecked;
                    } else {
                        percentageBG = weekSteps_10k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.shield_2);
                    } else {
                        badgeImage.setImageResource(R.drawable.shield_2_white);
                    }

                    challengeNameText.setText(getString(R.string.oneWeekOf) + " 10000 " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_50X_10k.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = count50x10k_percentage_alreadyChecked;
                    } else {
                        percentageBG = count50x10k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.medal_3);
                    } else {
                        badgeImage.setImageResource(R.drawable.medal_3_white);
                    }

                    challengeNameText.setText("50 x " + 10000 + " " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_1WEEK_20k.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = weekSteps_20k_percentage_alreadyChecked;
                    } else {
                        percentageBG = weekSteps_20k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.star_4);
                    } else {
                        badgeImage.setImageResource(R.drawable.star_4_white);
                    }

                    challengeNameText.setText(getString(R.string.oneWeekOf) + " 20000 " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_50X_20k.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = count50x20k_percentage_alreadyChecked;
                    } else {
                        percentageBG = count50x20k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.trophy_7);
                    } else {
                        badgeImage.setImageResource(R.drawable.trophy_7_white);
                    }

                    challengeNameText.setText("50 x " + 20000 + " " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_3DAYS_30k.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = threeDaySteps_30k_percentage_alreadyChecked;
                    } else {
                        percentageBG = threeDaySteps_30k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.trophy_8);
                    } else {
                        badgeImage.setImageResource(R.drawable.trophy_8_white);
                    }

                    challengeNameText.setText(getString(R.string.threeDaysOf) + " 30000 " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_25X_30k.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = count25x30k_percentage_alreadyChecked;
                    } else {
                        percentageBG = count25x30k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.dimond_3);
                    } else {
                        badgeImage.setImageResource(R.drawable.dimond_3_white);
                    }

                    challengeNameText.setText("25 x " + 30000 + " " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_50X_30k.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = count50x30k_percentage_alreadyChecked;
                    } else {
                        percentageBG = count50x30k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.crown_3);
                    } else {
                        badgeImage.setImageResource(R.drawable.crown_3_white);
                    }

                    challengeNameText.setText("50 x " + 30000 + " " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pass as the elite task, for the consistency badges: one-week runs at 3k and 5k,
     * three-day runs at 10k and 20k, and day counts of 25 at 10k and 10 at 30k.
     */
    private class ConsistencyChallengeTask extends AsyncTask {

        int count3k, count5k, count10k, count20k, count30k;

        /**
         * 30k days are only counted, so there is no 30k run.
         */
        int streak3k, streak5k, streak10k, streak20k;

        int maxStreak3k, maxStreak5k, maxStreak10k, maxStreak20k;

        // based on the best streaks
        float weekSteps_3k_percentage, weekSteps_5k_percentage, threeDaySteps_10k_percentage,
                count25x10k_percentage, threeDaySteps_20k_percentage, count10x30k_percentage;

        // based on the current streaks
        float weekSteps_3k_percentage_alreadyChecked, weekSteps_5k_percentage_alreadyChecked,
                threeDaySteps_10k_percentage_alreadyChecked, count25x10k_percentage_alreadyChecked,
                threeDaySteps_20k_percentage_alreadyChecked, count10x30k_percentage_alreadyChecked;

        @Override
        protected Object doInBackground(Object[] params) {

            return calculateBadgeProgress((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {

            showConsistencyBadge((Void) result);
        }

        protected Void calculateBadgeProgress(Void... params) {

            try {

                count30k = 0;
                count20k = 0;
                count10k = 0;
                count5k = 0;
                count3k = 0;

                maxStreak20k = 0;
                maxStreak10k = 0;
                maxStreak5k = 0;
                maxStreak3k = 0;

                streak20k = 0;
                streak10k = 0;
                streak5k = 0;
                streak3k = 0;

                List<String> dateList = new ArrayList<>(stepsByDate.keySet());

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");

                final Date[] date1 = new Date[1];
                final Date[] date2 = new Date[1];

                Collections.sort(dateList, new Comparator<String>() {
                    @Override
                    public int compare(String firstObj, String secondObj) {
                        return compareDates(firstObj, secondObj);
                    }

                    public int compareDates(String first, String second) {
                        try {
                            date1[0] = simpleDateFormat.parse(first);
                            date2[0] = simpleDateFormat.parse(second);

                            if (date1[0].after(date2[0])) return 1;
                            if (date1[0].before(date2[0])) return -1;

                        } catch (Exception e) {
                            // unparsable dates count as equal
                        }

                        return 0;
                    }
                });

                for (int i = 0; i < dateList.size(); i++) {

                    int currentStepsAmount = Integer.valueOf(stepsByDate.get(dateList.get(i)));

                    if (currentStepsAmount >= 3000) {
                        count3k++;

                        streak3k++;

                        if (streak3k > maxStreak3k) maxStreak3k = streak3k;

                    } else if (i < dateList.size() - 1) {
                        // As in the elite task, a short final day does not end the run.
                        streak3k = 0;
                    }

                    if (currentStepsAmount >= 5000) {
                        count5k++;

                        streak5k++;

                        if (streak5k > maxStreak5k) maxStreak5k = streak5k;

                    } else if (i < dateList.size() - 1) {
                        streak5k = 0;
                    }

                    if (currentStepsAmount >= 10000) {
                        count10k++;

                        streak10k++;

                        if (streak10k > maxStreak10k) maxStreak10k = streak10k;

                    } else if (i < dateList.size() - 1) {
                        streak10k = 0;
                    }

                    if (currentStepsAmount >= 20000) {
                        count20k++;

                        streak20k++;

                        if (streak20k > maxStreak20k) maxStreak20k = streak20k;

                    } else if (i < dateList.size() - 1) {
                        streak20k = 0;
                    }

                    if (currentStepsAmount >= 30000) {
                        count30k++;
                    }
                }

                // Week badges divide by 7 and three-day badges by 3, so a 2-day 10k run gives
                // 66.67 %.
                weekSteps_3k_percentage = maxStreak3k * 100.0f / 7.0f;
                if (weekSteps_3k_percentage > 100) weekSteps_3k_percentage = 100;

                weekSteps_5k_percentage = maxStreak5k * 100.0f / 7.0f;
                if (weekSteps_5k_percentage > 100) weekSteps_5k_percentage = 100;

                threeDaySteps_10k_percentage = maxStreak10k * 100.0f / 3.0f;
                if (threeDaySteps_10k_percentage > 100) threeDaySteps_10k_percentage = 100;

                count25x10k_percentage = count10k * 100.0f / 25.0f;
                if (count25x10k_percentage > 100) count25x10k_percentage = 100;

                threeDaySteps_20k_percentage = maxStreak20k * 100.0f / 3.0f;
                if (threeDaySteps_20k_percentage > 100) threeDaySteps_20k_percentage = 100;

                // Each 30k day adds 10 % toward ten such days.
                count10x30k_percentage = count30k * 100.0f / 10.0f;
                if (count10x30k_percentage > 100) count10x30k_percentage = 100;

                // Current-run values replace the longest-run ones for the run badges; the two
                // count badges are the same in both sets.
                weekSteps_3k_percentage_alreadyChecked = streak3k * 100.0f / 7.0f;
                if (weekSteps_3k_percentage_alreadyChecked > 100) weekSteps_3k_percentage_alreadyChecked = 100;

                weekSteps_5k_percentage_alreadyChecked = streak5k * 100.0f / 7.0f;
                if (weekSteps_5k_percentage_alreadyChecked > 100) weekSteps_5k_percentage_alreadyChecked = 100;

                threeDaySteps_10k_percentage_alreadyChecked = streak10k * 100.0f / 3.0f;
                if (threeDaySteps_10k_percentage_alreadyChecked > 100) threeDaySteps_10k_percentage_alreadyChecked = 100;

                count25x10k_percentage_alreadyChecked = count10k * 100.0f / 25.0f;
                if (count25x10k_percentage_alreadyChecked > 100) count25x10k_percentage_alreadyChecked = 100;

                threeDaySteps_20k_percentage_alreadyChecked = streak20k * 100.0f / 3.0f;
                if (threeDaySteps_20k_percentage_alreadyChecked > 100) threeDaySteps_20k_percentage_alreadyChecked = 100;

                count10x30k_percentage_alreadyChecked = count30k * 100.0f / 10.0f;
                if (count10x30k_percentage_alreadyChecked > 100) count10x30k_percentage_alreadyChecked = 100;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Applies the same drawing rules as the elite badges to the six consistency ids.
         */
        protected void showConsistencyBadge(Void nothingHereAnyway) {

            float percentageBG;

            try {

                if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_1WEEK_3k.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = weekSteps_3k_percentage_alreadyChecked;
                    } else {
                        percentageBG = weekSteps_3k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.shield_1);
                    } else {
                        badgeImage.setImageResource(R.drawable.shield_1_white);
                    }

                    challengeNameText.setText(getString(R.string.oneWeekOf) + " 3000 " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_1WEEK_5k.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = weekSteps_5k_percentage_alreadyChecked;
                    } else {
                        percentageBG = weekSteps_5k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.trophy_5);
                    } else {
                        badgeImage.setImageResource(R.drawable.trophy_5_white);
                    }

                    challengeNameText.setText(getString(R.string.oneWeekOf) + " 5000 " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_3DAYS_10k.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = threeDaySteps_10k_percentage_alreadyChecked;
                    } else {
                        percentageBG = threeDaySteps_10k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.star_1);
                    } else {
                        badgeImage.setImageResource(R.drawable.star_1_white);
                    }

                    challengeNameText.setText(getString(R.string.threeDaysOf) + " 10000 " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_25X_10k.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = count25x10k_percentage_alreadyChecked;
                    } else {
                        percentageBG = count25x10k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.star_2);
                    } else {
                        badgeImage.setImageResource(R.drawable.star_2_white);
                    }

                    challengeNameText.setText("25 x " + 10000 + " " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_3DAYS_20k.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = threeDaySteps_20k_percentage_alreadyChecked;
                    } else {
                        percentageBG = threeDaySteps_20k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.dimond_2);
                    } else {
                        badgeImage.setImageResource(R.drawable.dimond_2_white);
                    }

                    challengeNameText.setText(getString(R.string.threeDaysOf) + " 20000 " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_10X_30k.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = count10x30k_percentage_alreadyChecked;
                    } else {
                        percentageBG = count10x30k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.crown_2);
                    } else {
                        badgeImage.setImageResource(R.drawable.crown_2_white);
                    }

                    challengeNameText.setText("10 x " + 30000 + " " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single-day badges: progress is the best day's value or today's value divided by a step or
     * calorie target, capped at 100.
     */
    private class WillpowerChallengeTask extends AsyncTask {

        int count3k, count5k, count10k, count15k, count20k, count25k, count30k;

        int count250kcal, count500kcal, count750kcal, count1000kcal, count1250kcal, count1500kcal;

        /**
         * maxSteps and maxCalories are not reset in calculateBadgeProgress; each run creates a new
         * task instance, so they start at 0.
         */
        int maxSteps, maxCalories, todayCalories;

        // best day
        float best3k_percentage, best5k_percentage, best10k_percentage, best15k_percentage,
                best20k_percentage, best25k_percentage, best30k_percentage;

        float best250kcal_percentage, best500kcal_percentage, best750kcal_percentage,
                best1000kcal_percentage, best1250kcal_percentage, best1500kcal_percentage;

        // today
        float today3k_percentage, today5k_percentage, today10k_percentage, today15k_percentage,
                today20k_percentage, today25k_percentage, today30k_percentage;

        float today250kcal_percentage, today500kcal_percentage, today750kcal_percentage,
                today1000kcal_percentage, today1250kcal_percentage, today1500kcal_percentage;

        @Override
        protected Object doInBackground(Object[] params) {

            return calculateBadgeProgress((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {

            showWillpowerBadge((Void) result);
        }

        protected Void calculateBadgeProgress(Void... params) {

            try {

                count30k = 0;
                count25k = 0;
                count20k = 0;
                count15k = 0;
                count10k = 0;
                count5k = 0;
                count3k = 0;

                count1500kcal = 0;
                count1250kcal = 0;
                count1000kcal = 0;
                count750kcal = 0;
                count500kcal = 0;
                count250kcal = 0;

                List<String> dateList = new ArrayList<>(stepsByDate.keySet());

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");

                final Date[] date1 = new Date[1];
                final Date[] date2 = new Date[1];

                Collections.sort(dateList, new Comparator<String>() {
                    @Override
                    public int compare(String firstObj, String secondObj) {
                        return compareDates(firstObj, secondObj);
                    }

                    public int compareDates(String first, String second) {
                        try {
                            date1[0] = simpleDateFormat.parse(first);
                            date2[0] = simpleDateFormat.parse(second);

                            if (date1[0].after(date2[0])) return 1;
                            if (date1[0].before(date2[0])) return -1;

                        } catch (Exception e) {
                            // unparsable dates count as equal
                        }

                        return 0;
                    }
                });

                // Today's calories come from the map built by HistoryStatsTask. A missing entry
                // throws here, and every percentage stays 0 for this run.
                todayCalories = Integer.valueOf(caloriesByDate.get(todayDate()));

                for (String date : dateList) {

                    int currentStepsAmount = Integer.valueOf(stepsByDate.get(date));
                    // Calories are parsed as float and cut to int for the maximum.
                    float currentCalories = Float.valueOf(caloriesByDate.get(date));

                    if (currentStepsAmount > maxSteps) maxSteps = currentStepsAmount;

                    if (currentCalories > maxCalories) maxCalories = (int) currentCalories;

                    if (currentStepsAmount >= 3000) count3k++;
                    if (currentStepsAmount >= 5000) count5k++;
                    if (currentStepsAmount >= 10000) count10k++;
                    if (currentStepsAmount >= 15000) count15k++;
                    if (currentStepsAmount >= 20000) count20k++;
                    if (currentStepsAmount >= 25000) count25k++;
                    if (currentStepsAmount >= 30000) count30k++;

                    if (currentCalories >= 250) count250kcal++;
                    if (currentCalories >= 500) count500kcal++;
                    if (currentCalories >= 750) count750kcal++;
                    if (currentCalories >= 1000) count1000kcal++;
                    if (currentCalories >= 1250) count1250kcal++;
                    if (currentCalories >= 1500) count1500kcal++;
                }

                // Best-day share of each step target: a best day of 7500 steps gives 250 % of 3000
                // and 150 % of 5000, both capped to 100, and 75 % of 10000.
                best3k_percentage = maxSteps * 100.0f / 3000.0f;
                if (best3k_percentage > 100) best3k_percentage = 100;

                best5k_percentage = maxSteps * 100.0f / 5000.0f;
                if (best5k_percentage > 100) best5k_percentage = 100;

                best10k_percentage = maxSteps * 100.0f / 10000.0f;
                if (best10k_percentage > 100) best10k_percentage = 100;

                best15k_percentage = maxSteps * 100.0f / 15000.0f;
                if (best15k_percentage > 100) best15k_percentage = 100;

                best20k_percentage = maxSteps * 100.0f / 20000.0f;
                if (best20k_percentage > 100) best20k_percentage = 100;

                best25k_percentage = maxSteps * 100.0f / 25000.0f;
                if (best25k_percentage > 100) best25k_percentage = 100;

                best30k_percentage = maxSteps * 100.0f / 30000.0f;
                if (best30k_percentage > 100) best30k_percentage = 100;

                // Same for calories: a best day of 600 kcal gives 100 % of 250 and of 500 after
                // capping, and 80 % of 750.
                best250kcal_percentage = maxCalories * 100.0f / 250.0f;
                if (best250kcal_percentage > 100) best250kcal_percentage = 100;

                best500kcal_percentage = maxCalories * 100.0f / 500.0f;
                if (best500kcal_percentage > 100) best500kcal_percentage = 100;

                best750kcal_percentage = maxCalories * 100.0f / 750.0f;
                if (best750kcal_percentage > 100) best750kcal_percentage = 100;

                best1000kcal_percentage = maxCalories * 100.0f / 1000.0f;
                if (best1000kcal_percentage > 100) best1000kcal_percentage = 100;

                best1250kcal_percentage = maxCalories * 100.0f / 1250.0f;
                if (best1250kcal_percentage > 100) best1250kcal_percentage = 100;

                best1500kcal_percentage = maxCalories * 100.0f / 1500.0f;
                if (best1500kcal_percentage > 100) best1500kcal_percentage = 100;

                // Today's values use the static todaySteps from the last steps refresh and today's
                // calories from the history map.
                today3k_percentage = todaySteps * 100.0f / 3000.0f;
                if (today3k_percentage > 100) today3k_percentage = 100;

                today5k_percentage = todaySteps * 100.0f / 5000.0f;
                if (today5k_percentage > 100) today5k_percentage = 100;

                today10k_percentage = todaySteps * 100.0f / 10000.0f;
                if (today10k_percentage > 100) today10k_percentage = 100;

                today15k_percentage = todaySteps * 100.0f / 15000.0f;
                if (today15k_percentage > 100) today15k_percentage = 100;

                today20k_percentage = todaySteps * 100.0f / 20000.0f;
                if (today20k_percentage > 100) today20k_percentage = 100;

                today25k_percentage = todaySteps * 100.0f / 25000.0f;
                if (today25k_percentage > 100) today25k_percentage = 100;

                today30k_percentage = todaySteps * 100.0f / 30000.0f;
                if (today30k_percentage > 100) today30k_percentage = 100;

                today250kcal_percentage = todayCalories * 100.0f / 250.0f;
                if (today250kcal_percentage > 100) today250kcal_percentage = 100;

                today500kcal_percentage = todayCalories * 100.0f / 500.0f;
                if (today500kcal_percentage > 100) today500kcal_percentage = 100;

                today750kcal_percentage = todayCalories * 100.0f / 750.0f;
                if (today750kcal_percentage > 100) today750kcal_percentage = 100;

                today1000kcal_percentage = todayCalories * 100.0f / 1000.0f;
                if (today1000kcal_percentage > 100) today1000kcal_percentage = 100;

                today1250kcal_percentage = todayCalories * 100.0f / 1250.0f;
                if (today1250kcal_percentage > 100) today1250kcal_percentage = 100;

                today1500kcal_percentage = todayCalories * 100.0f / 1500.0f;
                if (today1500kcal_percentage > 100) today1500kcal_percentage = 100;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Shows today's share when challengeProgressStatus is true and the best day's share
         * otherwise, with the same image, text and bar rules as the other challenge tasks.
         */
        protected void showWillpowerBadge(Void nothingHereAnyway) {

            float percentageBG;

            try {

                if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_3k_STEPS.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = today3k_percentage;
                    } else {
                        percentageBG = best3k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.medal_1);
                    } else {
                        badgeImage.setImageResource(R.drawable.medal_1_white);
                    }

                    challengeNameText.setText("3000 " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_5k_STEPS.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = today5k_percentage;
                    } else {
                        percentageBG = best5k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.medal_2);
                    } else {
                        badgeImage.setImageResource(R.drawable.medal_2_white);
                    }

                    challengeNameText.setText("5000 " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_10k_STEPS.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = today10k_percentage;
                    } else {
                        percentageBG = best10k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.trophy_2);
                    } else {
                        badgeImage.setImageResource(R.drawable.trophy_2_white);
                    }

                    challengeNameText.setText("10000 " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_15k_STEPS.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = today15k_percentage;
                    } else {
                        percentageBG = best15k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.trophy_3);
                    } else {
                        badgeImage.setImageResource(R.drawable.trophy_3_white);
                    }

                    challengeNameText.setText("15000 " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_20k_STEPS.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = today20k_percentage;
                    } else {
                        percentageBG = best20k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.trophy_4);
                    } else {
                        badgeImage.setImageResource(R.drawable.trophy_4_white);
                    }

                    challengeNameText.setText("20000 " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_25k_STEPS.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = today25k_percentage;
                    } else {
                        percentageBG = best25k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.dimond_1);
                    } else {
                        badgeImage.setImageResource(R.drawable.dimond_1_white);
                    }

                    challengeNameText.setText("25000 " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_30k_STEPS.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = today30k_percentage;
                    } else {
                        percentageBG = best30k_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.crown_1);
                    } else {
                        badgeImage.setImageResource(R.drawable.crown_1_white);
                    }

                    challengeNameText.setText("30000 " + getString(R.string.steps));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_250_KCAL.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = today250kcal_percentage;
                    } else {
                        percentageBG = best250kcal_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.cheeseburger);
                    } else {
                        badgeImage.setImageResource(R.drawable.cheeseburger_white);
                    }

                    // Calorie badges use localized names instead of a number.
                    challengeNameText.setText(getString(R.string.burn_a_cheeseburger));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_500_KCAL.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = today500kcal_percentage;
                    } else {
                        percentageBG = best500kcal_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.chocolatebar);
                    } else {
                        badgeImage.setImageResource(R.drawable.chocolatebar_white);
                    }

                    challengeNameText.setText(getString(R.string.burn_a_chocolate_bar));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_750_KCAL.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = today750kcal_percentage;
                    } else {
                        percentageBG = best750kcal_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.waffles);
                    } else {
                        badgeImage.setImageResource(R.drawable.waffles_white);
                    }

                    challengeNameText.setText(getString(R.string.burn_2_belgian_waffles));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_1000_KCAL.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = today1000kcal_percentage;
                    } else {
                        percentageBG = best1000kcal_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.icecreamcup);
                    } else {
                        badgeImage.setImageResource(R.drawable.icecreamcup_white);
                    }

                    challengeNameText.setText(getString(R.string.burn_iceCreamCup));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_1250_KCAL.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = today1250kcal_percentage;
                    } else {
                        percentageBG = best1250kcal_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.milkshake);
                    } else {
                        badgeImage.setImageResource(R.drawable.milkshake_white);
                    }

                    challengeNameText.setText(getString(R.string.burn_a_milkshake));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);

                } else if (currentChallengeId.equalsIgnoreCase(BadgeType.BADGE_1500_KCAL.getKey())) {

                    if (challengeProgressStatus) {
                        percentageBG = today1500kcal_percentage;
                    } else {
                        percentageBG = best1500kcal_percentage;
                    }

                    if (percentageBG >= 100) {
                        badgeImage.setImageResource(R.drawable.pizza);
                    } else {
                        badgeImage.setImageResource(R.drawable.pizza_white);
                    }

                    challengeNameText.setText(getString(R.string.burn_a_large_pizza));

                    String percentage = String.format((percentageBG < 100 ? "%.2s" : "%.3s"), percentageBG) + " %";

                    challengePercentText.setText(percentage);

                    challengeProgressBar.setMax(100);
                    challengeProgressBar.setProgress((int) percentageBG);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the main and water preferences into the statics on a background thread, then starts
     * everything that depends on them on the UI thread. Keys must match those written by
     * PreferencesSaveTask exactly, spellings included, or stored values fall back to the defaults
     * here.
     */
    private class PreferencesLoadTask extends AsyncTask {

        private MainActivity_Pedometer activity;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPreferences((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPreferencesLoaded((Void) result);
        }

        PreferencesLoadTask(MainActivity_Pedometer activity) {
            this.activity = activity;
        }

        protected Void loadPreferences(Void... params) {

            SharedPreferences prefs = activity.getSharedPreferences("mainActivityPreffs", MODE_PRIVATE);

            if (prefs != null) {
                highestSteps = prefs.getInt("heighestSteps", 0);
                averageSteps = prefs.getInt("avgSteps", 3000);
                measurementSystem = prefs.getString("chosenSystem", MainActivity_Pedometer.this.getString(R.string.metric));
                strideLengthCm = prefs.getFloat("strideLength_CM", 70.0f);
                weightKg = prefs.getFloat("weightKG", 70.0f);
                // A missing starting date becomes today, so a fresh install tracks from its first
                // launch.
                startingDate = prefs.getString("startingDate", todayDate());
                highestCalories = prefs.getInt("heighestCalories", 0);
                sensitivity = prefs.getFloat("sensitivity_4", 25.0f);
                interstitialAdCounter = prefs.getInt("interstitialADCounter", 0);
                appOpenedCounter = prefs.getInt("appOpenedCounter", 0);
                ratingDone = prefs.getBoolean("ratingDone_final_2", false);
                countingOn = prefs.getBoolean("isCountingOn", true);
                goalSteps = prefs.getInt("goalSteps", 6000);
                waterGoalMl = prefs.getFloat("waterGoalML", 3000.0f);
                // Both weights default to the current body weight, giving a change of 0.
                firstWeightValue = prefs.getFloat("firstDailyWeightValue", weightKg);
                lastWeightValue = prefs.getFloat("lastDailyWeightValue", weightKg);
                heightCm = prefs.getInt("chosenCm", 170);
                checkForGdpr = prefs.getBoolean("checkForGDPR", true);
                userIsInEu = prefs.getBoolean("useIsInEU", false);
                userHasConsented = prefs.getBoolean("userHasConsented", false);
                consentTimeStamp = prefs.getLong("consentTimeStamp", 0L);
                consentMessage = prefs.getString("consentMessageAndChoices", activity.getString(R.string.privacyPolicy));
                // The defaults select the 3000-step willpower badge.
                currentChallengeId = prefs.getString("currentChallengeID", "BADGE_3k_STEPS");
                currentChallengeType = prefs.getString("currentChallengeTYPE", "WILLPOWER");
                challengeProgressStatus = prefs.getBoolean("currentChallengeProgressStatus", false);
                goalReachedBadgeDate = prefs.getString("goalReachedBadgeDate", "");
                useDarkTheme = prefs.getBoolean("useDarkTheme", false);
            }

            // 21600000 ms is six hours. The cooldown holds while the last interstitial is more
            // recent than that.
            interstitialCoolingDown = SystemClock.elapsedRealtime() - lastInterstitialTime < 21600000L;

            SharedPreferences waterPrefs = activity.getSharedPreferences("waterTracker_Preffs", MODE_PRIVATE);

            if (waterPrefs != null) {
                // Today's water is read under today's date key, so each new day starts at 0.
                WaterTrackerFragment.currentAmount = waterPrefs.getFloat(todayDate(), 0.0f);
            }

            return null;
        }

        /**
         * Runs on the UI thread after the statics are loaded. The order below starts each consumer
         * only after the values it reads exist.
         */
        protected void onPreferencesLoaded(Void nothing) {

            updateDistanceUnitLabel();

            try {

                appOpenedCounter++;

                // The counter is kept in memory here and saved on pause. Once it passes 20 without
                // a rating, the dialog shows and the count starts over.
                if (!ratingDone && appOpenedCounter > 20) {

                    appOpenedCounter = 0;

                    new RatingDialogFragment().show(getSupportFragmentManager(), "MyDialog_Rating");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            updateWaterDisplay();

            startWeightChangeTask();

            // Passing stepsEditedPending reopens the history page when the user has just returned
            // from editing steps.
            new HistoryStatsTask(stepsEditedPending, false, activity).execute(new Void[0]);

            new StepsRefreshTask(activity).execute(new Void[0]);

            if (checkForGdpr) clearGdprFlag();

            if (userIsInEu && !userHasConsented) {
                new PrivacyPolicyDialog().show(getSupportFragmentManager(), "MyDialog_PrivacyPolicy");
            }

            if (hasSeenTutorial) onTutorialFinished();

            // Restarts the service whenever the stored flag says counting is on, so a stopped
            // service resumes when the activity comes back.
            if (countingOn) setCountingState(true);
        }
    }

    /**
     * Writes every static setting back to the main preferences on a background thread during
     * onPause; it has no UI step.
     */
    private class PreferencesSaveTask extends AsyncTask {

        private MainActivity_Pedometer activity;

        @Override
        protected Object doInBackground(Object[] params) {
            return savePreferences((Void[]) params);
        }

        PreferencesSaveTask(MainActivity_Pedometer activity) {
            this.activity = activity;
        }

        protected Void savePreferences(Void... params) {

            SharedPreferences.Editor editor = activity.getSharedPreferences("mainActivityPreffs", MODE_PRIVATE).edit();

            editor.putString("THEME_NAME_4", themeName);
            editor.putInt("heighestSteps", highestSteps);
            editor.putInt("avgSteps", averageSteps);
            editor.putString("chosenSystem", measurementSystem);
            editor.putString("sex", gender);
            editor.putFloat("strideLength_CM", strideLengthCm);
            editor.putFloat("weightKG", weightKg);
            editor.putString("startingDate", startingDate);
            editor.putInt("heighestCalories", highestCalories);
            editor.putFloat("sensitivity_4", sensitivity);
            editor.putInt("interstitialADCounter", interstitialAdCounter);
            // The interstitial time is stored under the startTime key that onCreate reads.
            editor.putLong("startTime", lastInterstitialTime);
            editor.putInt("appOpenedCounter", appOpenedCounter);
            editor.putBoolean("ratingDone_final_2", ratingDone);
            editor.putBoolean("isPowerSaveMode_NewValue", powerSaveMode);
            editor.putBoolean("isForceAccelerometerNewVAR", forceAccelerometer);
            editor.putInt("goalSteps", goalSteps);
            editor.putBoolean("hasSeenTutorial", hasSeenTutorial);
            editor.putInt("age", age);
            editor.putFloat("waterGoalML", waterGoalMl);
            editor.putFloat("lastDailyWeightValue", lastWeightValue);
            editor.putFloat("firstDailyWeightValue", firstWeightValue);
            editor.putInt("chosenCm", heightCm);
            editor.putBoolean("checkForGDPR", checkForGdpr);
            editor.putBoolean("useIsInEU", userIsInEu);
            editor.putBoolean("userHasConsented", userHasConsented);
            editor.putLong("consentTimeStamp", consentTimeStamp);
            editor.putString("consentMessageAndChoices", consentMessage);
            editor.putString("currentLanguageCode", languageCode);
            editor.putString("currentLanguageName", languageName);
            editor.putString("currentChallengeID", currentChallengeId);
            editor.putString("currentChallengeTYPE", currentChallengeType);
            editor.putBoolean("currentChallengeProgressStatus", challengeProgressStatus);
            editor.putString("goalReachedBadgeDate", goalReachedBadgeDate);
            editor.putBoolean("useDarkTheme", useDarkTheme);
            editor.apply();

            return null;
        }
    }

    /**
     * Rebuilds the per-day maps from startingDate through today by reading each day's stored
     * steps, and derives the total distance, the share of the earth's circumference and the
     * 3000-step streak. onPostExecute then starts the current challenge task, fills the dashboard
     * and, if asked, opens the history page.
     */
    private class HistoryStatsTask extends AsyncTask {

        private String worldPercentage;
        private double streakWeeks;
        private int streakProgress;
        private int maxSteps;
        private boolean showHistory;
        private boolean animate;
        private MainActivity_Pedometer activity;

        @Override
        protected Object doInBackground(Object[] params) {
            return calculateHistory((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showHistoryStats((Boolean) result);
        }

        HistoryStatsTask(boolean showHistory, boolean animate, MainActivity_Pedometer activity) {
            this.showHistory = showHistory;
            this.animate = animate;
            this.activity = activity;
        }

        /**
         * Returns false only when the starting date or today cannot be parsed. Later failures are
         * caught and still return true with whatever was computed so far.
         */
        protected Boolean calculateHistory(Void... params) {

            try {

                // Text shown if the computation stops early: 0 followed by a percent sign.
                worldPercentage = String.format("%.6s", 0) + " %";
                streakWeeks = 0.0;
                streakProgress = 0;

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");

                Date date;
                Date today;

                try {
                    date = simpleDateFormat.parse(startingDate);
                    today = simpleDateFormat.parse(todayDate());
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                if (date == null || today == null) return false;

                // Fresh maps replace the old ones, so days before the starting date drop out, and
                // the challenge tasks and the history screen see this pass's data.
                stepsByDate = new HashMap<>();
                distanceByDate = new HashMap<>();
                timeByDate = new HashMap<>();
                caloriesByDate = new HashMap<>();

                SharedPreferences prefs = activity.getSharedPreferences("mainActivityPreffs", MODE_PRIVATE);

                totalDistanceKm = 0.0f;
                maxSteps = 0;

                int bestStreakDays = 0;
                int streakDays = 0;

                // The loop includes today. A starting date after today skips the loop and leaves
                // the maps empty.
                while (date.before(today) || date.equals(today)) {

                    int steps;

                    if (prefs != null) {
                        steps = prefs.getInt(formatDate(date), 0);
                    } else {
                        steps = 0;
                    }

                    if (steps > maxSteps) maxSteps = steps;

                    // Streak rule: 3000 steps or more extends the streak, and fewer resets it,
                    // except on today, which is still in progress.
                    if (steps >= 3000) {
                        streakDays++;
                    } else if (!date.equals(today)) {
                        streakDays = 0;
                    }

                    if (streakDays > bestStreakDays) bestStreakDays = streakDays;

                    // Stride in cm times steps, divided by 100000 for km: 10000 steps at 70 cm
                    // give 7 km.
                    float distanceKm = strideLengthCm * steps / 100000.0f;

                    if (distanceKm < 0) distanceKm = 0;

                    totalDistanceKm += distanceKm;

                    if (stepsByDate != null) {
                        stepsByDate.put(formatDate(date), String.valueOf(steps));
                    }

                    if (distanceByDate != null) {
                        // The distance text is the plain decimal cut to four characters: 7.0 stays
                        // 7.0, and 3.456 becomes 3.45.
                        distanceByDate.put(formatDate(date), String.format("%.4s", new BigDecimal(String.valueOf(distanceKm)).toPlainString()));
                    }

                    // Walking time assumes 0.6 s per step, so 10000 steps take 6000 s, which is
                    // 1.6667 h.
                    float hours = steps * 0.6f / 60.0f / 60.0f;

                    String hoursString = String.format("%.4s", new BigDecimal(String.valueOf(hours)).toPlainString());

                    if (timeByDate != null) {
                        timeByDate.put(formatDate(date), hoursString);
                    }

                    // calories from walking speed (km/h), weight and time
                    double speed = hours == 0 ? 0 : distanceKm / hours;

                    // Speed in km/h depends only on the stride, since distance and time both scale
                    // with steps; 70 cm gives 4.2 km/h. The cubic in speed gives a rate that is
                    // multiplied by weight and hours. For 10000 steps, a 70 cm stride and 70 kg,
                    // the rate is 3.5953, giving about 419 kcal.
                    double calories = (Math.pow(speed, 3.0) * 0.0215 - Math.pow(speed, 2.0) * 0.1765
                            + speed * 0.871 + 1.4577) * weightKg * hours;

                    if (caloriesByDate != null) {
                        caloriesByDate.put(formatDate(date), String.valueOf((int) calories));
                    }

                    calendar.setTime(date);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);

                    // The next day is built as an unpadded string and parsed back. A parse failure
                    // ends the loop with the days done so far.
                    String nextDate = calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH) + 1)
                            + "." + calendar.get(Calendar.YEAR);

                    try {
                        date = simpleDateFormat.parse(nextDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }

                // 40075 km of distance counts as 100 %, so 400.75 km gives 1.0 and the text 1.0 %.
                // Under 1 km the text is 0.0 %.
                try {
                    // share of the earth's circumference (40075 km)
                    worldPercentage = String.format("%.6s",
                            totalDistanceKm >= 1 ? totalDistanceKm / 40075.0f * 100.0f : 0.0f) + " %";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Streak in weeks: 10 days give 1.4286 weeks.
                double currentWeeks = streakDays / 7.0;

                try {

                    streakWeeks = currentWeeks;

                    int fullWeeks = streakDays / 7;
                    int divisor = fullWeeks <= 0 ? 1 : fullWeeks;

                    // Progress toward the next week. With 10 days there is one full week, 1.4286
                    // mod 1 is 0.4286, giving 42. With 20 days, 2.857 mod 2 gives 85. Under one
                    // week the divisor is 1.
                    double remainder = currentWeeks % divisor;

                    streakProgress = (int) (remainder * 100.0);

                    // An exact number of weeks leaves a remainder of 0, which is shown as a full
                    // arc: 14 days give 100.
                    if (streakDays > 0 && remainder == 0.0) streakProgress = 100;

                    if (Double.isNaN(streakProgress)) streakProgress = 0;

                    // Current streak as a share of the best. With a best of 0 the result is NaN,
                    // which becomes 0.
                    double percentage = streakDays * 100.0 / bestStreakDays;

                    if (Double.isNaN(percentage)) percentage = 0.0;

                    // The texts are cut to four characters, so 10 days show as 1.42 weeks.
                    currentStreak = String.format("%.4s", currentWeeks) + " " + activity.getString(R.string.weeks);

                    bestStreak = String.format("%.4s", bestStreakDays / 7.0) + " " + activity.getString(R.string.weeks);

                    percentageValue = String.format("%.4s", percentage) + " %";

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Starts the challenge task first, even when the pass failed. On success it then fills the
         * world share, the streak arc and the distance labels, and optionally opens history.
         */
        protected void showHistoryStats(Boolean success) {

            startChallengeTask();

            if (success) {

                try {

                    if (aroundTheWorldText != null) {
                        aroundTheWorldText.setText(worldPercentage);
                    }

                    if (streakArc != null) {

                        streakValueText.setText(String.format("%.4s", streakWeeks));

                        // Clamps the arc value to the range 0 to 100.
                        if (streakProgress > 100) streakProgress = 100;
                        if (streakProgress < 0) streakProgress = 0;

                        streakArc.setProgress(streakProgress);
                    }

                    if (historyValueText != null && totalDistanceKm >= 1) {

                        if (measurementSystem.equalsIgnoreCase(getString(R.string.imperial))) {

                            historyValueText.setText((int) (totalDistanceKm * 0.621371f) + " " + getString(R.string.mi));

                        } else {

                            historyValueText.setText((int) totalDistanceKm + " " + getString(R.string.km));
                        }

                    } else if (historyValueText != null && totalDistanceKm < 1) {

                        historyValueText.setText("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (showHistory) {
                    if (activity != null) activity.showPage(new HistoryFragment(), animate);
                }

                // Cleared only on success, so a failed pass keeps the edit pending for the next
                // resume.
                stepsEditedPending = false;
            }
        }
    }

    /**
     * Computes today's distance, walking time and calories from today's stored steps. It stores
     * the three texts in the main preferences and writes distance and calories to the dashboard.
     */
    private class TodayStatsTask extends AsyncTask {

        String distanceOutput;
        String minutesOutput;
        String hoursOutput;
        String timeOutput;
        String caloriesOutput;
        /**
         * Starts at 1 and keeps that value only when the preferences are null.
         */
        int steps = 1;
        MainActivity_Pedometer activity;

        @Override
        protected Object doInBackground(Object[] params) {
            return calculateTodayStats((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showTodayStats((Void) result);
        }

        TodayStatsTask(MainActivity_Pedometer activity) {
            this.activity = activity;
        }

        protected Void calculateTodayStats(Void... params) {

            try {

                SharedPreferences prefs = activity.getSharedPreferences("mainActivityPreffs", MODE_PRIVATE);

                if (prefs != null) {
                    steps = prefs.getInt(todayDate(), 0);
                }

                float distanceKm = steps * strideLengthCm / 100000.0f;

                if (measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial))) {

                    float distanceMi = 0.621371f * distanceKm;

                    // Distances under 0.01 mi are shown as 0.
                    if (distanceMi < 0.01f) distanceMi = 0.0f;

                    // Very small values keep five characters and others four: 3.5 km stays 3.5,
                    // 0.0861 km shows 0.08, and 0.0042 km shows 0.004.
                    distanceOutput = distanceKm < 0.01 ? String.format("%.5s", distanceMi) : String.format("%.4s", distanceMi);

                } else {

                    distanceOutput = distanceKm < 0.01 ? String.format("%.5s", distanceKm) : String.format("%.4s", distanceKm);
                }

                float minutes = steps * 0.6f / 60.0f;
                float hours = minutes / 60.0f;

                // 10000 steps give 100 minutes and 1.667 hours, shown as 1 : 40 after the minutes
                // are reduced modulo 60.
                minutesOutput = String.valueOf((int) (minutes >= 60 ? minutes % 60 : minutes));
                hoursOutput = String.valueOf((int) hours);

                timeOutput = hoursOutput + " : " + minutesOutput;

                // calories from walking speed (km/h), weight and time
                double speed = distanceKm / hours;

                // Same calorie formula as HistoryStatsTask but without its zero guard. With 0
                // steps, distance and hours are both 0, the speed is NaN, and the int cast gives 0
                // kcal.
                double calories = (Math.pow(speed, 3.0) * 0.0215 - Math.pow(speed, 2.0) * 0.1765
                        + speed * 0.871 + 1.4577) * weightKg * hours;

                int caloriesInt = (int) calories;

                caloriesOutput = String.valueOf(caloriesInt);

                // Raises the best-day calories when today beats them.
                if (calories > highestCalories) highestCalories = caloriesInt;

                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("distnaceOutput", distanceOutput);
                    editor.putString("timeOutput", timeOutput);
                    editor.putString("caloriesOutput", caloriesOutput);
                    editor.apply();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void showTodayStats(Void nothing) {

            try {

                // Below 10 steps, the labels keep their current text.
                if (steps >= 10) {
                    distanceText.setText(distanceOutput);
                    caloriesText.setText(caloriesOutput);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the exported day list back into the main preferences and merges the water and weight
     * files into their internal lists, then reports success or failure with a toast.
     */
    private class ImportDataTask extends AsyncTask {

        private MainActivity_Pedometer activity;
        // the file gave no days or an entry could not be read
        private boolean importFailed;

        @Override
        protected Object doInBackground(Object[] params) {
            return importData((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onImportFinished((Void) result);
        }

        ImportDataTask(MainActivity_Pedometer activity) {
            this.activity = activity;
        }

        protected Void importData(Void... params) {

            try {

                List<String> list = new StorageHelper(activity).readSortedExternalList("EasyPedometer_AllDays");

                SharedPreferences prefs = activity.getSharedPreferences("mainActivityPreffs", MODE_PRIVATE);

                if (prefs != null && list != null && list.size() > 0) {

                    try {

                        Iterator<String> iterator = list.iterator();

                        int imported = 0;

                        while (iterator.hasNext()) {

                            // Each entry has the form date_steps; entries of any other shape are
                            // skipped.
                            String[] dateAndSteps = iterator.next().split("_");

                            if (dateAndSteps.length == 2) {

                                // the first entry is the starting date
                                if (imported == 0) {
                                    // Only the first two-part entry sets the starting date, so the
                                    // order of the list decides which day that is.
                                    imported++;
                                    startingDate = dateAndSteps[0];
                                    prefs.edit().putString("startingDate", dateAndSteps[0]).apply();
                                }

                                // A bad step count throws here. Entries already written stay, the
                                // rest are skipped, and the failure toast shows.
                                prefs.edit().putInt(dateAndSteps[0], Integer.valueOf(dateAndSteps[1])).apply();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        importFailed = true;
                    }
                } else {
                    importFailed = true;
                }

                // The water and weight merges run even when the day list was missing or failed.
                new StorageHelper(MainActivity_Pedometer.this).mergeDatedListFile("EasyPedometer_WATERDATA", "YearlyList_Water_DayPerDay");
                new StorageHelper(MainActivity_Pedometer.this).mergeListFile("EasyPedometer_WEIGHTDATA", "dailyWightprogressList");

            } catch (Exception e) {
                e.printStackTrace();
                importFailed = true;
            }

            return null;
        }

        protected void onImportFinished(Void nothing) {
            Toast.makeText(activity, activity.getString(importFailed ? R.string.err_invalidValue : R.string.importSuccessfull), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes steps from the in-memory map, and water and weight from their internal lists, to
     * external files, then reports the total number of entries written.
     */
    private class ExportDataTask extends AsyncTask {

        private MainActivity_Pedometer activity;

        @Override
        protected Object doInBackground(Object[] params) {
            return exportData((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onExportFinished((Integer) result);
        }

        ExportDataTask(MainActivity_Pedometer activity) {
            this.activity = activity;
        }

        protected Integer exportData(Void... params) {

            int weightCount = 0;
            int stepsCount = 0;
            int waterCount = 0;

            try {

                // The steps come from stepsByDate, so only days covered by the last
                // HistoryStatsTask pass are exported.
                stepsCount = new StorageHelper(activity).writeExternalUnderscoreMap("EasyPedometer_AllDays", stepsByDate);

                Map<String, String> waterMap = new StorageHelper(activity).readInternalMap("YearlyList_Water_DayPerDay");

                waterCount = new StorageHelper(activity).writeExternalColonMap("EasyPedometer_WATERDATA", waterMap);

                Map<String, String> weightMap = new StorageHelper(activity).readInternalMap("dailyWightprogressList");

                weightCount = new StorageHelper(activity).writeExternalColonMap("EasyPedometer_WEIGHTDATA", weightMap);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // If a later write throws, the counts already returned are still summed.
            return stepsCount + waterCount + weightCount;
        }

        protected void onExportFinished(Integer exportedCount) {

            // Any written entry shows the result dialog with the total; a total of zero shows an
            // error toast.
            if (exportedCount.intValue() > 0) {

                Bundle bundle = new Bundle();
                bundle.putInt("listSize", exportedCount);

                ExportResultDialog exportResultDialog = new ExportResultDialog();
                exportResultDialog.setArguments(bundle);
                exportResultDialog.show(getSupportFragmentManager(), "ExportResult_Dialog");

            } else {

                Toast.makeText(getApplicationContext(), getString(R.string.err_invalidValue), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the signed difference between the last and first recorded weights, in kilograms or
     * pounds, for the weight-change label.
     */
    private class WeightChangeTask extends AsyncTask {

        String weightChangeText;
        MainActivity_Pedometer activity;

        @Override
        protected Object doInBackground(Object[] params) {
            return calculateWeightChange((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showWeightChange((Void) result);
        }

        WeightChangeTask(MainActivity_Pedometer activity) {
            this.activity = activity;
        }

        protected Void calculateWeightChange(Void... params) {

            try {

                String sign = "+";
                String value;
                String unit;

                if (measurementSystem != null
                        && measurementSystem.equalsIgnoreCase(activity.getString(R.string.imperial))) {

                    // Pounds use a factor of 2.2. Values are scaled by 10 before subtracting and
                    // divided by 10 afterwards, so going from 80 kg to 78 kg gives about -4.4 lbs.
                    float difference = lastWeightValue * 10.0f * 2.2f - firstWeightValue * 10.0f * 2.2f;

                    // A '+' is added only for zero or a gain; negative values carry their own
                    // minus sign.
                    if (!(difference >= 0)) sign = "";

                    value = String.format("%.6s", difference / 10.0f);
                    unit = activity.getString(R.string.lbs);

                } else {

                    float difference = lastWeightValue * 10.0f - firstWeightValue * 10.0f;

                    if (!(difference >= 0)) sign = "";

                    // Metric shows five characters, so 78 kg after 80 kg gives -2.0 kg.
                    value = String.format("%.5s", difference / 10.0f);
                    unit = activity.getString(R.string.kg);
                }

                weightChangeText = sign + value + " " + unit;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void showWeightChange(Void nothing) {

            try {
                weightLossText.setText(weightChangeText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads today's step count, updates the best day and the goal percentage, and shows them in
     * the counter, wave and title. It also starts TodayStatsTask at most once every five seconds.
     */
    private class StepsRefreshTask extends AsyncTask {

        int goalPercentage = 0;
        MainActivity_Pedometer activity;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadTodaySteps((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showTodaySteps((Void) result);
        }

        StepsRefreshTask(MainActivity_Pedometer activity) {
            this.activity = activity;
        }

        protected Void loadTodaySteps(Void... params) {

            try {

                SharedPreferences prefs = activity.getSharedPreferences("mainActivityPreffs", MODE_PRIVATE);

                if (prefs != null) {
                    todaySteps = prefs.getInt(todayDate(), 0);
                }

                if (todaySteps > highestSteps) highestSteps = todaySteps;

                // Integer percentage of the goal: 4500 of 6000 gives 75. A goal of 0 or less
                // leaves it at 0.
                if (goalSteps > 0) goalPercentage = todaySteps * 100 / goalSteps;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void showTodaySteps(Void nothing) {

            try {

                stepsText.setText(String.valueOf(todaySteps));

                // The wave receives the raw percentage, which exceeds 100 once the goal is passed.
                waveView.setProgressValue(goalPercentage);

                stepsTitleText.setText("/ " + goalSteps + " " + getString(R.string.steps));

                // distance and calories are refreshed at most every 5 seconds
                if (System.currentTimeMillis() - lastRefreshTime > 5000L) {

                    // lastRefreshTime belongs to the activity, so the five-second gate applies
                    // across all refresh tasks of one instance.
                    lastRefreshTime = System.currentTimeMillis();

                    new TodayStatsTask(activity).execute(new Void[0]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

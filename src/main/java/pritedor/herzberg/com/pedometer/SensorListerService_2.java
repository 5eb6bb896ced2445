/*
 * Counts steps in a foreground Android service and stores a daily total in the
 * "mainActivityPreffs" preferences under a key built from the day, month and year. It listens to
 * the hardware step counter when one exists, and to the accelerometer through StepDetector, which
 * calls back onStep, when that is forced or no counter exists. Each step counter reading becomes a
 * difference from the last stored sensor total, minus any accelerometer steps already added in
 * between, so no step is counted twice. Every update sends a local "update-wave" broadcast. At
 * most every two seconds, and only while the screen is on, it also refreshes the home-screen
 * widgets and the ongoing notification. onStartCommand handles the foreground notification and
 * wake locks, and onDestroy cleans up and starts the service again while counting is still on.
 */
package pritedor.herzberg.com.pedometer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Calendar;

import pritedor.herzberg.com.stepcounterpro.R;

public class SensorListerService_2 extends Service implements SensorEventListener, StepListener {

    /**
     * Static, so it is shared by every instance; acquireWakeLock and the renewal runnable both
     * replace it, and releaseResources releases it.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Its listener is set in the constructor with the sensitivity value read at that moment, so a
     * later change to that value only reaches a new service instance.
     */
    private StepDetector stepDetector = new StepDetector();
    /**
     * Set true only by the renewal runnable after it takes a lock, and cleared in
     * releaseResources; while it is true, onStartCommand does not restart the renewal loop.
     */
    private boolean keepAwakeActive;
    /**
     * Set only in registerSensorListeners, once the step counter listener is registered; it
     * decides both the accelerometer gating and whether accelerometer steps are tracked for
     * subtraction.
     */
    private static boolean stepCounterActive=false;
    // accelerometer steps counted while the step counter was idle; its next reading holds them too
    private static int accelerometerStepsSinceCounter=0;

    /**
     * Time of the latest step counter event. While the counter is registered, accelerometer
     * samples are ignored until this is more than 10 seconds old.
     */
    private static long lastStepEventTime = System.currentTimeMillis();
    /**
     * Start of the current two-second throttle window for widget and notification refreshes.
     */
    private static long lastWidgetUpdateTime = System.currentTimeMillis();

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * service.
     */
    private final Handler handler = new Handler();
    private BroadcastReceiver screenReceiver;

    public SensorListerService_2() {
        stepDetector.setListener(this,MainActivity_Pedometer.sensitivity);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Every method reads the same preferences file and the same defaults, counting on and a
        // goal of 6000, so these keys must stay in step across the class.
        final SharedPreferences prefs = getSharedPreferences ( "mainActivityPreffs" , MODE_PRIVATE ) ;
        if ( prefs != null ) {
            final boolean isRunning = prefs.getBoolean ( "isCountingOn", true ) ;
            try {
                if(isRunning) {
                    Calendar dateCalendar = Calendar.getInstance();
                    // Calendar.MONTH is zero-based, hence the +1. Keys have no zero padding, so
                    // the 5th of the third month becomes "5.3." followed by the year.
                    final String todayKey = dateCalendar.get(Calendar.DAY_OF_MONTH) + "." + (dateCalendar.get(Calendar.MONTH) + 1) + "." + dateCalendar.get(Calendar.YEAR);
                    final int dailyGoal = prefs.getInt("goalSteps", 6000);
                    final int stepsTaken = prefs.getInt(todayKey, 0);

                    final Intent notificationIntent = new Intent(this, MainActivity_Pedometer.class);
                    final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    final String CHANNEL_ONE_ID = "EasyFit_Pedometer_Channel1_ID";
                    final String CHANNEL_ONE_NAME = "EasyFit_Pedometer";

                    // Notification channels exist only from Android O on. Creating one that
                    // already exists again does not change its importance or sound settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        final NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.enableVibration(false);
                        notificationChannel.enableLights(false);
                        notificationChannel.setSound(null, null);
                        assert mNotificationManager != null;
                        mNotificationManager.createNotificationChannel(notificationChannel);
                    }
                    // Integer percentage that rounds down: 4500 steps against a 6000 goal gives
                    // 450000 / 6000 = 75.
                    final int percentage=(stepsTaken*100)/dailyGoal;
                    final String text=((getString ( R.string.dailyGoal )) + " : " + percentage+" % \n" +(getString(R.string.stepsTaken)) +" : "+stepsTaken);
                    final Notification notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID)
                            .setContentTitle("EasyFit Pedometer").setContentText(text)
                            .setStyle ( new NotificationCompat.BigTextStyle().bigText(text))
                            .setPriority( NotificationCompat.PRIORITY_HIGH )
                            .setContentIntent ( pendingIntent )
                            .setSmallIcon(R.drawable.actionicon_steps)
                            .setTicker ( "EasyFit Pedometer" )
                            .setChannelId ( CHANNEL_ONE_ID )
                            .setLights ( 0, 0, 0)
                            .setOngoing ( true )
                            .setOnlyAlertOnce(true)
                            .setVibrate ( null )
                            .setSound ( null )
                            .build() ;

                    // ID 777 is also used by showStepNotification, so later updates replace this
                    // notification instead of adding a second one.
                    startForeground (777, notification);

                    acquireWakeLock();

                    // Starts the renewal loop only if it is not already running, so repeated start
                    // commands do not stack runnables.
                    if(!keepAwakeActive)
                        scheduleWakeLockRenewal();
                }
                else {
                    // Counting is off, so the service drops its notification and stops; onDestroy
                    // then sees the flag off and does not start the service again.
                    stopForeground ( true ) ;
                    stopSelf();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If the system kills the service, it restarts it and delivers the last intent again,
        // which runs this method once more.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // The step counter reports a running total as a float, which is cast to int here.
            if ((event.sensor.getType() == Sensor.TYPE_STEP_COUNTER)) {
                lastStepEventTime = System.currentTimeMillis();
                onStepCounterValue((int) event.values[0]);
            }

            // The accelerometer is used when no counter is registered, or when the counter has
            // sent nothing for over 10 seconds. For example, a sample arriving 12000 ms after the
            // last counter event is processed.
            if ( ( event.sensor.getType () == Sensor.TYPE_ACCELEROMETER ) && (!stepCounterActive || ( System.currentTimeMillis () - lastStepEventTime ) > 10000) ) {
                // event.timestamp is in nanoseconds; StepDetector gets the raw x, y and z
                // acceleration.
                stepDetector.processSample(event.timestamp, event.values[0], event.values[1], event.values[2]);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Turns the counter's running total into steps added to today's stored count, and saves the
     * total as the baseline for the next reading.
     */
    private void onStepCounterValue(int sensorStepTotal) {
        try {
            final SharedPreferences prefs = getSharedPreferences ( "mainActivityPreffs" , MODE_PRIVATE ) ;
            if ( prefs != null ) {
                Calendar dateCalendar=Calendar.getInstance();
                final String todayKey = dateCalendar.get(Calendar.DAY_OF_MONTH)+"."+(dateCalendar.get(Calendar.MONTH)+1)+"."+dateCalendar.get(Calendar.YEAR);

                final boolean isRunning=prefs.getBoolean("isCountingOn", true);
                final int dailyGoal=prefs.getInt("goalSteps",6000);

                final int lastStepCounterSensorValue=prefs.getInt("lastStepCounterSensorValue",0);

                if(isRunning) {
                    // Without a stored sensor value, the first reading only sets the baseline
                    int stepsSinceLastValue = (lastStepCounterSensorValue > 0) ? sensorStepTotal - lastStepCounterSensorValue : 0;
                    // Example: stored total 1000, new reading 1030, and 12 accelerometer steps
                    // already added, so 30 - 12 = 18 steps are added.
                    stepsSinceLastValue -= accelerometerStepsSinceCounter;
                    accelerometerStepsSinceCounter = 0;
                    // The difference can be negative when the running total falls below the stored
                    // baseline or the accelerometer counted more; such a reading adds nothing.
                    if (stepsSinceLastValue < 0) stepsSinceLastValue = 0;

                    final int stepsTakenAlreadyToday = prefs.getInt(todayKey, 0);
                    int finalValue = stepsTakenAlreadyToday + stepsSinceLastValue;

                    prefs.edit().putInt(todayKey, finalValue).apply();
                    // The baseline is stored even when nothing was added, so the next reading is
                    // measured from this total.
                    prefs.edit().putInt("lastStepCounterSensorValue", sensorStepTotal).apply();

                    sendUpdateBroadcast();

                    // apply() updates the in-memory values at once, so this read returns the value
                    // just written.
                    final int stepsTaken=prefs.getInt(todayKey,0);
                    final int percentage=(stepsTaken*100)/dailyGoal;
                    refreshStatusThrottled(percentage,stepsTaken);
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the ongoing notification with fresh numbers; calling startForeground again with the
     * same ID updates the notification on screen.
     */
    private void showStepNotification(final int percentage,final int stepsTaken) {
        try {

            final Intent notificationIntent = new Intent(this, MainActivity_Pedometer.class);
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            final NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            final String CHANNEL_ONE_ID = "EasyFit_Pedometer_Channel1_ID";
            final String CHANNEL_ONE_NAME = "EasyFit Pedometer";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(false);
                notificationChannel.enableLights(false);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setSound(null, null);
                assert mNotificationManager != null;
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            final String text=((getString ( R.string.dailyGoal )) + " : " + percentage+" % \n" +(getString(R.string.stepsTaken)) +" : "+stepsTaken);

            final Notification notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID)
                    .setContentTitle("EasyFit Pedometer").setContentText(text)
                    .setStyle ( new NotificationCompat.BigTextStyle().bigText(text))
                    .setPriority( NotificationCompat.PRIORITY_HIGH )
                    .setContentIntent ( pendingIntent )
                    .setSmallIcon(R.drawable.actionicon_steps)
                    .setTicker ( "EasyFit Pedometer" )
                    .setChannelId ( CHANNEL_ONE_ID )
                    .setLights ( 0, 0, 0)
                    .setOngoing ( true )
                    .setOnlyAlertOnce(true)
                    .setVibrate ( null )
                    .setSound ( null )
                    .build() ;

            startForeground ( 777 ,notification );
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The broadcast carries no extras and only reaches receivers registered in this app with
     * LocalBroadcastManager for the "update-wave" action.
     */
    private void sendUpdateBroadcast() {
        final Intent intent = new Intent("update-wave");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The timestamp moves forward even when the screen is off, so that window's refresh is
     * skipped; the screen-on receiver shows the latest values later.
     */
    private void refreshStatusThrottled(final int percentage,final int stepsTaken) {
        try {
            final long currentTime = System.currentTimeMillis();

            if ((currentTime - lastWidgetUpdateTime) > 2000) {
                lastWidgetUpdateTime = currentTime;

                if (isScreenOn()) {
                    updateWidgets();
                    showStepNotification(percentage,stepsTaken);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Widget_Steps to redraw every placed instance; no broadcast is sent when none are
     * placed.
     */
    protected void updateWidgets() {
        try {
            final AppWidgetManager widgetManager = AppWidgetManager.getInstance ( getApplication ( ) ) ;
            final ComponentName widget = new ComponentName ( getApplication ( ) , Widget_Steps.class );
            final int[] widgetIds = widgetManager.getAppWidgetIds ( widget );

            if ( widgetIds != null && widgetIds.length > 0 ) {
                final Intent intent = new Intent ( this , Widget_Steps.class ) ;
                intent.setAction ( AppWidgetManager.ACTION_APPWIDGET_UPDATE ) ;
                intent.putExtra ( AppWidgetManager.EXTRA_APPWIDGET_IDS , widgetIds ) ;
                sendBroadcast(intent);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses isInteractive from API 20 on and the older isScreenOn before that; returns false if the
     * power manager is missing or an exception occurs.
     */
    public boolean isScreenOn() {
        try {
            final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if(powerManager!=null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    return powerManager.isInteractive();
                }

                return powerManager.isScreenOn();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Refreshes widgets and the notification when the screen turns on, because throttled updates
     * are skipped while it is off. ACTION_SCREEN_ON reaches only receivers registered at runtime
     * like this one.
     */
    protected void registerScreenReceiver() {
        try {
            final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screenReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context, final Intent intent) {
                    try {
                        final String action = intent.getAction();
                        assert action != null;
                        if (action.equals(Intent.ACTION_SCREEN_ON)) {

                            updateWidgets();

                            final SharedPreferences prefs = getSharedPreferences("mainActivityPreffs", MODE_PRIVATE);
                            if (prefs != null) {

                                final Calendar dateCalendar=Calendar.getInstance();
                                final String todayKey= dateCalendar.get(Calendar.DAY_OF_MONTH)+"."+(dateCalendar.get(Calendar.MONTH)+1)+"."+dateCalendar.get(Calendar.YEAR);
                                final int dailyGoal=prefs.getInt("goalSteps",6000);
                                final int stepsTaken=prefs.getInt(todayKey,0);
                                final int percentage=(stepsTaken*100)/dailyGoal;
                                showStepNotification(percentage,stepsTaken);
                            }

                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            registerReceiver(screenReceiver, filter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sensors and the screen receiver are registered once per instance, before any onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        registerSensorListeners();
        registerScreenReceiver();
    }

    private void registerSensorListeners() {
        SensorManager sensorManager;

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // The step counter is registered only when the device reports the feature and the API
        // level is 19 or higher.
        if (getPackageManager ().hasSystemFeature ( PackageManager.FEATURE_SENSOR_STEP_COUNTER ) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            assert sensorManager != null;
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_FASTEST);
            stepCounterActive=true;
        }

        boolean forceAccelerometer;

        final SharedPreferences prefs = getSharedPreferences ( "mainActivityPreffs" , MODE_PRIVATE ) ;
        if(prefs!=null) {
            // Forcing the accelerometer defaults to true on API 23 and below; without preferences
            // it is forced.
            forceAccelerometer=prefs.getBoolean("isForceAccelerometerNewVAR",isLegacySdk());
        }
        else
            forceAccelerometer=true;

        // When forced, the accelerometer is registered alongside any step counter, and
        // onSensorChanged decides which samples reach StepDetector.
        if (forceAccelerometer || !getPackageManager ().hasSystemFeature ( PackageManager.FEATURE_SENSOR_STEP_COUNTER )) {
            assert sensorManager != null;
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    /**
     * Always unregisters the accelerometer, but unregisters the step counter only when
     * forceUnregister is true and the feature and API level allow it.
     */
    private void unregisterSensorListeners(boolean forceUnregister) {
        final SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        if (getPackageManager ().hasSystemFeature ( PackageManager.FEATURE_SENSOR_STEP_COUNTER ) && forceUnregister &&Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            assert sensorManager != null;
            sensorManager.unregisterListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER));
        }

        assert sensorManager != null;
        sensorManager.unregisterListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * Runs only on API 25 and higher. It clears all pending handler work, then posts a runnable
     * that reschedules itself every 3,000,000 ms (50 minutes). Each run takes a lock with a
     * 3,300,000 ms (55 minute) timeout, so each lock outlasts the next run by 5 minutes.
     */
    private void scheduleWakeLockRenewal() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1) {
            if(handler!=null) {
                handler.removeCallbacksAndMessages(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The next run is scheduled before anything that could throw, so an
                            // exception below still keeps the loop going.
                            handler.postDelayed(this, 3000000);

                            if(wakeLock!=null && wakeLock.isHeld())
                                wakeLock.release();

                            final SharedPreferences prefs = getSharedPreferences ( "mainActivityPreffs" , MODE_PRIVATE ) ;
                            // The CPU is kept awake only when power-save mode is off. That mode
                            // defaults to true on devices with a step counter on API 23 and
                            // higher, so by default those devices take no lock.
                            final boolean keepCPUAwake=(prefs!=null)?(!prefs.getBoolean("isPowerSaveMode_NewValue", hasStepCounter())):false;
                            if(keepCPUAwake) {
                                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                                assert powerManager != null;
                                wakeLock=powerManager.newWakeLock ( PowerManager.PARTIAL_WAKE_LOCK ,"EasyFitPedometer:WakeLock_Handler" ) ;
                                wakeLock.acquire(3300000);
                                keepAwakeActive=true;
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Takes a new partial wake lock only when none is held, with the same 55-minute timeout as the
     * renewal loop.
     */
    private void acquireWakeLock() {
        try {
            final SharedPreferences prefs = getSharedPreferences ( "mainActivityPreffs" , MODE_PRIVATE ) ;
            final boolean keepCPUAwake=(prefs!=null)?(!prefs.getBoolean("isPowerSaveMode_NewValue", hasStepCounter())):false;

            if(keepCPUAwake && (wakeLock == null || !wakeLock.isHeld())) {
                PowerManager powerManager=(PowerManager) getSystemService ( POWER_SERVICE ) ;
                assert powerManager != null;
                wakeLock= powerManager.newWakeLock ( PowerManager .PARTIAL_WAKE_LOCK ,"EasyFitPedometer:WakeLock_StartCommand" ) ;
                wakeLock.acquire (3300000 ) ;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches release resources and unregister all sensors. While counting is on, the
     * service is started again; on O and later through startForegroundService, which needs the
     * startForeground call that onStartCommand makes.
     */
    @Override
    public void onDestroy() {
        try
        {
            final SharedPreferences prefs = getSharedPreferences ( "mainActivityPreffs" , MODE_PRIVATE );
            final boolean isRunning=(prefs!=null)?prefs.getBoolean ( "isCountingOn", true ):false;

            if(isRunning) {
                releaseResources();
                unregisterSensorListeners(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService ( new Intent ( getApplicationContext ( ) , SensorListerService_2.class ) ) ;
                }
                else {
                    startService ( new Intent ( getApplicationContext ( ) , SensorListerService_2.class ) ) ;
                }
            }
            else {
                releaseResources();
                unregisterSensorListeners(true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Removing handler callbacks stops the wake-lock renewal loop, and clearing keepAwakeActive
     * lets a later onStartCommand schedule the loop again.
     */
    protected void releaseResources() {
        try {
            keepAwakeActive=false;

            if(wakeLock!=null && wakeLock.isHeld())
                wakeLock.release();

            if(handler!=null)
                handler.removeCallbacksAndMessages(null);

            if(screenReceiver!=null)
                unregisterReceiver ( screenReceiver ) ;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * StepDetector calls this once for each detected step; the timestamp is not used.
     */
    @Override
    public void onStep(long timeNs) {
        addSteps(1);
    }

    /**
     * Adds accelerometer steps to today's count. When the step counter is also registered, it
     * records them so the next counter reading subtracts them.
     */
    private void addSteps(int steps) {
        try {
            final SharedPreferences prefs=getSharedPreferences ( "mainActivityPreffs" , MODE_PRIVATE );
            if ( prefs != null ) {
                Calendar dateCalendar=Calendar.getInstance();

                final String todayKey = dateCalendar.get(Calendar.DAY_OF_MONTH)+"."+(dateCalendar.get(Calendar.MONTH)+1)+"."+dateCalendar.get(Calendar.YEAR);

                final boolean isRunning=prefs.getBoolean("isCountingOn", true);
                final int dailyGoal=prefs.getInt("goalSteps",6000);

                if(isRunning) {
                    final int stepsTakenAlreadyToday=prefs.getInt(todayKey,0);
                    final int finalValue=stepsTakenAlreadyToday+steps;

                    prefs.edit().putInt(todayKey, finalValue).apply();
                    if (stepCounterActive) accelerometerStepsSinceCounter += steps;

                    sendUpdateBroadcast();

                    // Uses the value just written, so no second preferences read is needed here.
                    final int percentage=(finalValue*100)/dailyGoal;
                    refreshStatusThrottled(percentage,finalValue);
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only on API 23 and higher with the step counter feature; used as the default for
     * power-save mode.
     */
    private boolean hasStepCounter() {
        try {
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getPackageManager ().hasSystemFeature ( PackageManager.FEATURE_SENSOR_STEP_COUNTER ));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Includes API 23 itself.
     */
    private boolean isLegacySdk(){
        return Build.VERSION.SDK_INT<=Build.VERSION_CODES.M;
    }
}

/*
 * Runs the step-counting service under Robolectric and checks that sensor readings end up in
 * today's stored count, on the main page and in the foreground notification. Each test seeds
 * preferences, builds the service itself because a started service is only recorded, and pushes
 * fake sensor events through the shadow sensor manager to the registered listeners. The step
 * counter feature flag is set per test, so the service takes either the step counter path or the
 * accelerometer path.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import pritedor.herzberg.com.stepcounterpro.R;

public class CountingTest extends AppTestBase {

    private SensorManager sensorManager;

    @Before
    public void freshServiceStatics() throws Exception {
        // The service keeps these values in static fields, which outlive a single test in the same
        // JVM, so each test begins with an inactive counter and no earlier event or widget
        // timestamps.
        setStatic(SensorListerService_2.class, "stepCounterActive", false);
        setStatic(SensorListerService_2.class, "lastStepEventTime", 0L);
        setStatic(SensorListerService_2.class, "lastWidgetUpdateTime", 0L);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors must be registered here, or getDefaultSensor in send would find no sensor
        // for the built event.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    private SensorListerService_2 startService(boolean hasStepCounter) {
        // The feature flag is set before the service is created and started, so whatever the
        // service checks at that point sees the value the test chose.
        shadowOf(app.getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, hasStepCounter);
        return Robolectric.buildService(SensorListerService_2.class).create().startCommand(0, 1).get();
    }

    private void send(int type, long timeNs, float... values) {
        // The timestamp is in nanoseconds and the values are the raw reading: one float for the
        // step counter, and x, y and z for the accelerometer.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(type)).setValues(values).setTimestamp(timeNs).build());
    }

    /** 60 samples of gravity, then one jolt far above any threshold the detector accepts. */
    private void oneAccelerometerStep() {
        // Samples are 10 ms apart and only the z axis carries the signal, 10 for the first 60
        // samples and 160 on the 61st.
        for (int i = 1; i <= 61; i++) {
            send(Sensor.TYPE_ACCELEROMETER, i * 10_000_000L, 0, 0, i == 61 ? 160 : 10);
        }
    }

    private int todaySteps() {
        // A default of -1 tells a missing entry apart from a stored count of zero.
        return prefs.getInt(MainActivity_Pedometer.todayDate(), -1);
    }

    private static String notificationText(SensorListerService_2 service) {
        return shadowOf(service).getLastForegroundNotification().extras
                .getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void playStartsTheServiceWhoseStepCounterStepsShowOnMainPageAndInNotification() {
        // Counting starts switched off, with 100 steps today, a goal of 1000 and a remembered step
        // counter value of 5000.
        prefs.edit().putBoolean("isCountingOn", false).putInt(MainActivity_Pedometer.todayDate(), 100)
                .putInt("goalSteps", 1000).putInt("lastStepCounterSensorValue", 5000).apply();
        MainActivity_Pedometer activity = launch();
        // No service is requested before play is pressed.
        assertNull(shadowOf(app).getNextStartedService());

        click(activity, R.id.fab_play);

        assertTrue(prefs.getBoolean("isCountingOn", false));
        assertEquals(SensorListerService_2.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The test builds the service with a step counter, since the recorded start request does
        // not run it.
        SensorListerService_2 service = startService(true);
        // 5030 minus the remembered 5000 gives 30 new steps, so today's 100 becomes 130, which is
        // 13 % of the 1000 goal.
        send(Sensor.TYPE_STEP_COUNTER, 1L, 5030);
        idle();
        assertEquals(130, todaySteps());
        assertEquals("130", text(activity, R.id.tv_stepsValue));
        assertEquals("Daily goal : 13 % \nSteps taken : 130", notificationText(service));
    }

    @Test
    public void withoutStepCounterAccelerometerStepsShowOnMainPageAndInNotification() {
        prefs.edit().putInt(MainActivity_Pedometer.todayDate(), 100).putInt("goalSteps", 1000).apply();
        MainActivity_Pedometer activity = launch();
        SensorListerService_2 service = startService(false);

        oneAccelerometerStep();
        idle();

        // One detected accelerometer step lifts 100 to 101; 101 of 1000 is 10.1 %, shown as 10 %.
        assertEquals(101, todaySteps());
        assertEquals("101", text(activity, R.id.tv_stepsValue));
        assertEquals("Daily goal : 10 % \nSteps taken : 101", notificationText(service));
    }

    @Test
    public void firstCounterReadingAndRebootAddNothingAndAccelerometerWaitsWhileCounterCounts() {
        // isForceAccelerometerNewVAR is true here, yet the service is started with a step counter
        // present.
        prefs.edit().putInt(MainActivity_Pedometer.todayDate(), 100)
                .putBoolean("isForceAccelerometerNewVAR", true).apply();
        startService(true);

        // With no remembered counter value, the first reading of 5000 only sets the baseline and
        // adds nothing.
        send(Sensor.TYPE_STEP_COUNTER, 1L, 5000);
        assertEquals(100, todaySteps());
        send(Sensor.TYPE_STEP_COUNTER, 2L, 5030);
        assertEquals(130, todaySteps());
        // A reading below the previous 5030, as when a reboot resets the counter, becomes the new
        // baseline without changing the count.
        send(Sensor.TYPE_STEP_COUNTER, 3L, 20);
        assertEquals(130, todaySteps());
        // 25 after 20 adds 5.
        send(Sensor.TYPE_STEP_COUNTER, 4L, 25);
        assertEquals(135, todaySteps());
        // While the step counter is counting, the accelerometer jolt adds nothing.
        oneAccelerometerStep();
        assertEquals(135, todaySteps());
    }
}

/*
 * Base for Robolectric tests that start the real main activity. startProcess runs before every
 * test: it makes AsyncTask background work run immediately, grants activity recognition, marks the
 * tutorial as seen in "mainActivityPreffs", and resets a static flag. Tests store data through
 * prefs, then call launch or start to build the activity through its full setup. They use click
 * and text afterwards; click drains the main looper so posted work finishes before the assertions.
 */
package pritedor.herzberg.com.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

/** Hosts the app as Android would: a fresh process, the launcher intent, the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startProcess() throws Exception {
        // AsyncTasks run their background part at once; onPostExecute waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the launched activity already holds the permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        prefs = app.getSharedPreferences("mainActivityPreffs", Context.MODE_PRIVATE);
        // Written before any launch, so the activity starts with the tutorial marked as seen.
        prefs.edit().putBoolean("hasSeenTutorial", true).apply();
        // statics survive between tests in one JVM, as they would not between app processes
        setStatic(MainActivity_Pedometer.class, "stepsEditedPending", false);
    }

    protected MainActivity_Pedometer launch() {
        return start().get();
    }

    protected MainActivity_Pedometer launch(Intent intent) {
        return start(intent).get();
    }

    /**
     * Uses the launcher intent from the manifest, the same intent a tap on the app icon sends.
     */
    protected ActivityController<MainActivity_Pedometer> start() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected ActivityController<MainActivity_Pedometer> start(Intent intent) {
        // setup drives the activity through create, start, post-create, resume and visible before
        // the looper is drained.
        ActivityController<MainActivity_Pedometer> controller =
                Robolectric.buildActivity(MainActivity_Pedometer.class, intent).setup();
        idle();
        return controller;
    }

    protected static void idle() {
        // Advances the main looper clock by two seconds, running posted tasks and any delayed
        // tasks that fall due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reflection with setAccessible lets tests reset private static fields, using null as the
     * target because the field is static.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

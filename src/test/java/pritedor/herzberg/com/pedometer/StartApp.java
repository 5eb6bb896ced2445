/*
 * Starts the app in Robolectric the way a launcher would, then reports what its main page shows.
 * It grants activity recognition, resolves the package's launch intent and runs
 * MainActivity_Pedometer through setup. It then advances the main looper in short rounds so that
 * work the activity posted gets to run. Finally it prints the step, distance, kcal, water and
 * streak texts and the first started service, and draws the decor view into a PNG under target.
 */
package pritedor.herzberg.com.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import pritedor.herzberg.com.stepcounterpro.R;

/**
 * The start command, not a test: Robolectric plays the host. It grants activity recognition as the
 * user would, builds the launcher intent, drives MainActivity_Pedometer to resumed and lets the
 * app's own code run; then prints the main page's values and writes target/main-page.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity exists, so any permission check made while the activity is
        // created already sees it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity_Pedometer.class, launch).setup().get();

        // Thirty rounds of a 20 ms real sleep plus 100 ms of looper time, about 3 s of main-thread
        // time in all. The sleep gives other threads wall-clock time, and idleFor then runs
        // whatever has been posted and is due.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        System.out.println("steps:    " + text(activity, R.id.tv_stepsValue) + " " + text(activity, R.id.tv_stepsTitle));
        System.out.println("distance: " + text(activity, R.id.tv_KmMi) + " " + text(activity, R.id.tv_KmMi_title));
        System.out.println("kcal:     " + text(activity, R.id.tv_kcal));
        System.out.println("water:    " + text(activity, R.id.tv_waterValue) + " " + text(activity, R.id.tv_waterUnit));
        System.out.println("streak:   " + text(activity, R.id.tv_streakValue) + " weeks");
        // peek leaves the intent in the queue; null means no service start was recorded.
        Intent service = shadowOf(app).peekNextStartedService();
        System.out.println("service:  " + (service == null ? "not started" : service.getComponent().getShortClassName()));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the size the layout pass gave the window; in NATIVE graphics mode, draw
        // renders real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-page.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen:   " + png.getAbsolutePath());
    }

    /**
     * Unchecked cast: the id must name a TextView in the current layout, or this throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

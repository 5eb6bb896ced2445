/*
 * Checks the share button on the goal-reached page. It writes a PNG into the app's files directory
 * and starts a chooser around a send intent, whose stream is a content URI from the app's file
 * provider.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import java.io.File;

import pritedor.herzberg.com.stepcounterpro.R;

public class ShareTest extends AppTestBase {

    @Test
    public void goalReachedShareSendsThePngThroughTheFileProvider() {
        // 8000 steps pass the 6000 goal, so the goal page is up at launch.
        prefs.edit().putInt(MainActivity_Pedometer.todayDate(), 8000).putInt("goalSteps", 6000).apply();
        MainActivity_Pedometer activity = launch();

        assertEquals("6000 steps", text(activity, R.id.tv_goalStepsValue));
        click(activity, R.id.btn_share);

        // The file name carries the goal, here 6000.
        File png = new File(app.getFilesDir(), "EasyFitPedometer_6000_steps.png");
        assertTrue(png.length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The URI maps the file under the provider's screenshots path, and the read grant lets the
        // receiving app open it.
        assertEquals(Uri.parse("content://pritedor.herzberg.com.stepcounterpro.fileprovider/screenshots/"
                + png.getName()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}

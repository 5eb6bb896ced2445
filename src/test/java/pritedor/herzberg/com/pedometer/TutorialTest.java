/*
 * Runs the first-start tutorial with the seen flag cleared. It checks that three showcase overlays
 * appear in order, each the last child of the content view and each dismissed by a click, and that
 * the flag is saved once the activity pauses.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import pritedor.herzberg.com.stepcounterpro.R;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class TutorialTest extends AppTestBase {

    @Test
    public void firstRunTutorialShowsThreeShowcasesAndIsStoredAsSeen() {
        prefs.edit().putBoolean("hasSeenTutorial", false).apply();
        ActivityController<MainActivity_Pedometer> controller = start();
        MainActivity_Pedometer activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);

        for (int text : new int[]{R.string.tutorialText_startPlaying, R.string.tutorialText_settings,
                R.string.contact_feedback_explanation}) {
            // The newest overlay sits on top as the last child, and its first child holds the
            // text.
            View overlay = content.getChildAt(content.getChildCount() - 1);
            assertTrue(overlay instanceof MaterialShowcaseView);
            assertEquals(activity.getString(text), ((TextView) ((ViewGroup) overlay).getChildAt(0)).getText().toString());
            overlay.performClick();
            idle();
        }

        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof MaterialShowcaseView);
        // The flag is checked only after pause, so it must be in preferences by the time the
        // activity pauses.
        controller.pause();
        assertTrue(prefs.getBoolean("hasSeenTutorial", false));
    }
}

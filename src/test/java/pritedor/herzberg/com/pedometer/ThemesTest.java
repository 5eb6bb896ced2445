/*
 * Picks the Lava theme in settings and checks that it is stored and that the activity finishes
 * with a restart intent. It then launches that intent and checks the new activity's colorPrimary,
 * theme drawable and main-page background.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import pritedor.herzberg.com.stepcounterpro.R;

public class ThemesTest extends AppTestBase {

    /**
     * Opaque ARGB colour expected both on the Lava row in the theme list and throughout the
     * restarted theme.
     */
    private static final int LAVA = 0xFFBF360C;

    @Test
    public void chosenThemeIsStoredAndTheAppRestartsInIt() throws Exception {
        ActivityController<MainActivity_Pedometer> controller = start();
        MainActivity_Pedometer activity = controller.get();
        click(activity, R.id.rl_settings);
        click(activity, R.id.tv_currentColorClickable);

        View row = activity.findViewById(R.id.ll_themes).findViewWithTag("AppTheme_Pic_Lava");
        assertEquals(LAVA, ((ColorDrawable) row.getBackground()).getColor());
        row.performClick();
        idle();

        assertEquals("AppTheme_Pic_Lava", prefs.getString("THEME_NAME_4", ""));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The old activity is torn down before the relaunch, so only one instance is live.
        controller.pause().stop().destroy();

        activity = launch(restart);

        TypedValue primary = new TypedValue();
        // resolveRefs is true, so data holds the final colour rather than a reference to it.
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(LAVA, primary.data);
        assertEquals(R.drawable.pic_lava, activity.getThemeDrawableRes());
        assertEquals(LAVA, ((ColorDrawable) activity.findViewById(R.id.rl_mainPage).getBackground()).getColor());
    }
}

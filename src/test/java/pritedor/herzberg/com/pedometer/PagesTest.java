/*
 * Covers pages and dialogs opened from the main activity. openAndClose clicks an opener and checks
 * both the holder view's visibility and whether the page's fragment is present, then presses the
 * page's close button and checks the reverse. Dialogs are found by their fragment tag. The consent
 * dialog depends on the stored EU and consent flags, and the rating dialog depends on the stored
 * opening counter and the rating-done flag.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import pritedor.herzberg.com.stepcounterpro.R;

public class PagesTest extends AppTestBase {

    private static void openAndClose(MainActivity_Pedometer activity, int opener, int holderId, Class<?> page) {
        click(activity, opener);
        ViewGroup holder = activity.findViewById(holderId);
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertTrue(isOpen(activity, page));
        // The close button is looked up inside the holder, so each page must carry its own
        // btn_close.
        holder.findViewById(R.id.btn_close).performClick();
        idle();
        assertEquals(View.GONE, holder.getVisibility());
        assertFalse(isOpen(activity, page));
    }

    private static boolean isOpen(MainActivity_Pedometer activity, Class<?> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The class must match exactly, so a subclass of the page would not count as open.
            if (fragment.getClass() == page) return true;
        }
        return false;
    }

    private static DialogFragment dialog(MainActivity_Pedometer activity, String tag) {
        // Gives null when no fragment has the tag, which the tests use to check that a dialog is
        // absent.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void infoPagesOpenAndCloseWithTheirCloseButton() {
        MainActivity_Pedometer activity = launch();

        // Instructions and troubleshooting both open in pagerCustom.
        openAndClose(activity, R.id.rl_instructions, R.id.pagerCustom, InstructionsFragment.class);
        openAndClose(activity, R.id.rl_troubleShooting, R.id.pagerCustom, TroubleshootingFragment.class);
        // The privacy and personal data links sit on the settings page and open in
        // viewPager_Layer1.
        click(activity, R.id.rl_settings);
        openAndClose(activity, R.id.tv_privacyPolicy, R.id.viewPager_Layer1, PrivacyPolicyFragment.class);
        openAndClose(activity, R.id.tv_personalData_Clickable, R.id.viewPager_Layer1, PersonalDataPage.class);
        // After those pages close, the settings page is still shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_settingsPage).getVisibility());
    }

    @Test
    public void consentDialogShowsInTheEuAndAgreeingIsStored() {
        // A user in the EU who has not consented sees the dialog at start.
        prefs.edit().putBoolean("useIsInEU", true).putBoolean("userHasConsented", false).apply();
        ActivityController<MainActivity_Pedometer> controller = start();

        DialogFragment consent = dialog(controller.get(), "MyDialog_PrivacyPolicy");
        assertTrue(consent.getDialog().isShowing());
        consent.requireView().findViewById(R.id.btn_IAgree).performClick();
        idle();
        assertNull(dialog(controller.get(), "MyDialog_PrivacyPolicy"));

        // The stored consent is checked after the activity is paused.
        controller.pause();
        assertTrue(prefs.getBoolean("userHasConsented", false));
    }

    @Test
    public void ratingDialogAppearsOnThe21stOpeningUnlessRatingIsDone() {
        // A stored count of 19 shows no rating dialog.
        prefs.edit().putInt("appOpenedCounter", 19).apply();
        assertNull(dialog(launch(), "MyDialog_Rating"));

        // At 20 with the rating marked done, still no dialog.
        prefs.edit().putInt("appOpenedCounter", 20).putBoolean("ratingDone_final_2", true).apply();
        assertNull(dialog(launch(), "MyDialog_Rating"));

        prefs.edit().putBoolean("ratingDone_final_2", false).apply();
        // With the rating flag cleared, the dialog shows.
        assertTrue(dialog(launch(), "MyDialog_Rating").getDialog().isShowing());
    }
}

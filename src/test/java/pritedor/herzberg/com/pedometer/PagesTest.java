package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pritedor.herzberg.com.stepcounterpro.R;

public class PagesTest extends AppTestBase {

    private static void openAndClose(MainActivity_Pedometer activity, int opener, int holderId, int pageViewId) {
        click(activity, opener);
        ViewGroup holder = activity.findViewById(holderId);
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertNotNull(holder.findViewById(pageViewId));
        holder.findViewById(R.id.btn_close).performClick();
        idle();
        assertEquals(View.GONE, holder.getVisibility());
        assertNull(holder.findViewById(pageViewId));
    }

    private static DialogFragment dialog(MainActivity_Pedometer activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void infoPagesOpenAndCloseWithTheirCloseButton() {
        MainActivity_Pedometer activity = launch();

        openAndClose(activity, R.id.rl_instructions, R.id.pagerCustom, R.id.sw_infoPage);
        openAndClose(activity, R.id.rl_troubleShooting, R.id.pagerCustom, R.id.sw_troubleshooting);
        click(activity, R.id.rl_settings);
        openAndClose(activity, R.id.tv_privacyPolicy, R.id.viewPager_Layer1, R.id.rl_privacyPolicy);
        openAndClose(activity, R.id.tv_personalData_Clickable, R.id.viewPager_Layer1, R.id.sw_personalData);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_settingsPage).getVisibility());
    }

    @Test
    public void consentDialogShowsInTheEuAndAgreeingIsStored() {
        prefs.edit().putBoolean("useIsInEU", true).putBoolean("userHasConsented", false).apply();
        ActivityController<MainActivity_Pedometer> controller = Robolectric.buildActivity(
                MainActivity_Pedometer.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle();

        DialogFragment consent = dialog(controller.get(), "MyDialog_PrivacyPolicy");
        assertTrue(consent.getDialog().isShowing());
        consent.requireView().findViewById(R.id.btn_IAgree).performClick();
        idle();
        assertNull(dialog(controller.get(), "MyDialog_PrivacyPolicy"));

        controller.pause();
        assertTrue(prefs.getBoolean("userHasConsented", false));
    }

    @Test
    public void ratingDialogAppearsOnThe21stOpeningUnlessRatingIsDone() {
        prefs.edit().putInt("appOpenedCounter", 19).apply();
        assertNull(dialog(launch(), "MyDialog_Rating"));

        prefs.edit().putInt("appOpenedCounter", 20).putBoolean("ratingDone_final_2", true).apply();
        assertNull(dialog(launch(), "MyDialog_Rating"));

        prefs.edit().putBoolean("ratingDone_final_2", false).apply();
        assertTrue(dialog(launch(), "MyDialog_Rating").getDialog().isShowing());
    }
}

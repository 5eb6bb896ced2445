/*
 * Creates the step widget with today's count, stride and weight in preferences and checks its
 * texts. It then switches to imperial and sends an update broadcast to check that the distance is
 * redrawn in miles.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import pritedor.herzberg.com.stepcounterpro.R;

public class WidgetTest extends AppTestBase {

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsTodaysStepsDistanceKcalAndTimeInTheChosenUnit() {
        prefs.edit().putInt(MainActivity_Pedometer.todayDate(), 12345)
                .putFloat("strideLength_CM", 80f).putFloat("weightKG", 70f).apply();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);

        int id = shadowOf(manager).createWidget(Widget_Steps.class, R.layout.widget_steps);

        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("12345", text(widget, R.id.tv_steps));
        // 12345 x 0.8 m = 9.876 km, cut to 9.87. kcal is 12345 x 0.046, about 567.9, shown as 568.
        // Time is 12345/6000, about 2.06 h, shown as 2 h 3 min.
        assertEquals("9.87", text(widget, R.id.tv_KmMi));
        assertEquals("km", text(widget, R.id.tv_KmMi_title));
        assertEquals("568", text(widget, R.id.tv_kcal));
        assertEquals("2 : 3", text(widget, R.id.tv_time));

        prefs.edit().putString("chosenSystem", "Imperial").apply();
        app.sendBroadcast(new Intent(app, Widget_Steps.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        idle();

        // Fetched again after the update; 9.876 km is about 6.137 mi, cut to 6.13.
        widget = shadowOf(manager).getViewFor(id);
        assertEquals("6.13", text(widget, R.id.tv_KmMi));
        assertEquals("mi", text(widget, R.id.tv_KmMi_title));
    }
}

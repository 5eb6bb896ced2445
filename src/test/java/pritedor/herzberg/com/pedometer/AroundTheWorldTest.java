/*
 * Checks the around-the-world screen against a single stored day of 1,100,000 steps with an 80 cm
 * stride. Selecting one city pair shows partial progress, and selecting another shows that the
 * pair was completed.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

import java.time.LocalDate;

import info.abdolahi.CircularMusicProgressBar;

import pritedor.herzberg.com.stepcounterpro.R;

public class AroundTheWorldTest extends AppTestBase {

    @Test
    public void chosenCityPairShowsProgressFromTheTotalDistance() {
        LocalDate day = LocalDate.now().minusDays(1);
        // Builds the key in day.month.year form without leading zeros, the form the test stores
        // steps under.
        String yesterday = day.getDayOfMonth() + "." + day.getMonthValue() + "." + day.getYear();
        prefs.edit().putString("startingDate", yesterday).putInt(yesterday, 1100000)
                .putFloat("strideLength_CM", 80f).apply();
        MainActivity_Pedometer main = launch();
        // 1,100,000 steps × 80 cm = 88,000,000 cm, which is 880 km.
        assertEquals("880 km", text(main, R.id.tv_history_Value));

        click(main, R.id.rl_aroundTheWorld);
        Spinner cities = main.findViewById(R.id.spnr_cities);
        CircularMusicProgressBar progress = main.findViewById(R.id.cmb_currentCity);

        // Pair 2 is only partly covered, so the percentage shows three decimals and the pair label
        // stays hidden. Pair 1 is fully covered, so the percentage hides and the pair names
        // appear.
        cities.setSelection(2);
        idle();
        assertEquals(79.63801f, progress.getValue(), 1e-4f);
        assertEquals("79.638 %", text(main, R.id.tv_currentCityPercentage));
        assertEquals(View.GONE, main.findViewById(R.id.tv_City1_to_city2).getVisibility());

        cities.setSelection(1);
        idle();
        assertEquals(100f, progress.getValue(), 0f);
        assertEquals(View.GONE, main.findViewById(R.id.tv_currentCityPercentage).getVisibility());
        assertEquals("Berlin - Paris", text(main, R.id.tv_City1_to_city2));
        assertEquals("You successfully walked between", text(main, R.id.tv_SuccessfullyWalkedBetween));
    }
}

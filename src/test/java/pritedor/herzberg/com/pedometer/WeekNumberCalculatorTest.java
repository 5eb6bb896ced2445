/*
 * Pins WeekNumberCalculator.weekOfYear, which numbers weeks continuously from January 2017. It
 * allots 53 numbers to each year and follows the default locale's week rules at year end.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class WeekNumberCalculatorTest extends AppTestBase {

    @Test
    public void weeksCountOnFromJanuary2017With53PerYearAndKeepYearEndWeeksTogether() {
        assertEquals(1, WeekNumberCalculator.weekOfYear("1.1.2017"));
        assertEquals(1, WeekNumberCalculator.weekOfYear("7.1.2017"));
        assertEquals(2, WeekNumberCalculator.weekOfYear("8.1.2017"));
        // Each year adds 53: 1.1.2018 is 53 + 1, 31.12.2022 is 5 x 53 + 53, and 1.1.2023 is 6 x 53
        // + 1.
        assertEquals(54, WeekNumberCalculator.weekOfYear("1.1.2018"));
        assertEquals(318, WeekNumberCalculator.weekOfYear("31.12.2022"));
        assertEquals(319, WeekNumberCalculator.weekOfYear("1.1.2023"));

        // en_US: Sun 28.12.2025 - Sat 3.1.2026 is week 1 of 2026
        assertEquals(425, WeekNumberCalculator.weekOfYear("1.1.2025"));
        assertEquals(476, WeekNumberCalculator.weekOfYear("27.12.2025"));
        // 29.12.2025 is in US week 1 of 2026, so it gets 9 x 53 + 1 = 478, skipping 477.
        assertEquals(478, WeekNumberCalculator.weekOfYear("29.12.2025"));
        assertEquals(478, WeekNumberCalculator.weekOfYear("1.1.2026"));

        // ISO weeks (de_DE): Mon 28.12.2026 - Sun 3.1.2027 is week 53 of 2026
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Under ISO rules this week belongs to 2026, so it is 9 x 53 + 53 = 530, and 4.1.2027
            // opens week 10 x 53 + 1 = 531.
            assertEquals(530, WeekNumberCalculator.weekOfYear("31.12.2026"));
            assertEquals(530, WeekNumberCalculator.weekOfYear("1.1.2027"));
            assertEquals(531, WeekNumberCalculator.weekOfYear("4.1.2027"));
        } finally {
            // Restored so that later tests run in the original locale.
            Locale.setDefault(locale);
        }
    }
}

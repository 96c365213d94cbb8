/*
 * Checks SunMoonCalc's rise and set times for the Sun and for civil twilight against known values,
 * within two or four minutes. Its times and failure flags are static and are read after each
 * calculatePhase call, whose arguments are a leading number (4 for the Sun, 1 for civil twilight
 * in these tests), the day, longitude, latitude and zone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SunMoonCalcTest {

    private final SunMoonCalc calc = new SunMoonCalc();

    @Test
    public void bothBranchesSolveOnAnOrdinaryDay() {
        // At 40°43' N, 74° W, UTC-4, on 21 June 2026, the Sun rises near 05:26 and sets near
        // 20:31.
        calc.calculatePhase(4, Astro.day(2026, 6, 21), Astro.degrees(-74, 0), Astro.degrees(40, 43), Astro.hours(-4));
        assertFalse(SunMoonCalc.riseFailed);
        assertFalse(SunMoonCalc.setFailed);
        assertEquals(5 + 26 / 60.0, SunMoonCalc.riseTime / Astro.ONE, 2 / 60.0);
        assertEquals(20 + 31 / 60.0, SunMoonCalc.setTime / Astro.ONE, 2 / 60.0);
    }

    @Test
    public void theSunOnTheEquatorAtAnEquinox() {
        // Sydney, 22 Sep 2025: the Sun's declination passes zero during the day.
        calc.calculatePhase(4, Astro.day(2025, 9, 22), Astro.degrees(151, 13), Astro.degrees(-33, 52), Astro.hours(10));
        assertEquals(17 + 52 / 60.0, SunMoonCalc.setTime / Astro.ONE, 2 / 60.0);
    }

    @Test
    public void polarNightAndMidnightSunFailBothBranchesWithoutTheZone() {
        // At 69°39' N the Sun neither rises in December nor sets in June; both flags are set and
        // both times hold -100.
        calc.calculatePhase(4, Astro.day(2026, 12, 17), Astro.degrees(18, 57), Astro.degrees(69, 39), Astro.hours(1));
        assertTrue(SunMoonCalc.riseFailed && SunMoonCalc.setFailed);
        assertEquals(-100L, SunMoonCalc.riseTime);
        assertEquals(-100L, SunMoonCalc.setTime);
        calc.calculatePhase(4, Astro.day(2026, 6, 21), Astro.degrees(18, 57), Astro.degrees(69, 39), Astro.hours(2));
        assertTrue(SunMoonCalc.riseFailed && SunMoonCalc.setFailed);
        // Civil twilight still comes and goes in the polar night.
        calc.calculatePhase(1, Astro.day(2026, 12, 17), Astro.degrees(18, 57), Astro.degrees(69, 39), Astro.hours(1));
        assertFalse(SunMoonCalc.riseFailed || SunMoonCalc.setFailed);
    }

    @Test
    public void civilTwilightOfAnAlmostWhiteNightRunsPastMidnight() {
        // Bergen at midsummer: twilight begins at 02:06 and ends at 01:14 the following day.
        calc.calculatePhase(1, Astro.day(2026, 6, 21), Astro.degrees(5, 19), Astro.degrees(60, 23), Astro.hours(2));
        assertEquals(2 + 6 / 60.0, SunMoonCalc.riseTime / Astro.ONE, 4 / 60.0);
        // A set after midnight is given past 24: 01:14 the next day is 25 + 14/60 hours.
        assertEquals(25 + 14 / 60.0, SunMoonCalc.setTime / Astro.ONE, 4 / 60.0);
    }
}

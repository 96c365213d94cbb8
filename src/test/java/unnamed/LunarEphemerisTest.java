/*
 * Checks LunarEphemeris against known Moon phase, rise, set and transit times. Its results are
 * static fields written by updateAt and computeRiseSet, so each assertion reads whatever the call
 * just before it left there. Times are compared either in hours through Astro.ONE within a quarter
 * hour, or as milliseconds within five minutes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LunarEphemerisTest {

    private final LunarEphemeris moon = new LunarEphemeris();

    private static void assertAt(long expected, long julianDay) {
        // Astro.millis turns the stored time into milliseconds so it can be matched against
        // Astro.utc.
        assertEquals(expected, Astro.millis(julianDay), 5 * 60000L);
    }

    @Test
    public void theCurrentQuarterPicksTheEventAndTheNextNewAndFullMoons() {
        long lastQuarter = Astro.utc(2024, 1, 4, 3, 30);
        long newMoon = Astro.utc(2024, 1, 11, 11, 57);
        long firstQuarter = Astro.utc(2024, 1, 18, 3, 53);
        long fullMoon = Astro.utc(2024, 1, 25, 17, 54);
        // On 1 January 2024 the last quarter of the 4th is the phase event, with the new and full
        // Moons after it.
        moon.updateAt(Astro.day(2024, 1, 1), 0L, true);
        assertAt(lastQuarter, LunarEphemeris.phaseEventTime);
        assertAt(newMoon, LunarEphemeris.newMoonTime);
        assertAt(fullMoon, LunarEphemeris.fullMoonTime);
        // On a new or full Moon's own day, the phase event and that Moon's time are the same
        // value.
        moon.updateAt(Astro.day(2024, 1, 11), 0L, true);
        assertEquals(LunarEphemeris.phaseEventTime, LunarEphemeris.newMoonTime);
        assertAt(newMoon, LunarEphemeris.phaseEventTime);
        assertAt(fullMoon, LunarEphemeris.fullMoonTime);
        moon.updateAt(Astro.day(2024, 1, 18), 0L, true);
        assertAt(firstQuarter, LunarEphemeris.phaseEventTime);
        // From the first quarter, the next new Moon is the one of 9 February.
        assertAt(Astro.utc(2024, 2, 9, 22, 59), LunarEphemeris.newMoonTime);
        moon.updateAt(Astro.day(2024, 1, 25), 0L, true);
        assertEquals(LunarEphemeris.phaseEventTime, LunarEphemeris.fullMoonTime);
        assertAt(fullMoon, LunarEphemeris.phaseEventTime);
        assertEquals(100, LunarEphemeris.moonIllumination);
        // A zone moves the events by its hours: +05:30 shows them 5.5 hours later.
        moon.updateAt(Astro.day(2024, 1, 25), Astro.hours(5.5), true);
        assertAt(fullMoon + 330 * 60000L, LunarEphemeris.phaseEventTime);
    }

    @Test
    public void aTransitFoundAfterTheMidpointOfRiseAndSetIsMovedBackTowardIt() {
        // London, 19 Nov 2026: rise 13:39, set 01:59 the following day.
        moon.computeRiseSet(Astro.day(2026, 11, 19), -Astro.degrees(0, 7), Astro.degrees(51, 30), 0L);
        long midpoint = LunarEphemeris.riseTime + LunarEphemeris.visibleTime / 2;
        assertEquals(midpoint / Astro.ONE, LunarEphemeris.transitTime / Astro.ONE, 0.25);
    }

    @Test
    public void aDayWithoutMoonriseTakesTheRiseOfTheDayBefore() {
        // London, 3 Jan 2024: the Moon rose at 23:0x on the 2nd and sets at 11:2x.
        moon.computeRiseSet(Astro.day(2024, 1, 3), -Astro.degrees(0, 7), Astro.degrees(51, 30), 0L);
        assertEquals(false, LunarEphemeris.riseMissing);
        assertEquals(false, LunarEphemeris.setMissing);
        // A rise on the day before gives a negative hour: 23:04 is 23 - 24 + 4/60, about -0.93.
        assertEquals(23 - 24 + 4 / 60.0, LunarEphemeris.riseTime / Astro.ONE, 0.25);
        assertEquals(11 + 25 / 60.0, LunarEphemeris.setTime / Astro.ONE, 0.25);
        // The visible span is exactly set minus rise, here about 12.35 hours.
        assertEquals(LunarEphemeris.setTime - LunarEphemeris.riseTime, LunarEphemeris.visibleTime);
    }
}

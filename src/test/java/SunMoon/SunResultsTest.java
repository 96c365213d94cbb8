/*
 * Compares Sun panel times with expected clock times for two December 2026 cases, each set up by a
 * saved Settings record. One is London at UTC. The other is a place in polar night, one hour
 * ahead, where the Sun neither rises nor sets but civil twilight still begins and ends.
 */
package SunMoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SunResultsTest {

    /**
     * Passes when the labelled time lies within tolerance minutes of hour:minute; e.g. Rise 8:02
     * with 2 accepts 480 to 484. A missing label gives -1, which fails.
     */
    private static void assertNear(String text, String label, int hour, int minute, int tolerance) {
        int found = Phone.minutes(text, label);
        assertTrue(label + " in\n" + text, Math.abs(found - (hour * 60 + minute)) <= tolerance);
    }

    @Test
    public void londonInDecember() throws Exception {
        Phone.startWith(System.currentTimeMillis(), Phone.utc(2026, 12, 17), 0, false, -0x000700, 0x331E00);
        Phone.showResults();
        assertEquals(SunMoonMain.OUTPUT_SCREEN, Phone.screen());
        String text = Phone.sunText();
        assertTrue(text, text.startsWith("Sun data for 17 Dec 2026\n"));
        assertNear(text, "Rise", 8, 2, 2);
        assertNear(text, "Set", 15, 53, 2);
        assertNear(text, "Begin civil twilight", 7, 22, 2);
        assertNear(text, "End civil twilight", 16, 33, 2);
        assertNear(text, "Rise to set", 7, 51, 2);
        assertNear(text, "Transit", 11, 58, 2);
    }

    @Test
    public void polarNightHasTwilightButNoRiseOrSet() throws Exception {
        // Zone 60 puts the panel's times one hour ahead of UTC.
        Phone.startWith(System.currentTimeMillis(), Phone.utc(2026, 12, 17), 60, false, 0x123900, 0x452700);
        Phone.showResults();
        String text = Phone.sunText();
        assertTrue(text, text.contains("No rise event\nNo set Event\n"));
        assertNear(text, "Begin civil twilight", 9, 28, 2);
        assertNear(text, "End civil twilight", 13, 54, 2);
        // With no rise or set there is no Transit line, so minutes returns -1.
        assertEquals(-1, Phone.minutes(text, "Transit"));
    }
}

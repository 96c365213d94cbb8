/*
 * Checks the text SunMoonView writes for clock times, durations and dates, and, after a full
 * calculation, the coordinates and zone in the results header. Each helper appends to a fresh
 * StringBuffer through the view fetched by name from SunMoonMain.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import SunMoon.Phone;
import SunMoon.SunMoonMain;

/** How SunMoonView writes clock times, dates, coordinates and zones. */
public class FormatTest {

    private static String clock(double hours, boolean currentDay) throws Exception {
        StringBuffer text = new StringBuffer();
        view().appendClockTime(text, Astro.hours(hours), currentDay);
        return text.toString();
    }

    private static String time(long millis, boolean seconds) throws Exception {
        StringBuffer text = new StringBuffer();
        view().appendTime(text, millis, seconds);
        return text.toString();
    }

    private static String date(long millis) throws Exception {
        StringBuffer text = new StringBuffer();
        view().appendDate(text, millis, true);
        return text.toString();
    }

    private static SunMoonView view() throws Exception {
        return (SunMoonView) Phone.get(SunMoonMain.class, null, "outputScreen");
    }

    @Test
    public void clockTimesDurationsDaysAndYears() throws Exception {
        // Started inside the test, as the class has no @BeforeClass setup.
        Phone.start(true);
        // With currentDay set, -1.5 hours becomes 22:30 the previous day and 25.25 hours 01:15 the
        // following day; without it the sign stays, as -01:30.
        assertEquals("22:30 the previous day", clock(-1.5, true));
        assertEquals("01:15 the following day", clock(25.25, true));
        assertEquals("-01:30", clock(-1.5, false));
        // Minutes are rounded: 1 hour 59.7 minutes shows as 02:00, and 13:59:30 without seconds as
        // 14:00.
        assertEquals("02:00", clock(1 + 59.7 / 60, true));
        assertEquals("midnight", time(0, false));
        assertEquals("midday", time(12 * 3600000L, true));
        assertEquals("13:05 07s", time((13 * 3600 + 5 * 60 + 7) * 1000L, true));
        assertEquals("13:06", time((13 * 3600 + 5 * 60 + 31) * 1000L, false));
        assertEquals("14:00", time((13 * 3600 + 59 * 60 + 30) * 1000L, false));
        assertEquals("31 Dec 0999", date(Phone.utc(999, 12, 31)));
        // 1461 days before 1 March of year 4 falls in year 0, written as 0000.
        assertTrue(date(Phone.utc(4, 3, 1) - 1461 * Phone.DAY).endsWith(" 0000"));
    }

    @Test
    public void southWestAndHalfHourZonesInTheHeader() throws Exception {
        // Arguments here: now, the date, a zone of -210 minutes, a flag, then longitude and
        // latitude packed as degrees, minutes and seconds; the header lists latitude first.
        Phone.startWith(System.currentTimeMillis(), Phone.utc(2026, 12, 17), -210, false, -0x3A1700, -0x222400);
        Phone.showResults();
        String text = Phone.sunText();
        assertTrue(text, text.contains("\nS34\u00b036'00\"\nW58\u00b023'00\"\n(UTC -3:30)\n"));
        // With the flag set, the 540-minute zone is shown as +10hrs.
        Phone.startWith(System.currentTimeMillis(), Phone.utc(2026, 12, 17), 540, true, 0x8B2900, 0x232900);
        Phone.showResults();
        text = Phone.sunText();
        assertTrue(text, text.contains("\nN35\u00b041'00\"\nE139\u00b041'00\"\n(UTC +10hrs)\n"));
    }
}

/*
 * Drives the Settings screen's date, coordinate and time zone fields through their keys and checks
 * the values they read back. Each case builds a fresh field on SunMoonMain's canvas, sets a value,
 * focuses it, enters editing with FIRE, moves right to a slot and presses UP or DOWN. Dates are
 * compared as Phone.utc values, coordinates as ints packed as degrees, minutes and seconds, one
 * byte each (0x5A0000 is 90°00'00"), and zones as minute offsets (330 is +5:30). The phone is
 * started once for the class, and the settings screen it holds is the listener of every coordinate
 * field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import SunMoon.Phone;
import SunMoon.SunMoonMain;

/** The editing rules of the Settings screen's date, coordinate and time zone fields. */
public class FieldRulesTest {

    private static SettingsScreen settings;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start(true);
        settings = (SettingsScreen) Phone.get(SunMoonMain.class, null, "settingsScreen");
    }

    /** Highlights the field, starts editing it and moves right to the slot. */
    private static void edit(BaseItem field, int slot) {
        field.focus();
        field.handleKey(Canvas.FIRE);
        for (int i = 0; i < slot; i++) field.handleKey(Canvas.RIGHT);
    }

    private static long stepDate(int year, int month, int day, int slot, int key) {
        DateField field = new DateField(SunMoonMain.canv, 0);
        field.setMillis(Phone.utc(year, month, day));
        // Slots as these tests use them: 0 is the month, 1 and 2 the day's digits, and 3 to 6 the
        // year's digits from the thousands down.
        edit(field, slot);
        field.handleKey(key);
        return field.toMillis();
    }

    @Test
    public void dateStepsKeepTheDayInTheMonth() {
        // Stepping the month changes a day the new month lacks: 31 January up gives 1 February, 31
        // March up gives 30 April, and 31 January down wraps to December of the same year.
        assertEquals(Phone.utc(2023, 2, 1), stepDate(2023, 1, 31, 0, Canvas.UP));
        assertEquals(Phone.utc(2023, 4, 30), stepDate(2023, 3, 31, 0, Canvas.UP));
        assertEquals(Phone.utc(2023, 12, 31), stepDate(2023, 1, 31, 0, Canvas.DOWN));
        assertEquals(Phone.utc(2023, 1, 9), stepDate(2023, 1, 1, 2, Canvas.DOWN));
        assertEquals(Phone.utc(2023, 3, 31), stepDate(2023, 3, 21, 1, Canvas.UP));
        // Raising the tens of 21 April would give 31, which April lacks, and the field shows 1
        // April instead.
        assertEquals(Phone.utc(2023, 4, 1), stepDate(2023, 4, 21, 1, Canvas.UP));
        assertEquals(Phone.utc(2023, 1, 30), stepDate(2023, 1, 31, 2, Canvas.UP));
        assertEquals(Phone.utc(2023, 4, 30), stepDate(2023, 4, 30, 2, Canvas.UP));
        // The thousands digit runs 0 to 3.
        assertEquals(Phone.utc(999, 6, 1), stepDate(3999, 6, 1, 3, Canvas.UP));
    }

    @Test
    public void februaryHasItsTwentyNinthInLeapYearsOnly() {
        // 28 February raised on its last digit becomes the 29th only because 2024 is a leap year;
        // in 2023 the same key gives the 20th.
        assertEquals(Phone.utc(2024, 2, 29), stepDate(2024, 2, 28, 2, Canvas.UP));
        assertEquals(Phone.utc(2023, 2, 20), stepDate(2023, 2, 28, 2, Canvas.UP));
        assertEquals(Phone.utc(2023, 2, 28), stepDate(2023, 2, 20, 2, Canvas.DOWN));
        assertEquals(Phone.utc(2025, 2, 28), stepDate(2024, 2, 29, 6, Canvas.UP));
        assertEquals(Phone.utc(2023, 2, 9), stepDate(2023, 2, 19, 1, Canvas.UP));
        assertEquals(Phone.utc(2023, 2, 28), stepDate(2023, 1, 29, 0, Canvas.UP));
    }

    @Test
    public void dateMillisRoundTrip() {
        DateField field = new DateField(SunMoonMain.canv, 0);
        // The last day is 1461 days, four years with one leap day, before 1 March of year 4, so it
        // falls in year 0 and must survive the round trip too.
        long[] days = {Phone.utc(2024, 2, 29), Phone.utc(1970, 1, 1), Phone.utc(999, 12, 31), Phone.utc(4, 3, 1) - 1461 * Phone.DAY};
        for (int i = 0; i < days.length; i++) {
            field.setMillis(days[i]);
            assertEquals(days[i], field.toMillis());
        }
    }

    private static TimeEntryField coordinate(boolean longitude, int packed) {
        TimeEntryField field = new TimeEntryField(SunMoonMain.canv, 0, longitude);
        field.listener = settings;
        field.setTime(packed);
        return field;
    }

    @Test
    public void coordinatesStayWithinNinetyAndOneHundredEightyDegrees() {
        // setTime pulls values in: latitude 91°59'59" reads as 90°, longitude 200°30' as 180°, and
        // 60 minutes or 60 seconds as 59.
        assertEquals(0x5A0000, coordinate(false, 0x5B3B3B).getPackedTime());
        assertEquals(0xB40000, coordinate(true, 0xC81E00).getPackedTime());
        assertEquals(0x0B3B3B, coordinate(true, -0x0B3C3C).getPackedTime());
        TimeEntryField latitude = coordinate(false, 0x500000);
        edit(latitude, 0);
        latitude.handleKey(Canvas.UP);
        latitude.handleKey(Canvas.RIGHT);
        latitude.handleKey(Canvas.UP);
        latitude.handleKey(Canvas.RIGHT);
        latitude.handleKey(Canvas.UP);
        assertEquals(0x5A0000, latitude.getPackedTime());
        // 80°30' with its tens raised would pass 90°, so the degrees come back as 0 while the 30
        // minutes stay.
        TimeEntryField tens = coordinate(false, 0x501E00);
        edit(tens, 0);
        tens.handleKey(Canvas.UP);
        assertEquals(0x001E00, tens.getPackedTime());
        // LEFT from the first latitude digit wraps to the seconds.
        tens.handleKey(Canvas.LEFT);
        tens.handleKey(Canvas.UP);
        assertEquals(0x001E01, tens.getPackedTime());

        // On a longitude, UP on the first digit leaves 80° unchanged and DOWN from 50° gives 150°;
        // 170° with its tens raised stops at 180°, which digits further right cannot pass.
        TimeEntryField longitude = coordinate(true, 0x500000);
        edit(longitude, 0);
        longitude.handleKey(Canvas.UP);
        assertEquals(0x500000, longitude.getPackedTime());
        longitude.setTime(0x320000);
        longitude.handleKey(Canvas.DOWN);
        assertEquals(0x960000, longitude.getPackedTime());
        longitude.setTime(0xAA0000);
        longitude.handleKey(Canvas.RIGHT);
        longitude.handleKey(Canvas.UP);
        assertEquals(0xB40000, longitude.getPackedTime());
        longitude.handleKey(Canvas.RIGHT);
        longitude.handleKey(Canvas.RIGHT);
        longitude.handleKey(Canvas.UP);
        assertEquals(0xB40000, longitude.getPackedTime());
    }

    /**
     * Zone slots as used here: 0 is the sign, 1 and 2 the hour digits, 3 the minutes where the
     * hour has any.
     */
    private static int stepZone(int offset, int slot, int ups) {
        TimeZoneField zone = new TimeZoneField(SunMoonMain.canv, 0);
        zone.setOffset(offset);
        edit(zone, slot);
        for (int i = 0; i < ups; i++) zone.handleKey(Canvas.UP);
        return zone.getOffset();
    }

    @Test
    public void zoneFractionsOnlyWhereTheyExist() {
        // +5 steps through +5:30 and +5:45 back to +5:00, while +8 goes to +8:45 and -2 to -2:30.
        assertEquals(330, stepZone(300, 3, 1));
        assertEquals(345, stepZone(300, 3, 2));
        assertEquals(300, stepZone(300, 3, 3));
        assertEquals(525, stepZone(480, 3, 1));
        assertEquals(-150, stepZone(-120, 3, 1));
        // +07 and -04 have no fraction: three steps right come back to the sign, which flips.
        assertEquals(-420, stepZone(420, 3, 1));
        assertEquals(240, stepZone(-240, 3, 1));
        // A sign flip drops the fraction.
        assertEquals(-300, stepZone(330, 0, 1));
    }

    @Test
    public void zoneHoursStayWithinMinusTwelveAndPlusThirteen() {
        // +13 raised on the hour's last digit would be +14 and reads back as +10; -12 likewise
        // gives -10.
        assertEquals(600, stepZone(780, 2, 1));
        assertEquals(-600, stepZone(-720, 2, 1));
        assertEquals(720, stepZone(120, 1, 1));
        assertEquals(300, stepZone(300, 1, 1));
        // setOffset clamps -13:20 to -12:00 and +15:00 to +13:00, and keeps +0:15, +5:45 and -9:30
        // as given.
        int[] offsets = {-800, 900, 15, 345, -570};
        int[] read = {-720, 780, 15, 345, -570};
        TimeZoneField zone = new TimeZoneField(SunMoonMain.canv, 0);
        for (int i = 0; i < offsets.length; i++) {
            zone.setOffset(offsets[i]);
            assertEquals(read[i], zone.getOffset());
        }
    }
}

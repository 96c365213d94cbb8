/*
 * Drives the place selector from the Settings screen. It picks a city by keys and accepts. It then
 * checks the Settings location label, the packed latitude and longitude, and both hemisphere check
 * boxes. Next it reopens the selector, moves to another entry and cancels; Settings and the
 * selector's stored coordinates must keep the accepted city. A last pass reads the selector's
 * coordinate label for a city at a whole number of degrees, so the zero minutes and seconds must
 * be printed.
 */
package SunMoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.CheckBoxItem;
import unnamed.PlaceSelector;
import unnamed.TextLabel;
import unnamed.TimeEntryField;

public class PlaceSelectorTest {

    @Test
    public void acceptCopiesTheChosenCityAndCancelKeepsIt() throws Exception {
        Phone.start(true);
        Phone.command("okCommand");
        Phone.keys(Canvas.DOWN, 2);
        Phone.key(Canvas.FIRE);
        assertEquals(SunMoonMain.LOCS_SCREEN, Phone.screen());
        // Argentina to Australia, then the city field: Melbourne to Perth, then by first letter to
        // Sydney.
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.UP);
        Phone.key(Canvas.FIRE);
        Phone.command("acceptCommand");
        assertEquals(SunMoonMain.SETTINGS_SCREEN, Phone.screen());
        assertEquals("Sydney, Australia", Phone.text((TextLabel) Phone.setting("locationLabel")));
        // Settings keeps the magnitude in the time field and the hemisphere in the check box; the
        // selector itself reports the same latitude negated.
        assertEquals(0x213400, ((TimeEntryField) Phone.setting("latItem")).getPackedTime());
        assertFalse(((CheckBoxItem) Phone.setting("northSouthItem")).checked);
        assertEquals(0x970D00, ((TimeEntryField) Phone.setting("lonItem")).getPackedTime());
        assertFalse(((CheckBoxItem) Phone.setting("eastWestItem")).checked);

        Phone.keys(Canvas.DOWN, 2);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.LEFT);
        PlaceSelector places = SunMoonMain.locs;
        // LEFT has already moved the selection, and getLatitude follows it before any accept.
        assertEquals(-0x222400, places.getLatitude());
        Phone.command("cancelCommand");
        assertEquals(SunMoonMain.SETTINGS_SCREEN, Phone.screen());
        assertEquals("Sydney, Australia", Phone.text((TextLabel) Phone.setting("locationLabel")));
        assertEquals(0x213400, ((TimeEntryField) Phone.setting("latItem")).getPackedTime());
        // After cancel the selector holds the accepted city again, with the southern latitude as a
        // negative value.
        assertEquals(-0x213400, places.getLatitude());
        assertEquals(0x970D00, places.getLongitude());

        // New York lies at a whole 74 degrees west.
        Phone.keys(Canvas.DOWN, 2);
        Phone.key(Canvas.FIRE);
        Phone.keys(Canvas.LEFT, 3);
        Phone.key(Canvas.DOWN);
        Phone.keys(Canvas.RIGHT, 2);
        // The label joins latitude and longitude with a newline, and each has a hemisphere letter,
        // degrees, two-digit minutes and two-digit seconds.
        assertEquals("N40\u00b043'00\"\nW74\u00b000'00\"", Phone.text((TextLabel) Phone.get(PlaceSelector.class, null, "coordLabel")));
    }
}

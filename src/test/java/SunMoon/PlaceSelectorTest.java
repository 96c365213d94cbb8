package SunMoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.CheckBoxItem;
import unnamed.PlaceSelector;
import unnamed.SettingsScreen;
import unnamed.TextLabel;
import unnamed.TimeEntryField;

public class PlaceSelectorTest {

    private static Object item(String name) throws Exception {
        return Phone.get(SettingsScreen.class, null, name);
    }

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
        assertEquals("Sydney, Australia", Phone.text((TextLabel) item("locationLabel")));
        assertEquals(0x213400, ((TimeEntryField) item("latItem")).getPackedTime());
        assertFalse(((CheckBoxItem) item("northSouthItem")).checked);
        assertEquals(0x970D00, ((TimeEntryField) item("lonItem")).getPackedTime());
        assertFalse(((CheckBoxItem) item("eastWestItem")).checked);

        Phone.keys(Canvas.DOWN, 2);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.LEFT);
        PlaceSelector places = SunMoonMain.locs;
        assertEquals(-0x222400, places.getLatitude());
        Phone.command("cancelCommand");
        assertEquals(SunMoonMain.SETTINGS_SCREEN, Phone.screen());
        assertEquals("Sydney, Australia", Phone.text((TextLabel) item("locationLabel")));
        assertEquals(0x213400, ((TimeEntryField) item("latItem")).getPackedTime());
        assertEquals(-0x213400, places.getLatitude());
        assertEquals(0x970D00, places.getLongitude());
    }
}

package SunMoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.CheckBox;
import unnamed.CheckBoxItem;
import unnamed.DateField;
import unnamed.SettingsScreen;
import unnamed.TextLabel;
import unnamed.TimeEntryField;
import unnamed.TimeZoneField;

public class SavedSettingsTest {

    private static Object item(String name) throws Exception {
        return Phone.get(SettingsScreen.class, null, name);
    }

    @Test
    public void acceptedSettingsAreThereAfterARestart() throws Exception {
        Phone.start(true);
        Phone.command("okCommand");
        // Summer time on; zone +05 and a half.
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        Phone.keys(Canvas.RIGHT, 2);
        Phone.keys(Canvas.UP, 5);
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.UP);
        Phone.key(Canvas.FIRE);
        // London from the place selector.
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        Phone.keys(Canvas.RIGHT, 11);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.RIGHT);
        Phone.command("acceptCommand");
        // A fixed date: "Current date" off leaves the date field's 01 Jan 1970.
        Phone.keys(Canvas.DOWN, 7);
        Phone.key(Canvas.FIRE);
        Phone.showResults();
        Phone.command("quitCommand");

        Phone.start(false);
        assertEquals(SunMoonMain.DEMO_SCREEN, Phone.screen());
        Phone.command("okCommand");
        assertEquals(SunMoonMain.SETTINGS_SCREEN, Phone.screen());
        assertEquals(330, ((TimeZoneField) item("offsetItem")).getOffset());
        assertTrue(((CheckBox) item("summerItem")).checked);
        assertFalse(((CheckBox) item("dateItem")).checked);
        assertEquals(0L, ((DateField) item("timeItem")).toMillis());
        assertEquals(0x331E00, ((TimeEntryField) item("latItem")).getPackedTime());
        assertTrue(((CheckBoxItem) item("northSouthItem")).checked);
        assertEquals(0x000700, ((TimeEntryField) item("lonItem")).getPackedTime());
        assertTrue(((CheckBoxItem) item("eastWestItem")).checked);
        assertEquals("London, United Kingdom", Phone.text((TextLabel) item("locationLabel")));
    }
}

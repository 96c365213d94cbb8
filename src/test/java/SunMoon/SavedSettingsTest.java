/*
 * Sets summer time, a +05:30 zone, London from the place selector, a fixed date and no background
 * image. It accepts, views the results, then quits and restarts the MIDlet on the same record
 * store. After the trial notice is OKed, each Settings control is read back by reflection and must
 * show the accepted values.
 */
package SunMoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.CheckBox;
import unnamed.CheckBoxItem;
import unnamed.DateField;
import unnamed.ScrollCanvas;
import unnamed.TextLabel;
import unnamed.TimeEntryField;
import unnamed.TimeZoneField;

public class SavedSettingsTest {

    @Test
    public void acceptedSettingsAreThereAfterARestart() throws Exception {
        Phone.start(true);
        Phone.command("okCommand");
        Phone.summerTimeAndZoneFiveAndAHalf();
        // London from the place selector.
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        Phone.keys(Canvas.RIGHT, 11);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.RIGHT);
        Phone.command("acceptCommand");
        // A fixed date: "Current date" off leaves the date field's 01 Jan 1970. Then no background
        // image.
        Phone.keys(Canvas.DOWN, 7);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        Phone.showResults();
        Phone.command("quitCommand");

        Phone.start(false);
        // A restart on a store that already holds settings goes to the trial notice, not the About
        // screen that a new store opens with.
        assertEquals(SunMoonMain.DEMO_SCREEN, Phone.screen());
        Phone.command("okCommand");
        assertEquals(SunMoonMain.SETTINGS_SCREEN, Phone.screen());
        // 330 minutes is the +05:30 zone alone; summer time stays a separate flag here, unlike
        // getTimeZoneOffset, which adds it.
        assertEquals(330, ((TimeZoneField) Phone.setting("offsetItem")).getOffset());
        assertTrue(((CheckBox) Phone.setting("summerItem")).checked);
        assertFalse(((CheckBox) Phone.setting("currentDateItem")).checked);
        assertFalse(((CheckBox) Phone.setting("bgImageItem")).checked);
        // The canvas flag must agree with the unchecked background-image box after the restart.
        assertFalse(Phone.bool(ScrollCanvas.class, "showImage"));
        // Zero milliseconds is the 01 Jan 1970 the date field held when Current date was turned
        // off.
        assertEquals(0L, ((DateField) Phone.setting("dateField")).toMillis());
        assertEquals(0x331E00, ((TimeEntryField) Phone.setting("latItem")).getPackedTime());
        assertTrue(((CheckBoxItem) Phone.setting("northSouthItem")).checked);
        assertEquals(0x000700, ((TimeEntryField) Phone.setting("lonItem")).getPackedTime());
        assertTrue(((CheckBoxItem) Phone.setting("eastWestItem")).checked);
        assertEquals("London, United Kingdom", Phone.text((TextLabel) Phone.setting("locationLabel")));
    }
}

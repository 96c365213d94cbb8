/*
 * Edits summer time, a +05:30 zone and a fixed date on the Settings screen, accepts, and checks
 * SettingsScreen's getters and the Sun panel header. It then reopens Settings, toggles summer time
 * and cancels. The check box and both getters must be back at the accepted values.
 */
package SunMoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.CheckBox;
import unnamed.SettingsScreen;

public class SettingsTest {

    @Test
    public void editedDateZoneAndSummerTimeReachTheResultsAndCancelRestoresThem() throws Exception {
        Phone.start(true);
        Phone.command("okCommand");
        SettingsScreen settings = (SettingsScreen) Phone.get(SunMoonMain.class, null, "settingsScreen");
        Phone.summerTimeAndZoneFiveAndAHalf();
        // Uncheck "Current date", then back up to the date field, which is editable now.
        Phone.keys(Canvas.DOWN, 6);
        Phone.key(Canvas.FIRE);
        Phone.keys(Canvas.UP, 8);
        Phone.key(Canvas.FIRE);
        // 01 Jan 1970 becomes 01 Mar 2024: month, then the four year digits.
        Phone.keys(Canvas.UP, 2);
        Phone.keys(Canvas.RIGHT, 3);
        Phone.key(Canvas.UP);
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.UP);
        Phone.key(Canvas.RIGHT);
        Phone.keys(Canvas.UP, 5);
        Phone.key(Canvas.RIGHT);
        Phone.keys(Canvas.UP, 4);
        Phone.key(Canvas.FIRE);
        Phone.showResults();
        assertEquals(Phone.utc(2024, 3, 1), settings.getDateMillis());
        // The offset getter folds in summer time: 5*60+30 = 330, plus 60 gives 390 minutes, which
        // the Sun panel prints as UTC +6:30.
        assertEquals(5 * 60 + 30 + 60, settings.getTimeZoneOffset());
        assertTrue(Phone.sunText(), Phone.sunText().startsWith("Sun data for 01 Mar 2024\n"));
        assertTrue(Phone.sunText(), Phone.sunText().contains("\n(UTC +6:30)\n"));

        // With a fixed date the focus starts on the date field.
        Phone.command("settingsCommand");
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        CheckBox summer = (CheckBox) Phone.setting("summerItem");
        // One DOWN from the date field lands on summer time, so FIRE unchecks it; cancel must then
        // restore the accepted tick.
        assertTrue(!summer.checked);
        Phone.command("cancelCommand");
        assertTrue(summer.checked);
        assertEquals(5 * 60 + 30 + 60, settings.getTimeZoneOffset());
        assertEquals(Phone.utc(2024, 3, 1), settings.getDateMillis());
    }
}

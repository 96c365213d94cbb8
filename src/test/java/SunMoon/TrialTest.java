/*
 * Covers the time-limited trial. On a fresh store, accepting settings brings up a notice naming
 * the expiry date, 14 days after SettingsScreen.fetchStart as formatted by SunMoonView.appendDate,
 * and OK then leads to results. With a saved first run 15 days back, OKing the notice ends the
 * MIDlet. Both panels then keep just their bare texts.
 */
package SunMoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import org.microemu.MIDletBridge;

import unnamed.SettingsScreen;
import unnamed.SunMoonView;
import unnamed.TextLabel;

public class TrialTest {

    private static String notice() throws Exception {
        return Phone.text((TextLabel) Phone.get(SunMoonMain.class, null, "demoNotice"));
    }

    @Test
    public void noticeNamesTheExpiryAndOkLeadsToResults() throws Exception {
        Phone.start(true);
        Phone.command("okCommand");
        long firstRun = ((SettingsScreen) Phone.get(SunMoonMain.class, null, "settingsScreen")).fetchStart;
        StringBuffer expiry = new StringBuffer();
        ((SunMoonView) Phone.get(SunMoonMain.class, null, "outputScreen")).appendDate(expiry, firstRun + 14 * Phone.DAY, true);
        Phone.command("acceptCommand");
        assertEquals(SunMoonMain.DEMO_SCREEN, Phone.screen());
        // The notice must begin with the expiry sentence, and a newline must follow the date.
        assertTrue(notice(), notice().startsWith("This is a time limited application and it will expire on " + expiry + "\n"));
        Phone.command("okCommand");
        Phone.settle();
        assertEquals(SunMoonMain.OUTPUT_SCREEN, Phone.screen());
        assertTrue(Phone.sunText().startsWith("Sun data for "));
    }

    @Test
    public void onceExpiredNothingIsCalculatedAndOkEndsTheApp() throws Exception {
        SunMoonMain app = Phone.startWith(System.currentTimeMillis() - 15 * Phone.DAY, Phone.utc(2024, 1, 1), 0, false,
                -0x000700, 0x331E00);
        // startWith OKs the notice once; once expired that ends the app at once.
        assertTrue(((Boolean) Phone.get(MIDlet.class, app, "destroyed")).booleanValue());
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
        assertTrue(notice(), notice().contains("It will no longer do calculations because the time limit was on "));
        // No calculation ran, so the panels hold only these short texts.
        assertEquals("Sun.", Phone.sunText());
        assertEquals("Moon.", Phone.moonText());
    }
}

/*
 * Walks the help and about screens through the Phone driver. Help opened from the Settings screen
 * shows page 1 and OK returns to Settings. Help opened from the place selector shows page 2 and OK
 * returns to the selector. About, opened from the results, shows page 0 and OK returns to the
 * results. Each page check compares the help body label's characters with the matching entry of
 * HelpScreen.helpTexts.
 */
package SunMoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.HelpScreen;
import unnamed.TextLabel;

public class HelpTest {

    /**
     * The page number indexes helpTexts directly, and the label is read by reflection through
     * Phone.text.
     */
    private static void assertPage(int page) throws Exception {
        assertEquals(HelpScreen.helpTexts[page], Phone.text((TextLabel) Phone.get(HelpScreen.class, null, "helpBody")));
    }

    @Test
    public void eachHelpPageShowsItsOwnTextAndOkReturns() throws Exception {
        Phone.start(true);
        Phone.command("okCommand");
        Phone.command("helpCommand");
        assertEquals(SunMoonMain.HELP_SCREEN, Phone.screen());
        assertPage(1);
        Phone.key(Canvas.DOWN);
        // One DOWN must scroll, so page 1 has to be taller than the canvas; the UP that follows
        // must bring the offset back to exactly zero.
        assertTrue(SunMoonMain.canv.scrollOffset > 0);
        Phone.key(Canvas.UP);
        assertEquals(0, SunMoonMain.canv.scrollOffset);
        Phone.command("okCommand");
        assertEquals(SunMoonMain.SETTINGS_SCREEN, Phone.screen());

        Phone.keys(Canvas.DOWN, 2);
        Phone.key(Canvas.FIRE);
        Phone.command("helpCommand");
        assertPage(2);
        Phone.command("okCommand");
        assertEquals(SunMoonMain.LOCS_SCREEN, Phone.screen());
        Phone.command("cancelCommand");

        Phone.showResults();
        Phone.command("aboutCommand");
        assertEquals(SunMoonMain.ABOUT_SCREEN, Phone.screen());
        assertPage(0);
        Phone.command("okCommand");
        assertEquals(SunMoonMain.OUTPUT_SCREEN, Phone.screen());
    }
}

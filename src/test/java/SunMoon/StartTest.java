/*
 * On a new record store the MIDlet first opens the About screen showing help text 0, read straight
 * from the label's char array, and OK moves on to the Settings screen.
 */
package SunMoon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.HelpScreen;

public class StartTest {

    @Test
    public void firstRunShowsAboutThenSettings() throws Exception {
        Phone.start(true);
        assertEquals(SunMoonMain.ABOUT_SCREEN, Phone.screen());
        assertEquals(HelpScreen.helpTexts[0], new String((char[]) Phone.get(unnamed.TextLabel.class,
                Phone.get(HelpScreen.class, null, "helpBody"), "chars")));
        Phone.command("okCommand");
        assertEquals(SunMoonMain.SETTINGS_SCREEN, Phone.screen());
    }
}

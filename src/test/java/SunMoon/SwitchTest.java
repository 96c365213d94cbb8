/*
 * Switches between the Sun and Moon panels with the RIGHT, LEFT and FIRE keys and with the two
 * commands. After each step it checks that SunMoonView's showMoon flag, SunMoonMain.onMoon and the
 * offered command all agree.
 */
package SunMoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.SunMoonView;

public class SwitchTest {

    /** The panel shown, and that the command offered is the other one. */
    private static void assertShows(boolean moon) throws Exception {
        assertEquals(moon, Phone.bool(SunMoonView.class, "showMoon"));
        assertEquals(moon, SunMoonMain.onMoon);
        // Exactly one switch command is offered: sunCommand while the Moon shows, moonCommand
        // while the Sun shows.
        assertEquals(moon, Phone.offered().contains(Phone.commandNamed("sunCommand")));
        assertEquals(!moon, Phone.offered().contains(Phone.commandNamed("moonCommand")));
    }

    @Test
    public void keysAndCommandsSwitchPanels() throws Exception {
        Phone.start(true);
        Phone.command("okCommand");
        Phone.showResults();
        assertShows(false);
        Phone.key(Canvas.RIGHT);
        assertShows(true);
        Phone.key(Canvas.LEFT);
        assertShows(false);
        // FIRE from the Sun panel also brings up the Moon.
        Phone.key(Canvas.FIRE);
        assertShows(true);
        Phone.command("sunCommand");
        assertShows(false);
        Phone.command("moonCommand");
        assertShows(true);
        assertTrue(Phone.moonText().startsWith("Moon data for "));
    }
}

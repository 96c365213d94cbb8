/*
 * Starts the MIDlet on a new store and runs the quit command. It then checks by reflection that
 * MIDlet's private destroyed flag is set and that MicroEmulator's bridge no longer reports this
 * instance as the current MIDlet.
 */
package SunMoon;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void quitEndsTheMidlet() throws Exception {
        SunMoonMain app = Phone.start(true);
        assertSame(app, MIDletBridge.getCurrentMIDlet());
        Phone.command("quitCommand");
        assertTrue(((Boolean) Phone.get(MIDlet.class, app, "destroyed")).booleanValue());
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}

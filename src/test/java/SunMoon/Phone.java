package SunMoon;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import unnamed.ScrollCanvas;

/**
 * Starts SunMoonMain in MicroEmulator's headless host and drives it as a user does: keys as game
 * actions through ScrollCanvas.keyPressed, soft-key commands through SunMoonMain.commandAction.
 */
public final class Phone {

    private Phone() { }

    /** A first start opens a new emulator with an empty record store; later ones restart on it. */
    public static SunMoonMain start(boolean newStore) throws Exception {
        SunMoonMain.canv = null;
        if (newStore) {
            Headless.main(new String[] {"--appclassloader", "system", "SunMoon.SunMoonMain"});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        long end = System.currentTimeMillis() + 20000;
        while (SunMoonMain.canv == null || get(Displayable.class, SunMoonMain.canv, "listener") == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start");
            Thread.sleep(50);
        }
        return SunMoonMain.canv.app;
    }

    public static byte screen() throws Exception {
        return ((Byte) get(SunMoonMain.class, null, "currentScreen")).byteValue();
    }

    public static void key(int gameAction) {
        ScrollCanvas canvas = SunMoonMain.canv;
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /** Runs a soft-key command, named by its field in SunMoonMain, such as "okCommand". */
    public static void command(String name) throws Exception {
        SunMoonMain.canv.app.commandAction((Command) get(SunMoonMain.class, null, name), SunMoonMain.canv);
    }

    public static Object get(Class type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}

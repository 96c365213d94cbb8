package SunMoon;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import unnamed.ScrollCanvas;
import unnamed.SettingsScreen;
import unnamed.SunMoonView;
import unnamed.TextLabel;

/**
 * Starts SunMoonMain in MicroEmulator's headless host and drives it as a user does: keys as game
 * actions through ScrollCanvas.keyPressed, soft-key commands through SunMoonMain.commandAction.
 */
public final class Phone {

    public static final long DAY = 86400000L;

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
        settle();
        return SunMoonMain.canv.app;
    }

    /**
     * Starts, quits and starts again on a saved "Settings" record as SettingsScreen.saveSettings
     * writes it, then OKs the trial notice: the Settings screen shows these settings. The place is
     * left to the background search.
     */
    public static SunMoonMain startWith(long firstRun, long date, int zone, boolean summer, int lon, int lat)
            throws Exception {
        start(true);
        command("quitCommand");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(false);
        out.writeLong(firstRun);
        out.writeBoolean(false);
        out.writeLong(date);
        out.writeBoolean(false);
        out.writeInt(zone);
        out.writeBoolean(summer);
        out.writeInt(lon);
        out.writeInt(lat);
        out.writeByte(0);
        out.writeInt(0);
        out.writeInt(0);
        RecordStore store = RecordStore.openRecordStore("Settings", false);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        SunMoonMain app = start(false);
        if (screen() == SunMoonMain.DEMO_SCREEN) command("okCommand");
        return app;
    }

    /** Accepts the Settings screen and OKs the trial notice, then waits for both panels. */
    public static void showResults() throws Exception {
        command("acceptCommand");
        command("okCommand");
        settle();
    }

    /** Waits for a calculation on the Timer thread to end. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (bool(SunMoonView.class, "calculating") || bool(SunMoonView.class, "moonCalculating")
                || get(SunMoonView.class, null, "timer") != null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no results");
            Thread.sleep(50);
        }
    }

    public static String sunText() throws Exception {
        return text((TextLabel) get(SunMoonView.class, null, "sunPanel"));
    }

    public static String moonText() throws Exception {
        return text((TextLabel) get(SunMoonView.class, null, "moonPanel"));
    }

    public static String text(TextLabel label) throws Exception {
        // setText drops the old text before it sets the new one; read that moment as no text.
        char[] chars = (char[]) get(TextLabel.class, label, "chars");
        return chars == null ? "" : new String(chars);
    }

    /** A control of the Settings screen, named by its field in SettingsScreen. */
    public static Object setting(String name) throws Exception {
        return get(SettingsScreen.class, null, name);
    }

    /**
     * From the Settings screen's first item while the current date is in use: summer time on, and
     * the zone +05 and a half, from its sign over to the units and on to the fraction.
     */
    public static void summerTimeAndZoneFiveAndAHalf() throws Exception {
        key(Canvas.FIRE);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        keys(Canvas.RIGHT, 2);
        keys(Canvas.UP, 5);
        key(Canvas.RIGHT);
        key(Canvas.UP);
        key(Canvas.FIRE);
    }

    public static byte screen() throws Exception {
        return ((Byte) get(SunMoonMain.class, null, "currentScreen")).byteValue();
    }

    /** Runs the action on the display's event thread, as keys and paints run there. */
    private static void serially(final Runnable action) throws Exception {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(SunMoonMain.canv.app).callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            while (!done[0]) done.wait();
        }
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    public static void key(final int gameAction) throws Exception {
        serially(new Runnable() {
            public void run() {
                ScrollCanvas canvas = SunMoonMain.canv;
                canvas.keyPressed(canvas.getKeyCode(gameAction));
            }
        });
    }

    public static void keys(int gameAction, int times) throws Exception {
        for (int i = 0; i < times; i++) key(gameAction);
    }

    /** Runs a soft-key command, named by its field in SunMoonMain, such as "okCommand". */
    public static void command(String name) throws Exception {
        final Command command = commandNamed(name);
        serially(new Runnable() {
            public void run() {
                SunMoonMain.canv.app.commandAction(command, SunMoonMain.canv);
            }
        });
    }

    public static Command commandNamed(String name) throws Exception {
        return (Command) get(SunMoonMain.class, null, name);
    }

    /** The commands the canvas offers now. */
    public static Vector offered() throws Exception {
        java.lang.reflect.Method method = Displayable.class.getDeclaredMethod("getCommands");
        method.setAccessible(true);
        return (Vector) method.invoke(SunMoonMain.canv);
    }

    public static boolean bool(Class type, String name) throws Exception {
        return ((Boolean) get(type, null, name)).booleanValue();
    }

    public static Object get(Class type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Milliseconds of 00:00 UTC on a day. */
    public static long utc(int year, int month, int day) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime().getTime();
    }

    /** The clock time in minutes on the line that starts with the label, or -1 when none does. */
    public static int minutes(String text, String label) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?m)^" + label + " (\\d\\d):(\\d\\d)").matcher(text);
        return m.find() ? Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2)) : -1;
    }

    /** Waits up to five seconds for a label to show the text. */
    public static String awaitText(TextLabel label, String expected) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!text(label).equals(expected) && System.currentTimeMillis() < end) Thread.sleep(50);
        return text(label);
    }
}

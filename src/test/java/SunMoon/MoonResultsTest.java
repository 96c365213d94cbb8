/*
 * Checks the Moon panel for two London dates, each set up through a saved Settings record. The
 * panel text must show the date line, a rise time, the phase name with its illuminated percentage,
 * and the times and days of phase events, each within a tolerance. centreRow then paints the
 * canvas into an off-screen image and samples a 50-pixel row through the Moon picture. From that
 * row a test can tell which side of the disk shows the lit colour and which shows the background.
 */
package SunMoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.SunMoonView;

public class MoonResultsTest {

    /** Shows the Moon panel, paints the screen and returns the pixel on the picture's centre row. */
    private static int[] centreRow() throws Exception {
        Phone.command("moonCommand");
        Image screen = Image.createImage(SunMoonMain.canv.getWidth(), SunMoonMain.canv.height);
        SunMoonMain.canv.paint(screen.getGraphics());
        // The row starts where centerX places a 50-pixel-wide picture, so index 5 lies near its
        // left edge and index 45 near its right edge.
        int x = SunMoonMain.canv.centerX(50);
        int y = SunMoonMain.canv.adjustY(((Integer) Phone.get(SunMoonView.class, null, "imageOffset")).intValue()) + 24;
        int[] row = new int[50];
        screen.getRGB(row, 0, 50, x, y, 50, 1);
        return row;
    }

    @Test
    public void londonWaxingMoonRisesAndIsLitOnTheRight() throws Exception {
        // Zone 0 without summer time, so the panel's clock times are UTC; a first run of now keeps
        // the trial from having expired.
        Phone.startWith(System.currentTimeMillis(), Phone.utc(2026, 12, 17), 0, false, -0x000700, 0x331E00);
        Phone.showResults();
        String text = Phone.moonText();
        assertTrue(text, text.startsWith("Moon data for 17 Dec 2026\n"));
        int rise = Phone.minutes(text, "Rise");
        // Rise must fall within 15 minutes of 11:54: 11*60+54 = 714, so anything from 699 to 729
        // passes.
        assertTrue(text, Math.abs(rise - (11 * 60 + 54)) <= 15);
        // Set and Rise to set only need to be present, since minutes returns -1 when no line
        // starts with the label.
        assertTrue(text, Phone.minutes(text, "Set") >= 0 && Phone.minutes(text, "Rise to set") >= 0);
        java.util.regex.Matcher lit = java.util.regex.Pattern.compile("Waxing gibbous with (\\d+)% of the Moon's disk illuminated").matcher(text);
        assertTrue(text, lit.find());
        assertTrue(text, Math.abs(Integer.parseInt(lit.group(1)) - 54) <= 2);
        int[] row = centreRow();
        // For a waxing Moon the left sample must be background and the right sample the lit
        // colour; the alpha byte is masked off before comparing.
        assertEquals(SunMoonMain.canv.backgroundColor, row[5] & 0xFFFFFF);
        assertEquals(0xE8E8E0, row[45] & 0xFFFFFF);
    }

    @Test
    public void phaseEventsOfJanuary2024AndTheWaningSideMasked() throws Exception {
        Phone.startWith(System.currentTimeMillis(), Phone.utc(2024, 1, 1), 0, false, -0x000700, 0x331E00);
        Phone.showResults();
        String text = Phone.moonText();
        assertTrue(text, text.contains("Waning gibbous with "));
        // Each event is matched by its label, an HH:MM time and its day, here 03:30 = 210 minutes
        // on 04 Jan.
        assertEvent(text, "Last quarter moon at", 3 * 60 + 30, "04 Jan");
        assertEvent(text, "New moon at", 11 * 60 + 57, "11 Jan");
        assertEvent(text, "Full moon at", 17 * 60 + 54, "25 Jan");
        int[] row = centreRow();
        assertEquals(0xE8E8E0, row[5] & 0xFFFFFF);
        assertEquals(SunMoonMain.canv.backgroundColor, row[45] & 0xFFFFFF);
    }

    /**
     * The label is used as a regex fragment, so it must hold no regex metacharacters; e.g. New
     * moon 11:57 gives 717, and 712 to 722 passes.
     */
    private static void assertEvent(String text, String label, int minutes, String day) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(label + " (\\d\\d):(\\d\\d) on " + day).matcher(text);
        assertTrue(label + " in\n" + text, m.find());
        assertTrue(label + " in\n" + text, Math.abs(Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2)) - minutes) <= 5);
    }
}

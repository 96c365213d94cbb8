package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import SunMoon.Phone;
import SunMoon.SunMoonMain;

/** How ScrollCanvas breaks text into lines and draws them. */
public class TextWrapTest {

    private static ScrollCanvas canvas;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start(true);
        canvas = SunMoonMain.canv;
    }

    /** The lines of a layout as the text they stand for. */
    private static String lines(String text, int width) {
        short[] layout = canvas.wrapText(text.toCharArray(), width);
        StringBuffer shown = new StringBuffer();
        for (int line = 0; line < layout[0]; line++) {
            shown.append('[').append(text.substring(layout[3 + line * 3], layout[3 + line * 3] + layout[4 + line * 3])).append(']');
        }
        return shown.toString();
    }

    @Test
    public void aBreakJustBeforeANewlineKeepsEveryCharacterAndTrailingSpacesRepeatNoLine() {
        int width = canvas.smallFont.stringWidth("Moon") + 1;
        // The full stop no longer fits, so it starts the next line, and the newline after it ends that.
        assertEquals("[Moon][.][Sun]", lines("Moon.\nSun", width));
        // A space that no longer fits ends the line, and the newline after it adds no empty one.
        assertEquals("[Moon][Sun]", lines("Moon \nSun", width));
        assertEquals("[Moon][]", lines("Moon\n   ", width * 3));
    }

    @Test
    public void theFirstLineIsDrawnFromItsOwnStart() {
        final StringBuffer drawn = new StringBuffer();
        Graphics graphics = new Graphics() {
            public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
                drawn.append('[').append(data, offset, length).append(']');
            }
        };
        char[] text = "  Sun and Moon".toCharArray();
        canvas.drawLines(graphics, (byte) 0, 0, 0, text, canvas.wrapText(text, canvas.contentWidth));
        assertEquals("[Sun and Moon]", drawn.toString());
    }
}

/*
 * Draws a toggle box beside wrapped text and flips it on FIRE while focused, reporting each flip
 * through handleAction. The constructor wraps the text once and sizes the item from that layout,
 * which paint reuses on every frame.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CheckBox extends BaseItem {

    public boolean checked;
    private int boxSize = 8;
    private char[] chars;
    private short[] widths;

    public CheckBox(ScrollCanvas scrollCanvas, int top, String text) {
        super(scrollCanvas, top);

        // A new box starts checked, so paint draws the X from the first frame.
        checked = true;
        if (text != null) {
            this.chars = text.toCharArray();
            // Wraps into the content width less the box and its 3-pixel gap; height is element 0
            // times fontHeight, and width is element 2 plus the box, gap and margins.
            widths = canvas.wrapText(chars, canvas.contentWidth - (boxSize + 3));
            itemWidth = widths[2] + boxSize + 7;
            height = widths[0] * canvas.fontHeight;
        }
    }

    public final void paint(Graphics gfx) {
        int x = canvas.centerX(itemWidth) + 2;
        int y = canvas.adjustY(top);

        if (y > canvas.height || y + height < 0) return;
        if (focused) {
            canvas.fillItemBackground(gfx, itemWidth, top, height);
            gfx.setColor(canvas.borderColor);
        } else {
            gfx.setColor(canvas.textColor);
        }

        // (fontHeight - boxSize) >> 1 centres the box on the first text line, e.g. fontHeight 14
        // puts it 3 pixels down; the two lines below draw the X from corner to corner.
        gfx.drawRect(x, y + ((canvas.fontHeight - boxSize) >> 1), boxSize, boxSize);
        if (checked) {
            gfx.drawLine(x, y + ((canvas.fontHeight - boxSize) >> 1), x + boxSize, y + boxSize + ((canvas.fontHeight - boxSize) >> 1));
            gfx.drawLine(x + boxSize, y + ((canvas.fontHeight - boxSize) >> 1), x, y + boxSize + ((canvas.fontHeight - boxSize) >> 1));
        }

        x += (boxSize + 3);
        gfx.setColor(focused ? canvas.accentColor : canvas.focusColor);
        canvas.drawLines(gfx, (byte) 0, x, y, chars, widths);
    }

    public final boolean handleKey(int key) {
        if (key == Canvas.FIRE && focused) {
            checked = !checked;
            if (listener != null) listener.handleAction(this);
            return true;
        }
        return false;
    }

}

/*
 * Shows read-only text in a chosen font and colour, wrapped to a fixed width and centred
 * horizontally. Each change of text or font re-runs the wrap and recomputes itemWidth and height,
 * which paint and getHeight rely on; release drops the buffers and the font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends BaseItem {

    public byte alignment;
    public int margin;
    private int color;
    private int width;
    private Font font;

    private char[] chars;
    private short[] lineLayout;

    public TextLabel(ScrollCanvas scrollCanvas, String text, int top) {
        this(scrollCanvas, text, null, scrollCanvas.textColor, top, 0, 0);
    }

    public TextLabel(ScrollCanvas scrollCanvas, String text, int color, int top) {
        this(scrollCanvas, text, null, color, top, 0, 0);
    }

    public TextLabel(ScrollCanvas scrollCanvas, String text, Font font, int color, int top, int margin, int width) {
        super(scrollCanvas, top);
        this.margin = margin;
        if (font == null) this.font = scrollCanvas.smallFont;
        else this.font = font;
        this.color = color;
        if (text != null) this.chars = text.toCharArray();
        // Widths of 12 or less, including the 0 the shorter constructors pass, mean the full
        // content width.
        if (width <= 12) this.width = scrollCanvas.contentWidth;
        else this.width = width;

        // Wraps within width less 4 and adds the 4 back to itemWidth, matching the 2-pixel inset
        // paint adds after centring; height is the line count times the font height.
        lineLayout = scrollCanvas.wrapTextWithFont(chars, this.width - 4, this.font);
        itemWidth = lineLayout[2] + 4;
        height = lineLayout[0] * this.font.getHeight();
        alignment = 1;
    }

    public final void setText(String text) {
        // Drops the old arrays and requests a collection before allocating new ones; text must not
        // be null, since toCharArray is called on it.
        if (chars != null) chars = null;
        if (lineLayout != null) lineLayout = null;
        System.gc();
        chars = text.toCharArray();
        lineLayout = canvas.wrapTextWithFont(chars, width - 4, font);
        itemWidth = lineLayout[2] + 4;
        height = lineLayout[0] * font.getHeight();
    }

    public final void setFont(Font font) {
        if (font == null) return;
        this.font = font;
        lineLayout = canvas.wrapTextWithFont(chars, width - 4, this.font);
        itemWidth = lineLayout[2] + 4;
        height = lineLayout[0] * this.font.getHeight();
    }

    public final void paint(Graphics gfx) {
        int x = canvas.centerX(itemWidth) + 2;
        int y = canvas.adjustY(top);

        if (y > canvas.height || y + height < 0) return;

        gfx.setColor(color);
        canvas.drawTextWithFont(gfx, alignment, x, y, chars, lineLayout, font);
    }

    public final boolean handleKey(int key) {
        return false;
    }

    /**
     * The margin is added here only, so the space the item takes exceeds the painted text by that
     * amount.
     */
    public final int getHeight() {
        return height + margin;
    }

    public final void release() {
        chars = null;
        lineLayout = null;
        font = null;
    }

}

/*
 * Lays out and draws a two-choice item: a label and a value, each after a circle. The first circle
 * is filled while checked is true, and the second while it is false. The constructor wraps both
 * texts and picks a one-row or stacked layout for drawItem. handleKey flips checked and notifies
 * the listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CheckBoxItem extends BaseItem {

    private char[] labelChars;
    private char[] valueChars;
    private short[] labelLayout;
    private short[] valueLayout;
    private int labelWidth;
    public boolean checked;

    /**
     * Field initializers run after the super constructor, so canvas can be read here. The
     * constructor body then replaces boxSize's initial value with 8.
     */
    private final int rowHeight = canvas.fontHeight;
    private int boxSize = canvas.smallFont.getBaselinePosition() - 1;

    public CheckBoxItem(ScrollCanvas canvas, int top, String label, String value) {
        super(canvas, top);
        boxSize = 8;
        checked = true;
        labelChars = label.toCharArray();

        // Index 0 of a layout is used as its line count and index 2 as its width. The text is
        // wrapped narrower by the circle and a 4-pixel gap.
        labelLayout = canvas.wrapText(labelChars, canvas.contentWidth - (boxSize + 4));
        labelWidth = labelLayout[2];
        labelWidth += boxSize + 3;

        valueChars = value.toCharArray();
        valueLayout = canvas.wrapText(valueChars, canvas.contentWidth - (boxSize + 4));
        itemWidth = valueLayout[2];
        itemWidth += boxSize + 3;

        // When both texts are single-line and fit, they share one row. Example: contentWidth 200,
        // labelWidth 60 and value width 80 give 147 < 200, so itemWidth becomes 143, then 147.
        if (labelLayout[0] == 1 && valueLayout[0] == 1) {
            if (labelWidth + 7 + itemWidth < canvas.contentWidth) {
                itemWidth = labelWidth + 3 + itemWidth;
                height = rowHeight;
            } else {
                height = rowHeight << 1;
                if (labelWidth > itemWidth) {
                    itemWidth = labelWidth;
                }
            }
        } else {
            height = (labelLayout[0] + valueLayout[0]) * rowHeight;
            if (labelWidth > itemWidth) {
                itemWidth = labelWidth;
            }
        }
        itemWidth += 4;
    }

    public final void drawItem(Graphics g) {
        int startX = canvas.centerX(itemWidth) + 2;
        int startY;
        if ((startY = canvas.adjustY(top)) <= canvas.height
            && startY + height >= 0) {
            if (focused) {
                canvas.fillItemBackground(g, itemWidth, top, height);
                g.setColor(canvas.borderColor);
            } else {
                g.setColor(canvas.textColor);
            }
            if (checked) {
                // Subtraction binds before the shift, so the circle is centred in the row:
                // rowHeight 14 and boxSize 8 give an offset of 3.
                g.fillArc(startX, startY + (rowHeight - boxSize >> 1), boxSize, boxSize, 0, 360);
            }
            g.drawArc(startX, startY + (rowHeight - boxSize >> 1), boxSize, boxSize, 0, 360);

            int textX = startX + boxSize + 3;
            canvas.drawLines(g, (byte) 0, textX, startY, labelChars, labelLayout);

            // One row moves the second circle and text right past the label; stacked moves them
            // down by the label's line count.
            if (height == rowHeight) {
                startX += labelWidth + 3;
                textX += labelWidth + 3;
            } else {
                startY += canvas.fontHeight * labelLayout[0];
            }
            if (!checked) {
                g.fillArc(startX, startY + (rowHeight - boxSize >> 1), boxSize, boxSize, 0, 360);
            }
            g.drawArc(startX, startY + (rowHeight - boxSize >> 1), boxSize, boxSize, 0, 360);

            canvas.drawLines(g, (byte) 0, textX, startY, valueChars, valueLayout);
        }
    }

    public final boolean handleKey(int keyCode) {
        if (keyCode == Canvas.FIRE) {
            if (focused) {
                // Only fire while focused toggles and returns true as handled; anything else
                // returns false.
                checked = !checked;
                if (listener != null) {
                    listener.handleAction(this);
                }
                return true;
            }
        }
        return false;
    }
}

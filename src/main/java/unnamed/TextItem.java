/*
 * Draws a framed block of wrapped, centered text that can be focused and reports FIRE presses to
 * its listener. The constructor wraps the string through the canvas and sizes the item from the
 * resulting layout. drawItem positions the item with the canvas's centering and scroll adjustment
 * and picks colors from the focus state and inverted mode.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextItem extends BaseItem {
    private int extraHeight = 0;
	private char[] chars;
	private short[] layout;

	public TextItem(ScrollCanvas canvas, String inputString, int top, int forcedWidth) {
		super(canvas, top);
		// Two pixels cover the one-pixel frame lines above and below the text; each wrapped line
		// then adds fontHeight, e.g. 2 lines at 14 give 30.
		height = 2;

		if (inputString != null) {
			this.chars = inputString.toCharArray();
			// Forced widths of 12 or less are ignored in favor of the canvas content width; 6
			// pixels are always left for frame and padding.
			if (forcedWidth <= 12) {
				layout = canvas.wrapText(this.chars, canvas.contentWidth - 6);
			} else { 
				layout = canvas.wrapText(this.chars, forcedWidth - 6);
			}
			this.itemWidth = layout[2] + 6;
			
			super.height += layout[0] * canvas.fontHeight;
		}
	}

    public final void drawItem(Graphics graphics) {
		int x = canvas.centerX(this.itemWidth);
		int y = canvas.adjustY(this.top);
		int bottom = y + height;
		if (y > canvas.height || bottom < 0) {
			return;
		}
		
		if (this.focused) {
			// draw background
			canvas.fillItemBackground(graphics, itemWidth, top, height);
			graphics.setColor(canvas.borderColor);
		} else {
			graphics.setColor(canvas.textColor);
		}

		// An item made without text draws only its frame.
		if (this.layout != null) {
			// Offsets by half the padding around the widest line, and direction 1 centers each
			// line within it.
			canvas.drawLines(graphics, (byte) 1, x + ((this.itemWidth-this.layout[2]) >> 1), y+1, this.chars, this.layout);
		}
		
		// Right and bottom edges use one color, and in inverted mode the left and top edges use
		// the other, giving a bevel.
		if (this.focused) {
			graphics.setColor(canvas.trackColor);
		} else {
			graphics.setColor(canvas.textColor);
		}
		int xright = x+itemWidth;
		graphics.drawLine(xright, y, xright, bottom-1);
		graphics.drawLine(x, bottom, xright, bottom);
		if (canvas.inverted) {
			if  (this.focused) { 
				graphics.setColor(canvas.textColor);
			} else {
				graphics.setColor(canvas.trackColor);
			}
		}
		graphics.drawLine(x, y, x, bottom-1);
		graphics.drawLine(x, y, xright, y);
	}

	public final boolean handleKey(int key) {
		if (this.focused && key == Canvas.FIRE) {
			if (listener != null) {
				listener.handleAction(this);
			}
			return true;
		}
		return false;
	}
	
	public final int getHeight() {
		// extraHeight is set to 0 and no method here changes it.
		return height + extraHeight;
	}
}

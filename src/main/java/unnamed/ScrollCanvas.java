/*
 * Provides the scrollable drawing surface for the app, and its text layout: paint fills the
 * background, may draw the icon, passes the Graphics to app.paint and then draws the scrollbar
 * when scrolling is on. setContentHeight must run whenever content height changes, because
 * scrollable, maxScroll and the thumb geometry it sets drive centerX, adjustY, scrollTo and key
 * handling. wrapText turns a char array into a short layout array (a header, then
 * start/length/width triples), and drawLines walks that layout to draw the lines. Key presses go
 * to the app first and scroll the view only if the app does not consume them.
 */
package unnamed;

import SunMoon.SunMoonMain;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollCanvas extends Canvas {
	private int scrollbarWidth;
	private static boolean showImage;
	private Image image;
	/**
	 * imageX is the horizontal center of the full screen width and imageY centers the icon
	 * vertically; both are static, so every instance shares them.
	 */
	private static int imageY;
	private static int imageX;
	public final int height;
	public final int contentWidth;
	/**
	 * Static flag set by setContentHeight; it switches centerX, adjustY, keyPressed and paint
	 * between fixed-centered layout and scrolled layout.
	 */
	private static boolean scrollable;
	public int scrollOffset;
	/**
	 * When scrollable, this is the largest allowed scrollOffset; when not, it is the unused
	 * vertical slack that adjustY splits in half.
	 */
	public int maxScroll;
	private int scrollStep;
	private int thumbHeight;
	/**
	 * 16.16 fixed-point ratio of the track length (height minus 2) to the content height, used to
	 * map scroll offsets to thumb pixels.
	 */
	private int scaleFactor;
	private int thumbTop;
	public final SunMoonMain app;
	public final int fontHeight;
	public Font smallFont;
	public Font altFont;
	public final int textColor;
	public final int focusColor;
	public final int dimColor;
	public final int trackColor;
	public final int backgroundColor;
	public final int thumbColor;
	public final int borderColor;
	public final int accentColor;
	public static int sharedScrollbarWidth;
	public final boolean inverted;
	public final int colorCount;
	
	// word wrapping
	private static int charIndex;
	/**
	 * charIndex is the wrap scan position, and lineStart/lineLength describe the line nextLine
	 * produced last; they are static, so they are shared across instances.
	 */
	private static int lineLength;
	private static int lineStart;

	public ScrollCanvas(SunMoonMain app, Image iconImage, boolean inverted) {
		this.app = app;
		this.inverted = inverted;
		
		colorCount = Display.getDisplay(this.app).numColors(); 
		
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		smallFont.charWidth(' ');
		fontHeight = smallFont.getHeight();
		
		this.height = getHeight();
		// Screens taller than 90 pixels get a 6-pixel scrollbar and an underlined altFont; smaller
		// ones get 4 pixels and a plain font.
		if (this.height > 90) {
			scrollbarWidth = 6;
			altFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);		
		} else {
			scrollbarWidth = 4;
			altFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);		
		}
		
		sharedScrollbarWidth = scrollbarWidth;
		// The scrollbar strip is reserved at the right edge, so content layout uses the remaining
		// width.
		this.contentWidth = getWidth() - sharedScrollbarWidth;
		
		this.scrollStep = fontHeight;
		
		showImage = false;
		this.imageX = (this.contentWidth + sharedScrollbarWidth) >> 1;
		// The icon is shown only in inverted mode; with a null icon showImage stays false.
		if (iconImage != null) {
			this.image = iconImage;
			this.imageY = (this.height - this.image.getHeight()) >> 1;
			if (inverted) {
				showImage = true;		
			}
		} else {
			this.image = null;
		}
		if (this.inverted) {
			this.backgroundColor = 0x1122; // very dark blue
			this.textColor = 0xDDEEFF; // light blue
			this.focusColor = 0xDDEEFF;
			this.dimColor = 0xA6A8F9;
			this.trackColor = 0x445566; // grey blue
			this.thumbColor = 0x40C040; // green
			this.borderColor = 0xDDEEFF;
			this.accentColor = 0xDDEEFF;
		} else {
			this.textColor = 0xFFFFFF;
			this.focusColor = 0xFFFFFF;
			this.dimColor = 0xFFFFFF;
			this.trackColor = 0xFFFFFF;
			this.thumbColor = 0xFFFFFF;
			this.borderColor = 0x000000;
			this.accentColor = 0x000000;
			this.backgroundColor = 0x000000;
		}
	}
	
	public final void paint(Graphics graphics) {
		graphics.setFont(this.smallFont);
		graphics.setColor(this.backgroundColor);
		// Clearing the full width also clears the scrollbar strip, so a canvas that is no longer
		// scrollable leaves no old bar behind.
		graphics.fillRect(0, 0, this.contentWidth + sharedScrollbarWidth, this.height);
		
		// draw the image
		if (this.showImage) {
			graphics.drawImage(this.image, this.imageX, this.imageY, Graphics.HCENTER | Graphics.TOP);
		}
		
		// call program paint
		app.paint(graphics);
		
		if (this.scrollable) {
			drawScrollbar(graphics);
		}
	}
	private void drawScrollbar(Graphics graphics) {
		if (graphics == null) {
			return;
		}
		graphics.setColor(this.trackColor);
		// The track is drawn first, then the thumb one pixel inside it, then the border on top so
		// the thumb cannot cover the frame.
		graphics.fillRect(this.contentWidth, 0, this.scrollbarWidth-1, this.height-1);

		graphics.setColor(this.thumbColor);
		graphics.fillRect(this.contentWidth + 1, this.thumbTop+1, this.scrollbarWidth, this.thumbHeight);

		graphics.setColor(this.borderColor);
		graphics.drawRect(this.contentWidth, 0, this.scrollbarWidth-1, this.height-1);
	}
	
	// recalculates the scrollbar parameters for the given content height
	public final void setContentHeight(int contentHeight, int defaultOffset) {
		// Content that fits is not scrollable; maxScroll then holds the free space, and
		// scrollTo(maxScroll >> 1) sets the offset to half of it.
		if (this.height >= contentHeight) {
			this.scrollable = false;
			this.maxScroll = this.height - contentHeight;
			this.scaleFactor = ((this.height-(1*2)) << 16) / this.height;
			this.thumbHeight = ((this.scaleFactor * contentHeight) >> 16) + 1;
			scrollTo(this.maxScroll >> 1);
		} else { // contentHeight > this.height
			this.scrollable = true;
			// round maxScroll up to a multiple of scrollStep
			this.maxScroll = contentHeight - this.height;
			// Rounds up to a whole number of scroll steps, e.g. content 130, height 100, step 12:
			// 30 % 12 = 6, so 30 - (6 - 12) = 36.
			if ((this.maxScroll % this.scrollStep) != 0) this.maxScroll -= (this.maxScroll % this.scrollStep) - this.scrollStep;

			this.scaleFactor = ((this.height-(1*2)) << 16) / contentHeight;
			// Thumb length is the visible share of the track, e.g. height 100 and content 130 give
			// 98 * 100 / 130 = 75, plus 1 = 76.
			this.thumbHeight = ((this.scaleFactor * this.height) >> 16) + 1;
			// Scrolling to the end first makes scrollTo trim thumbHeight so the thumb fits at the
			// bottom (76 becomes 71 in the example above); the trimmed height is kept, and the
			// view then returns to the top.
			scrollTo(this.maxScroll);
			scrollTo(0);
		}
	}
	// clamps the offset to [0, maxScroll] and updates the thumb
	public final void scrollTo(int newOffset) {
		// Clamps the offset into [0, maxScroll].
		this.scrollOffset = newOffset < (this.maxScroll) ? (newOffset < 0 ? 0 : newOffset) : this.maxScroll;
		this.thumbTop = (this.scrollOffset * this.scaleFactor) >> 16;
		
		// The track runs inside a one-pixel border at the top and bottom, so the thumb must end
		// within height - 2.
		int scrollLimit = (this.height-(1*2));
		if (this.thumbTop >= scrollLimit) {
			this.thumbTop = scrollLimit -1;
		}
		if (this.thumbTop + this.thumbHeight > scrollLimit) {
			// This shrink changes thumbHeight itself, and only the next setContentHeight restores
			// it.
			this.thumbHeight -= (this.thumbTop + this.thumbHeight) - scrollLimit;
		}
	}
	
	public final void hideImage() {
		this.showImage = false;
	}
	public final void showImage() {
		// Showing the icon takes both a non-null image and inverted mode.
		if (this.image == null || !inverted) {
			this.showImage = false;
		} else{
			this.showImage = true;		
		}
	}
	
	public final int measureString(String text) {
		return smallFont.stringWidth(text);
	}
	public final int measureChar(char e) {
		return smallFont.charWidth(e);
	}
	
	public final int centerX(int width) {
		// With a 176-pixel screen and a 6-pixel bar, a 100-pixel item starts at x 38 when not
		// scrollable and at 35 when scrollable.
		if (!this.scrollable) {
			// center within the full width
			return ((this.contentWidth + sharedScrollbarWidth - width) >> 1);	
		} else {
			// center within the area left of the scrollbar
			return (this.contentWidth - width) >> 1;		
		}
	}
	
	public final int adjustY(int itemY) {
		if (!this.scrollable) {
			// Non-scrollable content is shifted down by half the slack, e.g. height 100 and
			// content 60 draw an item at y 0 at y 20; scrollOffset is also reset to 0 here.
			final int yPos = itemY + (this.maxScroll >> 1);
			this.scrollOffset = 0;
			return yPos;
		} else {
			final int yPos = itemY - this.scrollOffset;
			return yPos;
		}
	}
	
	public final void keyPressed(int key) {
		int keyAction = 0;
		// getGameAction throws IllegalArgumentException for key codes it does not know, and such
		// keys are ignored.
		try {
			keyAction = getGameAction(key);
		} catch (IllegalArgumentException e) {
			return;
		}
		// The app gets the key first; if it consumes it, no scrolling happens.
		if (this.app.keyPressed(keyAction)) {
			repaint();
			return;
		}
		if (!this.scrollable) {
			return;
		}
		if (keyAction == Canvas.UP) {
			scrollTo(this.scrollOffset - this.scrollStep);
		} else if (keyAction == Canvas.DOWN) {
			scrollTo(this.scrollOffset + this.scrollStep);
		}
		// When scrolling is on, every key the app did not consume triggers a repaint, not only UP
		// and DOWN.
		repaint();
	}
	
	public final synchronized short[] wrapText(char buffer[]) { 
		return wrapText(buffer, this.contentWidth);
	}
	public final synchronized short[] wrapTextWithFont(char buffer[], int customWidth, Font customFont) {
		Font originalFont = this.smallFont;
		// wrapText measures with smallFont, so swapping it in here makes the layout use
		// customFont; the original is restored afterwards.
		this.smallFont = customFont;
		short[] wrappedText = wrapText(buffer, customWidth);
		this.smallFont = originalFont;
		return wrappedText;
	}
	public final synchronized short[] wrapText(char buffer[], int width) { 
		// Widths narrower than the 'M' glyph fall back to contentWidth.
		if (width < this.smallFont.charWidth('M')) {
			width = this.contentWidth;
		}
		// If even contentWidth is narrower than 'M', the whole buffer becomes one line entry
		// starting at 0, with no terminating entry.
		if (buffer != null && width < this.smallFont.charWidth('M')) {
			final short[] itemData = new short[6];
			itemData[0] = 1;
			itemData[1] = (short)this.smallFont.charsWidth(buffer, 0, buffer.length);
			itemData[2] = (short)buffer.length;

			itemData[3] = 0;
			itemData[4] = (short)buffer.length;
			itemData[5] = itemData[1];
			
			return itemData;
		}
		// A null buffer gets one empty line entry.
		if (buffer == null) {
			final short[] itemData = new short[6];
			itemData[0] = 1;
			itemData[1] = (short)0;
			itemData[2] = (short)-1;

			itemData[3] = 0;
			itemData[4] = 0;
			itemData[5] = 0;
			
			return itemData;
		}
		// header: line count, total length, largest width; then start, length, width per line
		short itemPos = 3;
		// 30 shorts hold the header plus nine line triples before the array has to grow.
		short[] itemData = new short[30]; // grown below when full
		short lineCount = 0;
		short itemLength = 0;
		int largestWidth = 0;
		// Resets the shared cursor, because nextLine continues from wherever charIndex was left.
		this.lineStart = this.lineLength = this.charIndex = 0;
		while (this.charIndex < buffer.length) {
			final int lineWidth = nextLine(buffer, width);
			
			// add line data
			itemData[itemPos++] = (short)this.lineStart;
			itemData[itemPos++] = (short)this.lineLength; 
			itemLength += (short)this.lineLength;
			
			itemData[itemPos++] = (short)(lineWidth - 1);
			
			if (itemData[(itemPos - 1)] > largestWidth) {
				largestWidth = itemData[(itemPos - 1)];
			}
			lineCount++;
			
			// Growing by half (30, 45, 67) whenever fewer than four slots remain keeps room for
			// either another triple or the four-short terminator.
			if (itemPos > itemData.length - 4) {
				final short[] expandedData = new short[itemData.length + (itemData.length >> 1)];
				System.arraycopy(itemData, 0, expandedData, 0, itemData.length);
				itemData = expandedData;
			}
		}
		
		// terminating entry
		itemData[itemPos++] = (short)buffer.length;
		itemData[itemPos++] = 0;
		itemData[itemPos++] = 0;
		itemData[itemPos++] = -1;
		
		// Copies into an array of exactly the used length.
		final short tempData[] = new short[itemPos];
		System.arraycopy(itemData, 0, tempData, 0, itemPos);
		itemData = tempData;
		
		itemData[0] = lineCount;
		itemData[1] = itemLength;
		itemData[2] = (short)largestWidth;
		
		System.gc();
		
		return itemData;
	}
	private int nextLine(final char buffer[], int width) {
		// Returns the pixel width of the line, leaves it in lineStart/lineLength and moves
		// charIndex to where the next line begins.
		if (this.charIndex == buffer.length) {
			return 0;
		}
		
		// skip leading spaces
		while (buffer[this.charIndex] == ' ') {
			if (++this.charIndex == buffer.length) {
				// Only spaces were left, which make an empty last line.
				this.lineStart = this.charIndex;
				this.lineLength = 0;
				return 0;
			}
		}
		
		int lineWidth = 0;
		int spaceWidth = 0;
		this.lineStart = this.charIndex;
		int lastSpace = this.charIndex;
		
		while(this.charIndex < buffer.length) { 
			final char ch = buffer[this.charIndex++];
			// charIndex is stepped back so that trimTrailingSpaces ends the line before the
			// newline, then stepped past the newline so the next line starts after it.
			if(ch == '\n'){
				this.charIndex--;
				final int result = trimTrailingSpaces(buffer, lineWidth);
				this.charIndex++;
				return result;
			}
			
			final int charWidth = smallFont.charWidth(ch);
			// If this character would overflow the width, the line ends here.
			if((lineWidth + charWidth) > width){
				// break at the last space if there is one
				if (ch != ' ' && lastSpace != this.lineStart) { 
					this.charIndex = lastSpace;
					lineWidth = spaceWidth;
				} else if (ch != ' ') {
					// If a word has no space to break at, it is split: the overflowing character
					// starts the next line.
					this.charIndex--;
				}
				
				final int result = trimTrailingSpaces(buffer, lineWidth);
				// A newline right after the break is consumed, so it does not produce an extra
				// empty line.
				if (this.charIndex < buffer.length && buffer[this.charIndex] == '\n') {
					this.charIndex++;
				}
				return result;
			}
			
			// Records where a word boundary is and the line width up to it.
			if(ch == ' '){
				lastSpace = this.charIndex - 1;
				spaceWidth = lineWidth;
			}
			
			lineWidth += charWidth;
		}
		return trimTrailingSpaces(buffer, lineWidth);
	}
	
	private int trimTrailingSpaces(final char buffer[], int width) {
		// endIndex is the last character that belongs to the line.
		final int endIndex = this.charIndex - 1; 
		// If no character comes before the break, e.g. a newline right at lineStart, lineLength is
		// set to 1 and the width is returned unchanged.
		if (endIndex < this.lineStart) {
			this.lineLength = 1;
			return width; 
		}
		
		final int spaceWidth = smallFont.charWidth(' ');
		int trimmedEndIndex = endIndex;
		// Trailing spaces are dropped from the length and the width, e.g. "ab  " from index 0
		// becomes length 2 and loses two space widths.
		while (buffer[trimmedEndIndex] == ' ' && trimmedEndIndex > this.lineStart) {
			trimmedEndIndex--;
			width -= spaceWidth;
		}
		trimmedEndIndex++;
		
		// Keeps the line from extending past the end of the buffer.
		if(trimmedEndIndex >= buffer.length) {
			trimmedEndIndex = buffer.length;
		}
		this.lineLength = trimmedEndIndex - this.lineStart;
		
		return width;
	}
	
	public final void drawText(Graphics graphics, final char text[], final short layout[], final int y) {
		graphics.setColor(this.textColor);
		// Centers the block by its widest line (layout[2]) and left-aligns each line within it, at
		// the scroll-adjusted y.
		drawLines(graphics, (byte)0, centerX(layout[2]), adjustY(y), text, layout);
	}
	public final void drawTextWithFont(Graphics graphics, final byte direction, final int x, final int y, final char text[], final short layout[], Font customFont) {
		Font originalFont = this.smallFont;
		this.smallFont = customFont;
		// Both the field and the Graphics font are swapped, because drawLines uses smallFont for
		// line spacing; x and y are used as given, without centering or scroll adjustment.
		graphics.setFont(this.smallFont);
		drawLines(graphics, direction, x, y, text, layout);
		this.smallFont = originalFont;
		graphics.setFont(this.smallFont);
	}
	// direction: 0 = left, 1 = centered, 2 = right-aligned within the widest line
	public final void drawLines (Graphics graphics, final byte direction, final int x, int y, final char text[], final short layout[]) {
		int offset = 3;
		int newX = x;
		// The loop stops at the terminator entry, whose start equals text.length.
		for(short i = layout[offset]; i < text.length; i = layout[offset]) {
			final short lineLength = layout[offset+1];
			// Zero-length lines draw nothing but still advance y.
			if (lineLength != 0) {
				// Graphics.HCENTER is 1, so direction 1 centers each line within the widest, e.g.
				// a widest of 99 and a line of 59 shift it by 20.
				if(direction == Graphics.HCENTER) {
					newX = x + ((layout[2]-layout[offset+2]) >> 1);
				} else if(direction == 2) {
					newX = x + (layout[2]-layout[offset+2]);
				}
				
				// One-character lines use drawChar.
				if (lineLength == 1) {
					graphics.drawChar(text[i], newX, y, Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawChars(text, i, lineLength, newX, y, Graphics.TOP | Graphics.LEFT);
				}
			}
			
			offset += 3;
			// Layouts without a terminator, such as the one-entry fallback, end here when the
			// entries run out.
			if (offset < layout.length) {
				y += this.smallFont.getHeight();
			} else {
				return;
			}
		}
	}
	
	public final void fillItemBackground(Graphics graphics, int lineWidth, int y, int height) {
		// Odd widths are raised to the next even value, e.g. 75 becomes 76, before centering.
		if ((lineWidth & 1) != 0) {
			lineWidth++;
		}
		final int x = centerX(lineWidth); 
		
		y = adjustY(y);

		// Fills only when some part of the band lies between 0 and the canvas height.
		if (y <= this.height && y + height >= 0) {
			graphics.setColor(this.thumbColor);
			if (this.height <= 90) {
				graphics.fillRect(x, y, lineWidth, height);
			} else {
				graphics.fillRect(x, y, lineWidth, height);
			}
		}
	}
}

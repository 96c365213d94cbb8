/*
 * Displays an optional wrapped heading above one entry taken from a byte table, and lets the user
 * browse entries or pick a character to jump between entries by it. Each entry in data between
 * start and end is a length byte, that many character bytes, a copy of the length and prefixLength
 * further bytes, so nextItemIndex and previousItemIndex can step either way with wrap-around.
 * wrapLines lays out the entry at cursor and sets height and itemWidth, which getHeight and paint
 * depend on; handleKey drives navigation through these and notifies the listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class WrappedText extends BaseItem {

    private char[] chars;
    private short[] widths;
    private int lineY, maxLineWidth;

    /**
     * Index of the character after which paint starts a new line, or -1; only the latest break
     * found is kept.
     */
    private int wrapIndex;
    /**
     * Offset of the length byte of the entry being shown.
     */
    public int cursor;
    private int start, end;
    private byte[] data;
    /**
     * Count of bytes following each entry's trailing length copy; entries are length +
     * prefixLength + 2 bytes apart.
     */
    private int prefixLength;

    public WrappedText(ScrollCanvas scrollCanvas, int top, String text, byte[] data, int prefixLength, int start, int end) {
        super(scrollCanvas, top);

        this.start = start;
        this.end = end;
        this.prefixLength = prefixLength;
        this.data = data;

        if (text != null) {
            this.chars = text.toCharArray();
            this.widths = canvas.wrapText(chars);
        }

        wrapLines(0);
    }

    public final void setTop(int i) {
        top = i;
    }

    public final int getTop() {
        return top;
    }

    public final void setData(byte[] data, int start, int end, int prefixLength) {
        focusOrder = -1;
        this.start = start;
        this.end = end;
        this.prefixLength = prefixLength;
        this.data = data;
        wrapLines(this.start);
    }

    // Lays out the entry at offset, breaking the line at the last non-letter that fits
    public final void wrapLines(int offset) {
        wrapIndex = -1;
        // With no table or an empty range, the layout is left untouched and getHeight returns 0.
        if (this.data == null || start == end) return;

        if (offset < start || offset >= end) offset = start;

        lineY = canvas.fontHeight;
        cursor = offset++;

        maxLineWidth = 0;

        byte len = this.data[cursor];
        int wordWidth = 0, lineWidth = 0;
        int word = 0, wlen = 0;
        char c;
        int w;

        for (int i = 0; i < len; i++) {
            c = (char) this.data[offset];
            w = canvas.measureChar(c);

            // Any character outside A-Z and a-z is a break candidate; wordWidth includes it, so it
            // stays at the end of the line it closes.
            if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) {
                word = offset;
                wordWidth = lineWidth + w;
                wlen = i;
            }

            // Wraps when the next character would reach the content width less the scrollbar;
            // reaching it exactly also wraps.
            if (lineWidth + w >= canvas.contentWidth - ScrollCanvas.sharedScrollbarWidth) {
                // If the candidate is the very character that overflows, the break moves back to
                // just before it.
                if (offset == word) {
                    word = word - 1;
                    wordWidth = wordWidth - w;
                    wlen = wlen - 1;
                }

                // word 0 means no candidate. Example: usable width 50, 6-pixel characters, entry
                // "ab cdefgh": the space at index 2 gives wordWidth 18; h at index 8 reaches 54,
                // so the line closes at 18, wrapIndex becomes 2 and scanning resumes at c.
                if (word != 0) {
                    lineWidth = wordWidth;
                    i = wlen + 1;
                    offset = word + 1;
                    // Used up, so a later line with no candidate of its own breaks before the
                    // current character.
                    word = 0;
                }

                // Steps back so the loop's increments land on the next character to lay out; with
                // no candidate that is the overflowing character itself.
                i--;
                offset--;
                wrapIndex = i;

                if (maxLineWidth < lineWidth) maxLineWidth = lineWidth;
                lineY += canvas.fontHeight;
                lineWidth = 0;
            } else {
                lineWidth += w;
            }
            offset++;
        }

        if (maxLineWidth < lineWidth) maxLineWidth = lineWidth;
        // Without a heading the entry alone sets the size; otherwise the width is the wider of
        // heading and entry, and the height stacks the heading lines above the entry lines.
        if (widths == null) {
            height = lineY;
            itemWidth = maxLineWidth + 4;
            return;
        }

        if (widths[2] > maxLineWidth) itemWidth = widths[2] + 4;
        else itemWidth = maxLineWidth + 4;

        height = lineY + widths[0] * canvas.fontHeight;

    }

    public final int getHeight() {
        if (data == null || start == end) return 0;
        return height;
    }

    public final void paint(Graphics gfx) {
        if (data == null || start == end) return;

        if (chars != null) {
            gfx.setColor(focused ? canvas.borderColor : canvas.textColor);
            canvas.drawText(gfx, chars, widths, top);
        }

        // top is used as the item's y coordinate.
        int y = top;
        // The entry starts below the heading; the background fill gets this unadjusted y, while
        // drawing uses the adjusted one.
        if (chars != null) {
            y += widths[0] * canvas.fontHeight;
        }
        if (focused) canvas.fillItemBackground(gfx, maxLineWidth + 4, y, lineY);

        gfx.setColor(focused ? canvas.borderColor : canvas.textColor);
        final int sx = canvas.centerX(maxLineWidth);
        int x = sx;
        y = canvas.adjustY(y);
        char c;
        for (int i = 0; i < data[cursor]; i++) {
            c = (char) data[cursor + 1 + i];
            // In picking mode the chosen character gets a thumbColor block one pixel wider than
            // itself and is drawn in borderColor.
            if (i == focusOrder && !focused) {
                gfx.setColor(canvas.thumbColor);
                gfx.fillRect(x - 1, y, canvas.measureChar(c) + 1, canvas.fontHeight);
                gfx.setColor(canvas.borderColor);
                gfx.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
                gfx.setColor(canvas.textColor);
            } else {
                gfx.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
            }

            x += canvas.measureChar(c);
            if (i == wrapIndex) {
                x = sx;
                y += canvas.fontHeight;
            }
        }
    }

    public final int nextItemIndex(int offset) {
        if (data == null || start == end) return 0;
        if (offset < start || offset >= end) offset = start;
        // Skips the length byte, the characters, the length copy and the prefixLength bytes; e.g.
        // prefixLength 2 and length 5 at offset 10 give 19. Past the end it wraps to start, and an
        // out-of-range offset counts as start.
        int index = prefixLength + data[offset] + offset + 2;
        if (index >= end) index = start;

        return index;
    }

    public final void scrollForward() {
        wrapLines(nextItemIndex(cursor));
    }

    public final int previousItemIndex(int fromOffset) {
        if (data == null || start == end) return 0;
        fromOffset = Math.min(fromOffset, end);
        // Stepping back from start, or from end or beyond, continues from end, so the first
        // entry's predecessor is the last.
        fromOffset = fromOffset > start ? fromOffset : end;
        fromOffset -= (prefixLength + 1);
        // The byte just before the prefixLength bytes must hold the previous entry's length;
        // continuing the example, 19 - 3 = 16 reads 5, and 16 - 6 = 10.
        fromOffset -= (data[fromOffset] + 1);
        return fromOffset;
    }

    public final void scrollBack() {
        wrapLines(previousItemIndex(cursor));
    }

    /**
     * While focused, LEFT/RIGHT change the entry and FIRE switches to picking a character.
     * Otherwise LEFT/RIGHT move the chosen character with wrap-around, FIRE goes back and reports
     * handleItemChanged, and UP/DOWN jump between entries.
     */
    public final boolean handleKey(int key) {
        // focusOrder serves as the chosen character's index, -1 while browsing.
        if (focused) {
            if (key == Canvas.FIRE) {
                focused = false;
                focusOrder = 0;
                return true;
            } else if (key == Canvas.LEFT) {
                scrollBack();
                return true;
            } else if (key == Canvas.RIGHT) {
                scrollForward();
                return true;
            }
        } else {
            if (key == Canvas.LEFT) {
                focusOrder--;
                if (focusOrder < 0) {
                    focusOrder = data[cursor] - 1;
                }
                return true;
            } else if (key == Canvas.RIGHT) {
                focusOrder++;
                if (focusOrder >= data[cursor]) {
                    focusOrder = 0;
                }
                return true;
            } else if (key == Canvas.FIRE) {
                focused = true;
                focusOrder = -1;
                if (listener != null) listener.handleItemChanged(this);
                return true;
            } else if (key == Canvas.UP || key == Canvas.DOWN) {
                // Jump to the neighbouring entry that differs at the selected character
                int pos = cursor;
                if (focusOrder == 0) {
                    // DOWN walks back past the current group, then past the whole preceding group,
                    // and steps forward once. E.g. with first letters a a b b c and cursor on c,
                    // it lands on the first b.
                    if (key == Canvas.DOWN) {
                        while ((pos = previousItemIndex(pos)) != cursor && this.data[pos + 1] == this.data[cursor + 1]) {
                        }
                        int next = pos;
                        while ((pos = previousItemIndex(pos)) != next && this.data[pos + 1] == this.data[next + 1]) {
                        }
                        pos = nextItemIndex(pos);

                    }

                    // UP moves forward to the first entry whose first character differs, stopping
                    // at cursor if all match.
                    if (key == Canvas.UP) {
                        while ((pos = nextItemIndex(pos)) != cursor && this.data[pos + 1] == this.data[cursor + 1]) {
                        }
                    }

                    wrapLines(pos);
                    if (listener != null) listener.handleAction(this);
                    return true;

                } else {
                    // Deeper in, jumps stay inside the run that shares the characters before
                    // focusOrder. DOWN walks back to the nearest entry differing at focusOrder,
                    // then back to the first entry of that entry's sub-run.
                    if (key == Canvas.DOWN) {
                        int old;
                        boolean ok = false;
                        do {
                            pos = previousItemIndex(pos);

                            if (!sameTextPrefix(pos, cursor)) break;
                            if (this.data[pos + focusOrder + 1] != this.data[cursor + focusOrder + 1]) {
                                old = pos;
                                do {
                                    old = previousItemIndex(old);
                                    if (!sameTextPrefix(old, cursor)) ok = true;
                                    if (ok || this.data[pos + focusOrder + 1] != this.data[old + focusOrder + 1]) {
                                        pos = nextItemIndex(old);
                                        ok = true;
                                    }
                                } while (!ok);
                            }
                            if (pos == cursor) ok = true;
                        } while (!ok);
                        // Leaving the run without finding a difference wraps: it goes forward to
                        // the run's last entry, then back to the first entry of its sub-run.
                        if (!ok) {
                            old = cursor;
                            do {
                                old = nextItemIndex(old);
                            } while (sameTextPrefix(old, cursor));
                            pos = old = previousItemIndex(old);
                            do {
                                old = previousItemIndex(old);
                                if (!sameTextPrefix(old, cursor)) ok = true;
                                if (ok || this.data[pos + focusOrder + 1] != this.data[old + focusOrder + 1]) {
                                    pos = nextItemIndex(old);
                                    ok = true;
                                }
                            } while (!ok);
                        }
                        if (pos != cursor) wrapLines(pos);
                        // handleAction is reported even when the position did not change.
                        if (listener != null) listener.handleAction(this);
                        return true;

                    } else if (key == Canvas.UP) {
                        int old;
                        boolean ok = false;
                        // UP walks forward to the first entry differing at focusOrder; leaving the
                        // run instead wraps to the run's first entry.
                        do {
                            pos = nextItemIndex(pos);
                            if (!sameTextPrefix(pos, cursor)) break;
                            if (this.data[pos + focusOrder + 1] != this.data[cursor + focusOrder + 1] || pos == cursor) {
                                ok = true;
                            }
                        } while (!ok);
                        if (!ok) {
                            old = cursor;
                            do {
                                old = previousItemIndex(old);
                            } while (sameTextPrefix(old, cursor));
                            pos = nextItemIndex(old);
                        }
                        if (pos != cursor) wrapLines(pos);
                        if (listener != null) listener.handleAction(this);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when entry a has a character at focusOrder and matches entry b in every character
     * before it; e.g. with focusOrder 2, cab and cat match, while ca does not.
     */
    private boolean sameTextPrefix(int aOffset, int bOffset) {
        if (data[aOffset] <= focusOrder) return false;
        for (int i = 1; i <= focusOrder; i++) {
            if (data[aOffset + i] != data[bOffset + i]) return false;
        }
        return true;
    }

}

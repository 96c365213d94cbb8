/*
 * Holds a time zone offset as four characters (sign, tens, units and a fraction sign) that
 * setOffset and getOffset convert to and from minutes, and draws them as fixed-width cells after a
 * label. Keys move the item between three states: highlighted (focused set), editing one cell
 * (focused clear, focusOrder 0–3) and idle (focused clear, focusOrder −1). In the editing state
 * left/right pick a cell, up/down change it, and each change calls listener.handleAction. FIRE
 * switches between highlighted and editing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// ScrollCanvas item for entering a time zone offset (sign, two hour digits, fraction character)
// Up/down to nudge, left/right to pick field.
public final class TimeZoneField extends BaseItem {
  /**
   * Width of '8', used as the fixed cell width for every character so the cells line up whatever
   * the glyph widths.
   */
  private int digitWidth;
  private int labelWidth;
  /**
   * Cells: sign '+' or '-', tens digit, units digit, and a fraction char (space, ¼, ½ or ¾); both
   * key edits and setOffset keep hours within 0–13 for '+' and 0–12 for '-'.
   */
  private char[] zoneDigits;

  public TimeZoneField(ScrollCanvas owner, int top) {
    super(owner, top);
    digitWidth = this.canvas.measureChar('8');
    labelWidth = this.canvas.measureString("Time zone:");
    // If the label and four digit cells don't fit on one line, the digits go on a second line.
    // height then holds 2 instead of fontHeight, and paint tests it to pick the layout.
    if (labelWidth + 4 + (digitWidth <<2) > this.canvas.contentWidth) {
      height = 0x0002;
      itemWidth = labelWidth + 4;
    } else {
      height = this.canvas.fontHeight;
      itemWidth = labelWidth + 7 + (digitWidth <<2);
    }
    // −1 means no cell is being edited; 0–3 index the zoneDigits cell under edit.
    focusOrder = -1;
    zoneDigits = new char[4];
    zoneDigits[0] = '+';
    zoneDigits[1] = '0';
    zoneDigits[2] = '0';
    zoneDigits[3] = ' ';
  }
  // paint
  // the digit being edited is drawn inverted; the whole item is highlighted when focused
  public final void paint(Graphics g) {
    int x; // x & y offsets (x-location depends on the height, used as a layout flag)
    int y;
    // With a blank fraction cell that isn't being edited on the one-line layout, the block is
    // centred without that last cell so the visible text looks centred.
    if (((zoneDigits[3] == ' ') && (focusOrder != 3)) && (height == this.canvas.fontHeight))
      x = this.canvas.centerX(itemWidth - digitWidth)+2;
    else
      x = this.canvas.centerX(itemWidth)+2;
    // Nothing is drawn when the item lies wholly below or above the visible area.
    if (((y = this.canvas.adjustY(top)) > this.canvas.height) | (y + height < 0)) return;
      if (focused) {
        this.canvas.fillItemBackground(g, itemWidth, top, height);
        g.setColor(this.canvas.borderColor);
      } else
        g.setColor(this.canvas.textColor);
    g.drawString("Time zone:", x, y, g.TOP | g.LEFT);
    if (height == this.canvas.fontHeight)
      x += 3 + labelWidth;
    else
      y += this.canvas.fontHeight;
    for (int idx = 0; idx < 4; idx++) {
      // Only while editing (focused clear) is the current cell drawn inverted; a highlighted item
      // marks no cell.
      if ((idx == focusOrder) && (!focused)) {
        g.setColor(this.canvas.thumbColor);
        g.fillRect(x - 1, y, (digitWidth) +1, this.canvas.fontHeight);
        g.setColor(this.canvas.borderColor);
        // Shift binds looser than minus, so each char is centred in its cell by (digitWidth −
        // charWidth) >> 1.
        g.drawChar(zoneDigits[idx], (x + (digitWidth - this.canvas.measureChar(zoneDigits[idx])>>1)), y, g.TOP | g.LEFT);
        g.setColor(this.canvas.textColor);
      } else
        g.drawChar(zoneDigits[idx], (x + (digitWidth - this.canvas.measureChar(zoneDigits[idx])>>1)), y, g.TOP | g.LEFT);
      x += digitWidth;
    }
  }
  // handles only trivial keystrokes/digit cycling
  public final boolean handleKey(int dir) {
    // An idle item passes every key on.
    if ((!focused) && (focusOrder<0)) return false; // key not used by this item
    // Entering edit starts at the sign cell; leaving it returns to the highlighted state and
    // reports the new value through handleItemChanged.
    if (dir == Canvas.FIRE) {
      if (!focused) { focused = true; focusOrder = -1;
        if (listener != null) listener.handleItemChanged(this);
        return true;
      } else { focused = false; focusOrder = 0;
        return true;
      }
    }
    // While highlighted, only FIRE is used.
    if (focused) return false;
    // hour value from the two digits
    int hours = ((zoneDigits[1] - 0x30)*10) + (zoneDigits[2] - 0x30);
    if (dir == Canvas.LEFT) {
      if (focusOrder == 0) {
        // Wrapping left from the sign reaches the fraction cell only for hours that have a
        // fraction: 3 and 9 with either sign, +4, +5, +6, +8, +10 to +13 and −2; otherwise it
        // lands on the units digit.
        if ( (hours == 3) || (hours == 9) ||
            (((hours == 4) || (hours == 5) || (hours == 6) || (hours == 8) || (hours == 10) ||
             (hours == 11) || (hours == 12) || (hours == 13)) && (zoneDigits[0] == '+')) ||
             ((hours == 2) && (zoneDigits[0] == '-')))
          focusOrder = 3;
        else
          focusOrder = 2;
        return true;
      }
      focusOrder--;
      return true;
    } else if (dir == Canvas.RIGHT) {
      if (focusOrder == 2) {
        // The same hour list decides whether moving right from the units digit visits the fraction
        // cell or wraps to the sign.
        if ((hours == 3) || (hours == 9) ||
            (((hours == 4) || (hours == 5) || (hours == 6) || (hours == 8) || (hours == 10) ||
             (hours == 11) || (hours == 12) || (hours == 13)) && (zoneDigits[0] == '+')) ||
             ((hours == 2) && (zoneDigits[0] == '-')))
          focusOrder = 3;
        else
          focusOrder = 0;
        return true;
      }
      if (focusOrder == 3)
        focusOrder = 0;
      else
        focusOrder++;
      return true;
    }
    if (focusOrder == 0) {
      if ((dir == Canvas.UP) || (dir == Canvas.DOWN)) { // sign flip
        if (zoneDigits[0] == '+')
          zoneDigits[0] = '-';
        else
          zoneDigits[0] = '+';
        // -13 is past the -12 limit, so it becomes -12.
        if ((zoneDigits[0] == '-') && (hours == 13))
          zoneDigits[2] = '2';
        // A sign change clears the fraction, because which fractions are allowed depends on sign
        // and hour.
        zoneDigits[3] = ' ';
        if (listener != null)
          listener.handleAction(this);
        return true;
      }
      return false;
    }
    if ((dir == Canvas.UP) && (focusOrder == 3)) { // cycle the fraction character
      // ½ toggles for 3 and 9 of either sign, +4, +6, +10, +11 and −2; +5 cycles blank, ½, ¾; +8,
      // +12 and +13 toggle ¾. Other hours leave the cell as it is but still notify. Keys never
      // produce ¼; only setOffset does.
      if ((hours == 3) || (hours == 9) ||
          (((hours == 4) || (hours == 6) || (hours == 10) || (hours == 11)) && (zoneDigits[0] == '+')) ||
           ((hours == 2) && (zoneDigits[0] == '-'))) {
        if (zoneDigits[3] == ' ')
          zoneDigits[3] = '\u00bd';
        else
          zoneDigits[3] = ' ';
        if (listener != null)
          listener.handleAction(this);
        return true;
      } else
      if ((hours == 5) && (zoneDigits[0] == '+')) {
        if (zoneDigits[3] == ' ')
          zoneDigits[3] = '\u00bd';
        else if (zoneDigits[3] == '\u00bd')
          zoneDigits[3] = '\u00be';
        else
          zoneDigits[3] = ' ';
        if (listener != null)
          listener.handleAction(this);
        return true;
      } else
      if (((hours == 12) || (hours == 13) || (hours == 8)) && (zoneDigits[0] == '+')) {
        if (zoneDigits[3] == ' ')
          zoneDigits[3] = '\u00be';
        else
          zoneDigits[3] = ' ';
      }
      if (listener != null)
        listener.handleAction(this);
      return true;
    } else
    if ((dir == Canvas.UP) && (focusOrder == 2)) {
      // The units digit steps up and wraps to 0 after 9, after +13 and after −12; for example +12
      // becomes +13, then +10.
      if ((hours != 9) && (!((zoneDigits[0] == '-') && (hours == 12))) && !((zoneDigits[0] == '+') && (hours == 13)))
        hours++;
      else
        hours = 0;
      if (hours >= 10)
        hours -= 10;
      zoneDigits[2] = (char) (hours + 48);
      zoneDigits[3] = ' ';
      if (listener != null)
        listener.handleAction(this);
      return true;
    } else {
      if ((dir == Canvas.UP) && (focusOrder == 1)) {
        // 1x becomes 0x and 00–02 become 10–12, while 03–09 keep tens 0, so the tens change can't
        // pass the limits; for example 02 gives 12 and 13 gives 03.
        if (hours >= 10)
          zoneDigits[1] = (char) 48;
        else if (hours < 3)
          zoneDigits[1] = (char) 49;
        zoneDigits[3] = ' ';
        if (listener != null)
          listener.handleAction(this);
        return true;
      } else
      if ((dir == Canvas.DOWN) && (focusOrder == 3)) { // cycle the fraction character
        if ((hours == 3) || (hours == 9) ||
           (((hours == 4) || (hours == 6) || (hours == 10) || (hours == 11)) && (zoneDigits[0] == '+')) ||
           ((hours == 2) && (zoneDigits[0] == '-'))) {
          if (zoneDigits[3] == ' ')
            zoneDigits[3] = '\u00bd';
          else
            zoneDigits[3] = ' ';
          if (listener != null)
            listener.handleAction(this);
          return true;
      } else
      if ((hours == 5) && (zoneDigits[0] == '+')) {
        // Here +5 cycles the other way: blank, ¾, ½, blank.
        if (zoneDigits[3] == ' ')
          zoneDigits[3] = '\u00be';
        else if (zoneDigits[3] == '\u00be')
          zoneDigits[3] = '\u00bd';
        else
          zoneDigits[3] = ' ';
        if (listener != null)
          listener.handleAction(this);
        return true;
      } else
      if (((hours == 12) || (hours == 13) || (hours == 8)) && (zoneDigits[0] == '+')) {
        if (zoneDigits[3] == ' ')
          zoneDigits[3] = '\u00be';
        else
          zoneDigits[3] = ' ';
      }
      if (listener != null)
        listener.handleAction(this);
      return true;
    } else
    if ((dir == Canvas.DOWN) && (focusOrder == 2)) {
      // 10 wraps to 12 (inside the −12 limit for either sign), 00 to 09, and other hours drop by
      // one, e.g. +13 to +12.
      if (hours == 10)
        hours = 2;
      else
      if (hours == 0)
        hours = 9;
      else
        hours--;
      if (hours >= 10)
        hours -= 10;
      zoneDigits[2] = (char) (hours + 48);
      zoneDigits[3] = ' ';
      if (listener != null)
        listener.handleAction(this);
      return true;
    } else
    if ((dir == Canvas.DOWN) && (focusOrder == 1)) {
      if (hours >= 10)
        zoneDigits[1] = (char) 48;
      else if (hours < 3)
        zoneDigits[1] = (char) 49;
      zoneDigits[3] = ' ';
      if (listener != null)
        listener.handleAction(this);
      return true;
    } else
      return false;
    }
  }

  // sets current time zone in minutes with constrained positive/negative hours field.
  public final void setOffset(int offset) { // in minute denominations
    // Negative offsets are clamped at 720 minutes (−12h) and positive ones at 780 (+13h).
    if (offset < 0) {
      offset = -offset;
      zoneDigits[0] = '-';
      if (offset > 720) {
        offset = 720;
      }
    } else {
      zoneDigits[0] = '+';
      if (offset > 780) {
        offset = 780;
      }
    }
    // The minutes past the hour give the fraction character that getOffset reads back: 15 is a
    // quarter, 30 a half and 45 three quarters.
    if ((offset % 60) == 15)
      zoneDigits[3] = '\u00bc';
    if ((offset % 60) == 30)
      zoneDigits[3] = '\u00bd';
    if ((offset % 60) == 45)
      zoneDigits[3] = '\u00be';
    if ((offset % 60) == 0)
      zoneDigits[3] = ' ';
    // For example −330 gives sign '-', 330 % 60 = 30 so ½, and 330 / 60 = 5 so digits '0','5':
    // "−05½".
    int digitVal = offset / 60;
    zoneDigits[1] = (char) ((digitVal / 10) + 0x0030);
    zoneDigits[2] = (char) ((digitVal % 10) + 0x0030);
  }
  // returns current time zone in minutes
  public final int getOffset()   {
    // char <-> byte <-> int conversions
    int hours = ((zoneDigits[1] - 0x0030)*10) + (zoneDigits[2] - 0x0030);
    // For example "+05¾" gives 5·60 + 45 = 345, and "−09½" gives −(540 + 30) = −570.
    int result = hours*60;
    if (zoneDigits[3] == '\u00BC')
      result += 15;
    if (zoneDigits[3] == '\u00bd')
      result += 30;
    if (zoneDigits[3] == '\u00be')
      result += 45;
    if (zoneDigits[0] == '-')
      result = -result;
    return result;
  }

}

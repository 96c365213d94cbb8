/*
 * Edits a longitude or latitude as seven digit characters: hundreds, tens and units of degrees,
 * then tens and units of minutes and of seconds, with latitude hiding the hundreds digit. setTime
 * fills the digits from a packed int holding degrees in bits 16 to 23, minutes in 8 to 15 and
 * seconds in 0 to 7, and getPackedTime builds that int back. handleKey toggles between whole-item
 * focus and editing one digit, and it moves the cursor. It also steps digits through increase and
 * decrease helpers that keep the value within 180° or 90° and tell the listener. paint draws the
 * digits with degree, minute and second marks.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TimeEntryField extends BaseItem {

    private final int digitWidth, degreeWidth, minuteWidth, secondWidth;
    /**
     * Indices 0 to 6 are laid out as in getPackedTime; focusOrder indexes this array while a digit
     * is being edited.
     */
    private char[] digits;
    private boolean isLongitude;

    public TimeEntryField(ScrollCanvas canvas, int top, boolean lon) {
        super(canvas, top);
        isLongitude = lon;
        digitWidth = this.canvas.measureChar('8');
        degreeWidth = this.canvas.measureChar((char)176);
        minuteWidth = this.canvas.measureChar('\'');
        secondWidth = this.canvas.measureChar('\"');
        // Six digit cells, three marks and 3 more; longitude adds a seventh cell and 1.
        itemWidth = (digitWidth*6) + degreeWidth  + minuteWidth + secondWidth + 3;
        this.height = this.canvas.fontHeight;
        if (isLongitude) {
            itemWidth += digitWidth+1;
        }
        // -1 means no digit is being edited.
        focusOrder = -1;
        digits = new char[7];
        for (int u = 0 ; u < 7 ; u ++) {
            digits[u] = '0';
        }

    }

    public final void paint(Graphics g) {
        int xPos = canvas.centerX(itemWidth) + 2;
        final int yPos;
        // Skips drawing when the item lies wholly below or above the visible area.
        if ((yPos = canvas.adjustY(top)) > canvas.height || (yPos + height) < 0) {
            return;
        }

        if (focused) {
            canvas.fillItemBackground(g, itemWidth, top, height);
            g.setColor(canvas.borderColor);
        } else {
            g.setColor(canvas.textColor);
        }

        // Marks go before indices 3 and 5, and the second mark follows the loop, so a longitude
        // reads like 123°45'06".
        for (int i = (isLongitude ? 0 : 1) ; i < 7 ; i ++) {
            if (i == 3) {
                g.setColor((focused ? canvas.accentColor : canvas.focusColor));
                g.drawChar((char)176,xPos,yPos,Graphics.TOP | Graphics.LEFT);
                g.setColor((focused ? canvas.borderColor : canvas.textColor));
                xPos += degreeWidth;
            } else if (i == 5) {
                g.setColor((focused ? canvas.accentColor : canvas.focusColor));
                g.drawChar('\'',xPos,yPos,Graphics.TOP | Graphics.LEFT);
                g.setColor((focused ? canvas.borderColor : canvas.textColor));
                xPos += minuteWidth;
            }
            // While a digit is being edited it is drawn on a thumbColor block.
            if (i == focusOrder && !focused) {
                g.setColor(canvas.thumbColor);
                g.fillRect(xPos-1,yPos,digitWidth+1,canvas.fontHeight);
                g.setColor(canvas.borderColor);
                // Each digit is centred in a cell as wide as '8'.
                g.drawChar(digits[i],xPos + ((digitWidth - canvas.measureChar(digits[i])) >> 1),yPos,Graphics.TOP | Graphics.LEFT);
                g.setColor(canvas.textColor);
            } else {
                g.drawChar(digits[i],xPos + ((digitWidth - canvas.measureChar(digits[i])) >> 1),yPos,Graphics.TOP | Graphics.LEFT);
            }

            xPos += digitWidth;
        }
        g.setColor((focused ? canvas.accentColor : canvas.focusColor));
        g.drawChar('\"',xPos,yPos,Graphics.TOP | Graphics.LEFT);
    }



    /**
     * Two states. Focused means the whole item is highlighted and only FIRE is taken. Not focused
     * with focusOrder at or above zero means one digit is being edited. FIRE toggles between them
     * and reports handleItemChanged when leaving digit editing.
     */
    public final  boolean handleKey(int keyAction) {
        if (!focused && focusOrder < 0) {
            return false;
        }
        if (keyAction == Canvas.FIRE) {
            if (!focused) {
                focused = true;
                focusOrder = -1;
                if (listener != null) {
                    // Leaving digit editing reports through handleItemChanged, while digit steps
                    // report through handleAction.
                    listener.handleItemChanged(this);
                }
                return true;
            } else {
                focused = false;
                // Editing starts at the first visible digit: index 0 for longitude, 1 for
                // latitude.
                if (isLongitude) {
                    focusOrder = 0;
                } else {
                    focusOrder = 1;
                }

                return true;
            }
        }

        if (focused) {
            return false;
        }

        // LEFT and RIGHT wrap between the first visible digit and index 6, so latitude never lands
        // on the hidden index 0.
        if (keyAction == Canvas.LEFT) {

            if (focusOrder == 0) {
                 focusOrder = 6;
            } else if (!isLongitude && focusOrder == 1) {
                focusOrder = 6;
            } else {
                focusOrder--;
            }
            return true;
        } else if (keyAction == Canvas.RIGHT) {
            if (focusOrder == 6) {
                if (!isLongitude) {
                    focusOrder = 1;
                } else {
                    focusOrder = 0;
                }
            } else {
                focusOrder ++;
            }
            return true;
        } else if (keyAction == Canvas.UP) {
            if (isLongitude) {

                // increaseLongitude and increaseLatitude return true on every path, so UP always
                // reports the key as handled.
                if (!increaseLongitude()) {
                    return false;
                }
                if (listener != null) {
                    listener.handleAction(this);
                }
                return true;
            } else {

                if (!increaseLatitude()) {
                    return false;
                }
                if (listener != null) {
                    listener.handleAction(this);
                }
                return true;
            }

        } else if (keyAction == Canvas.DOWN) {
            // Like UP, a step down tells the listener.
            if (isLongitude ? decreaseLongitude() : decreaseLatitude()) {
                if (listener != null) {
                    listener.handleAction(this);
                }
                return true;
            }
        }

        return false;
    }

    // Longitude: steps the selected digit up, never going beyond 180°00'00".
    private boolean increaseLongitude() {
        if (focusOrder == 0) {
            // Hundreds 0 becomes 1 only when the tens digit is 7 or lower, so 095° stays put while
            // 075° becomes 175°. Hundreds 1 always returns to 0.
            if (digits[0] == '0') {
                if (digits[1] > '7') {
                    if (listener != null) {
                        listener.handleAction(this);
                    }
                    return true;
                }
                digits[0] = '1';
                if (listener != null) {
                    listener.handleAction(this);
                }
                return true;
            } else {
                digits[0] = '0';
                if (listener != null) {
                    listener.handleAction(this);
                }
                return true;
            }
        } else if (focusOrder == 1) {
            if (digits[1] == '9') {
                digits[1] = '0';
                return true;
            } else if (digits[0] == '1') {
                // With hundreds 1, the tens digit goes from 7 to 8 only from exactly 170°00'00",
                // reaching 180°00'00"; otherwise it wraps to 0.
                if (digits[1] < '7') {
                    digits[1]++;
                    return true;
                } else if (digits[1] == '7') {
                    if (digits[2] == '0' && digits[3] == '0' && digits[4] == '0' && digits[5] == '0' && digits[6] == '0') {
                        digits[1] = '8';
                        return true;
                    } else {
                        digits[1] = '0';
                        return true;
                    }
                } else {
                    digits[1] = '0';
                    return true;
                }
            } else {
                digits[1]++;
                return true;
            }

        }else if (focusOrder == 2) {
            if (digits[2] == '9') {
                digits[2] = '0';
                return true;
            } else if (digits[0] == '0') {
                digits[2]++;
                return true;
            }  else if (digits[1] > '7') {
                return true;
            }
        }
        // Tens of minutes and seconds wrap after 5 and the other digits after 9, and while the
        // degrees read 18x nothing increments. Units of degrees with hundreds 1 and tens up to 7
        // fall through from above and step here.
        if (focusOrder == 3 || focusOrder == 5) {
            if (digits[focusOrder] == '5') {
                digits[focusOrder] = '0';
                return true;
            } else if  (digits[0] == '1' && digits[1] == '8') {
                return true;
            } else {
                digits[focusOrder]++;
            }

        } else {
            if (digits[focusOrder] == '9') {
                digits[focusOrder] = '0';
                return true;
            } else if (digits[0] == '1' && digits[1] == '8') {
                return true;
            } else {
                digits[focusOrder]++;
            }

        }
        return true;
    }

    // Latitude: steps the selected digit up, never going beyond 90°00'00".
    private boolean increaseLatitude() {
        // The hidden hundreds digit is never edited for latitude.
        if (focusOrder == 0) {
            return true;
        }else if (focusOrder == 1) {
            if (digits[1] == '9') {
                digits[1] = '0';
                return true;
            } else if (digits[1] == '8') {
                if (digits[2] == '0' && digits[3] == '0' && digits[4] == '0' && digits[5] == '0' && digits[6] == '0') {
                    digits[1] = '9';
                    return true;
                } else {
                    digits[1] = '0';
                    return true;
                }
            } else {
                digits[1]++;
                return true;
            }

        } else if (focusOrder == 2) {
            if (digits[2] == '9') {
                digits[2] = '0';
                return true;
            }  else if (digits[1] == '9') {
                return true;
            } else {
                digits[2]++;
                return true;
            }
        }
        if (focusOrder == 3 || focusOrder == 5) {
            if (digits[focusOrder] == '5') {
                digits[focusOrder] = '0';
                return true;
            }  else if (digits[1] == '9') {
                return true;
            } else {
                digits[focusOrder]++;
                return true;
            }

        } else {
            if (digits[focusOrder] == '9') {
                digits[focusOrder] = '0';
                return true;
            } else if (digits[1] == '9') {
                return true;
            } else {
                digits[focusOrder]++;
                return true;
            }

        }
    }

    /**
     * Longitude step down, the mirror of increaseLongitude. Digits wrap downward (0 to 9, or 0 to
     * 5 for tens of minutes and seconds) and the 180° limit holds.
     */
    private boolean decreaseLongitude() {

        // Hundreds 0 becomes 1 for tens up to 7, and for tens 8 only at exactly 080°00'00"; tens 9
        // blocks it. Hundreds 1 always goes back to 0.
        if (focusOrder == 0) {
            if (digits[0] == '0') {
                if (digits[1] < '8') {
                    digits[0] = '1';

                    return true;
                } else if (digits[1] == '9') {
                    return true;
                } else {
                    if (digits[2] == '0' && digits[3] == '0' && digits[4] == '0' && digits[5] == '0' && digits[6] == '0') {
                        digits[0] = '1';

                        return true;
                    }
                    return true;
                }
            } else {
                digits[0] = '0';
                return true;
            }

        } else if (focusOrder == 1) {
            // Tens 0 wraps to 9 below 100°. With hundreds 1 it wraps to 8 only when the lower
            // digits are all zero, giving 180°00'00", and to 7 otherwise.
            if (digits[1] == '0') {
                if (digits[0] == '0') {
                    digits[1] = '9';
                    return true;
                } else if (digits[2] == '0' && digits[3] == '0' && digits[4] == '0' && digits[5] == '0' && digits[6] == '0') {
                    digits[1] = '8';
                    return true;
                }
                digits[1] = '7';
                return true;
            } else {
                digits[1]--;
                return true;
            }
        } else if (focusOrder == 2) {
            if (digits[2] != '0') {
            digits[2]--;
            return true;
            } else if (digits[0] == '1' && digits[1] == '8') {
                digits[2] = '0';
                return true;
            }
            digits[2] = '9';
            return true;

        } else if (focusOrder == 3 || focusOrder == 5) {
            // At 18x° minutes and seconds stay as they are. Otherwise tens digits wrap from 0 to 5
            // and units digits from 0 to 9.
            if (digits[0] == '1' && digits[1] == '8') {
                return true;
            } else if (digits[focusOrder] == '0') {
                digits[focusOrder] = '5';
                return true;
            } else {
                digits[focusOrder]--;
                return true;
            }

        } else {
            if (digits[0] == '1' && digits[1] == '8') {
                return true;
            } else if (digits[focusOrder] == '0') {
                digits[focusOrder] = '9';
                return true;
            } else {
                digits[focusOrder]--;
                return true;
            }
        }

    }

    /**
     * Mirrors increaseLatitude for one step down, and every path returns true; handleKey only
     * brings focusOrder 1 to 6 here.
     */
    private boolean decreaseLatitude() {

        if (focusOrder == 1) {
            // Tens 0 wraps to 9 only from exactly 00°00'00", giving 90°00'00"; otherwise it wraps
            // to 8.
            if (digits[1] != '0') {
                digits[1]--;
                return true;
            } else if (digits[2] == '0' && digits[3] == '0' && digits[4] == '0' && digits[5] == '0' && digits[6] == '0') {

                digits[1] = '9';
                return true;
            }
            digits[1] = '8';
            return true;
        } else if (focusOrder == 2) {
            // At 9x° the lower digits do not move, so only the tens digit steps the value below
            // 90°.
            if (digits[1] == '9') {
                return true;
            } else if (digits[2] == '0') {
                digits[2] = '9';
                return true;
            }
            digits[2]--;
            return true;


        } else if (focusOrder == 3 || focusOrder == 5) {
            if (digits[1] == '9') {
                return true;
            } else if (digits[focusOrder] == '0') {
                digits[focusOrder] = '5';
                return true;
            }
            digits[focusOrder]--;
            return true;

        } else {
            if (digits[1] == '9') {
                return true;
            } else if (digits[focusOrder] == '0') {
                digits[focusOrder] = '9';
                return true;
            }
            digits[focusOrder]--;
            return true;
        }

    }



    /**
     * Negative input is taken by magnitude, so its sign is dropped. Degrees clamp to 180 for
     * longitude or 90 for latitude, with minutes and seconds zeroed, and minutes or seconds above
     * 59 become 59. E.g. (123 << 16) | (45 << 8) | 6 = 8072454 gives the digits 1 2 3 4 5 0 6.
     */
    public final void setTime(int packedTime) {
        int sec;
        int min;
        int deg;
        if (packedTime < 0) {
            packedTime = -packedTime;
        }
        deg = packedTime >> 16 & 0xFF;
        min = packedTime >> 8 & 0xFF;
        sec = packedTime & 0xFF;
        if (isLongitude) {
            if (deg >= 180) {
                deg = 180;
                sec = min = 0;
            }
        } else {
            if (deg >= 90) {
                deg = 90;
                sec = min = 0;
            }
        }

        if (min > 59) {
            min = 59;
        }

        if (sec > 59) {
            sec = 59;
        }

        // Latitude was clamped to 90 above, so its hidden hundreds digit is always set to 0.
        if (deg >= 100) {
            digits[0] = '1';
            deg -= 100;
        } else {
            digits[0] = '0';
        }
        // 48 is the character '0'.
        digits[1] = (char)((deg /10) + 48);
        digits[2] = (char)((deg % 10) + 48);
        digits[3] = (char)((min / 10) + 48);
        digits[4] = (char)((min % 10) + 48);
        digits[5] = (char)((sec / 10) + 48);
        digits[6] = (char)((sec % 10) + 48);
    }

    public final int getPackedTime() {
        int degrees = ((digits[1] - 48) *10) + (digits[2] - 48);
        if (isLongitude) {
            degrees += 100*(digits[0]-48);
        }
        // Shift binds looser than plus, so this is ((degrees << 8) + minutes) << 8 plus seconds,
        // the layout setTime reads. E.g. 123°45'06" gives 8072454.
        return ((degrees << 8) + ((digits[3] - 48) *10) + (digits[4] - 48) << 8)
                    + ((digits[5] - 48) *10) + (digits[6] - 48);
    }
}

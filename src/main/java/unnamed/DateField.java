/*
 * Lets the user pick a calendar date with the arrow keys, shown as month name, two-digit day and
 * four-digit year separated by dashes. The day and year are held as six characters in digits, day
 * first, and the month as an index 0–11; setMillis fills them from a GMT Calendar and toMillis
 * turns them back into midnight GMT milliseconds. handleKey toggles between a whole-item selected
 * state and an editing state in which LEFT/RIGHT move a cursor over seven positions and UP/DOWN go
 * through stepValue, which keeps the day valid for the month and year. drawField reads the same
 * focus fields to decide what to highlight.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DateField extends BaseItem
{
	/**
	 * GMT calendar reused by setMillis and toMillis for every conversion.
	 */
	private Calendar calendar;
	private final String monthNames[] = {
		"Jan", "Feb", "Mar", "Apr", "May", "Jun",
		"Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	/**
	 * digits[0..1] hold the day and digits[2..5] the year; cursor position focusOrder k edits
	 * digits[k - 1], and position 0 edits the month.
	 */
	private char digits[];
	private int month, digitWidth, dashWidth, monthWidth;

 public DateField(ScrollCanvas parent, int top)
 {
  super(parent, top);
  // Each digit and dash is centred in a slot as wide as '8'.
  digitWidth = canvas.measureChar('8');
  dashWidth = canvas.measureChar('-');
  monthWidth = 0;
  // monthWidth ends as the widest of the twelve names.
  for(int i = 0; i<12; i++)
  {
	if(canvas.measureString(monthNames[i]) > monthWidth)
		monthWidth = canvas.measureString(monthNames[i]);
  }
  //two day digits, then four year digits
  digits = new char[6];
  calendar = Calendar.getInstance();
  calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
  setMillis(System.currentTimeMillis());
  // Eight digit slots (six digits plus two dashes), then the widest month and 3 pixels of margin;
  // e.g. digitWidth 6 and monthWidth 20 give 48 + 20 + 3 = 71.
  itemWidth = digitWidth << 3;
  itemWidth += monthWidth + 3;
  height = canvas.fontHeight;
 }

 public final void drawField(Graphics g)
 {
  int i, x, j;

  x = canvas.centerX(itemWidth);
  //compensate for left digit margin
  x += 2;
  j = canvas.adjustY(top);
  //check for item exceeding vertical bounds
  if(j > canvas.getHeight() || j + height < 0) return;
  // focused means the whole item is selected: one background, no per-part cursor.
  if(focused) canvas.fillItemBackground(g, itemWidth, top, height);
  //draw month, highlighted when it has the cursor
  if(focusOrder != 0 || focused)
  {
	g.setColor(focused ? canvas.borderColor : canvas.textColor);
	// (monthWidth - name width) >> 1 centres a shorter name in the month slot.
	g.drawString(monthNames[month], (x + ((monthWidth - canvas.measureString(monthNames[month])) >> 1)), j, Graphics.TOP | Graphics.LEFT);
  }
  else
  {
	// focusOrder 0 while not focused puts the cursor on the month, drawn as a filled button.
	g.setColor(canvas.thumbColor);
	g.fillRect((x - 1), j, (monthWidth + 1), canvas.fontHeight);
	g.setColor(canvas.borderColor);
	g.drawString(monthNames[month], (x + ((monthWidth - canvas.measureString(monthNames[month])) >> 1)), j, Graphics.TOP | Graphics.LEFT);
	g.setColor(canvas.textColor);
  }
  x += monthWidth;
  g.drawChar('-', x + ((digitWidth - dashWidth) >> 1), j, Graphics.TOP | Graphics.LEFT);
  x += digitWidth;
  for(i = 0; i<2; i++)
  {
   // Digit i is the cursor when focusOrder is i + 1; focusOrder -1 or 0 highlights no digit.
   if(i == focusOrder - 1 && !focused)
   {
	//draw mini-button
	g.setColor(canvas.thumbColor);
	g.fillRect((x - 1), j, (digitWidth + 1), canvas.fontHeight);
	g.setColor(canvas.borderColor);
	g.drawChar(digits[i],
		//centre on button
		(x + ((digitWidth - canvas.measureChar(digits[i])) >> 1)), j, Graphics.TOP | Graphics.LEFT);
	g.setColor(canvas.textColor);
   }
   else g.drawChar(digits[i], (x + ((digitWidth - canvas.measureChar(digits[i])) >> 1)), j, Graphics.TOP | Graphics.LEFT);
   x += digitWidth;
  }
  g.drawChar('-', x + ((digitWidth - dashWidth) >> 1), j, Graphics.TOP | Graphics.LEFT);
  x += digitWidth;
  for(i = 2; i<6; i++)
  {
   if(i == focusOrder - 1 && !focused)
   {
	//draw mini-button
	g.setColor(canvas.thumbColor);
	g.fillRect((x - 1), j, (digitWidth + 1), canvas.fontHeight);
	g.setColor(canvas.borderColor);
	g.drawChar(digits[i],
		//centre on button
		(x + ((digitWidth - canvas.measureChar(digits[i])) >> 1)), j, Graphics.TOP | Graphics.LEFT);
	g.setColor(canvas.textColor);
   }
   else g.drawChar(digits[i], (x + ((digitWidth - canvas.measureChar(digits[i])) >> 1)), j, Graphics.TOP | Graphics.LEFT);
   x += digitWidth;
  }
 }

 //return true if we need a repaint
 public final boolean handleKey(int key)
 {
  // Not focused with a negative focusOrder ignores every key; FIRE switches between the selected
  // state (focused, focusOrder -1) and editing (focusOrder 0).
  if(!focused && focusOrder < 0) return false;
  if(key == Canvas.FIRE)
  {
   if(!focused)  //acquire focus
   {
	focused = true;
	focusOrder = -1;
	// handleItemChanged fires only on entering the selected state.
	if(listener != null) listener.handleItemChanged(this);
	return true;
   }
   else          //cede focus
   {
	focused = false;
	focusOrder = 0;
	return true;
   }
  }
  //from here on, could modify date
  if(focused) return false;
  if(key == Canvas.LEFT)
  {
   // The cursor wraps over seven positions: LEFT from 0 goes to 6, RIGHT from 6 to 0.
   if(focusOrder == 0) focusOrder = 6;
   else focusOrder--;
   return true;
  }
  if(key == Canvas.RIGHT)
  {
   if(focusOrder == 6) focusOrder = 0;
   else focusOrder++;
   return true;
  }
   // Only UP/DOWN edits notify handleAction; other keys return false.
   if(stepValue(key))
   {
	if(listener != null)
		listener.handleAction(this);
	return true;
   }
   return false;
 }

 /**
  * Moves the part under the cursor one step and repairs the day so it stays valid; returns true
  * for every UP or DOWN, even when nothing changes, and false otherwise. Every leap check here is
  * myear % 4 == 0.
  */
 private boolean stepValue(int key)
 {
  if(key == Canvas.UP)
  {
   //month has the cursor
   if(focusOrder == 0)
   {
	// Month wraps 11 → 0; then 30 or 31 in February become 01, 31 in a 30-day month becomes 30,
	// and 29 February in a year not divisible by 4 becomes 28.
	month++;
	if(month > 11) month = 0;
	//clamp the day to the new month
	if(digits[0] == '3')
	{
		if(month == 1)
		{
			//no 30th or 31st in February
			digits[0] = '0';  //0_
			if(digits[1] == '0') digits[1] = '1'; //00 -> 01
		}
		//31st in a 30-day month
		else if(digits[1] == '1')
		{
			//April/June/September/November
			if(month == 3 || month == 5 || month == 8 || month == 10)
				digits[1] = '0';
		}
	}
	else if(month == 1 && digits[0] == '2')
	{
		if(digits[1] == '9')
		{
			//29 February only in leap years
			int myear = (digits[2] - '0')*1000 +
				(digits[3] - '0')*100 +
				(digits[4] - '0')*10 +
				(digits[5] - '0');
			if(myear%4 != 0) digits[1] = '8';
		}
	}
   }
   else   //change the digit under the cursor
   {
	int i = focusOrder - 1;
	// Year digits cycle 0–9 and the thousands digit 0–3, so years run 0000–3999; then 29 February
	// is cut to 28 if needed, e.g. 29 Feb 2024 with the units raised becomes 28 Feb 2025.
	if(i > 1)
	{
		//thousands digit of the year stops at 3
		if(i == 2 && digits[i] == '3')
			digits[i] = '0';
		else
		{
			if(digits[i] == '9') digits[i] = '0';
			else digits[i]++;
		}
		//see if we need to adjust Feb
		if(month == 1 && digits[0] == '2')
		{
			if(digits[1] == '9')
			{
				int myear = (digits[2] - '0')*1000 +
				(digits[3] - '0')*100 +
				(digits[4] - '0')*10 +
				(digits[5] - '0');
				if(myear%4 != 0) digits[1] = '8';
			}
		}
	}
	else if(i == 1)
	{
		// Day units UP: 09 wraps to 01, skipping 00, other x9 wrap to x0, and with tens 0 or 1 the
		// units simply increase.
		if(digits[i] == '9')
		{
			if(digits[i - 1] == '0') digits[i] = '1';
			else digits[i] = '0';
		}
		else if(digits[i - 1] < '2')
		{
			digits[i]++;
		}
		else if(digits[i - 1] == '3')
		{
			// With tens 3 the units toggle 30 ↔ 31, except that 30 stays 30 in April, June,
			// September and November.
			if(digits[i] == '0')
			{
				//April/June/September/November
				if(month != 3 && month != 5 && month != 8 && month != 10)
					digits[i] = '1';
			}
			else digits[i] = '0';
		}
		//now test with February
		else if(month == 1 && digits[i] == '8')
		{
			// 28 February becomes 29 in a year divisible by 4 and 20 otherwise; 29 February was
			// already taken by the '9' branch and becomes 20.
			int myear = (digits[2] - '0')*1000 +
				(digits[3] - '0')*100 +
				(digits[4] - '0')*10 +
				(digits[5] - '0');
			if(myear%4 == 0) digits[i] = '9';
			else digits[i] = '0';
		}
		else digits[i]++;
	}
	else
	{
		// Day tens UP: 0x → 1x, and 3x → 0x with 30 becoming 01.
		if(digits[i] == '0')
		{
			digits[i] = '1';
		}
		else if(digits[i] == '3')
		{
			digits[i] = '0';
			if(digits[i + 1] == '0') digits[i + 1] = '1';
		}
		else if(digits[i] == '2')
		{
			//February
			if(month == 1)
			{
				// In February tens 2 wraps to 0x, with 20 becoming 01.
				if(digits[i + 1] == '0') digits[i + 1] = '1';
				digits[i] = '0';
			}
			else if(digits[i + 1] == '0')
			{
				// Outside February 20 → 30, 22–29 → 02–09, and 21 → 31, or 01 in a 30-day month.
				digits[i] = '3';
			}
			else if(digits[i + 1] != '1')
			{
				digits[i] = '0';
				if(digits[i + 1] == '0') digits[i + 1] = '1';
			}
			//April/June/September/November have no 31st
			else if(month != 3 && month != 5 && month != 8 && month != 10)
			{
				digits[i] = '3';
			}
			else
			{
				digits[i] = '0';
				if(digits[i + 1] == '0') digits[i + 1] = '1';
			}
		}
		else
		{
			// Tens 1 goes to 2x, except 19 February, which becomes 29 only in a year divisible by
			// 4 and 09 otherwise.
			if(month == 1 && digits[i + 1] == '9')
			{
				int myear = (digits[2] - '0')*1000 +
					(digits[3] - '0')*100 +
					(digits[4] - '0')*10 +
					(digits[5] - '0');
				if(myear%4 == 0) digits[i] = '2';
				else digits[i] = '0';
			}
			else digits[i] = '2';
		}
	}
   }
   return true;
  }
  else if(key == Canvas.DOWN)
  {
   //month has the cursor
   if(focusOrder == 0)
   {
	// Month wraps 0 → 11, with the same day repairs as for UP.
	month--;
	if(month < 0) month = 11;
	//clamp the day to the new month
	if(digits[0] == '3')
	{
		if(month == 1)
		{
			//no 30th or 31st in February
			digits[0] = '0';  //0_
			if(digits[1] == '0') digits[1] = '1'; //00 -> 01
		}
		//31st in a 30-day month
		else if(digits[1] == '1')
		{
			//April/June/September/November
			if(month == 3 || month == 5 || month == 8 || month == 10)
				digits[1] = '0';
		}
	}
	else if(month == 1 && digits[0] == '2')
	{
		if(digits[1] == '9')
		{
			//29 February only in leap years
			int myear = (digits[2] - '0')*1000 +
				(digits[3] - '0')*100 +
				(digits[4] - '0')*10 +
				(digits[5] - '0');
			if(myear%4 != 0) digits[1] = '8';
		}
	}
   }
   else
   {
	//change the digit under the cursor
	int i = focusOrder - 1;
	// Year DOWN mirrors UP: thousands 0 → 3, others 0 → 9, then the same 29 February check.
	if(i > 1)
	{
		//thousands digit of the year stops at 3
		if(i == 2 && digits[i] == '0')
			digits[i] = '3';
		else
		{
			if(digits[i] == '0') digits[i] = '9';
			else digits[i]--;
		}
		//see if we need to adjust Feb
		if(month == 1 && digits[0] == '2')
		{
			if(digits[1] == '9')
			{
				int myear = (digits[2] - '0')*1000 +
				(digits[3] - '0')*100 +
				(digits[4] - '0')*10 +
				(digits[5] - '0');
				if(myear%4 != 0) digits[1] = '8';
			}
		}
	}
	else if(i == 1)
	{
		// Day units DOWN: 01 → 09, 00/10 → x9, 30 → 31 in 31-day months and stays 30 otherwise, 20
		// → 29 (February: 29 if divisible by 4, else 28), others decrease.
		if(digits[i - 1] == '0' && digits[i] == '1')
		{
			digits[i] = '9';
		}
		else if(digits[i] == '0')
		{
			if(digits[i - 1] < '2')
				digits[i] = '9';
			else if(digits[i - 1] == '3')
			{
				if(month == 3 || month == 5 || month == 8 || month == 10)
				{
					//April/June/September/November
					//stay at '0'
				}
				else digits[i] = '1';
			}
			else
			{
				if(month != 1) digits[i] = '9';
				else
				{
					//February
					int myear = (digits[2] - '0')*1000 +
					(digits[3] - '0')*100 +
					(digits[4] - '0')*10 +
					(digits[5] - '0');
					if(myear%4 == 0) digits[i] = '9';
					else digits[i] = '8';
				}
			}
		}
		else digits[i]--;
	}
	else
	{
		// Day tens DOWN: 10 → 01 and other 1x–3x drop by ten; from 0x, February gives 2x (09 → 29
		// if divisible by 4, else 19), other months give 2x for x ≥ 2, 30 for 00, and 31, or 21 in
		// 30-day months, for 01.
		if(digits[i] == '1' && digits[i+1] == '0')
		{
			digits[i] = '0';
			digits[i+1] = '1';
		}
		else if(digits[i] == '0')
		{
			if(month == 1)
			{
				//February
				if(digits[i + 1] == '9')
				{
					int myear = (digits[2] - '0')*1000 +
					(digits[3] - '0')*100 +
					(digits[4] - '0')*10 +
					(digits[5] - '0');
					if(myear%4 == 0) digits[i] = '2';
					else digits[i] = '1';
				}
				else digits[i] = '2';
			}
			else if(digits[i+1] > '1') digits[i] = '2';
			else if(digits[i+1] == '0') digits[i] = '3';
			else
			{
				//April/June/September/November
				if(month == 3 || month == 5 || month == 8 || month == 10)
					digits[i] = '2';
				else digits[i] = '3';
			}
		}
		else digits[i]--;
	}
   }
   return true;
  }
  return false;
 }

 public final long toMillis()
 {
  // Builds midnight GMT of the shown date; year 0000 is set as year 4 and moved back
  // 126,230,400,000 ms, which is 1461 days, undoing the shift setMillis applies.
  int myear = (digits[2] - '0')*1000 +
	(digits[3] - '0')*100 +
	(digits[4] - '0')*10 +
	(digits[5] - '0');
  if(myear == 0) calendar.set(Calendar.YEAR, 4);
  else calendar.set(Calendar.YEAR, myear);
  calendar.set(Calendar.MONTH, month);
  calendar.set(Calendar.DAY_OF_MONTH,
	(digits[0] - '0')*10 + (digits[1] - '0'));
  calendar.set(Calendar.HOUR_OF_DAY, 0);
  calendar.set(Calendar.MINUTE, 0);
  calendar.set(Calendar.SECOND, 0);
  calendar.set(Calendar.MILLISECOND, 0);
  if(myear <= 0) return calendar.getTime().getTime() - 126230400000L;
  return calendar.getTime().getTime();
 }

 public final void setMillis(long millis)
 {
  int tens = 1000;
  int index = 2;
  int digitCode;

  // Before this bound the time is moved forward by the same 1461 days and the year shown as 0000,
  // so toMillis reverses it.
  if(millis < -62135769600000L)
  {
	digitCode = 0;
	//before year 1: shift forward four years and show year 0000
	calendar.setTime(new Date(millis + 126230400000L));
  }
  else
  {
	calendar.setTime(new Date(millis));
	digitCode = calendar.get(Calendar.YEAR);
  }
  // Writes the year most significant digit first: e.g. 2024 puts 2, 0, 2 into digits[2..4] as tens
  // drops 1000 → 100 → 10, and the remaining 4 goes to digits[5].
  do
  {
	digits[index] = (char)(digitCode/tens + '0');
	index++;
	digitCode %= tens;
	tens /= 10;
  }
  while(index < 5);
  digits[5] = (char)('0' + digitCode);
  // The day is split into tens and units, e.g. 7 → '0', '7'; month keeps the Calendar's 0-based
  // index.
  digitCode = calendar.get(Calendar.DAY_OF_MONTH);
  digits[0] = (char)('0' + (digitCode/10));
  digits[1] = (char)('0' + (digitCode%10));
  month = calendar.get(Calendar.MONTH);
 }
}

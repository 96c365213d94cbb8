package unnamed;

import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows either the sun or the moon panel and builds their text on a Timer thread. All state is
 * static, so every instance shares one canvas, one timer and one set of results. The calculating
 * and moonCalculating flags say which panel still shows the Calculating text.
 */
public final class SunMoonView
{
	static private Timer timer;
	public static ScrollCanvas canvas;
	private static SettingsScreen location;
	private static boolean showMoon;
	private static boolean moonFirst;
	private static boolean calculating;
	private static boolean moonCalculating;
	private static long epochDays;

	private static long longitude;
	private static long latitude;
	private static long utcOffset;
	private static TextLabel sunPanel;
	private static TextLabel moonPanel;
	private static StringBuffer header;
	private static StringBuffer dateText;
	private static boolean needsRepaint;
	private static int imageHeight;
	private static javax.microedition.lcdui.Image phaseImage;
	private static int imageOffset;

	/**
	 * Three letters per month, read at month * 3 by appendDate.
	 */
	public static final char[] monthNames = {
		'J', 'a', 'n', 'F', 'e', 'b', 'M', 'a', 'r', 'A', 'p', 'r', 'M', 'a', 'y',
		'J', 'u', 'n', 'J', 'u', 'l', 'A', 'u', 'g', 'S', 'e', 'p', 'O', 'c', 't',
		'N', 'o', 'v', 'D', 'e', 'c'
	};

	/**
	 * Half-widths in pixels of the moon disk, one per row from the top edge (index 0) to the
	 * centre row (index 24).
	 */
	private static final int[] arcOffsets = {5, 9, 10, 12, 14, 15, 17, 18, 19, 19, 20, 21, 22, 22, 23, 23, 24, 24, 24, 25, 25, 25, 25, 25, 25};
	private static TextLabel calcPanel;
	private static long lastUpdateMillis;
	private static SunMoonCalc sunCalc;
	private static LunarEphemeris moonCalc;

	public SunMoonView(ScrollCanvas canvas, SettingsScreen location)
	{
		SunMoonView.canvas = canvas;
		SunMoonView.location = location;
		moonCalculating = false;
		calculating = false;
		calcPanel = new TextLabel(canvas, "Calculating.", canvas.dimColor, 0);
		sunPanel = new TextLabel(canvas, "Sun.", 0);
		moonPanel = new TextLabel(canvas, "Moon.", 0);
		sunPanel.alignment = 0;
		moonPanel.alignment = 0;
		sunCalc = new SunMoonCalc();
		moonCalc = new LunarEphemeris();

		// Load the Image
		try
		{
			phaseImage = javax.microedition.lcdui.Image.createImage("/res/phase.png");
		}
		catch(java.io.IOException e)
		{
			phaseImage = null;
		}

		if(phaseImage != null)
		{
			imageHeight = phaseImage.getHeight();
			// Example: a 50 pixel image with a 16 pixel font gives offset 2, a padded height of 64
			// and a final offset of 1.
			imageOffset = imageHeight % canvas.fontHeight;

			// In order to line the moon image up with the font Top/Center/Bottom grid,
			// we need an image height that is an exact multiple of our font height.

			if(imageOffset != 0)
				imageHeight += canvas.fontHeight - imageOffset;

			// Once we've pixel aligned the image height, we'll need align to the center
			// of the Top/Center/Bottom grid by Offsetting the image by half of the
			// image height modulo the font height.

			imageOffset >>= 1;				// Offset = (height % fontHeight) / 2;

			// Assign this number to moonPanel so that its text starts below the moon.
			moonPanel.setTop(imageHeight);
		}
		else
		{
			imageOffset = 0;
			imageHeight = 0;
		}
	}

	public final void setShowMoon(boolean show)
	{
		SunMoonView.showMoon = show;

		// The phase image adds to the content height only when the illuminated percentage in
		// LunarEphemeris.moonIllumination is above 5, the same rule paint and buildMoonText use.
		if(showMoon)
		{
			if(moonCalculating)
				canvas.setContentHeight(calcPanel.getHeight(), 0);
			else if(LunarEphemeris.moonIllumination > 5)
				canvas.setContentHeight(moonPanel.getHeight() + imageHeight, 0);
			else
				canvas.setContentHeight(moonPanel.getHeight(), 0);
		}
		else
		{
			if(calculating)
				canvas.setContentHeight(calcPanel.getHeight(), 0);
			else
				canvas.setContentHeight(sunPanel.getHeight(), 0);
		}

		needsRepaint = false;
	}

	private long dmsToFixed(int dms)
	{
		// Converts a packed 0x00DDMMSS degrees/minutes/seconds value into a signed
		// 32:32 fixed point number of degrees.

		int tmp = dms >= 0 ? dms : -dms;

		// The degrees byte lands directly in the integer half, and minutes plus seconds / 60,
		// divided by 60, gives the fraction. Example: 1°30'00" (0x00011E00) gives 1.5, which is
		// 0x0000000180000000.
		long l = (long)(tmp & 0x00FF0000) << 16;
		l += (((long)(tmp & 0x0000FF00) << 24) + ((long)(tmp & 0x000000FF) << 32) /60L) /60L;
		
		return dms < 0 ? -l : l;
	}

	/**
	 * This stores the current date, offset and coordinates as a side effect, so a second call with
	 * unchanged settings returns false.
	 */
	private boolean recalculateIfChanged()
	{
		long oldEpochDays = epochDays;
		long oldUtcOffset = utcOffset;
		long oldNorm32_32_Longitude = longitude;
		long oldNorm32_32_Latitude = latitude;

		// Milliseconds since 12:00 UTC on 1/1/2000
		long ms = location.getDateMillis() - 946728000000L;

		// Whole days plus the fraction of the day, as a 32:32 fixed point value.
		epochDays = ms / 86400000L;
		// Example: 1.5 days after the base gives (1 << 32) + (1 << 31). Before the base, division
		// truncates toward zero, so the whole part and the fraction are both negative and still
		// add up to the right value.
		epochDays = (epochDays << 32) + ((ms - epochDays * 86400000L) << 32) / 86400000L;

		// Time zone offset from minutes to 32:32 fixed point hours.
		utcOffset = (location.getTimeZoneOffset() << 32) /60L;

		longitude = dmsToFixed(location.getLongitude());
		latitude = dmsToFixed(location.getLatitude());
		
		return (oldEpochDays != epochDays || oldUtcOffset != utcOffset || oldNorm32_32_Longitude != longitude || oldNorm32_32_Latitude != latitude);
	}

	/**
	 * Runs on the Timer thread. The panel chosen by moonFirst is built and painted before the
	 * other one is built, so it appears without waiting for both.
	 */
	private void recalculate()
	{
		if (timer != null)
			timer.cancel();

		if(dateText == null)
			dateText = new StringBuffer(20);
		else
			dateText.delete(0, dateText.length());

		// 10529305599672320 is 2451545 days in 32:32, and appendEventTime subtracts 2440587.5
		// days. The net shift is 10957.5 days, the distance from 1970-01-01 00:00 UTC to the 12:00
		// 1/1/2000 base of epochDays (10957.5 * 86400000 = 946728000000).
		appendEventTime(dateText, epochDays + 10529305599672320L, false, true);
		buildHeader();

		if(moonFirst)
			buildMoonText();
		else
			buildSunText();

		System.currentTimeMillis();

		timer = null;
		needsRepaint = true;
		canvas.repaint();

		// Gives the paint thread a chance to draw the finished panel before the second build
		// starts.
		Thread.currentThread().yield();

		if(moonFirst)
		{
			buildSunText();

			if(!showMoon)
			{
				needsRepaint = true;
				canvas.repaint();
			}
		}
		else
		{
			buildMoonText();

			if(showMoon)
			{
				needsRepaint = true;
				canvas.repaint();
			}
		}
	}

	public final void startCalculation(boolean moonFirst)
	{
		SunMoonView.moonFirst = moonFirst;
		
		// The change check runs last, only when nothing is pending, because it also records the
		// new inputs.
		if(calculating || moonCalculating || timer != null || !recalculateIfChanged())
			return;

		lastUpdateMillis = System.currentTimeMillis();
		
		if(location.isTimeoutEnabled() && location.timedOut)
			return;

		// Both flags are set before the repaint, so each panel shows the Calculating text until
		// its own build clears its flag.
		moonCalculating = true;
		calculating = true;
		needsRepaint = true;
		canvas.repaint();

		timer = new Timer();

		final SunMoonView view = this;

		TimerTask task = new TimerTask()
		{
			public final void run()
			{
				if(getTimer() != null)
					runRecalculation(view);
			}
		};
		
		// Deferring the work to the Timer thread lets this method return and the Calculating panel
		// paint first.
		timer.schedule(task, 1);
	}

	public final boolean handleKey(int key)
	{
		// Panel switching is ignored while the visible panel is still calculating.
		if((showMoon && moonCalculating) || (!showMoon && calculating))
			return false;

		// key is compared with the Canvas game action constants, so callers pass a game action
		// rather than a raw key code.
		if(key == Canvas.LEFT || key == Canvas.RIGHT || key == Canvas.FIRE)
		{
			showMoon = !showMoon;
			needsRepaint = true;
			return true;
		}

		return false;
	}

	public final void paint(javax.microedition.lcdui.Graphics g)
	{
		if(needsRepaint)
		{
			if(showMoon)
			{
				if(moonCalculating)
					canvas.setContentHeight(calcPanel.getHeight(), 0);
				else if(LunarEphemeris.moonIllumination > 5)
					canvas.setContentHeight(moonPanel.getHeight() + imageHeight, 0);
				else
					canvas.setContentHeight(moonPanel.getHeight(), 0);
			}
			else
			{
				if(calculating)
					canvas.setContentHeight(calcPanel.getHeight(), 0);
				else
					canvas.setContentHeight(sunPanel.getHeight(), 0);
			}

			needsRepaint = false;
		}

		if(showMoon)
		{
			if(moonCalculating)
			{
				calcPanel.paint(g);
				return;
			}
			
			moonPanel.paint(g);

			int x, y;
			
			if(phaseImage != null && LunarEphemeris.moonIllumination > 5)
			{
				y = canvas.adjustY(imageOffset);
				x = canvas.centerX(phaseImage.getWidth());

				// The image is skipped once it has scrolled wholly above the top, but the bar is
				// still drawn.
				if(y + imageHeight > 0)
					g.drawImage(phaseImage, x, y, Graphics.TOP|Graphics.LEFT);

				drawDaylightBar(g, x, y);
			}
		}
		else
		{
			if(calculating)
			{
				calcPanel.paint(g);
				return;
			}
				
			sunPanel.paint(g);
		}
	}

	/**
	 * Masks the unlit part of the phase image by drawing background-coloured lines over it. There
	 * is nothing to mask at 100 percent.
	 */
	private void drawDaylightBar(javax.microedition.lcdui.Graphics g, int startX, int startY)
	{
		if(g == null || LunarEphemeris.moonIllumination == 100)
			return;

		// The shift (arc << 17) / daylight is about 2 * arc * moonIllumination / 100. Example: 50 gives
		// daylight 131000 and a shift of almost arc, so the mask stops near the centre column and
		// covers half the disk. Zero daylight means 0 percent, which masks the whole chord.
		int daylight = LunarEphemeris.moonIllumination != 0 ? (65536 / LunarEphemeris.moonIllumination) * 100 : 0;
		startY += 24;

		int endY = startY + 1;

		g.setColor(canvas.backgroundColor);

		// startY walks up from the centre row and endY walks down from the row below it, both
		// using the same half-width.
		for(int i = 24; i >= 0; --i, ++endY, --startY)
		{
			int start, end;

			if(daylight == 0)
			{
				start = 24 - arcOffsets[i];
				end = 25 + arcOffsets[i];
			}
			else if((LunarEphemeris.moonAngle >> 32) < 180)
			{
				start = 24 - arcOffsets[i];
				end = 25 + arcOffsets[i];
				end -= ((arcOffsets[i] << 17) / daylight);
			}
			else
			{
				start = 25 + arcOffsets[i];
				end = 24 - arcOffsets[i];
				end += ((arcOffsets[i] << 17) / daylight);
			}

			start += startX - 1;
			end += startX - 1;

			if(start == end)
				continue;
				
			g.drawLine(start, startY, end, startY);
			g.drawLine(start, endY, end, endY);
		}

		return;
	}

	private void buildHeader()
	{
		if(header == null)
			header = new StringBuffer(60);
		else
			header.delete(0, header.length());

		if(SettingsScreen.placeName != null)	
		{
			header.append(SettingsScreen.placeName);
			header.append('\n');
		}
		
		appendCoordinate(header, true);
		header.append('\n');
		appendCoordinate(header, false);
		header.append("\n(UTC");

		// The offset is written as a sign, the hours without a leading zero, then :MM when there
		// is a fraction, otherwise hr or hrs.
		if(utcOffset != 0)
		{
			int offset;
			header.append(' ');
			
			if(utcOffset < 0)
			{
				header.append('-');
				offset = (int)((-utcOffset) >> 32);
			}
			else
			{
				header.append('+');
				offset = (int)(utcOffset >> 32);
			}
			
			if(offset < 0)
				offset = -offset;
				
			if(offset >= 10)
				header.append(offset / 10);

			header.append(offset % 10);

			int minutes;
			
			if(utcOffset < 0)
				minutes = (int)(((-utcOffset) & 0xFFFFFFFFL) * 60L >> 32);
			else
				minutes = (int)((utcOffset & 0xFFFFFFFFL) * 60L >> 32);

			if(minutes != 0)
			{
				header.append(':');
				header.append(minutes / 10);
				header.append(minutes % 10);
			}
			else if(offset != 1)
				header.append("hrs");
			else
				header.append("hr");
		}

		header.append(")\n\n");
	} // End method buildHeader()

	private void buildSunText()
	{
		StringBuffer sb = new StringBuffer(256);
		sb.append("Sun data for ");
		sb.append(dateText);
		sb.append('\n');
		sb.append(header);
		
		// riseTime, setTime, riseFailed and setFailed are shared static results, so the first pass
		// is copied out before the second call overwrites them.
		sunCalc.calculatePhase(1, epochDays, longitude, latitude, utcOffset);

		long endCivilTwilight = SunMoonCalc.setTime;
		long beginCivilTwilight = SunMoonCalc.riseTime;
		boolean endTwilightFailed = SunMoonCalc.setFailed;
		boolean beginTwilightFailed = SunMoonCalc.riseFailed;
		sunCalc.calculatePhase(4, epochDays, longitude, latitude, utcOffset);
		
		if(!SunMoonCalc.riseFailed)
		{
			sb.append("Rise ");
			appendClockTime(sb, SunMoonCalc.riseTime, true);
			sb.append('\n');
		}
		else
			sb.append("No rise event\n");
		
		if(!SunMoonCalc.setFailed)
		{
			sb.append("Set ");
			appendClockTime(sb, SunMoonCalc.setTime, true);
			sb.append('\n');
		}
		else
			sb.append("No set Event\n");
		
		if(!beginTwilightFailed)
		{
			sb.append("Begin civil twilight ");
			appendClockTime(sb, beginCivilTwilight, true);
			sb.append('\n');
		}
		
		if(!endTwilightFailed)
		{
			sb.append("End civil twilight ");
			appendClockTime(sb, endCivilTwilight, true);
			sb.append('\n');
		}
		
		if(!SunMoonCalc.riseFailed && !SunMoonCalc.setFailed)
		{
			sb.append("Rise to set ");
			// Passing false prints the span as a duration rather than a clock time.
			appendClockTime(sb, SunMoonCalc.setTime - SunMoonCalc.riseTime, false);
			sb.append('\n');
		}
		
		if(!SunMoonCalc.riseFailed && !SunMoonCalc.setFailed)
		{
			sb.append("Transit ");
			// Transit is taken as the midpoint between rise and set.
			appendClockTime(sb, SunMoonCalc.riseTime + ((SunMoonCalc.setTime - SunMoonCalc.riseTime) / 2), true);
		}

		sunPanel.setText(sb.toString());
		// Clearing the flag lets paint and handleKey show this panel.
		calculating = false;
	} // End method buildSunText()

	private void buildMoonText()
	{
		StringBuffer sb = new StringBuffer(256);

		sb.append("Moon data for ");
		sb.append(dateText);
		sb.append('\n');
		sb.append(header);
		appendMoonTimes(sb);

		sb.append('\n');
		appendMoonPhase(sb, true, true);
		moonPanel.setText(sb.toString());

		// The text starts below the phase image only when paint will draw it.
		if(LunarEphemeris.moonIllumination > 5)
			moonPanel.setTop(imageHeight);
		else
			moonPanel.setTop(0);

		moonCalculating = false;
	} // End method buildMoonText()

	private void appendMoonPhase(StringBuffer sb, boolean update, boolean calculate)
	{
		if(update)
			moonCalc.updateAt(epochDays, utcOffset, calculate);
		else
			moonCalc.computeAt(epochDays, utcOffset, calculate);

		if( LunarEphemeris.moonPhase > 13493037704L )
			sb.append("Waning ");
		else
			sb.append("Waxing ");

		// moonIllumination is printed as the illuminated percentage, and 50 or more counts as gibbous.
		if(LunarEphemeris.moonIllumination >= 50)
			sb.append("gibbous with ");
		else
			sb.append("crescent with ");

		sb.append(LunarEphemeris.moonIllumination);
		sb.append("% of the Moon's disk illuminated\n");

		if(!calculate)
			return;

		// Thresholds are 45, 135, 225 and 315 in the integer half of 32:32 (193273528320 = 45 <<
		// 32). So [45, 135) is first quarter, [135, 225) new, [225, 315] last quarter, and
		// anything else full.
		if(LunarEphemeris.moonAngle >= 193273528320L && LunarEphemeris.moonAngle <= 1352914698240L)
		{
			if(LunarEphemeris.moonAngle >= 193273528320L && LunarEphemeris.moonAngle < 579820584960L)
				sb.append("First quarter");
			else if(LunarEphemeris.moonAngle >= 579820584960L && LunarEphemeris.moonAngle < 966367641600L)
				sb.append("New");
			else
				sb.append("Last quarter");
		}
		else
			sb.append("Full");

		sb.append(" moon at ");
		appendEventTime(sb, LunarEphemeris.phaseEventTime, true, false);
		sb.append('\n');

		if(LunarEphemeris.fullMoonTime == LunarEphemeris.phaseEventTime && LunarEphemeris.newMoonTime != LunarEphemeris.phaseEventTime)
		{
			sb.append("New moon at ");
			appendEventTime(sb, LunarEphemeris.newMoonTime, true, false);
			sb.append('\n');
		}

		if(LunarEphemeris.fullMoonTime != LunarEphemeris.phaseEventTime && LunarEphemeris.newMoonTime == LunarEphemeris.phaseEventTime)
		{
			sb.append("Full moon at ");
			appendEventTime(sb, LunarEphemeris.fullMoonTime, true, false);
			sb.append('\n');
		}

		if(LunarEphemeris.fullMoonTime != LunarEphemeris.phaseEventTime && LunarEphemeris.newMoonTime != LunarEphemeris.phaseEventTime)
		{
			// The two extra events are printed in time order.
			if(LunarEphemeris.fullMoonTime > LunarEphemeris.newMoonTime)
			{
				if(LunarEphemeris.fullMoonTime == LunarEphemeris.phaseEventTime)
					return;

				sb.append("New moon at ");
				appendEventTime(sb, LunarEphemeris.newMoonTime, true, false);
				sb.append('\n');
				sb.append("Full moon at ");
				appendEventTime(sb, LunarEphemeris.fullMoonTime, true, false);
			}
			else
			{
				if(LunarEphemeris.newMoonTime == LunarEphemeris.phaseEventTime)
					return;

				sb.append("Full moon at ");
				appendEventTime(sb, LunarEphemeris.fullMoonTime, true, false);
				sb.append('\n');
				sb.append("New moon at ");
				appendEventTime(sb, LunarEphemeris.newMoonTime, true, false);
			}

			sb.append('\n');
		}
	} // End method appendMoonPhase(StringBuffer, boolean, boolean)

	private void appendMoonTimes(StringBuffer sb)
	{
		moonCalc.computeRiseSet(epochDays, longitude, latitude, utcOffset);

		// riseMissing means no rise was found and setMissing means no set was found; transit and
		// duration need both.
		if(!LunarEphemeris.riseMissing)
		{
			sb.append("Rise ");
			appendClockTime(sb, LunarEphemeris.riseTime, true);
			sb.append('\n');
		}
		else
			sb.append("No rise event\n");

		if(!LunarEphemeris.riseMissing && !LunarEphemeris.setMissing)
		{
			sb.append("Transit ");
			appendClockTime(sb, LunarEphemeris.transitTime, true);
			sb.append('\n');
		}

		if(!LunarEphemeris.setMissing)
		{
			sb.append("Set ");
			appendClockTime(sb, LunarEphemeris.setTime, true);
			sb.append('\n');
		}
		else
			sb.append("No set Event\n");

		if(!LunarEphemeris.riseMissing && !LunarEphemeris.setMissing)
		{
			sb.append("Rise to set ");
			appendClockTime(sb, LunarEphemeris.visibleTime, false);
			sb.append('\n');					
		}
	} // End method appendMoonTimes(StringBuffer)

	/**
	 * Prints a packed 0x00DDMMSS value as a hemisphere letter and zero-padded fields. For example,
	 * -0x00331E0F as a longitude prints W51°30'15". Degrees of 100 or more print three digits.
	 */
	private void appendCoordinate(StringBuffer sb, boolean latitude)
	{
		int val;
		
		if(latitude)
			val = location.getLatitude();
		else
			val = location.getLongitude();
		
		if(val < 0)
		{
			if(latitude)
				sb.append('S');
			else
				sb.append('W');
				
			val = -val;
		}
		else
		{
			if(latitude)
				sb.append('N');
			else
				sb.append('E');
		}
		
		int DMS = (val >> 16) & 0x000000FF;		// Degrees
		
		if(DMS < 10)
			sb.append('0');

		sb.append(DMS);
		sb.append('\u00B0');					// Degree symbol

		DMS = (val >> 8) & 0x000000FF;			// Minutes
		
		if(DMS < 10)
			sb.append('0');

		sb.append(DMS);
		sb.append('\'');
		DMS = val & 0x000000FF;					// Just the Seconds
		
		if(DMS < 10)
			sb.append('0');

		sb.append(DMS);
		sb.append('"');
	} // End method appendCoordinate(StringBuffer, boolean)

	/**
	 * time is 32:32 days on a scale that reads 2440587.5 at 1970-01-01 00:00 UTC, and it becomes
	 * milliseconds since then. Masking the low word and shifting arithmetically keep the fraction
	 * non-negative for earlier dates, so days rounds down.
	 */
	private void appendEventTime(StringBuffer sb, long time, boolean appendDate, boolean appendYear)
	{
		time -= 10482243495526400L;
		long days = time >> 32;				// Integral part of the fixed number is in days
		long timeOfDay = (time & 0xFFFFFFFFL);
		timeOfDay *= 86400000L;				// Value is <1 so multiply be 24*60*60*1000
		timeOfDay >>= 32;					// Convert from 32:32 to integer.
		timeOfDay += (days *= 86400000L);	// days * 86.4 million milliseconds/day

		if(appendDate)
		{
			appendTime(sb, timeOfDay, false);
			sb.append(" on ");
		}

		appendDate(sb, timeOfDay, appendYear);
	} // End method appendEventTime(StringBuffer, long, boolean, boolean)

	public final void appendDate(StringBuffer text, long timeInMillis, boolean appendYear)
	{
		// GMT keeps the device time zone from shifting the value again.
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		// Very early dates are moved forward by four years (1461 days) before being
		// handed to the Calendar; their year is then shown as 0000.
		
		if(timeInMillis < -62135769600000L)
			c.setTime(new java.util.Date(timeInMillis + 126230400000L));
		else
			c.setTime(new java.util.Date(timeInMillis));

		if(c.get(java.util.Calendar.DAY_OF_MONTH) < 10)
			text.append('0');
		
		text.append(c.get(java.util.Calendar.DAY_OF_MONTH));
		text.append(' ');
		text.append(monthNames, c.get(java.util.Calendar.MONTH) * 3, 3);

		if(!appendYear)
			return;

		text.append(' ');

		int year;

		// Shifted dates show year 0000, not the year the Calendar reports.
		if(timeInMillis < -62135769600000L)
			year = 0;
		else
			year = c.get(java.util.Calendar.YEAR);

		// Years are zero-padded to four digits.
		if(year < 1000)
			text.append('0');

		if(year < 100)
			text.append('0');

		if(year < 10)
			text.append('0');

		text.append(year);
	} // End method appendDate(StringBuffer, long, boolean)

	/**
	 * Only the time of day is printed; modulo 24 drops whole days.
	 */
	public final void appendTime(StringBuffer sb, long ms, boolean seconds)
	{
		boolean negative = ms < 0;

		if(negative)
		{
			if(ms < -62135769600000L)
				ms += 126230400000L;
			
			ms = -ms;
		}

		// When seconds are shown, round the milliseconds to the nearest second.

		if(seconds && ms - (ms / 1000) * 1000 > 500)
			ms += 1000;									

		// Split into hours of the day, minutes and seconds.

		long secondsInTime = ms / 1000;
		long minutesInTime = secondsInTime / 60;
		long secondsInCurrentMinute = secondsInTime - (minutesInTime * 60);
		long hoursInTime = minutesInTime / 60;
		long minutesInCurrent = minutesInTime - (hoursInTime * 60);
		long currentHour = hoursInTime - (hoursInTime / 24) * 24;

		// Without seconds, round to the nearest minute.

		if(!seconds && secondsInCurrentMinute >= 30)
			++minutesInCurrent;

		if(negative)
		{
			// Negative times count back from midnight.

			currentHour = 23 - currentHour;
			minutesInCurrent = 59 - minutesInCurrent;

			// Without seconds the rounded minutes count back from a whole minute.
			if(!seconds)
				++minutesInCurrent;
		}

		// A minute rounded up to 60 carries into the hour, and hour 24 is midnight.
		if(minutesInCurrent >= 60)
		{
			minutesInCurrent -= 60;
			currentHour = (currentHour + 1) % 24;
		}

		// Exact midnight and midday print as words, without seconds.
		if(currentHour == 0 && minutesInCurrent == 0)
			sb.append("midnight");
		else if(currentHour == 12 && minutesInCurrent == 0)
			sb.append("midday");
		else
		{
			if((currentHour < 10 && currentHour >= 0) || (currentHour < 0 && currentHour > -10))
				sb.append('0');					// Single digit hours

			sb.append(currentHour);
			sb.append(':');

			if(minutesInCurrent < 10)
				sb.append('0');

			sb.append(minutesInCurrent);

			if(!seconds)
				return;

			sb.append(' ');

			if(secondsInCurrentMinute < 10)
				sb.append('0');

			sb.append(secondsInCurrentMinute);
			sb.append('s');
		}
	} // End method appendTime(StringBuffer, long, boolean)

	/**
	 * time is 32:32 hours. With currentDay it prints a clock time wrapped into 0-24, with a
	 * previous or following day note; without it, a signed duration. Example: -1.5 hours with
	 * currentDay prints 22:30 the previous day.
	 */
	public final void appendClockTime(StringBuffer sb, long time, boolean currentDay)
	{
		long roundingAdjust;
		long min, hrs;
		boolean negative = time < 0;

		if(negative)
		{
			if(currentDay)
				time += 103079215104L;
				// 24 hours in 32:32 bit fixed point format
			else
				time = -time;
		}

		min = (time & 0xFFFFFFFFL) * 60;
		roundingAdjust = min & 0xFFFFFFFFL;

		min >>= 32;

		// Rounds to the nearest minute, since a leftover fraction of one half or more adds one; a
		// carry to 60 is folded into the hour below.
		if(roundingAdjust >= 0x80000000L)
			++min;
		hrs = time >> 32;

		if(min >= 60)
		{
			min -= 60;
			++hrs;
		}

		if(hrs >= 24L && currentDay)
			hrs -= 24;

		if(negative && !currentDay)
			sb.append('-');

		if((hrs < 10 && hrs >= 0) || (hrs < 0 && hrs > -10))
			sb.append('0');

		sb.append((int)hrs);
		sb.append(':');

		if(min < 10)
			sb.append('0');

		sb.append(min);

		if(!currentDay)
			return;
		
		if(negative)
			sb.append(" the previous day");
		else if(time >= 103079215104L)
			sb.append(" the following day");
	} // End method appendClockTime(StringBuffer, long, boolean)

	public static final Timer getTimer()
	{
		return timer;
	}

	public static final void runRecalculation(SunMoonView view)
	{
		view.recalculate();
	}
} // End class SunMoonView

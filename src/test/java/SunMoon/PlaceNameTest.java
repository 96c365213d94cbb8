package SunMoon;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.TextLabel;

public class PlaceNameTest {

    /** Steps the digits of the field being edited up, one count per digit, then ends the edit. */
    private static void digits(int[] steps) throws Exception {
        Phone.key(Canvas.FIRE);
        for (int i = 0; i < steps.length; i++) {
            if (i > 0) Phone.key(Canvas.RIGHT);
            Phone.keys(Canvas.UP, steps[i]);
        }
        Phone.key(Canvas.FIRE);
    }

    @Test
    public void typedCoordinatesNameTheCity() throws Exception {
        Phone.start(true);
        Phone.command("okCommand");
        TextLabel place = (TextLabel) Phone.setting("locationLabel");
        // Latitude 33°52', then South; East; longitude 151°13'.
        Phone.keys(Canvas.DOWN, 4);
        digits(new int[] {3, 3, 5, 2});
        Phone.key(Canvas.UP);
        Phone.key(Canvas.FIRE);
        Phone.keys(Canvas.DOWN, 2);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.DOWN);
        digits(new int[] {1, 5, 1, 1, 3});
        assertEquals("Sydney, Australia", Phone.awaitText(place, "Sydney, Australia"));
        // 33°52'05"S still rounds to the city's minute.
        Phone.keys(Canvas.UP, 2);
        digits(new int[] {0, 0, 0, 0, 0, 5});
        assertEquals("Near Sydney, Australia", Phone.awaitText(place, "Near Sydney, Australia"));
        // 152°13'E is no city.
        Phone.keys(Canvas.DOWN, 2);
        digits(new int[] {0, 0, 1});
        assertEquals("Unknown location", Phone.awaitText(place, "Unknown location"));
    }
}

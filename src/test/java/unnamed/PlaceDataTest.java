/*
 * Checks WrappedText stepping over the country names read from res/country.bin, and PlaceSelector
 * finding a city from packed coordinates. The country entries are loaded once into a byte array,
 * each a length byte followed by that many characters, and a field's cursor points at the length
 * byte of the shown entry. Letter jumps start editing with FIRE, move RIGHT to a letter and press
 * UP or DOWN.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import SunMoon.Phone;
import SunMoon.SunMoonMain;

/** Stepping through the shipped place data, and finding a city by its coordinates. */
public class PlaceDataTest {

    private static byte[] countries;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start(true);
        DataInputStream in = new DataInputStream(PlaceDataTest.class.getResourceAsStream("/res/country.bin"));
        in.skipBytes(1);
        // The seven subtracted equals the one, two and four header bytes read or skipped around
        // the length.
        countries = new byte[in.readUnsignedShort() - 7];
        in.skipBytes(4);
        in.readFully(countries);
        in.close();
    }

    private static String shown(WrappedText field) {
        // The bytes become text through the platform's default charset.
        return new String(countries, field.cursor + 1, countries[field.cursor]);
    }

    private static WrappedText countryAt(int steps) {
        WrappedText field = new WrappedText(SunMoonMain.canv, 0, null, countries, 2, 0, countries.length);
        for (int i = 0; i < steps; i++) field.scrollForward();
        return field;
    }

    @Test
    public void countriesStepBothWaysAndWrap() {
        WrappedText field = countryAt(0);
        assertEquals("Argentina", shown(field));
        field.scrollBack();
        // Stepping back from the first entry wraps to the last.
        assertEquals("United Kingdom", shown(field));
        field.scrollForward();
        assertEquals("Argentina", shown(field));
        field.scrollForward();
        assertEquals("Australia", shown(field));
    }

    /** Starts picking a letter at the position, then jumps with the key. */
    private static String jump(int steps, int letter, int key) {
        WrappedText field = countryAt(steps);
        field.focus();
        field.handleKey(Canvas.FIRE);
        for (int i = 0; i < letter; i++) field.handleKey(Canvas.RIGHT);
        field.handleKey(key);
        return shown(field);
    }

    @Test
    public void letterJumpsGoToTheNextEntryThatDiffersThere() {
        assertEquals("Brazil", jump(1, 0, Canvas.UP));
        assertEquals("South Africa", jump(7, 0, Canvas.UP));
        // From USA at index 10, UP on the first letter skips United Kingdom, which also starts
        // with U, and wraps to Argentina.
        assertEquals("Argentina", jump(10, 0, Canvas.UP));
        // DOWN goes to the first entry of the run before.
        assertEquals("Japan", jump(8, 0, Canvas.DOWN));
        assertEquals("USA", jump(0, 0, Canvas.DOWN));
        // On the second letter the jump stays among the entries that share the first.
        assertEquals("United Kingdom", jump(10, 1, Canvas.UP));
        assertEquals("USA", jump(11, 1, Canvas.UP));
        assertEquals("USA", jump(11, 1, Canvas.DOWN));
    }

    private static String found(int longitude, int latitude) {
        PlaceSelector places = SunMoonMain.locs;
        if (!places.searchCity(longitude, latitude)) return null;
        places.selectMatch();
        return places.getPlaceName(longitude, latitude).toString();
    }

    @Test
    public void searchFindsCitiesInEveryHemisphereAndNotTheirMirrors() {
        // Sydney is 151°13' E, 33°52' S; the same numbers with the latitude's sign flipped find
        // nothing, as does London moved to 0°07' E.
        assertEquals("Sydney, Australia", found(0x970D00, -0x213400));
        assertEquals("Buenos Aires, Argentina", found(-0x3A1700, -0x222400));
        assertEquals("London, United Kingdom", found(-0x000700, 0x331E00));
        assertEquals("Tokyo, Japan", found(0x8B2900, 0x232900));
        assertEquals(null, found(0x000700, 0x331E00));
        assertEquals(null, found(0x970D00, 0x213400));
        assertFalse(SunMoonMain.locs.isSearching());
    }

    @Test
    public void secondsMatchTheMinuteOnEitherSide() {
        // A point within a minute of a city gives a Near name: 0°06'40" W, 51°29'40" N is 20
        // seconds from London on each axis, while 33°50'40" S is 1'20" from Sydney and finds
        // nothing.
        assertEquals("Near London, United Kingdom", found(-0x000628, 0x331D28));
        assertEquals("Near Tokyo, Japan", found(0x8B2828, 0x232900));
        assertEquals("Near Sydney, Australia", found(0x970D00, -0x213328));
        assertEquals(null, found(0x970D00, -0x213228));
    }
}

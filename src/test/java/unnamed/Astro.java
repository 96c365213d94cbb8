package unnamed;

import SunMoon.Phone;

/** Inputs and outputs in the 32.32 fixed point that SunMoonView hands to the calculations. */
final class Astro {

    static final double ONE = 4294967296.0;

    private Astro() { }

    /** 00:00 UTC on the day, as days since 12:00 UTC on 1 Jan 2000. */
    static long day(int year, int month, int day) {
        return Math.round((Phone.utc(year, month, day) - 946728000000L) / 86400000.0 * ONE);
    }

    static long degrees(int degrees, int minutes) {
        return Math.round((Math.abs(degrees) + minutes / 60.0) * ONE) * (degrees < 0 ? -1 : 1);
    }

    static long hours(double hours) {
        return Math.round(hours * ONE);
    }

    /** A Julian day in 32.32 as milliseconds since 1970. */
    static long millis(long julianDay) {
        return Math.round((julianDay / ONE - 2440587.5) * 86400000.0);
    }

    static long utc(int year, int month, int day, int hour, int minute) {
        return Phone.utc(year, month, day) + (hour * 60 + minute) * 60000L;
    }
}

/*
 * Computes the Moon's phase, illumination, nearby phase-event times, position and rise and set
 * times in 32.32 fixed point through CordicMath, leaving results in static fields that callers
 * read afterwards. updateAt rounds to a whole day for computeAt, which sets the phase angle and
 * illumination and optionally runs computeEvents; computeEvents needs moonAngle from computeAt and
 * uses computePhaseTime for each event. computeRiseSet drives searchRiseSet, which samples
 * computePosition three times and steps hour by hour. The methods communicate through shared
 * statics, including CordicMath's sinValue and cosValue, so their calls must not interleave.
 */
package unnamed;

// All values are 32.32 fixed point numbers; times are days.
public final class LunarEphemeris {

    /**
     * Overwritten by each computePosition call and copied out by searchRiseSet right after; they
     * hold only the latest sample.
     */
    private static long rightAscension;
    private static long declination;
    private static long distance;
    private static long siderealAngle;
    /**
     * Percent lit, 0 to 100, rounded to the nearest integer by computeAt.
     */
    public static int moonIllumination;
    public static long moonPhase;
    /**
     * moonPhase in degrees, 0 at full moon; computeEvents picks its target event from this, so
     * computeAt must run first.
     */
    public static long moonAngle;
    public static long phaseEventTime;
    public static long fullMoonTime;
    public static long newMoonTime;
    /**
     * Hours in 32.32 counted from the current day's search start, Long.MAX_VALUE when not found;
     * riseMissing and setMissing tell whether each is valid.
     */
    public static long riseTime;
    public static long setTime;
    /**
     * Long.MAX_VALUE marks unset; computeRiseSet clears both before searching.
     */
    public static long visibleTime;
    public static long transitTime;
    public static boolean riseMissing;
    public static boolean setMissing;

    public final void updateAt(long days, long timezoneOffset, boolean findEvents) {
        // Shift binds tighter than &, so the mask keeps the whole-day part. A fraction of at least
        // half a day rounds up: 10.75 gives 11.0, 10.25 gives 10.0, and -0.25 floors to -1 with
        // fraction 0.75 and rounds to 0.
        long wholeDays = days & 4294967295L << 32;
        if (days - wholeDays >= 2147483648L) {
            wholeDays += (long) 1 << 32;
        }
        computeAt(wholeDays, timezoneOffset, findEvents);
    }

    public final void computeAt(long days, long zoneOffset, boolean findEvents) {
        // The added term works out to -zoneOffset / 24; with zoneOffset 6 the days move back 0.25
        // before division by 36525. t2 to t4 are its powers for the polynomials below.
        long centuries = (days + CordicMath.fixedDivide((long) 1 << 32, CordicMath.fixedDivide(24L << 32, -zoneOffset))) / 36525L;
        long t2 = CordicMath.fixedMultiply(centuries, centuries);
        long t3 = CordicMath.fixedMultiply(centuries, t2);
        long t4 = CordicMath.fixedMultiply(centuries, t3);

        long elongation = 22327243735L + CordicMath.fixedMultiply(33377810681942L, centuries) - CordicMath.fixedMultiply(141069L, t2) + (t3 / 545868) - (t4 / 113065000);

        long sunAnomaly = 26800854171L + CordicMath.fixedMultiply(2698536349456L, centuries)
                - CordicMath.fixedMultiply(11514L, t2) + t3 / 24490000;
        CordicMath.fixedMultiply(2698560494971L, centuries);
        long moonAnomaly = 10117034424L + CordicMath.fixedMultiply(35771457287816L, centuries)
                + CordicMath.fixedMultiply(655266L, t2) + t3 / 69699 - t4 / 14712000;

        // phase angle in radians, zero at full moon
        moonPhase = 13493037704L - elongation
                - CordicMath.fixedMultiply(471431745L, CordicMath.sinFixed(moonAnomaly))
                + CordicMath.fixedMultiply(157418773L, CordicMath.sinFixed(sunAnomaly))
                - CordicMath.fixedMultiply(95500722L, CordicMath.sinFixed(elongation * 2L - moonAnomaly))
                - CordicMath.fixedMultiply(49324548L, CordicMath.sinFixed(elongation * 2L))
                - CordicMath.fixedMultiply(16041722L, CordicMath.sinFixed(moonAnomaly * 2L))
                - CordicMath.fixedMultiply(8245745L, CordicMath.sinFixed(elongation));

        // Reduces moonPhase into [0, 26986075409), one full turn of 2π in 32.32; each pass removes
        // or adds one turn.
        while (moonPhase >= 26986075409L) {
            moonPhase -= 26986075409L;
        }
        while (moonPhase < 0) {
            moonPhase += 26986075409L;
        }

        // Radians to degrees, giving 0 up to 360.
        moonAngle = CordicMath.fixedMultiply(moonPhase, 246083499207L);
        // (1 + cos phase) / 2 as a percent, multiplied before the shift: phase 0 gives 100 and π
        // gives 0. The low 32 bits then round the integer part, so 49.5 becomes 50 and 49.4 stays
        // 49.
        long illumination = 100L * (4294967296L + CordicMath.cosFixed(moonPhase)) >> 1;
        moonIllumination = (int) (illumination >> 32);
        if ((illumination & 0xffffffffL) >= 2147483648L) {
            moonIllumination++;
        }
        if (findEvents) {
            computeEvents(days, zoneOffset);
        }
    }

    public final void computeEvents(long days, long zoneOffset) {
        // Same -zoneOffset / 24 day shift as computeAt, later subtracted from each event time.
        long zoneDays = CordicMath.fixedDivide((long) 1 << 32, CordicMath.fixedDivide((long) 24 << 32, -zoneOffset));
        // Scales days into a lunation count; the mask floors it to a whole number so phase
        // fractions can be added in computePhaseTime.
        long lunation = CordicMath.fixedMultiply(CordicMath.fixedDivide(days, 1568693855191L) + 429496729600L, 53122303000L) & ~0xffffffffL;
        long phase;
        // Phases are fractions of a lunation. Since moonAngle is 0 at full moon, 45 to 135 degrees
        // selects 0.25, 135 to 225 selects 0 and 225 to 315 selects 0.75. Below 45 or above 315
        // selects 0.5. For example, 100 degrees selects 0.25.
        if (moonAngle >= 45L << 32
                && moonAngle <= 315L << 32) {
            if (moonAngle >= 45L << 32 && moonAngle < 135L << 32) {
                phase = (long) 1 << 30;
            } else if (moonAngle >= 135L << 32 && moonAngle < 225L << 32) {
                phase = 0L;
            } else {
                phase = (long) 3 << 30;
            }
        } else {
            phase = (long) 1 << 31;
        }

        // event times are Julian days; 10529305599672320 is JD 2451545
        phaseEventTime = computePhaseTime(lunation, phase);
        // Steps one lunation forward or back when the event falls outside the window around
        // days, then recomputes it.
        if (phaseEventTime - 10529305599672320L <= days - 59120224829L) {
            phaseEventTime = computePhaseTime(lunation += (long) 1 << 32, phase);
        } else if (phaseEventTime - 10529305599672320L > days + 59120224829L) {
            phaseEventTime = computePhaseTime(lunation -= (long) 1 << 32, phase);
        }
        // zoneDays is -zoneOffset / 24, so subtracting it moves the time later: zoneOffset 3 moves
        // it 0.125 days later.
        phaseEventTime -= zoneDays;
        // A phase of 0 is itself the new moon, so the phase event is reused.
        if (phase == 0L) {
            newMoonTime = phaseEventTime;
        } else {
            // Uses the possibly stepped lunation, so this new moon belongs to the same cycle as
            // phaseEventTime.
            newMoonTime = computePhaseTime(lunation, 0L);
            // The new moon must not come before phaseEventTime. If it does, the next lunation's new
            // moon is taken.
            if (newMoonTime < phaseEventTime) {
                newMoonTime = computePhaseTime(lunation + ((long) 1 << 32), 0L);
            }
            newMoonTime -= zoneDays;
        }
        // A phase of 0.5 is itself the full moon. The new moon is already filled, so the method
        // ends here.
        if (phase == ((long) 1 << 31)) {
            fullMoonTime = phaseEventTime;
            return;
        }
        fullMoonTime = computePhaseTime(lunation, (long) 1 << 31);
        // The full moon must not come before phaseEventTime either.
        if (fullMoonTime < phaseEventTime) {
            fullMoonTime = computePhaseTime(lunation + ((long) 1 << 32), (long) 1 << 31);
        }
        fullMoonTime -= zoneDays;
    }

    /**
     * Sums a mean-time polynomial in k = lunation + phase with periodic terms of the sun anomaly,
     * moon anomaly and latitude argument. Phases within 42949672 (about 0.01 of a lunation) of 0
     * or 0.5 take the new-and-full series. Those within the same tolerance of 0.25 or 0.75 take
     * the quarter series plus a signed extra term. Any other phase keeps only the mean time with
     * its single sine term.
     */
    private static long computePhaseTime(long lunation, long phase) {
        long k = lunation + phase;
        // k scaled down by a fixed count of lunations; t2 and t3 are its powers.
        long centuries = CordicMath.fixedDivide(k, 5312230300057L);
        long t2 = CordicMath.fixedMultiply(centuries, centuries);
        long t3 = CordicMath.fixedMultiply(t2, centuries);
        long eventTime = 181033145349128L + CordicMath.fixedMultiply(2213651924L, k) + CordicMath.fixedMultiply(8830L, t2) - CordicMath.fixedMultiply(11L, t3)
                + CordicMath.fixedMultiply(24737L, CordicMath.sinFixed(12485557555L + CordicMath.fixedMultiply(9960110665L, centuries) - CordicMath.fixedMultiply(687620L, t2)));
        long sunAnomaly = 26927920416L + CordicMath.fixedMultiply(2181775927L, k) - CordicMath.fixedMultiply(2496L, t2) - CordicMath.fixedMultiply(260L, t3);
        long moonAnomaly = 22940060619L + CordicMath.fixedMultiply(28921345680L, k) + CordicMath.fixedMultiply(804379L, t2) + CordicMath.fixedMultiply(926L, t3);
        long latitudeArgument = 1596406267L + CordicMath.fixedMultiply(29285177076L, k) - CordicMath.fixedMultiply(123896L, t2) - CordicMath.fixedMultiply(179L, t3);
        long doubleSunAnomaly = sunAnomaly + sunAnomaly;
        long doubleMoonAnomaly = moonAnomaly + moonAnomaly;
        long tripleMoonAnomaly = doubleMoonAnomaly + moonAnomaly;
        long doubleLatitudeArgument = latitudeArgument + latitudeArgument;
        // True for every phase not within 0.01 of 0 or 0.5; the inner test narrows it to the
        // quarters.
        if (phase >= 42949672
                && CordicMath.abs(phase - ((long) 1 << 31)) >= 42949672) {
            // quarter phases
            if (CordicMath.abs(phase - ((long) 1 << 30)) < 42949672
                    || CordicMath.abs(phase - ((long) 3 << 30)) < 42949672) {
                long quarterTime = eventTime + (CordicMath.fixedMultiply(12900843L - CordicMath.fixedMultiply(29984L, centuries), CordicMath.sinFixed(sunAnomaly))
                        + CordicMath.fixedMultiply(157418L, CordicMath.sinFixed(doubleSunAnomaly))
                        - CordicMath.fixedMultiply(47075709L, CordicMath.sinFixed(moonAnomaly))
                        + CordicMath.fixedMultiply(667155L, CordicMath.sinFixed(doubleMoonAnomaly))
                        - CordicMath.fixedMultiply(29984L, CordicMath.sinFixed(tripleMoonAnomaly))
                        + CordicMath.fixedMultiply(592194L, CordicMath.sinFixed(doubleLatitudeArgument))
                        - CordicMath.fixedMultiply(892039L, CordicMath.sinFixed(sunAnomaly + moonAnomaly))
                        - CordicMath.fixedMultiply(352318L, CordicMath.sinFixed(sunAnomaly - moonAnomaly))
                        + CordicMath.fixedMultiply(22488L, CordicMath.sinFixed(doubleLatitudeArgument + sunAnomaly))
                        - CordicMath.fixedMultiply(29984L, CordicMath.sinFixed(doubleLatitudeArgument - sunAnomaly))
                        - CordicMath.fixedMultiply(44976L, CordicMath.sinFixed(doubleLatitudeArgument + moonAnomaly))
                        + CordicMath.fixedMultiply(157418L, CordicMath.sinFixed(doubleLatitudeArgument - moonAnomaly))
                        + CordicMath.fixedMultiply(22488L, CordicMath.sinFixed(sunAnomaly + doubleMoonAnomaly))
                        + CordicMath.fixedMultiply(29984L, CordicMath.sinFixed(sunAnomaly - doubleMoonAnomaly))
                        - CordicMath.fixedMultiply(22488L, CordicMath.sinFixed(doubleSunAnomaly + moonAnomaly)));
                // Phases below 0.5 (0.25) take the extra term as written; 0.75 takes it with every
                // sign flipped.
                if (phase < ((long) 1 << 31)) {
                    eventTime = quarterTime + (209891L - CordicMath.fixedMultiply(29984L, CordicMath.cosFixed(sunAnomaly)) + CordicMath.fixedMultiply(22488L, CordicMath.cosFixed(moonAnomaly)));
                } else {
                    eventTime = quarterTime + (-209891L + CordicMath.fixedMultiply(29984L, CordicMath.cosFixed(sunAnomaly)) - CordicMath.fixedMultiply(22488L, CordicMath.cosFixed(moonAnomaly)));
                }
            }
        } else {
            // new and full moon
            eventTime += CordicMath.fixedMultiply(12998292L - CordicMath.fixedMultiply(29459L, centuries), CordicMath.sinFixed(sunAnomaly))
                    + CordicMath.fixedMultiply(157418L, CordicMath.sinFixed(doubleSunAnomaly))
                    - CordicMath.fixedMultiply(30494265L, CordicMath.sinFixed(moonAnomaly))
                    + CordicMath.fixedMultiply(1206877L, CordicMath.sinFixed(doubleMoonAnomaly))
                    - CordicMath.fixedMultiply(29984L, CordicMath.sinFixed(tripleMoonAnomaly))
                    + CordicMath.fixedMultiply(779597L, CordicMath.sinFixed(latitudeArgument + latitudeArgument))
                    - CordicMath.fixedMultiply(382302L, CordicMath.sinFixed(sunAnomaly + moonAnomaly))
                    - CordicMath.fixedMultiply(554713L, CordicMath.sinFixed(sunAnomaly - moonAnomaly))
                    + CordicMath.fixedMultiply(29984L, CordicMath.sinFixed(doubleLatitudeArgument + sunAnomaly))
                    - CordicMath.fixedMultiply(29984L, CordicMath.sinFixed(doubleLatitudeArgument - sunAnomaly))
                    - CordicMath.fixedMultiply(44976L, CordicMath.sinFixed(doubleLatitudeArgument + moonAnomaly))
                    + CordicMath.fixedMultiply(74961L, CordicMath.sinFixed(doubleLatitudeArgument - moonAnomaly))
                    + CordicMath.fixedMultiply(37480L, CordicMath.sinFixed(sunAnomaly + moonAnomaly + moonAnomaly));
        }
        return CordicMath.fixedMultiply(eventTime, 246083499207L);
    }

    public static final void computePosition(long time, long longitude, long latitude, long timezoneOffset) {
        // timezoneOffset / 24 with sign flipped: an offset of 6 makes localTime 0.25 days earlier
        // than time.
        long zoneDays = -timezoneOffset / 24L;
        computeSiderealAngle(time, longitude, timezoneOffset);
        long localTime = time + zoneDays;
        // mean elements in revolutions
        long meanLongitudeRev = 2604614197L + CordicMath.fixedMultiply(157200533L, localTime);
        long anomalyRev = 1610170354L + CordicMath.fixedMultiply(155871437L, localTime);
        long latitudeArgumentRev = 1112787371L + CordicMath.fixedMultiply(157832296L, localTime);
        long elongationRev = 3553492731L + CordicMath.fixedMultiply(145441302L, localTime);
        long nodeRev = 1491826825L - CordicMath.fixedMultiply(631763L, localTime);
        long sunAnomalyRev = 4265443690L + CordicMath.fixedMultiply(11758669L, localTime);
        // fractional revolutions converted to radians
        long meanLongitude = CordicMath.fixedMultiply(meanLongitudeRev - (meanLongitudeRev & ~0xffffffffL), 26986075409L);
        long anomaly = CordicMath.fixedMultiply(anomalyRev - (anomalyRev & ~0xffffffffL), 26986075409L);
        long latitudeArgument = CordicMath.fixedMultiply(latitudeArgumentRev - (latitudeArgumentRev & ~0xffffffffL), 26986075409L);
        long elongation = CordicMath.fixedMultiply(elongationRev - (elongationRev & ~0xffffffffL), 26986075409L);
        long node = CordicMath.fixedMultiply(nodeRev - (nodeRev & ~0xffffffffL), 26986075409L);
        long sunAnomaly = CordicMath.fixedMultiply(sunAnomalyRev - (sunAnomalyRev & ~0xffffffffL), 26986075409L);
        long doubleElongation = elongation + elongation;
        long doubleLatitudeArgument = latitudeArgument + latitudeArgument;

        // sinCos leaves results in CordicMath.sinValue and cosValue, so each pair is read right
        // after its call, before the next sinCos overwrites them.
        CordicMath.sinCos(anomaly);
        long u = 4294967296L - CordicMath.fixedMultiply(465059058L, CordicMath.cosValue);
        long w = CordicMath.fixedMultiply(450026673L, CordicMath.sinValue);
        CordicMath.sinCos(anomaly - doubleElongation);
        u -= CordicMath.fixedMultiply(80745385L, CordicMath.cosValue);
        w -= CordicMath.fixedMultiply(91482803L, CordicMath.sinValue);
        CordicMath.sinCos(doubleElongation);
        u -= CordicMath.fixedMultiply(63522566L, CordicMath.cosValue);
        w += CordicMath.fixedMultiply(42391327L, CordicMath.sinValue);
        CordicMath.sinCos(anomaly + anomaly - doubleElongation);
        u += CordicMath.fixedMultiply(7773890L, CordicMath.cosValue);
        w -= CordicMath.fixedMultiply(3951369L, CordicMath.sinValue);
        u -= CordicMath.fixedMultiply(6313601L, CordicMath.cosFixed(anomaly + anomaly));
        u -= CordicMath.fixedMultiply(4509715L, CordicMath.cosFixed(doubleElongation - sunAnomaly));
        CordicMath.sinCos(anomaly - doubleElongation + sunAnomaly);
        u -= CordicMath.fixedMultiply(3221225L, CordicMath.cosValue);
        w = w - CordicMath.fixedMultiply(4037269L, CordicMath.sinValue)
                - CordicMath.fixedMultiply(176308407L, CordicMath.sinFixed(doubleLatitudeArgument + node + node))
                - CordicMath.fixedMultiply(76407468L, CordicMath.sinFixed(doubleLatitudeArgument + node))
                + CordicMath.fixedMultiply(76192719L, CordicMath.sinFixed(node))
                - CordicMath.fixedMultiply(14516989L, CordicMath.sinFixed(anomaly - doubleLatitudeArgument - (node + node)))
                - CordicMath.fixedMultiply(13271448L, CordicMath.sinFixed(sunAnomaly))
                - CordicMath.fixedMultiply(8160437L, CordicMath.sinFixed(doubleLatitudeArgument))
                - CordicMath.fixedMultiply(6184752L, CordicMath.sinFixed(anomaly + node))
                - CordicMath.fixedMultiply(6184752L, CordicMath.sinFixed(anomaly - doubleLatitudeArgument - node))
                - CordicMath.fixedMultiply(4853313L, CordicMath.sinFixed(anomaly + doubleLatitudeArgument + node + node));
        long v = CordicMath.fixedMultiply(1699003162L, CordicMath.sinFixed(latitudeArgument + node))
                + CordicMath.fixedMultiply(352187318L, CordicMath.sinFixed(latitudeArgument))
                + CordicMath.fixedMultiply(139887084L, CordicMath.sinFixed(anomaly - latitudeArgument - node))
                + CordicMath.fixedMultiply(46901042L, CordicMath.sinFixed(anomaly + latitudeArgument + node))
                + CordicMath.fixedMultiply(28604482L, CordicMath.sinFixed(anomaly - latitudeArgument))
                - CordicMath.fixedMultiply(27659589L, CordicMath.sinFixed(anomaly + latitudeArgument - doubleElongation + node))
                - CordicMath.fixedMultiply(14216341L, CordicMath.sinFixed(latitudeArgument - doubleElongation + node))
                - CordicMath.fixedMultiply(13056700L, CordicMath.sinFixed(latitudeArgument - doubleElongation))
                - CordicMath.fixedMultiply(10307921L, CordicMath.sinFixed(anomaly - latitudeArgument - doubleElongation - node))
                + CordicMath.fixedMultiply(9706626L, CordicMath.sinFixed(anomaly + latitudeArgument))
                - CordicMath.fixedMultiply(4638564L, CordicMath.sinFixed(anomaly + latitudeArgument - doubleElongation))
                - CordicMath.fixedMultiply(3393024L, CordicMath.sinFixed(latitudeArgument - node))
                + CordicMath.fixedMultiply(3350074L, CordicMath.sinFixed(latitudeArgument + doubleElongation + node));

        // w / sqrt(u - v²) is a sine, turned into an angle as atan(s / sqrt(1 - s²)) and added to
        // the mean longitude. Declination uses the same form with v / sqrt(u), and distance scales
        // sqrt(u). This needs u - v² positive and each sine strictly inside (-1, 1).
        long sinRightAscension = CordicMath.fixedDivide(w, CordicMath.sqrtFixed(u - CordicMath.fixedMultiply(v, v)));
        long root = CordicMath.sqrtFixed(u);
        rightAscension = meanLongitude + CordicMath.atanFixed(CordicMath.fixedDivide(sinRightAscension, CordicMath.sqrtFixed(4294967296L - CordicMath.fixedMultiply(sinRightAscension, sinRightAscension))));
        long sinDeclination = CordicMath.fixedDivide(v, root);
        declination = CordicMath.atanFixed(CordicMath.fixedDivide(sinDeclination, CordicMath.sqrtFixed(4294967296L - CordicMath.fixedMultiply(sinDeclination, sinDeclination))));
        distance = CordicMath.fixedMultiply(259457857659L, root);
    }

    /**
     * Resets the sentinels only before the first search, so a transit found there survives the
     * second pass, which fills transitTime only while unset.
     */
    public final void computeRiseSet(long time, long longitude, long latitude, long timezoneOffset) {
        visibleTime = Long.MAX_VALUE;
        transitTime = Long.MAX_VALUE;
        searchRiseSet(time, longitude, latitude, timezoneOffset, false);
        // Reduces to riseMissing or riseTime of at least 103079215104, which is 24 hours in 32.32.
        // With no rise, or one only in the next day, the window one day earlier is searched; that
        // pass resets riseTime, setTime and both flags.
        if (!riseMissing && riseTime >= 103079215104L || riseMissing) {
            searchRiseSet(time, longitude, latitude, timezoneOffset, true);
        }
        // Needs both events; visibleTime is their absolute difference in hours.
        if (!riseMissing && !setMissing) {
            visibleTime = setTime - riseTime;
            if (visibleTime < 0L) {
                visibleTime = -visibleTime;
            }
            // Rise 6.0 and set 18.0 give a midpoint of 12.0. A found transit of 11.0 then gives a
            // drift of 1.0 and a transit of 11.5, and one of 13.0 a drift of -1.0 and 12.5.
            long midTime = riseTime + (visibleTime >> 1);
            // With no transit found the midpoint stands in, so drift is zero and transitTime
            // equals midTime.
            if (transitTime == Long.MAX_VALUE) {
                transitTime = midTime;
            }
            long drift = midTime - transitTime;
            transitTime += drift >> 1;
        }
    }

    /**
     * Samples three positions half a day apart and interpolates right ascension and declination
     * for each hour. It looks for a sign change in altitude minus the horizon term between hour
     * ends, and locates the crossing inside the hour with a parabola.
     */
    private static void searchRiseSet(long time, long longitude, long latitude, long timezoneOffset, boolean previousDay) {
        long[][] samples = new long[3][3];
        long day = time & ~0xffffffffL;
        long start;
        // start is half a day off the whole day: time 10.3 gives 9.5 and 10.7 gives 10.5.
        // previousDay moves it one more day back.
        if (time - day < 2147483648L) {
            start = day - 2147483648L;
        } else {
            start = day + 2147483648L;
        }
        if (previousDay) {
            start -= 4294967296L;
        }
        long sampleTime = start;
        long startSidereal = computeSiderealAngle(start, longitude, timezoneOffset);
        // positions at half-day steps
        for (int index = 0; index < 3; index++) {
            computePosition(sampleTime, longitude, latitude, timezoneOffset);
            samples[index][0] = rightAscension;
            samples[index][1] = declination;
            samples[index][2] = distance;
            sampleTime += 2147483648L;
        }
        long latitudeRad = CordicMath.fixedMultiply(latitude, 74961320L);
        long negLongitudeRad = CordicMath.fixedMultiply(-longitude, 74961320L);
        // Adds a full turn when a sample does not increase, so interpolation never runs through
        // the jump from 2π back to 0.
        if (samples[1][0] <= samples[0][0]) {
            samples[1][0] = samples[1][0] + 26986075409L;
        }
        if (samples[2][0] <= samples[1][0]) {
            samples[2][0] = samples[2][0] + 26986075409L;
        }
        // Depends on the middle sample's distance; its cosine is subtracted from every altitude so
        // the horizon sits at zero.
        long horizonAngle = CordicMath.fixedMultiply(74961320L, 388982303096L - CordicMath.fixedDivide(179035711733L, samples[1][2]));
        CordicMath.sinCos(latitudeRad);
        long sinLatitude = CordicMath.sinValue;
        long cosLatitude = CordicMath.cosValue;
        long horizonAltitudeSine = CordicMath.cosFixed(horizonAngle);
        long previousRa = samples[0][0];
        long previousDec = samples[0][1];
        long previousAltitude = 0L;
        setTime = Long.MAX_VALUE;
        riseTime = Long.MAX_VALUE;
        setMissing = true;
        riseMissing = true;
        // Runs from hour 0, or 12 on the previous-day pass, up to hour 36; a first rise extends it
        // by 12 so the set can still be caught.
        int endHour = 24;
        int hour = previousDay ? 12 : 0;
        endHour += 12;
        do {
            // interpolate maps fractions 0, 0.5 and 1 to the three samples, so the end of hour 11
            // uses 12 / 24 = 0.5 and the middle sample. Fractions above 1 extend the parabola past
            // the last sample.
            long fraction = ((long) (hour + 1) << 32) / 24L;
            long ra = interpolate(samples[0][0], samples[1][0], samples[2][0], fraction);
            long dec = interpolate(samples[0][1], samples[1][1], samples[2][1], fraction);
            long siderealStart;
            // Sidereal angle at both ends of the hour, advanced by a fixed per-hour step from the
            // start value.
            long siderealEnd = (siderealStart = startSidereal + CordicMath.fixedMultiply((long) hour << 32, 1127498357L)) + 1127498357L;
            // Keeps interpolated right ascension from dropping below the previous hour's, the same
            // unwrapping as for the samples.
            if (ra < previousRa) {
                ra += 26986075409L;
            }
            long hourAngleStart = siderealStart - previousRa;
            long hourAngleEnd;
            long hourAngleMid = (hourAngleEnd = siderealEnd - ra) + hourAngleStart >> 1;
            long decMid = dec + previousDec >> 1;
            // The start altitude is computed only on the first hour; later hours reuse the
            // previous hour's end altitude.
            if (hour == 0 || previousDay && hour == 12) {
                CordicMath.sinCos(previousDec);
                long cosDec = CordicMath.cosValue;
                previousAltitude = CordicMath.fixedMultiply(sinLatitude, CordicMath.sinValue) + CordicMath.fixedMultiply(CordicMath.fixedMultiply(cosLatitude, cosDec), CordicMath.cosFixed(hourAngleStart)) - horizonAltitudeSine;
            }
            CordicMath.sinCos(dec);
            long cosDec = CordicMath.cosValue;
            long altitude = CordicMath.fixedMultiply(sinLatitude, CordicMath.sinValue) + CordicMath.fixedMultiply(CordicMath.fixedMultiply(cosLatitude, cosDec), CordicMath.cosFixed(hourAngleEnd)) - horizonAltitudeSine;
            // A sign change means a crossing in this hour. An exact 0 after a negative value
            // enters here but records neither rise nor set, since those tests need strict signs.
            if (previousAltitude < 0L && altitude >= 0L || altitude < 0L && previousAltitude >= 0L) {
                // fit a parabola through start, middle and end of the hour
                CordicMath.sinCos(decMid);
                long cosDecMid = CordicMath.cosValue;
                long sinDecMid = CordicMath.sinValue;
                long altitudeMid = CordicMath.fixedMultiply(sinLatitude, sinDecMid) + CordicMath.fixedMultiply(CordicMath.fixedMultiply(cosLatitude, cosDecMid), CordicMath.cosFixed(hourAngleMid)) - horizonAltitudeSine;
                long quadrupleMid = altitudeMid + altitudeMid + altitudeMid + altitudeMid;
                // Parabola a t² + b t + c through t = 0, 0.5, 1 with c = previousAltitude. For y0
                // = -1, y1 = 0.5, y2 = 1: a = -2, b = 4, discriminant 8, and the first root is (-4
                // + 2.83) / -4 ≈ 0.29.
                long coefficientA = altitude + altitude - quadrupleMid + (previousAltitude + previousAltitude);
                long coefficientB = quadrupleMid - (previousAltitude + previousAltitude + previousAltitude) - altitude;
                long discriminant;
                if ((discriminant = CordicMath.fixedMultiply(coefficientB, coefficientB) - CordicMath.fixedMultiply(coefficientA + coefficientA + coefficientA + coefficientA, previousAltitude)) >= 0L) {
                    long root = CordicMath.sqrtFixed(discriminant);
                    long crossing;
                    // The first root is used when it lies in [0, 1] of the hour; otherwise the
                    // other root is taken.
                    if ((crossing = CordicMath.fixedDivide(-coefficientB + root, coefficientA + coefficientA)) > 4294967296L || crossing < 0L) {
                        crossing = CordicMath.fixedDivide(-coefficientB - root, coefficientA + coefficientA);
                    }
                    // A second rise ends the search with the first kept; the first rise adds 12
                    // hours so its set can follow.
                    if (previousAltitude < 0L && altitude > 0L) {
                        if (!riseMissing) {
                            System.gc();
                            return;
                        }
                        endHour += 12;
                        if (previousDay) {
                            // Whole hours plus the crossing fraction and a small fixed offset; the
                            // previous-day pass starts 24 hours earlier, so 24 is taken off.
                            riseTime = ((long) (hour - 24) << 32) + crossing + 35791394L;
                        } else {
                            riseTime = ((long) hour << 32) + crossing + 35791394L;
                        }
                        riseMissing = false;
                    }
                    // A set before any rise is recorded and later overwritten, and the search goes
                    // on; a set after a rise ends it with both valid.
                    if (previousAltitude > 0L && altitude < 0L) {
                        if (previousDay) {
                            setTime = ((long) (hour - 24) << 32) + crossing + 35791394L;
                        } else {
                            setTime = ((long) hour << 32) + crossing + 35791394L;
                        }
                        if (!riseMissing) {
                            setMissing = false;
                            System.gc();
                            return;
                        }
                    }
                    CordicMath.sinCos(hourAngleStart + CordicMath.fixedMultiply(crossing, hourAngleEnd - hourAngleStart));
                    long cosHourAngle = CordicMath.cosValue;
                    // azimuth at the crossing; the result is not used
                    CordicMath.fixedDivide(CordicMath.atanFixed(CordicMath.fixedDivide(-CordicMath.fixedMultiply(cosDecMid, CordicMath.sinValue), CordicMath.fixedMultiply(cosLatitude, sinDecMid) - CordicMath.fixedMultiply(CordicMath.fixedMultiply(sinLatitude, cosDecMid), cosHourAngle))), 74961320L);
                }
            }
            previousRa = ra;
            if (transitTime == Long.MAX_VALUE) {
                // Records once, by linear interpolation, where declination passes negLongitudeRad:
                // previousDec 0.1, dec 0.3 and target 0.2 give hour + 0.5.
                if (dec > negLongitudeRad && previousDec <= negLongitudeRad) {
                    transitTime = CordicMath.fixedDivide(negLongitudeRad - previousDec, dec - previousDec) + ((long) hour << 32);
                } else if (previousDec > negLongitudeRad && dec <= negLongitudeRad) {
                    transitTime = CordicMath.fixedDivide(negLongitudeRad - dec, previousDec - dec) + ((long) hour << 32);
                }
            }
            previousDec = dec;
            previousAltitude = altitude;
        } while (++hour < endHour);
        System.gc();
    }

    // quadratic interpolation through three equally spaced values
    private static long interpolate(long first, long middle, long last, long fraction) {
        // first + f(2 step + (last - middle - step)(2f - 1)): f = 0 gives first, 0.5 gives middle
        // and 1 gives last.
        long step = middle - first;
        return first + CordicMath.fixedMultiply(fraction, step + step + CordicMath.fixedMultiply(last - middle - step, fraction + fraction - 4294967296L));
    }

    /**
     * Sums a century-scaled term, the zone offset over 24 and longitude / 360 of a day in seconds.
     * It keeps the fraction of the day count, converts it to degrees and then radians, stores it
     * in siderealAngle and returns it.
     */
    private static long computeSiderealAngle(long time, long longitude, long timezoneOffset) {
        long seconds = 103553808990208L + CordicMath.fixedMultiply(37109311203230875L, time / 36525L);
        seconds += CordicMath.fixedMultiply(372101363636633L, -timezoneOffset / 24L);
        seconds += 86400L * (longitude / 360L);
        long days = seconds / 86400L;
        // The mask floors days, so the fraction stays in [0, 1) for negative counts too; 0.25
        // gives 90 degrees before the radian factor.
        siderealAngle = CordicMath.fixedMultiply((days - (days & ~0xffffffffL)) * 360L, 74961320L);
        return siderealAngle;
    }
}

package unnamed;

/**
 * Results are static, so all instances share them and each call overwrites the last.
 */
public final class SunMoonCalc {
    public static long riseTime;
    public static long setTime;
    public static boolean riseFailed;
    public static boolean setFailed;

    /**
     * Solves both branches for the given phase. Results are stored in
     * riseTime and setTime; a branch that fails keeps -100.
     */
    public final void calculatePhase(int phase, long et, long longitude, long latitude, long zoneOffset) {
        long phaseOffset;
        long latitudeRad, longitudeRad;

        riseTime = -100L;    // sentinel: not yet computed
        setTime = -100L;
        // Both branches count as failed until iterateSolution stores a result.
        setFailed = true;
        riseFailed = true;

        switch (phase) {
            case 1: phaseOffset = -449767923L;  break;
            case 2: phaseOffset = -899535846L;  break;
            case 3: phaseOffset = -1349303770L; break;
            // Any phase other than 1 to 3 uses this offset.
            default: phaseOffset = -62442780L;  break;
        }

        // Round et to the nearest multiple of 2^32.
        long rawEt = (et & 0xFFFFFFFF00000000L);
        // Ties round up: a low word of 0x80000000 turns 0x180000000 into 0x200000000.
        if ((et & 0xFFFFFFFFL) >= 0x80000000L) {
            rawEt += 0x100000000L;
        }

        longitudeRad = CordicMath.fixedMultiply(longitude, 74961320L);
        latitudeRad = CordicMath.fixedMultiply(latitude, 74961320L);

        // non-positive offset is solved on the rise branch, positive on the set branch
        iterateSolution(phaseOffset, rawEt, longitudeRad, latitudeRad);
        iterateSolution(-phaseOffset, rawEt, longitudeRad, latitudeRad);

        // The zone offset is added only to solved branches, so failed ones stay at -100.
        if (!riseFailed) riseTime += zoneOffset;
        if (!setFailed) setTime += zoneOffset;
    }

    /**
     * Refines the estimate in two passes and stores the result in the branch
     * selected by the sign of targetAngle.
     *
     * @return the solved value, or 0 if the branch failed
     */
    public final long iterateSolution(long targetAngle, long et0, long longitude, long latitude) {
        long estimate = 13493037704L;
        long sign;

        // A positive target is negated and flagged with sign -1, so the solve always works on a
        // non-positive angle and the sign picks the set branch.
        if (targetAngle > 0L) {
            sign = -1L;
            targetAngle = -targetAngle;
        } else {
            sign = 1L;
        }

        long scaledTime = CordicMath.fixedMultiply(et0, 117589L);
        // Exactly two refinement passes, with no convergence test.
        for (int i = 0; i < 2; i++) {
            long baseAngle = normalizeAngle(21023726931L + CordicMath.fixedMultiply(2698665357821L, scaledTime));
            long anomaly = normalizeAngle(26800872971L + CordicMath.fixedMultiply(2698560494971L, scaledTime));
            long perturbation = CordicMath.fixedMultiply(143550691L, CordicMath.sinFixed(anomaly))
                    + CordicMath.fixedMultiply(1499244L, CordicMath.sinFixed(anomaly + anomaly));
            long correctedAngle = baseAngle + perturbation;
            long timeCorrection = CordicMath.fixedMultiply(184854533L, CordicMath.sinFixed(correctedAngle + correctedAngle))
                    - CordicMath.fixedMultiply(3972930L, CordicMath.sinFixed(correctedAngle * 4L)) - perturbation;
            long tilt = 1757041056L - CordicMath.fixedMultiply(974528L, scaledTime);
            long declination = CordicMath.asinFixed(CordicMath.fixedMultiply(CordicMath.sinFixed(tilt), CordicMath.sinFixed(correctedAngle)));
            // On the first pass estimate still equals its start value, so delta is just
            // timeCorrection.
            long delta = estimate - 13493037704L + timeCorrection;

            // computeSinCos reports through sinResult and cosResult, so each pair is copied out
            // before the next call.
            CordicMath.computeSinCos(latitude);
            long sinLatitude = CordicMath.sinResult;
            long cosLatitude = CordicMath.cosResult;

            CordicMath.computeSinCos(declination);
            long sinDeclination = CordicMath.sinResult;
            long cosDeclination = CordicMath.cosResult;

            long offsetValue = CordicMath.fixedDivide(CordicMath.sinFixed(targetAngle) - CordicMath.fixedMultiply(sinLatitude, sinDeclination), CordicMath.fixedMultiply(cosLatitude, cosDeclination));
            // |offsetValue| >= 1 in fixed point: no solution for this branch
            if (offsetValue >= 4294967296L) {
                // On failure the branch's result field is left unwritten.
                if (sign < 0L) setFailed = true;
                else riseFailed = true;
                return 0L;
            }
            if (offsetValue <= -4294967296L) {
                if (sign < 0L) setFailed = true;
                else riseFailed = true;
                return 0L;
            }

            estimate -= delta + longitude + CordicMath.acosFixed(offsetValue) * sign;
            // The next pass evaluates the terms at et0 moved by the current estimate.
            scaledTime = CordicMath.fixedMultiply(et0 + CordicMath.fixedDivide(estimate, 26986075409L), 117589L);
        }

        long solvedEt = CordicMath.fixedMultiply(estimate, 246083499207L) / 15L;

        if (sign < 0L) {
            setFailed = false;
            setTime = solvedEt;
        } else {
            riseFailed = false;
            riseTime = solvedEt;
        }

        return solvedEt;
    }

    /**
     * Wraps into 0 to 26986075409 inclusive, one step per period, so far-out values loop many
     * times.
     */
    public final long normalizeAngle(long angle) {
        while (angle > 26986075409L) angle -= 26986075409L;
        while (angle < 0L) angle += 26986075409L;
        return angle;
    }
}

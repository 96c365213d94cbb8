/*
 * Checks CordicMath's 32.32 fixed-point routines against java.lang.Math in double: sine and cosine
 * through three entry points, arcsine, arccosine, arctangent, square root, and signed multiply and
 * divide. Values go in through fixed, which scales by 2^32 and rounds. Results come back by
 * dividing by the same factor, then are compared within a tolerance chosen for each call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CordicMathTest {

    /**
     * 2^32, so a long carries 32 integer and 32 fraction bits; fixed(0.5) is 2147483648.
     */
    private static final double ONE = 4294967296.0;

    private static long fixed(double value) {
        return Math.round(value * ONE);
    }

    private static void assertFixed(double expected, long actual, double tolerance) {
        assertEquals(expected, actual / ONE, tolerance);
    }

    @Test
    public void sineAndCosineInEveryQuadrantAndBeyondOneTurn() {
        // Radians covering all four quadrants, negative angles, and values past one turn, such as
        // 13 and 40, so range reduction is exercised.
        double[] angles = {0.3, 1.9, 3.5, 5.2, -0.7, -4.0, 13.0, 40.0};
        for (int i = 0; i < angles.length; i++) {
            long angle = fixed(angles[i]);
            assertFixed(Math.sin(angles[i]), CordicMath.sinFixed(angle), 1e-6);
            assertFixed(Math.cos(angles[i]), CordicMath.cosFixed(angle), 1e-6);
            // sinCos and computeSinCos leave their results in static fields, which are read
            // straight after each call.
            CordicMath.sinCos(angle);
            assertFixed(Math.sin(angles[i]), CordicMath.sinValue, 1e-6);
            assertFixed(Math.cos(angles[i]), CordicMath.cosValue, 1e-6);
            CordicMath.computeSinCos(angle);
            assertFixed(Math.sin(angles[i]), CordicMath.sinResult, 1e-6);
            assertFixed(Math.cos(angles[i]), CordicMath.cosResult, 1e-6);
        }
    }

    @Test
    public void arcsineAndArccosineOnBothPathsAndSigns() {
        // Small and near-one magnitudes of both signs, to reach both paths named in the test.
        double[] values = {0.2, 0.9, -0.3, -0.95};
        for (int i = 0; i < values.length; i++) {
            assertFixed(Math.asin(values[i]), CordicMath.asinFixed(fixed(values[i])), 1e-5);
            assertFixed(Math.acos(values[i]), CordicMath.acosFixed(fixed(values[i])), 1e-5);
        }
        assertEquals(0L, CordicMath.asinFixed(0L));
        // Beyond one, the argument comes back unchanged.
        assertEquals(fixed(1.5), CordicMath.asinFixed(fixed(1.5)));
        assertEquals(fixed(-1.5), CordicMath.acosFixed(fixed(-1.5)));
    }

    @Test
    public void arctangentAndSquareRoot() {
        double[] values = {0.1, 1.0, 7.5, -2.0};
        for (int i = 0; i < values.length; i++) {
            assertFixed(Math.atan(values[i]), CordicMath.atanFixed(fixed(values[i])), 1e-6);
        }
        assertEquals(0L, CordicMath.atanFixed(0L));
        assertFixed(2.0, CordicMath.sqrtFixed(fixed(4.0)), 1e-8);
        assertFixed(Math.sqrt(0.3), CordicMath.sqrtFixed(fixed(0.3)), 1e-8);
        assertFixed(Math.sqrt(12345.0), CordicMath.sqrtFixed(fixed(12345.0)), 1e-6);
    }

    @Test
    public void multiplyAndDivideWithSignsAndLargeOperands() {
        // Tolerance 0: products and quotients of exact binary fractions must come out exact,
        // 0.5*0.5 giving 2^30.
        assertFixed(0.25, CordicMath.fixedMultiply(fixed(0.5), fixed(0.5)), 0);
        assertFixed(-0.25, CordicMath.fixedMultiply(fixed(-0.5), fixed(0.5)), 0);
        assertFixed(0.25, CordicMath.fixedMultiply(fixed(-0.5), fixed(-0.5)), 0);
        // 3000 times -2500.5 is -7501500, a product whose raw 64-bit operands overflow if
        // multiplied directly, so this checks the full-width path and its sign.
        assertFixed(-3000.0 * 2500.5, CordicMath.fixedMultiply(fixed(3000.0), fixed(-2500.5)), 1e-6);
        assertFixed(0.5, CordicMath.fixedDivide(fixed(0.25), fixed(0.5)), 0);
        assertFixed(-0.5, CordicMath.fixedDivide(fixed(0.25), fixed(-0.5)), 0);
        assertFixed(123456.75 / 3.5, CordicMath.fixedDivide(fixed(-123456.75), fixed(-3.5)), 1e-4);
        // Large dividends go through an approximate reciprocal: good to a few parts in a million.
        assertFixed(-2451545.0 / 36525.0, CordicMath.fixedDivide(fixed(-2451545.0), fixed(36525.0)), 2e-4);
        // Division by zero gives Long.MAX_VALUE even for a negative dividend.
        assertEquals(Long.MAX_VALUE, CordicMath.fixedDivide(fixed(-1.0), 0L));
    }
}

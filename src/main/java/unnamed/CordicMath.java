/*
 * Fixed-point trigonometry on longs with 32 fraction bits, built on CORDIC. sinFixed, cosFixed and
 * computeSinCos reduce an angle to one turn, choose a quadrant and rotate the remainder through
 * cordicRotate. asinFixed and acosFixed build an atanFixed argument with sqrtFixed and
 * fixedDivide, and atanFixed runs cordicVectoring. Both CORDIC routines work in the shared static
 * registers xReg, yReg and zReg, which computeSinCos reads after the call. fixedMultiply and
 * fixedDivide work on magnitudes through unsignedMultiply, which passes wide products through
 * productLow and productHigh.
 */
package unnamed;

public abstract class CordicMath {
   private static final long[] atanTable = {905502432259640355L, 534549298976576474L, 282441168888798124L, 143371547418228444L, 71963988336308046L, 36017075762092178L, 18012932708689205L, 9007016009513623L, 4503576721087963L, 2251796950380270L, 1125899548928887L, 562949908682075L, 281474971118250L, 140737487656277L, 70368744090282L, 35184372077909L, 17592186043050L, 8796093022037L, 4398046511082L, 2199023255549L, 1099511627775L, 549755813887L, 274877906943L, 137438953471L, 68719476735L, 34359738367L, 17179869183L, 8589934591L, 4294967295L, 2147483647L, 1073741823L, 536870911L, 268435456L};
   private static final long[] vectoringTable = {221069929750888L, 130505199945453L, 68955363498241L, 35002819193903L, 17569333089918L, 8793231387229L, 4397688649582L, 2198978517947L, 1099506035421L, 549755114838L, 274877819562L, 137438942549L, 68719475370L, 34359738197L, 17179869162L, 8589934589L, 4294967295L, 2147483647L, 1073741823L, 536870911L, 268435455L, 134217727L, 67108863L, 33554431L, 16777215L, 8388607L, 4194303L, 2097151L, 1048575L, 524287L, 262143L, 131071L, 65536L};
   /**
    * Registers shared by both CORDIC routines; after a call they hold the shifted outputs, with x
    * and y also clamped, until the next call overwrites them.
    */
   private static long xReg;
   private static long yReg;
   private static long zReg;
   /**
    * Low and high 64 bits of the last multiplyWide product, read by unsignedMultiply straight
    * after that call.
    */
   private static long productLow;
   private static long productHigh;
   public static long sinResult;
   public static long cosResult;
   /**
    * Set by sinCos: the true sine and cosine of its angle.
    */
   public static long sinValue;
   public static long cosValue;

   /**
    * Rotation mode: each step turns (xReg, yReg) by plus or minus atanTable[k], with the sign
    * chosen to move zReg toward zero. The angle arrives with 60 fraction bits, because callers
    * shift the 32-bit form left by 28, and the final shift removes them. resultType 0 returns x, 1
    * returns y, and any other value returns z.
    */
   private static long cordicRotate(long xStart, long yStart, long angle, int resultType) {
      xReg = xStart;
      yReg = yStart;
      zReg = angle;

      int k;
      long xShift;
      long yShift;
      for(k = 0; k < atanTable.length; ++k) {
         xShift = xReg >> k;
         yShift = yReg >> k;
         angle = atanTable[k];
         xReg -= zReg >= 0L ? yShift : -yShift;
         yReg += zReg >= 0L ? xShift : -xShift;
         zReg -= zReg >= 0L ? angle : -angle;
      }

      // further steps use halved copies of the last table entry
      while(angle > 0L) {
         xShift = xReg >> k;
         yShift = yReg >> k;
         angle >>= 1;
         xReg -= zReg >= 0L ? yShift : -yShift;
         yReg += zReg >= 0L ? xShift : -xShift;
         zReg -= zReg >= 0L ? angle : -angle;
         ++k;
      }

      // Negative x or y is clamped to zero; sinFixed, cosFixed and computeSinCos apply the
      // quadrant's sign by negating the returned value.
      if (xReg >= 1152921504606846927L) {
         xReg = 1152921504606846976L;
      }

      if (yReg >= 1152921504606846927L) {
         yReg = 1152921504606846976L;
      }

      if (yReg < 0L) {
         yReg = 0L;
      }

      if (xReg < 0L) {
         xReg = 0L;
      }

      xReg >>= 28;
      yReg >>= 28;
      zReg >>= 28;
      if (resultType == 0) {
         return xReg;
      } else {
         return resultType == 1 ? yReg : zReg;
      }
   }

   /**
    * Vectoring mode: the direction comes from the sign of -yReg, driving y toward zero while zReg
    * accumulates table steps. Inputs carry 48 fraction bits (see atanFixed), and outputs are
    * shifted down 16.
    */
   private static long cordicVectoring(long xStart, long yInput, long angle, int resultType) {
      xReg = xStart;
      yReg = yInput;
      zReg = angle;

      int i;
      long xShifted;
      long yShifted;
      // yReg is updated last so all three sign tests in a step read the same y.
      for(i = 0; i < vectoringTable.length; ++i) {
         xShifted = xReg >> i;
         yShifted = yReg >> i;
         angle = vectoringTable[i];
         xReg -= -yReg >= 0L ? yShifted : -yShifted;
         zReg -= -yReg >= 0L ? angle : -angle;
         yReg += -yReg >= 0L ? xShifted : -xShifted;
      }

      // further steps use halved copies of the last table entry
      while(angle > 0L) {
         xShifted = xReg >> i;
         yShifted = yReg >> i;
         angle >>= 1;
         xReg -= -yReg >= 0L ? yShifted : -yShifted;
         zReg -= -yReg >= 0L ? angle : -angle;
         yReg += -yReg >= 0L ? xShifted : -xShifted;
         ++i;
      }

      if (xReg > 281474976710656L) {
         xReg = 281474976710656L;
      }

      if (yReg > 281474976710656L) {
         yReg = 281474976710656L;
      }

      if (xReg < 0L) {
         xReg = 0L;
      }

      if (yReg < 0L) {
         yReg = 0L;
      }

      xReg >>= 16;
      yReg >>= 16;
      zReg >>= 16;
      if (resultType == 0) {
         return xReg;
      } else {
         return resultType == 1 ? yReg : zReg;
      }
   }

   public static final long sinFixed(long angle) {
      final long TWO_PI = 26986075409L;
      final long PI_OVER_2 = 6746518852L;
      // reduce the angle to one turn and find its quadrant
      angle -= fixedMultiply(TWO_PI, fixedDivide(angle, TWO_PI) & ~0xFFFFFFFFL);
      long quadrant = (fixedDivide(angle, PI_OVER_2) >> 32) % 4;
      final long CORDIC_START_X = 700114967507363200L;

      // Shift binds looser than minus, so this is (angle - quadrant * PI_OVER_2) << 28, which
      // gives cordicRotate its 60 fraction bits. E.g. 8000000000 divided by PI_OVER_2 has integer
      // part 1, so quadrant 1 rotates the remainder 1253481148 and sinFixed returns x, the cosine
      // of that remainder.
      angle = angle - quadrant * PI_OVER_2 << 32 - 4;
      if (quadrant == 0)
         return cordicRotate(CORDIC_START_X, 0, angle, 1);
      if (quadrant == 1)
         return cordicRotate(CORDIC_START_X, 0, angle, 0);
      if (quadrant == 2)
         return -cordicRotate(CORDIC_START_X, 0, angle, 1);

      return -cordicRotate(CORDIC_START_X, 0, angle, 0);
   }

   /**
    * Uses the same rotation as sinFixed and returns x, -y, -x or y for quadrants 0 to 3.
    */
   public static final long cosFixed(long angle) {
      final long TWO_PI = 26986075409L;
      final long PI_OVER_2 = 6746518852L;
      angle -= fixedMultiply(TWO_PI, fixedDivide(angle, TWO_PI) & ~0xFFFFFFFFL);
      long quadrant = (fixedDivide(angle, PI_OVER_2) >> 32) % 4;
      final long CORDIC_START_X = 700114967507363200L;

      angle = angle - quadrant * PI_OVER_2 << 32 - 4;
      if (quadrant == 0)
         return cordicRotate(CORDIC_START_X, 0, angle, 0);
      if (quadrant == 1)
         return -cordicRotate(CORDIC_START_X, 0, angle, 1);
      if (quadrant == 2)
         return -cordicRotate(CORDIC_START_X, 0, angle, 0);

      return cordicRotate(CORDIC_START_X, 0, angle, 1);
   }

   /**
    * Each branch returns one output and reads the other from xReg or yReg, which must happen
    * before any further CORDIC call.
    */
   public static final void computeSinCos(long angle) {
      final long TWO_PI = 26986075409L;
      final long PI_OVER_2 = 6746518852L;
      angle -= fixedMultiply(TWO_PI, fixedDivide(angle, TWO_PI) & ~0xFFFFFFFFL);
      long quadrant = (fixedDivide(angle, PI_OVER_2) >> 32) % 4;
      final long CORDIC_START_X = 700114967507363200L;

      angle = angle - quadrant * PI_OVER_2 << 32 - 4;
      if (quadrant == 0) {
         cosResult = cordicRotate(CORDIC_START_X, 0, angle, 0);
         sinResult = yReg;
         return;
      }
     if (quadrant == 1) {
         cosResult = -cordicRotate(CORDIC_START_X, 0, angle, 1);
         sinResult = xReg;
         return;
      }
      if (quadrant == 2)  {
         cosResult = -cordicRotate(CORDIC_START_X, 0, angle, 0);
         sinResult = -yReg;
         return;
      }

      cosResult =  cordicRotate(CORDIC_START_X, 0, angle, 1);
      sinResult = -xReg;
   }

   public static final void sinCos(long angle) {
      sinValue = sinFixed(angle);
      cosValue = cosFixed(angle);
   }

   /**
    * Zero gives zero and arguments beyond ±ONE are returned unchanged. Other inputs go through
    * sqrtFixed(1 - a²) and atanFixed.
    */
   public static final long asinFixed(long value) {
      final long ONE = (long)1<<32;
      final long PI_OVER_4 = 3865470566L;
      if (value == 0)
         return 0;
      if (value > ONE || value < -ONE)
         return value;
      // Near ±ONE the ratio a / sqrt(1 - a²) grows without bound and its divisor nears zero.
      // Larger arguments therefore use the quarter turn (6746518852, PI_OVER_2 in sinFixed) minus
      // the atan of the inverse ratio.
      if (abs(value) <= PI_OVER_4)
         return atanFixed(fixedDivide(value, sqrtFixed(ONE-fixedMultiply(value, value))));
      if (value > 0)
         return 6746518852L - atanFixed(fixedDivide(sqrtFixed(ONE-fixedMultiply(value, value)), value));
      // Negative arguments reuse the positive path on -value and negate the result.
      return -(6746518852L - atanFixed(fixedDivide(sqrtFixed(ONE-fixedMultiply(-value, -value)), -value)));
   }

   public static final long acosFixed(long value) {
      final long ONE = (long)1<<32;
      final long PI_OVER_4 = 3865470566L;
      if (value > ONE || value < -ONE)
         return value;
      // A negative argument gives a negative atan, and adding two quarter turns moves the result
      // to between a quarter and a half turn. Zero takes the last line and gives a quarter turn.
      if (abs(value) > PI_OVER_4)
         if (value > 0)
            return atanFixed(fixedDivide(sqrtFixed(ONE-fixedMultiply(value, value)), value));
         else
            return (2*6746518852L) + atanFixed(fixedDivide(sqrtFixed(ONE-fixedMultiply(value, value)), value));
      return 6746518852L - atanFixed(fixedDivide(value, sqrtFixed(ONE-fixedMultiply(value, value))));
   }

   /**
    * Zero returns zero, and negative input is handled on its magnitude and negated. The 16-bit
    * shift gives cordicVectoring the 48 fraction bits it shifts back out. The value returned is
    * its zReg result.
    */
   public static final long atanFixed(long l) {
      final long ONE = (long)1<<32;
      if (l == 0)
         return 0;
      if (l < 0)
         return -cordicVectoring(ONE<<16, (-l)<<16, 0, 2);
      return cordicVectoring(ONE<<16, l<<16, 0, 2);
   }

   /**
    * -Long.MIN_VALUE overflows to itself, so that one input comes back negative.
    */
   public static final long abs(long l) {
      if (l < 0)
         return -l;
      return l;
   }

   /**
    * Newton's method starting from (a + ONE) / 2, run for sixteen steps with no early exit. For
    * 4.0 (17179869184), x runs 2.5, 2.05, about 2.0006, then settles at 2.0. For zero, each step
    * only halves x, ending at 32768.
    */
   public static final long sqrtFixed(long a) {
      long x = (a + 0x100000000L) >> 1;
      final long ITERATIONS = 16;
      for (int i = 0; i < ITERATIONS; i++)
         x = (x + fixedDivide(a, x)) >> 1;
      return x;
   }

   public static final long fixedMultiply(long a, long b) {
      final int signA = (a < 0) ? 1 : 0;
      final int signB = (b < 0) ? 1 : 0;
      long result;
      if (signA != 0)
         a = -a;
      if (signB != 0)
         b = -b;

      result = unsignedMultiply(a, b);

      if ((signA != 0 && signB == 0) || (signA == 0 && signB != 0))
         result = -result;
      return result;
   }

   /**
    * Returns the magnitude product shifted right 32 and rounded on bit 31. Operands below 2^32 fit
    * one long: 0.5 × 0.5 (2147483648 each) gives 4611686018427387904, whose bits 32 to 63 are
    * 1073741824, or 0.25. Larger operands use multiplyWide and keep bits 32 to 95.
    */
   private static long unsignedMultiply(long a, long b) {
      long result;
      if (a < (long)1<<32 && b < (long)1<<32)
      {
         a *= b;
         result = (a >> 32) & 0xFFFFFFFFL;

         if ((a & 0x80000000L) != 0)
            ++result;
      }
      else
      {
         multiplyWide(a, b);
         result = (productLow >> 32) & 0xFFFFFFFFL;
         result |= (productHigh & 0xFFFFFFFFL) << 32;

         if ((productLow & 0x80000000L) != 0)
            ++result;
      }
      return result;
   }

   /**
    * Schoolbook 128-bit product from 32-bit halves: lowA*lowB gives the bottom word, the cross
    * products plus its carry give the next word, and highA*highB plus that carry gives the top.
    */
   private static void multiplyWide(long a, long b)
   {
      long highA = a >> 32;
      long lowA = a & 0xFFFFFFFFL;
      long highB = b >> 32;
      long lowB = b & 0xFFFFFFFFL;

      long v = lowA * lowB;
      long w = v & 0xFFFFFFFFL, c;

      v = highA * lowB + highB * lowA + ((v >> 32) & 0xFFFFFFFFL);
      c = v & 0xFFFFFFFFL;
      productLow = c<<32 | w;
      productHigh = highA * highB + ((v >> 32) & 0xFFFFFFFFL) + ((c >> 32) & 0xFFFFFFFFL);
   }

   public static final long fixedDivide(long a, long b) {
      final int signA = (a < 0) ? 1 : 0;
      final int signB = (b < 0) ? 1 : 0;
      long result;
      // A zero divisor returns Long.MAX_VALUE whatever the sign of a.
      if (b == 0)
         return Long.MAX_VALUE;

      if (signA != 0)
         a = -a;
      if (signB != 0)
         b = -b;
      // A dividend below 2^31 survives the 32-bit left shift, so integer division is exact: 0.25 /
      // 0.5 is (1073741824 << 32) / 2147483648 = 2147483648, or 0.5. Larger dividends multiply by
      // the reciprocal instead.
      if ((a & ~0x7FFFFFFFL) == 0)
        result = (a << 32) / b;
      else
        result = unsignedMultiply(a, safeReciprocal(b));

      if ((signA != 0 && signB == 0) || (signA == 0 && signB != 0))
        result = -result;
      return result;
   }

   /**
    * Computes the reciprocal 2^64 / a in the same format, and 2 or less gives Long.MAX_VALUE.
    * Long.MIN_VALUE / a, doubled and made positive, is the first estimate. One Newton step m(2 -
    * a·m), with 1<<33 standing for 2.0, refines it.
    */
   private static long safeReciprocal(long a) {
      if (a <= 2)
         return Long.MAX_VALUE;

      long m =  Long.MIN_VALUE / a << 1;

      if (m < 0) m = -m;

      return unsignedMultiply(m, ((long)1<<33) - unsignedMultiply(a, m));

   }
}

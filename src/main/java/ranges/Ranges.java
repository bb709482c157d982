/*
 * Public entry points that forward each call to the package-private RangeBounds, so code outside
 * the package can use its clamping and range helpers; results and exceptions are exactly those of
 * RangeBounds.
 */
package ranges;

public abstract class Ranges extends RangeBounds {
   public static int atLeast(int value, int minimum) {
      return RangeBounds.atLeast(value, minimum);
   }

   public static int atMost(int value, int maximum) {
      return RangeBounds.atMost(value, maximum);
   }

   public static long atMost(long value, long maximum) {
      return RangeBounds.atMost(value, maximum);
   }

   public static double clamp(double value, double minimum, double maximum) {
      return RangeBounds.clamp(value, minimum, maximum);
   }

   public static float clamp(float value, float minimum, float maximum) {
      return RangeBounds.clamp(value, minimum, maximum);
   }

   public static StepRange descendingRange(int start, int end) {
      return RangeBounds.descendingRange(start, end);
   }

   public static ClosedIntRange rangeUntil(int start, int endExclusive) {
      return RangeBounds.rangeUntil(start, endExclusive);
   }
}

/*
 * Static helpers that pull a number into bounds and build int ranges; each clamp returns value
 * unchanged when it already lies inside.
 */
package ranges;

abstract class RangeBounds extends RangesBase {
   /**
    * atLeast and atMost check one bound only, so atLeast(3, 5) is 5 and atLeast(7, 5) is 7.
    */
   public static int atLeast(int value, int minimum) {
      if(value < minimum) {
         value = minimum;
      }

      return value;
   }

   public static int atMost(int value, int maximum) {
      if(value > maximum) {
         value = maximum;
      }

      return value;
   }

   public static long atMost(long value, long maximum) {
      if(value > maximum) {
         value = maximum;
      }

      return value;
   }

   /**
    * NaN passes through unchanged because both comparisons are false; equal bounds return that
    * bound for any other value.
    */
   public static double clamp(double value, double minimum, double maximum) {
      if(minimum > maximum) {
         throw (new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.'));
      } else {
         if(value < minimum) {
            value = minimum;
         } else if(value > maximum) {
            value = maximum;
         }

         return value;
      }
   }

   public static float clamp(float value, float minimum, float maximum) {
      if(minimum > maximum) {
         throw (new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.'));
      } else {
         if(value < minimum) {
            value = minimum;
         } else if(value > maximum) {
            value = maximum;
         }

         return value;
      }
   }

   public static StepRange descendingRange(int start, int end) {
      return StepRange.Companion.fromBounds(start, end, -1);
   }

   /**
    * For example, rangeUntil(0, 3) builds ClosedIntRange(0, 2); the check keeps endExclusive - 1
    * from wrapping around to Integer.MAX_VALUE.
    */
   public static ClosedIntRange rangeUntil(int start, int endExclusive) {
      // No int lies below Integer.MIN_VALUE, so the range is empty.
      return endExclusive <= Integer.MIN_VALUE?ClosedIntRange.Companion.getEmpty():new ClosedIntRange(start, endExclusive - 1);
   }
}

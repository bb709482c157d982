package ranges;

import java.util.Iterator;

/**
 * The ints from first towards last by step. last is moved back to the last value a whole number
 * of steps from first, which IntStepIterator needs to stop.
 */
public class StepRange implements Iterable<Integer> {
   public static final Companion Companion = new Companion();

   private final int first;
   private final int last;
   private final int step;

   StepRange(int start, int end, int step) {
      if (step == 0) {
         throw new IllegalArgumentException("Step must be non-zero.");
      }
      if (step == Integer.MIN_VALUE) {
         throw new IllegalArgumentException("Step must be greater than Integer.MIN_VALUE.");
      }
      this.first = start;
      this.step = step;
      if (step > 0 && start < end) {
         this.last = (int) (end - ((long) end - start) % step);
      } else if (step < 0 && start > end) {
         this.last = (int) (end + ((long) start - end) % -step);
      } else {
         this.last = end;
      }
   }

   @Override
   public Iterator<Integer> iterator() {
      return new IntStepIterator(first, last, step);
   }

   public static final class Companion {
      public StepRange fromBounds(int start, int end, int step) {
         return new StepRange(start, end, step);
      }
   }
}

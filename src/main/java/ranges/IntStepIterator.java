/*
 * Yields first, then steps by step until it returns last itself; stepping must land exactly on
 * last, e.g. (1, 5, 2) yields 1, 3, 5 and then hasNext is false.
 */
package ranges;

import iterators.IntValueIterator;

import java.util.NoSuchElementException;

public final class IntStepIterator extends IntValueIterator {
   private final int step;
   private final int last;
   private boolean hasNextValue;
   private int next;

   public IntStepIterator(int first, int last, int step) {
      this.step = step;
      this.last = last;
      boolean canIterate;
      if(this.step > 0) {
         canIterate = first <= last;
      } else {
         canIterate = first >= last;
      }

      this.hasNextValue = canIterate;
      if(!this.hasNextValue) {
         // An empty range such as (5, 1, 1) parks next on last with hasNextValue false, so
         // nextValue throws at once.
         first = this.last;
      }

      this.next = first;
   }

   @Override
   public int nextValue() {
      int value = this.next;
      if(value != this.last) {
         this.next = this.step + value;
      } else {
         if(!this.hasNextValue) {
            throw (new NoSuchElementException());
         }

         this.hasNextValue = false;
      }

      return value;
   }

   @Override
   public boolean hasNext() {
      return this.hasNextValue;
   }
}

package ranges;

/**
 * The ints from start to end, both included; empty when end is below start.
 */
public final class ClosedIntRange extends StepRange {
   public static final Companion Companion = new Companion();
   private static final ClosedIntRange EMPTY = new ClosedIntRange(1, 0);

   public ClosedIntRange(int start, int end) {
      super(start, end, 1);
   }

   public static final class Companion {
      public ClosedIntRange getEmpty() {
         return EMPTY;
      }
   }
}

/*
 * Guards parallelism arguments: zero or a negative value throws IllegalArgumentException before it
 * is used.
 */
package w2;

public final class Requires {

    private Requires() {
    }

    /**
     * Refuses a parallelism below 1.
     */
    public static void require(int parallelism) {
        if (parallelism < 1) {
            throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
        }
    }
}

/*
 * Offers one static null check that returns its argument, so the check can sit inside an
 * expression.
 */
package app.types;

public final class Primitives {

    private Primitives() {
    }

    /**
     * Returns value, refusing null.
     */
    public static Object checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}

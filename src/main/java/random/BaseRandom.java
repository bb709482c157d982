package random;

/**
 * A source of random ints.
 */
public abstract class BaseRandom {

    public abstract int nextInt();

    /**
     * An int from 0 (included) to n (excluded).
     */
    public abstract int nextIntBounded(int n);
}

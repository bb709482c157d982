/*
 * Forwards both integer draws to the java.util.Random that a subclass returns from getRandom; a
 * bounded draw needs n above zero.
 */
package random;

import java.util.Random;

public abstract class RandomSource extends BaseRandom {
    public abstract Random getRandom();

    @Override
    public int nextInt() { return getRandom().nextInt(); }

    @Override
    public int nextIntBounded(int n) { return getRandom().nextInt(n); }
}

package iterators;

import java.util.Iterator;

/**
 * An Iterator over ints that subclasses serve through nextValue without boxing.
 */
public abstract class IntValueIterator implements Iterator<Integer> {

    public abstract int nextValue();

    @Override
    public final Integer next() {
        return nextValue();
    }
}

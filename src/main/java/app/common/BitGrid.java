package app.common;

import java.util.BitSet;

/**
 * A square grid of bits, such as the modules of a QR symbol; x is the column, y the row.
 */
public final class BitGrid {
    private final int size;
    private final BitSet bits;

    public BitGrid(int size) {
        this.size = size;
        this.bits = new BitSet(size * size);
    }

    public int getSize() {
        return size;
    }

    public boolean get(int x, int y) {
        return bits.get(y * size + x);
    }

    public void set(int x, int y) {
        bits.set(y * size + x);
    }

    public void flip(int x, int y) {
        bits.flip(y * size + x);
    }
}

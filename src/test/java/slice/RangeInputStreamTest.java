/*
 * Checks that subStream(start, end) reads only the bytes in that slice and counts its position
 * from the slice's first byte. Slices of slices and a negative start are also covered.
 */
package slice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class RangeInputStreamTest {

    @Test
    public void subStreamReadsItsPartAndCountsFromItsStart() throws Exception {
        RangeInputStream in = new RangeInputStream("0123456789".getBytes());
        RangeInputStream part = (RangeInputStream) in.subStream(2, 8);
        assertEquals('2', part.read());
        assertEquals(1, part.getPosition());
        // Offsets count from the slice's first byte, not from its read position of 1. Offset 3 in
        // "234567" starts at '5', and an end of -1 reads to the slice's end.
        RangeInputStream rest = (RangeInputStream) part.subStream(3, -1);
        assertEquals("567", new String(rest.readAllBytes()));
        assertEquals(3, rest.getPosition());
        assertThrows(IllegalArgumentException.class, () -> in.subStream(-1, 2));
    }
}

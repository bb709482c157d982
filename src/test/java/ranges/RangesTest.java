/*
 * Checks the Ranges and StepRange helpers by draining each Iterable into a list. The cases are a
 * descending range, stepped ranges up and down, a range ending at Integer.MAX_VALUE, a half-open
 * range, an empty range and a refused zero step.
 */
package ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RangesTest {

    /**
     * Values are kept in iteration order, so comparing with the expected list checks both the
     * values and their order.
     */
    private static List<Integer> values(Iterable<Integer> range) {
        List<Integer> values = new ArrayList<>();
        range.forEach(values::add);
        return values;
    }

    @Test
    public void stepsThroughRangesAndRefusesAZeroStep() {
        assertEquals(Arrays.asList(5, 4, 3), values(Ranges.descendingRange(5, 3)));
        // 1, 4 and 7 come out, and the next value, 10, passes the end of 8, so the end need not be
        // hit exactly.
        assertEquals(Arrays.asList(1, 4, 7), values(StepRange.Companion.fromBounds(1, 8, 3)));
        // A negative step counts down: 9 and 6 come out, and 3 would be below the end of 5.
        assertEquals(Arrays.asList(9, 6), values(StepRange.Companion.fromBounds(9, 5, -3)));
        // The iteration must stop at Integer.MAX_VALUE rather than add the step again and wrap to
        // negative values.
        assertEquals(Arrays.asList(Integer.MAX_VALUE - 1, Integer.MAX_VALUE),
                values(StepRange.Companion.fromBounds(Integer.MAX_VALUE - 1, Integer.MAX_VALUE, 1)));
        assertEquals(Arrays.asList(0, 1, 2), values(Ranges.rangeUntil(0, 3)));
        // No value lies below Integer.MIN_VALUE, so the range is empty; taking end - 1 as the last
        // value would wrap it to Integer.MAX_VALUE.
        assertEquals(Arrays.asList(), values(Ranges.rangeUntil(5, Integer.MIN_VALUE)));
        assertThrows(IllegalArgumentException.class, () -> StepRange.Companion.fromBounds(1, 8, 0));
    }
}

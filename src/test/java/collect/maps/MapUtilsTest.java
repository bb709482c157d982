/*
 * Checks MapUtils.mapToString on null values and on an empty map, and mapEquals against an equal
 * HashMap, a smaller map and a non-map object.
 */
package collect.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapUtilsTest {

    @Test
    public void mapTextAndEquality() {
        // LinkedHashMap keeps insertion order, so the expected text lists a before b.
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("a", 1);
        map.put("b", null);
        assertEquals("{a=1, b=null}", MapUtils.mapToString(map));
        assertEquals("{}", MapUtils.mapToString(new HashMap<>()));
        assertTrue(MapUtils.mapEquals(map, new HashMap<>(map)));
        assertFalse(MapUtils.mapEquals(map, Collections.singletonMap("a", 1)));
        assertFalse(MapUtils.mapEquals(map, "{a=1, b=null}"));
    }
}

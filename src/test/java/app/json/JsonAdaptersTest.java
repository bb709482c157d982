/*
 * Round-trips arrays, a set-typed collection and dates through type adapters from a Gson built
 * with the array, date and collection factories. Each adapter is fetched by its type key, and the
 * write and read helpers run it over in-memory text.
 */
package app.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.reflect.TypeKey;

import json.Gson;
import json.JsonParseException;
import json.TypeAdapter;
import json.internal.ConstructorConstructor;
import json.stream.JsonReader;
import json.stream.JsonWriter;

import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

public class JsonAdaptersTest {
    /**
     * Never assigned; only its declared generic type, Set<String>, is read by reflection so that a
     * collection adapter for that type can be requested.
     */
    Set<String> names;
    private final Gson gson = new Gson(ArrayTypeAdapter.FACTORY, DateTypeAdapter.FACTORY,
            new CollectionTypeAdapterFactory(new ConstructorConstructor()));

    private static String write(TypeAdapter adapter, Object value) {
        StringWriter text = new StringWriter();
        adapter.write(new JsonWriter(text), value);
        return text.toString();
    }

    private static Object read(TypeAdapter adapter, String text) {
        return adapter.read(new JsonReader(new StringReader(text)));
    }

    @Test
    public void arraysAndCollectionsWriteThenReadBack() throws Exception {
        TypeAdapter arrays = gson.getAdapter(TypeKey.fromClass(String[][].class));
        // Covers an escaped quote and newline, an empty inner array and a null element, which is
        // written as null.
        String[][] value = {{"a", "say \"hi\"\n"}, {}, null};
        String text = write(arrays, value);
        assertEquals("[[\"a\",\"say \\\"hi\\\"\\n\"],[],null]", text);
        assertArrayEquals(value, (String[][]) read(arrays, text));

        TypeAdapter sets = gson.getAdapter(TypeKey.fromType(getClass().getDeclaredField("names").getGenericType()));
        // Whitespace around tokens is accepted; the repeated "b" is dropped while first-seen order
        // and the null element are kept.
        Collection<?> read = (Collection<?>) read(sets, " [ \"b\" , \"a\",\"b\", null ] ");
        assertEquals(Arrays.asList("b", "a", null), new ArrayList<>(read));
        assertEquals("[\"b\",\"a\",null]", write(sets, read));
    }

    @Test
    public void datesWriteThenReadBackAndMalformedIsRefused() {
        TypeAdapter dates = gson.getAdapter(TypeKey.fromClass(Date.class));
        Date date = new Date(1700000000000L);
        // Writing a date and reading it back gives the same millisecond value.
        assertEquals(date, read(dates, write(dates, date)));
        // ISO-8601 text ending in Z is read as UTC, giving epoch millisecond 1704164645000.
        assertEquals(new Date(1704164645000L), read(dates, "\"2024-01-02T03:04:05Z\""));
        // Text that is not a valid date must surface as JsonParseException.
        assertThrows(JsonParseException.class, () -> read(dates, "\"2024-13-45 noon\""));
    }
}

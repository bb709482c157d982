package json.stream;

import json.JsonIOException;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;

/**
 * Writes JSON text: strings, null and arrays of them, with commas between the values of an array.
 * A failing stream gives JsonIOException.
 */
public class JsonWriter {
    private final Writer out;
    // One entry per open array: whether a value of it has been written yet.
    private final ArrayDeque<boolean[]> arrays = new ArrayDeque<>();

    public JsonWriter(Writer out) {
        this.out = out;
    }

    private void write(String text) {
        try {
            out.write(text);
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    private void beforeValue() {
        if (!arrays.isEmpty()) {
            if (arrays.peek()[0]) {
                write(",");
            }
            arrays.peek()[0] = true;
        }
    }

    public void beginArray() {
        beforeValue();
        write("[");
        arrays.push(new boolean[1]);
    }

    public void endArray() {
        if (arrays.isEmpty()) {
            throw new IllegalStateException("No array is open");
        }
        arrays.pop();
        write("]");
    }

    public void nullValue() {
        beforeValue();
        write("null");
    }

    /**
     * Writes value as a quoted string, or null for a null value.
     */
    public void value(String value) {
        if (value == null) {
            nullValue();
            return;
        }
        beforeValue();
        StringBuilder text = new StringBuilder(value.length() + 2).append('"');
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                text.append('\\').append(c);
            } else if (c == '\n') {
                text.append("\\n");
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                text.append(String.format("\\u%04x", (int) c));
            } else {
                text.append(c);
            }
        }
        write(text.append('"').toString());
    }
}

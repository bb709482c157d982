/*
 * Parses JSON from a Reader one character at a time, holding at most one character of lookahead.
 * peek classifies the next value without consuming it and stores the token in peeked. beginArray,
 * endArray, nextNull and nextString then consume that token and read its characters. A stack of
 * open arrays decides where a comma is required.
 */
package json.stream;

import json.JsonIOException;
import json.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;

/**
 * Reads JSON text value by value: strings, numbers, null and arrays of them. A failing stream
 * gives JsonIOException, text that is not JSON gives JsonParseException.
 */
public class JsonReader {
    private final Reader in;
    /**
     * -2 marks an empty buffer; -1 is end of input as Reader.read returns it.
     */
    private int next = -2;
    /**
     * The token peek classified and nothing has consumed yet; null means the next peek reads
     * input.
     */
    private JsonToken peeked;
    // One entry per open array: whether a value of it has been read yet.
    private final ArrayDeque<boolean[]> arrays = new ArrayDeque<>();

    public JsonReader(Reader in) {
        this.in = in;
    }

    private int lookRaw() {
        try {
            if (next == -2) {
                next = in.read();
            }
            return next;
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    private int look() {
        // Clearing the buffer drops whitespace between tokens; inside strings lookRaw is used
        // instead so spaces are kept.
        while (lookRaw() == ' ' || next == '\t' || next == '\n' || next == '\r') {
            next = -2;
        }
        return next;
    }

    private int take() {
        int c = look();
        next = -2;
        return c;
    }

    private int takeRaw() {
        int c = lookRaw();
        next = -2;
        // Inside a string or escape, end of input is an error rather than a token.
        if (c == -1) {
            throw new JsonParseException("Unterminated string");
        }
        return c;
    }

    public JsonToken peek() {
        if (peeked != null) {
            return peeked;
        }
        int c = look();
        // Inside an array, ']' ends it at once. After the array's first value, each further value
        // must follow a comma, which is taken here so peek reports the value itself. For "[1,]",
        // the ']' after the comma reaches the final else and throws.
        if (!arrays.isEmpty()) {
            if (c == ']') {
                return peeked = JsonToken.END_ARRAY;
            }
            if (arrays.peek()[0]) {
                if (c != ',') {
                    throw new JsonParseException("Expected ',' or ']' but was " + describe(c));
                }
                take();
                c = look();
            }
        }
        if (c == '[') {
            peeked = JsonToken.BEGIN_ARRAY;
        } else if (c == '"') {
            peeked = JsonToken.STRING;
        } else if (c == 'n') {
            peeked = JsonToken.NULL;
        } else if (c == 't' || c == 'f') {
            peeked = JsonToken.BOOLEAN;
        } else if (c == '-' || (c >= '0' && c <= '9')) {
            peeked = JsonToken.NUMBER;
        } else if (c == -1 && arrays.isEmpty()) {
            peeked = JsonToken.END_DOCUMENT;
        } else {
            throw new JsonParseException("Unexpected " + describe(c));
        }
        return peeked;
    }

    private static String describe(int c) {
        // Gives "end of input" for -1, so messages never show a char cast from -1.
        return c == -1 ? "end of input" : "'" + (char) c + "'";
    }

    // Moves past the peeked token, which must be the expected one.
    private void consume(JsonToken expected) {
        JsonToken token = peek();
        if (token != expected) {
            throw new IllegalStateException("Expected " + expected + " but was " + token);
        }
        peeked = null;
        // consume runs before beginArray pushes, so a nested array marks its parent as having a
        // value. END_ARRAY is skipped because closing an array is not a new value of it.
        if (expected != JsonToken.END_ARRAY && !arrays.isEmpty()) {
            arrays.peek()[0] = true;
        }
    }

    public void beginArray() {
        consume(JsonToken.BEGIN_ARRAY);
        // consume only clears peeked; take removes the '[' that peek left buffered.
        take();
        arrays.push(new boolean[1]);
    }

    public void endArray() {
        consume(JsonToken.END_ARRAY);
        take();
        arrays.pop();
    }

    public boolean hasNext() {
        JsonToken token = peek();
        return token != JsonToken.END_ARRAY && token != JsonToken.END_DOCUMENT;
    }

    public void nextNull() {
        consume(JsonToken.NULL);
        // peek left the 'n' buffered, so the loop checks all four letters, that one included.
        for (char expected : "null".toCharArray()) {
            if (lookRaw() != expected) {
                throw new JsonParseException("Expected null");
            }
            next = -2;
        }
    }

    /**
     * The next string, or the text of the next number.
     */
    public String nextString() {
        StringBuilder text = new StringBuilder();
        if (peek() == JsonToken.NUMBER) {
            consume(JsonToken.NUMBER);
            // Characters are taken while they are sign, dot, exponent or digit; the first other
            // one, such as ',' in "12.5e3,", stays buffered.
            for (int c = lookRaw(); c == '-' || c == '+' || c == '.' || c == 'e' || c == 'E' || (c >= '0' && c <= '9'); c = lookRaw()) {
                text.append((char) takeRaw());
            }
            return text.toString();
        }
        consume(JsonToken.STRING);
        // Drops the opening quote that peek left buffered.
        take();
        for (int c = takeRaw(); c != '"'; c = takeRaw()) {
            if (c == '\\') {
                c = takeRaw();
                switch (c) {
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    case 'u':
                        char[] hex = {(char) takeRaw(), (char) takeRaw(), (char) takeRaw(), (char) takeRaw()};
                        try {
                            c = Integer.parseInt(new String(hex), 16);
                        } catch (NumberFormatException e) {
                            throw new JsonParseException("Bad escape \\u" + new String(hex));
                        }
                        break;
                    default: // \" \\ \/ stand for themselves
                }
            }
            text.append((char) c);
        }
        return text.toString();
    }
}

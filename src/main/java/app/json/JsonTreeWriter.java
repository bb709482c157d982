/*
 * Collects JsonWriter calls into a JsonElement tree instead of text. beginArray and endArray keep
 * a stack of open arrays, and each value or new array is added to the innermost open one or, when
 * none is open, becomes the single root. get() hands back that root only once every array has been
 * closed.
 */
package app.json;

import json.JsonArray;
import json.JsonElement;
import json.JsonNull;
import json.JsonPrimitive;
import json.stream.JsonWriter;

import java.io.StringWriter;
import java.util.ArrayDeque;

/**
 * A JsonWriter that builds a tree of JsonElements instead of text; get() gives the tree.
 */
public final class JsonTreeWriter extends JsonWriter {
    /**
     * The innermost open array sits at the head, since push and peek both work on that end.
     */
    private final ArrayDeque<JsonArray> open = new ArrayDeque<>();
    private JsonElement root;

    public JsonTreeWriter() {
        super(new StringWriter());
    }

    /**
     * A second top-level value throws, so the writer never holds more than one root.
     */
    private void put(JsonElement element) {
        if (open.isEmpty()) {
            if (root != null) {
                throw new IllegalStateException("The tree already has its root");
            }
            root = element;
        } else {
            open.peek().add(element);
        }
    }

    @Override
    public void beginArray() {
        JsonArray array = new JsonArray();
        put(array);
        open.push(array);
    }

    @Override
    public void endArray() {
        if (open.isEmpty()) {
            throw new IllegalStateException("No array is open");
        }
        open.pop();
    }

    @Override
    public void nullValue() {
        put(JsonNull.INSTANCE);
    }

    @Override
    public void value(String value) {
        put(value == null ? JsonNull.INSTANCE : new JsonPrimitive(value));
    }

    public JsonElement get() {
        // Also throws when nothing was written at all.
        if (root == null || !open.isEmpty()) {
            throw new IllegalStateException("Expected one complete JSON value");
        }
        return root;
    }
}

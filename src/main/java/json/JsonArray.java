package json;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements of a JSON array, in order.
 */
public final class JsonArray extends JsonElement {
    private final List<JsonElement> elements = new ArrayList<>();

    public void add(JsonElement element) {
        elements.add(element == null ? JsonNull.INSTANCE : element);
    }
}

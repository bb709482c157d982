package json;

/**
 * A node of a JSON tree: JsonObject, JsonArray, JsonPrimitive or JsonNull.
 */
public abstract class JsonElement {
}

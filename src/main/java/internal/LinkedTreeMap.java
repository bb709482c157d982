package internal;

import java.util.LinkedHashMap;

/**
 * The members of a JSON object, kept in the order they were put.
 */
public final class LinkedTreeMap extends LinkedHashMap<String, json.JsonElement> {
}

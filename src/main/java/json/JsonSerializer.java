package json;

import org.json.JSONObject;

/**
 * Writes an object as JSON text: maps, collections, arrays and primitives as such, other
 * objects through their public getters (org.json bean mapping).
 */
public class JsonSerializer {

    public String toJson(Object obj) {
        return String.valueOf(JSONObject.wrap(obj));
    }
}

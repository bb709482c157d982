package json;

import internal.LinkedTreeMap;

import java.util.Set;

/**
 * Equality and hash depend only on the member map, so two objects with the same members are
 * interchangeable as keys.
 */
public final class JsonObject extends JsonElement {
    private final LinkedTreeMap members = new LinkedTreeMap();

    @Override
    public boolean equals(Object obj) {
        // 논리적 동등성: 데이터가 동일하면 equals() true
        return obj == this || (obj instanceof JsonObject && ((JsonObject) obj).members.equals(members));
    }

    @Override
    public int hashCode() {
        return members.hashCode();
    }

    /**
     * null 값을 JsonNull.INSTANCE로 변환하여 삽입
     */
    public void add(String property, JsonElement value) {
        // A null value is stored as JsonNull.INSTANCE, so members never hold Java null.
        if (value == null) {
            value = JsonNull.INSTANCE;
        }
        members.put(property, value);
    }

    /**
     * members의 Map.Entry(key/value 쌍) Set 반환
     */
    public Set getMembers() {
        return members.entrySet();
    }
}

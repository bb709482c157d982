package json;

import app.reflect.TypeKey;
import json.stream.JsonReader;
import json.stream.JsonWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the TypeAdapter for a type: the first of its factories that handles the type gives it.
 * Strings are handled from the start; the other factories are given to the constructor.
 */
public final class Gson {
    private static final TypeAdapter STRING = new TypeAdapter() {
        @Override
        public Object read(JsonReader in) {
            return in.nextString();
        }

        @Override
        public void write(JsonWriter out, Object value) {
            out.value((String) value);
        }
    }.nullSafe();

    private final List<TypeAdapterFactory> factories = new ArrayList<>();

    public Gson(TypeAdapterFactory... factories) {
        this.factories.add((gson, type) -> type.getRawType() == String.class ? STRING : null);
        this.factories.addAll(Arrays.asList(factories));
    }

    public TypeAdapter getAdapter(TypeKey type) {
        for (TypeAdapterFactory factory : factories) {
            TypeAdapter adapter = factory.create(this, type);
            if (adapter != null) {
                return adapter;
            }
        }
        throw new IllegalArgumentException("Gson cannot handle " + type);
    }
}

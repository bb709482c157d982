package app.json;

import app.reflect.TypeKey;

import json.Gson;
import json.TypeAdapter;
import json.stream.JsonReader;
import json.stream.JsonWriter;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Writes an element declared as Object or a type variable with the adapter of its runtime class;
 * everything else goes to the declared type's adapter.
 */
final class TypeAdapterRuntimeTypeWrapper extends TypeAdapter {
    private final Gson context;
    private final TypeAdapter delegate;
    private final Type type;

    TypeAdapterRuntimeTypeWrapper(Gson context, TypeAdapter delegate, Type type) {
        this.context = context;
        this.delegate = delegate;
        this.type = type;
    }

    @Override
    public Object read(JsonReader in) {
        return delegate.read(in);
    }

    @Override
    public void write(JsonWriter out, Object value) {
        TypeAdapter chosen = delegate;
        if (value != null && value.getClass() != type && (type == Object.class || type instanceof TypeVariable)) {
            chosen = context.getAdapter(TypeKey.fromClass(value.getClass()));
        }
        chosen.write(out, value);
    }
}

/*
 * Applies a @JsonAdapter annotation on a class by building the adapter it names. create returns
 * null when the raw type has no annotation. Otherwise createAdapter creates the annotation's value
 * class through the ConstructorConstructor. A TypeAdapter instance is used directly, a
 * TypeAdapterFactory is asked for an adapter for the requested type, and any other class raises
 * IllegalArgumentException.
 */
package app.json;

import app.reflect.TypeKey;

import json.Gson;
import json.TypeAdapter;
import json.TypeAdapterFactory;
import json.annotations.JsonAdapter;
import json.internal.ConstructorConstructor;

public final class JsonAdapterFactory
        implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;

    public JsonAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public TypeAdapter create(Gson gson, TypeKey typeToken) {
        // Only the raw class is checked, so every parameterization of a generic type gets the same
        // annotation.
        JsonAdapter annotation = (JsonAdapter) typeToken.getRawType().getAnnotation(JsonAdapter.class);
        if (annotation == null) {
            return null;
        }
        return createAdapter(constructorConstructor, gson, typeToken, annotation);
    }

    TypeAdapter createAdapter(ConstructorConstructor constructorConstructor,
                              Gson gson,
                              TypeKey type,
                              JsonAdapter annotation) {
        TypeAdapter adapter;
        Object o = constructorConstructor.get(TypeKey.fromType(annotation.value())).construct();
        if (o instanceof TypeAdapter) {
            adapter = (TypeAdapter) o;
        } else if (o instanceof TypeAdapterFactory) {
            TypeAdapterFactory factory = (TypeAdapterFactory) o;
            // The factory gets the full requested type and may return null, in which case null is
            // passed back.
            adapter = factory.create(gson, type);
        } else {
            throw new IllegalArgumentException("Invalid attempt to bind an instance of "
                    + o.getClass().getName() + " as a @JsonAdapter for " + type.toString() + ". @JsonAdapter value must"
                    + " be a TypeAdapter, TypeAdapterFactory, JsonSerializer or JsonDeserializer.");
        }

        // The null check keeps a null from a factory from being wrapped.
        if (adapter != null && annotation.nullSafe()) {
            adapter = adapter.nullSafe();
        }

        return adapter;
    }
}

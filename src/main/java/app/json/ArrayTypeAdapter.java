/*
 * Converts Java arrays, both array classes and generic array types, to and from JSON arrays.
 * FACTORY accepts only array types: it resolves the component type, gets that type's adapter from
 * gson and wraps it in a TypeAdapterRuntimeTypeWrapper with the component class. read collects
 * elements into a list first, because the length is unknown until the closing bracket, then copies
 * them into a new array of the raw component class. write emits the elements in index order.
 */
package app.json;

import app.reflect.TypeKey;

import json.Gson;
import json.TypeAdapter;
import json.TypeAdapterFactory;
import app.types.TypeUtils;
import json.stream.JsonReader;
import json.stream.JsonToken;
import json.stream.JsonWriter;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ArrayTypeAdapter extends TypeAdapter {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public TypeAdapter create(Gson gson, TypeKey typeToken) {
            Type type = typeToken.getType();
            // Returning null means this factory does not handle the type.
            if (!(type instanceof GenericArrayType) && (!(type instanceof Class) || !((Class) type).isArray())) {
                return null;
            }
            Type componentType = TypeUtils.getArrayComponentType(type);
            TypeAdapter componentTypeAdapter = gson.getAdapter(TypeKey.fromType(componentType));
            return new ArrayTypeAdapter(gson, componentTypeAdapter, TypeUtils.getRawType(componentType));
        }
    };
    private final TypeAdapter elementAdapter;
    private final Class componentType;

    public ArrayTypeAdapter(Gson context, TypeAdapter componentTypeAdapter, Class componentType) {
        this.elementAdapter = new TypeAdapterRuntimeTypeWrapper(context, componentTypeAdapter, componentType);
        this.componentType = componentType;
    }

    @Override
    public Object read(JsonReader in) {
        // A JSON null gives a null array, not an empty one.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        List list = new ArrayList();
        in.beginArray();
        while (in.hasNext()) {
            Object instance = elementAdapter.read(in);
            list.add(instance);
        }
        in.endArray();
        int size = list.size();
        // With a primitive component class, Array.newInstance makes a primitive array and
        // Array.set unboxes each element. For example, [1,2] read as int[] becomes int[]{1,2}, and
        // a null element would throw IllegalArgumentException.
        Object array = Array.newInstance(componentType, size);
        for (int i = 0; i < size; i++) {
            Array.set(array, i, list.get(i));
        }
        return array;
    }

    @Override
    public void write(JsonWriter out, Object array) {
        if (array == null) {
            out.nullValue();
            return;
        }

        out.beginArray();
        int length = Array.getLength(array);
        for (int i = 0; i < length; i++) {
            Object value = Array.get(array, i);
            elementAdapter.write(out, value);
        }
        out.endArray();
    }
}

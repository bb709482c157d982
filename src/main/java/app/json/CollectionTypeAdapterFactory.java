/*
 * Builds adapters that read and write any java.util.Collection type as a JSON array. create
 * returns null for raw types that are not collections. Otherwise it resolves the element type
 * through TypeUtils, gets that type's adapter from gson and gets an ObjectConstructor for the
 * concrete collection. The nested CollectionTypeAdapter calls that constructor on each read for a
 * fresh collection and adds elements in array order. Writes follow the collection's own iteration
 * order.
 */
package app.json;

import app.reflect.TypeKey;

import json.Gson;
import json.TypeAdapter;
import json.TypeAdapterFactory;
import app.types.TypeUtils;
import json.internal.ConstructorConstructor;
import json.internal.ObjectConstructor;
import json.stream.JsonReader;
import json.stream.JsonToken;
import json.stream.JsonWriter;

import java.lang.reflect.Type;
import java.util.Collection;

public final class CollectionTypeAdapterFactory
        implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;

    public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public TypeAdapter create(Gson gson, TypeKey typeToken) {
        Type type = typeToken.getType();

        Class rawType = typeToken.getRawType();
        // ArrayList, List and Set types pass this check. A Map fails, since it is not a
        // Collection.
        if (!Collection.class.isAssignableFrom(rawType)) {
            return null;
        }

        Type elementType = TypeUtils.getCollectionElementType(type, rawType);
        TypeAdapter elementTypeAdapter = gson.getAdapter(TypeKey.fromType(elementType));
        // The constructor is resolved once per adapter, but construct() runs on every read, so
        // each read still gets its own collection.
        ObjectConstructor constructor = constructorConstructor.get(typeToken);

        return new CollectionTypeAdapter(gson, elementType, elementTypeAdapter, constructor);
    }

    private static final class CollectionTypeAdapter extends TypeAdapter {
        private final TypeAdapter elementAdapter;
        private final ObjectConstructor instanceCreator;

        public CollectionTypeAdapter(Gson deserializationContext, Type componentType, TypeAdapter componentTypeAdapter, ObjectConstructor instanceCreator) {
            this.elementAdapter = new TypeAdapterRuntimeTypeWrapper(deserializationContext, componentTypeAdapter, componentType);
            this.instanceCreator = instanceCreator;
        }

        @Override
        public void write(JsonWriter out, Object source) {
            // A null source is written as JSON null by writeItems.
            writeItems(out, (Collection)source);
        }

        @Override
        public Collection read(JsonReader in) {
            // A JSON null gives a null collection, not an empty one.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            Collection collection = (Collection)instanceCreator.construct();
            in.beginArray();
            while (in.hasNext()) {
                Object instance = elementAdapter.read(in);
                // For a Set, a duplicate in the JSON array is kept only once, as decided by the
                // set's own equality.
                collection.add(instance);
            }
            in.endArray();
            return collection;
        }

        public void writeItems(JsonWriter out, Collection items) {
            if (items == null) {
                out.nullValue();
                return;
            }

            out.beginArray();
            for (Object value : items) {
                elementAdapter.write(out, value);
            }
            out.endArray();
        }
    }

}

/*
 * Single method that builds a TypeAdapter from a Gson and a TypeKey.
 */
package json;

import app.reflect.TypeKey;

/**
 * TypeAdapter 팩토리
 */
public interface TypeAdapterFactory {
    TypeAdapter create(Gson gson, TypeKey type);
}

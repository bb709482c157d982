/*
 * Wraps a reflection Type as a comparable value: the type is canonicalized once through TypeUtils,
 * its raw Class is derived, and its hash is computed once and cached. Equality compares canonical
 * types with TypeUtils.typesEqual, and toString uses TypeUtils.typeToString.
 */
package app.reflect;

import app.types.Primitives;
import app.types.TypeUtils;

import java.lang.reflect.Type;

public class TypeKey {

    final Type type;
    final Class rawType;
    final int cachedHash;

    TypeKey(Type type) {
        this.type = TypeUtils.canonicalize((Type) Primitives.checkNotNull(type));
        this.rawType = TypeUtils.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    public static TypeKey fromType(Type type) {
        return new TypeKey(type);
    }

    public static TypeKey fromClass(Class rawType) {
        return new TypeKey(rawType);
    }

    public final Type getType() {
        return type;
    }

    public final Class getRawType() {
        return rawType;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeKey
                && TypeUtils.typesEqual(type, ((TypeKey) o).type);
    }

    @Override
    public final int hashCode() {
        return cachedHash;
    }

    @Override
    public final String toString() {
        return TypeUtils.typeToString(type);
    }
}

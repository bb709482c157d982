/*
 * Resolves reflective types to raw classes and collection element types. Equality and names come
 * straight from the JDK Type objects, and canonicalize returns its argument unchanged.
 */
package app.types;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Objects;

/**
 * Helpers for reflective types. The JDK's own Type objects already compare by value, so they
 * serve as their canonical form.
 */
public final class TypeUtils {

    private TypeUtils() {
    }

    public static Type canonicalize(Type type) {
        return type;
    }

    public static Class getRawType(Type type) {
        if (type instanceof Class) {
            return (Class) type;
        } else if (type instanceof ParameterizedType) {
            return (Class) ((ParameterizedType) type).getRawType();
        } else if (type instanceof GenericArrayType) {
            // A generic array maps to the class of a zero-length array of its raw component, so
            // List<String>[] gives List[].
            return Array.newInstance(getRawType(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        } else if (type instanceof WildcardType) {
            // Only the first upper bound is used, so "? super String" resolves to Object.
            return getRawType(((WildcardType) type).getUpperBounds()[0]);
        } else if (type instanceof TypeVariable) {
            // A type variable maps to Object, whatever bounds it declares.
            return Object.class;
        }
        // Reached for any other Type implementation.
        throw new IllegalArgumentException("Unexpected type " + type);
    }

    public static boolean typesEqual(Type a, Type b) {
        // This is null-safe: two nulls count as equal.
        return Objects.equals(a, b);
    }

    public static String typeToString(Type type) {
        return type.getTypeName();
    }

    public static Type getArrayComponentType(Type array) {
        // A plain Class that is not an array gives null here. Any other non-generic Type fails the
        // cast.
        return array instanceof GenericArrayType
                ? ((GenericArrayType) array).getGenericComponentType()
                : ((Class) array).getComponentType();
    }

    /**
     * The element type of a collection type such as List&lt;String&gt;; Object when the type gives
     * none.
     */
    public static Type getCollectionElementType(Type context, Class contextRawType) {
        // A wildcard is first replaced by its upper bound, so "? extends List<Integer>" is read as
        // List<Integer>.
        if (context instanceof WildcardType) {
            context = ((WildcardType) context).getUpperBounds()[0];
        }
        if (context instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) context).getActualTypeArguments();
            // Only a type with exactly one argument yields an element. Map<String, Integer> falls
            // through to Object, and List<? extends Number> gives Number.
            if (arguments.length == 1) {
                return arguments[0] instanceof WildcardType
                        ? ((WildcardType) arguments[0]).getUpperBounds()[0] : arguments[0];
            }
        }
        return Object.class;
    }
}

/*
 * Chooses how to build an empty instance of a type. A concrete class is built through its declared
 * no-argument constructor. Any other collection type gets a standard implementation, picked by the
 * most specific interface it extends.
 */
package json.internal;

import app.reflect.TypeKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Gives the ObjectConstructor for a type: its no-argument constructor, or for a collection
 * interface or abstract class a usual implementation of it.
 */
public final class ConstructorConstructor {

    public ObjectConstructor get(TypeKey typeKey) {
        Class rawType = typeKey.getRawType();
        if (!rawType.isInterface() && !Modifier.isAbstract(rawType.getModifiers())) {
            try {
                // getDeclaredConstructor also finds non-public constructors, and setAccessible
                // lets the returned lambda call them.
                Constructor constructor = rawType.getDeclaredConstructor();
                constructor.setAccessible(true);
                return () -> {
                    try {
                        return constructor.newInstance();
                    } catch (ReflectiveOperationException e) {
                        // Reflection failures are wrapped unchecked, including exceptions thrown
                        // inside the constructor, so construct declares none.
                        throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
                    }
                };
            } catch (NoSuchMethodException ignored) {
                // no no-argument constructor: fall through
            }
        }
        // Reached for interfaces, abstract classes and concrete classes without a no-argument
        // constructor.
        if (Collection.class.isAssignableFrom(rawType)) {
            // SortedSet is tested before Set because every SortedSet is a Set; List and any other
            // collection end at ArrayList.
            if (SortedSet.class.isAssignableFrom(rawType)) {
                return TreeSet::new;
            } else if (Set.class.isAssignableFrom(rawType)) {
                return LinkedHashSet::new;
            } else if (Queue.class.isAssignableFrom(rawType)) {
                return ArrayDeque::new;
            }
            return ArrayList::new;
        }
        // Non-collection types without a usable constructor end here, for example a Map interface,
        // since Map is not a Collection.
        throw new IllegalArgumentException("Unable to create an instance of " + typeKey);
    }
}

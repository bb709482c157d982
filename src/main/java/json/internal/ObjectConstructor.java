package json.internal;

/**
 * Makes new instances of one type.
 */
public interface ObjectConstructor {
    Object construct();
}

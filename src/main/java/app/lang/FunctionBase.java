package app.lang;

/**
 * Common type of the function interfaces in app.func; it has no members of its own.
 */
public interface FunctionBase {
}

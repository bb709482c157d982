/*
 * Function type that takes two untyped Object arguments and returns an Object.
 */
package app.func;

import app.lang.FunctionBase;

public interface BiFunction extends FunctionBase {
    Object apply(Object first, Object second);
}

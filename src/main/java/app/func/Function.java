/*
 * Function type that takes one untyped Object argument and returns an Object.
 */
package app.func;

import app.lang.FunctionBase;

public interface Function extends FunctionBase {
    Object invoke(Object arg);
}

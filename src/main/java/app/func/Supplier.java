/*
 * Function type with no arguments that returns an untyped Object from get.
 */
package app.func;

import app.lang.FunctionBase;

public interface Supplier extends FunctionBase {
    Object get();
}

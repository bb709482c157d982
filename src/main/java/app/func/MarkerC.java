/*
 * Subtype of FunctionBase that declares no methods of its own.
 */
package app.func;

import app.lang.FunctionBase;

public interface MarkerC extends FunctionBase {
}

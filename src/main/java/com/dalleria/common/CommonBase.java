/*
 * Empty abstract base with no members; it cannot be instantiated directly.
 */
package com.dalleria.common;

public abstract class CommonBase {
}

/*
 * Two constants, DEFAULT and STRING, each with an empty body.
 */
package json;

public enum NumberStrategy {
    DEFAULT {},

    STRING {}
}

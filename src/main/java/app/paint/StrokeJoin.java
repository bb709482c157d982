/*
 * Ways that corners between stroked segments can be joined: miter, round or bevel.
 */
package app.paint;

public enum StrokeJoin {
    Miter,
    Round,
    Bevel,
}

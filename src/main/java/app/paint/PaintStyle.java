/*
 * Chooses whether a shape is painted filled in or outlined with a stroke.
 */
package app.paint;

public enum PaintStyle {
    Fill,
    Stroke,
}

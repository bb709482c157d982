/*
 * Receiver for paint settings: a long color value, a stroke width, and a style.
 */
package app.paint;

public interface PaintSetter {
    void setColor(long l);
    void setStrokeWidth(float f);
    void setStyle(PaintStyle style);
}

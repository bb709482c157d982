/*
 * Path target that accepts a move to the given x and y coordinates.
 */
package app.paint;

public interface PathSink {
    void moveTo(float fX, float fY);
}

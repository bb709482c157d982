package app.paint;

/**
 * The outline a paint state clips to; Shapes.rectangle() is the plain one.
 */
public interface Shape {
}

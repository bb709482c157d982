/*
 * Provides one shared rectangle Shape, and every rectangle() call returns that same instance.
 */
package app.paint;

public abstract class Shapes {
    private static final Shape RECTANGLE_SHAPE = new Shape() {
        @Override
        public String toString() {
            return "RectangleShape";
        }
    };

    public static final Shape rectangle() {
        return RECTANGLE_SHAPE;
    }

}

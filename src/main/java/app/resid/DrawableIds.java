/*
 * Holds three drawable resource IDs as int fields assigned in a static initializer. Because they
 * are not set at declaration, they are not compile-time constants.
 */
package app.resid;

public abstract class DrawableIds {
    public static final int
            drawableFirst,
            drawableSecond,
            drawableThird;
    static {
        drawableFirst = 2131165313;
        drawableSecond = 2131165314;
        drawableThird = 2131165315;
    }
}

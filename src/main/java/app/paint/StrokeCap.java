/*
 * Ways that the open ends of a stroked line can be finished: butt, round or square.
 */
package app.paint;

public enum StrokeCap {
    Butt,
    Round,
    Square,
}

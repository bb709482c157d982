/*
 * Names the four rendering intents as plain constants with no attached data.
 */
package color;

public enum RenderingIntent {
    Perceptual,
    Relative,
    Saturation,
    Absolute
}

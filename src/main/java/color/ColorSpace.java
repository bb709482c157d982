/*
 * Enumerates color spaces, each carrying how many channels a color in it holds.
 */
package color;

public enum ColorSpace {
    Rgb(3),
    Xyz(3),
    Lab(3),
    Cmyk(4);

    private final int channels;

    ColorSpace(int channels) { this.channels = channels; }

    public final int getChannels() { return channels; }
}

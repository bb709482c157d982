package color;

import app.paint.FloatPair;

/**
 * A CIE 1931 (x, y) chromaticity, kept packed in one long by FloatPair. Not the keypad's
 * com.quarira.transkey.MaskTextView.
 */
public final class MaskTextView {
    private final long packed;

    public MaskTextView(float x, float y) {
        this.packed = FloatPair.pack(x, y);
    }
}

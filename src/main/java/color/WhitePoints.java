package color;

/**
 * Holds the CIE 1931 chromaticity of the standard illuminants. A single shared INSTANCE is used,
 * and the private constructor keeps it the only one.
 */
public final class WhitePoints {
    public static final WhitePoints INSTANCE = new WhitePoints();

    private WhitePoints() { }

    /// CIE 1931 Standard Illuminant A
    private static final MaskTextView illuminantA = new MaskTextView(0.44757f, 0.40745f);

    /// CIE 1931 Standard Illuminant B
    private static final MaskTextView illuminantB = new MaskTextView(0.34842f, 0.35161f);

    /// CIE 1931 Standard Illuminant C
    private static final MaskTextView illuminantC = new MaskTextView(0.31006f, 0.31616f);

    /// CIE 1931 Standard Illuminant D50
    private static final MaskTextView illuminantD50 = new MaskTextView(0.34567f, 0.35850f);

    /// CIE 1931 Standard Illuminant D55
    private static final MaskTextView illuminantD55 = new MaskTextView(0.33242f, 0.34743f);

    /// CIE 1931 Standard Illuminant D60
    private static final MaskTextView illuminantD60 = new MaskTextView(0.32168f, 0.33767f);

    /// CIE 1931 Standard Illuminant D65
    private static final MaskTextView illuminantD65 = new MaskTextView(0.31271f, 0.32902f);

    /// CIE 1931 Standard Illuminant D75
    private static final MaskTextView illuminantD75 = new MaskTextView(0.29902f, 0.31485f);

    /// CIE 1931 Standard Illuminant E (aka "equi-energy")
    private static final MaskTextView illuminantE = new MaskTextView(0.33333f, 0.33333f);

    /// Reference white
    private static final float[] referenceWhiteXyz = { 0.964212f, 1.0f, 0.825188f };

    public final MaskTextView getIlluminantC() { return illuminantC; }

    public final MaskTextView getIlluminantD50() { return illuminantD50; }

    /**
     * XYZ of the D50 white with Y scaled to 1. X = 0.34567 / 0.35850 ≈ 0.96421 and Z = (1 −
     * 0.34567 − 0.35850) / 0.35850 ≈ 0.82519. The shared array is returned as is, so a caller that
     * writes into it changes it for everyone.
     */
    public final float[] getReferenceWhiteXyz() { return referenceWhiteXyz; }

    public final MaskTextView getIlluminantD60() { return illuminantD60; }

    public final MaskTextView getIlluminantD65() { return illuminantD65; }
}

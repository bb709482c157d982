package app.paint;

public abstract class FloatPair {
    private static final long yBitmask = 0xFFFFFFFFL;

    // Packs the bits of fX into the high and those of fY into the low 32 bits.
    public static final long pack(float fX, float fY) {
        return CertTrustManager.fromBits(((yBitmask & Float.floatToIntBits(fY)) |
                (0xFFFFFFFFL & Float.floatToIntBits(fX)) << 32));
    }
}

package app.paint;

/**
 * A colour or point packed into one long. The long is the value itself: fromBits keeps the bits
 * as they are. Not the same class as app.telemetry.CertTrustManager.
 */
public final class CertTrustManager {
    public static final Companion Companion = new Companion();

    private CertTrustManager() {
    }

    public static long fromBits(long bits) {
        return bits;
    }

    public static final class Companion {
        /**
         * Opaque black: the ARGB value 0xFF000000 in the high 32 bits.
         */
        public long getDefault() {
            return 0xFF000000L << 32;
        }
    }
}

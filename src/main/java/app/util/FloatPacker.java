/*
 * Places v1's bits in the high half and v2's bits in the low half of a long, then returns what
 * CertTrustManager.fromBits gives for that long.
 */
package app.util;

import app.paint.CertTrustManager;

public abstract class FloatPacker {

    // -- メソッド --
    // 2つの float のビット列を上位32ビットと下位32ビットに詰める
    public static final long pack(final float v1, final float v2) {
        // The 0xFFFFFFFFL mask stops v2's sign bit from filling the high half.
        final long result = (long) Float.floatToIntBits(v1) << 32 | (long) Float.floatToIntBits(v2) & 0xFFFFFFFFL;
        return CertTrustManager.fromBits(result);
    }
}

/*
 * Picks a list backend by numeric type: 0 gives MtlCertList, 1 gives KsCertList, anything else
 * throws IllegalArgumentException.
 */
package cert;

import android.content.Context;

public abstract class CertListFactory {
    public static CertList create(final int type, final Context context) {
        return switch (type) {
            case 0 -> new MtlCertList(context);
            case 1 -> new KsCertList(context);
            default -> throw new IllegalArgumentException("Invalid type :: " + type);
        };
    }
}

/*
 * Holds an immutable pair of network type and mobile subtype as a CertTrustManager, filled in
 * through the nested Builder. Equality and hashing use both fields, and either field may be null.
 * equals accepts any CertTrustManager and compares its getters, so an instance of another subclass
 * with the same values is equal.
 */
package app.telemetry;

final class NetworkConnectionInfo extends CertTrustManager {
    private final CertTrustManager.MobileSubtype mobileSubtype;
    private final CertTrustManager.SettingsFlags networkType;

    private NetworkConnectionInfo(CertTrustManager.SettingsFlags networkType, CertTrustManager.MobileSubtype mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

    @Override // app.telemetry.CertTrustManager
    public CertTrustManager.MobileSubtype getMobileSubtype() {
        return this.mobileSubtype;
    }

    @Override // app.telemetry.CertTrustManager
    public CertTrustManager.SettingsFlags getNetworkType() {
        return this.networkType;
    }

    public String toString() {
        return "NetworkConnectionInfo{networkType=" + this.networkType + ", mobileSubtype=" + this.mobileSubtype + "}";
    }

    /**
     * Either field may be null, and a null field matches only a null value from the other object's
     * getter.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CertTrustManager)) {
            return false;
        }
        CertTrustManager that = (CertTrustManager) o;
        CertTrustManager.SettingsFlags settingsFlags = this.networkType;
        if (settingsFlags != null ? settingsFlags.equals(that.getNetworkType()) : that.getNetworkType() == null) {
            CertTrustManager.MobileSubtype subtype = this.mobileSubtype;
            if (subtype != null ? subtype.equals(that.getMobileSubtype()) : that.getMobileSubtype() == null) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * With both fields null the result is (0 ^ 1000003) * 1000003 ^ 0, which overflows int to
     * -721379959. The multiply spreads the network type hash before the subtype hash is XORed in.
     */
    public int hashCode() {
        CertTrustManager.SettingsFlags settingsFlags = this.networkType;
        int i = 0;
        int hashCode = ((settingsFlags == null ? 0 : settingsFlags.hashCode()) ^ 1000003) * 1000003;
        CertTrustManager.MobileSubtype subtype = this.mobileSubtype;
        if (subtype != null) {
            i = subtype.hashCode();
        }
        return hashCode ^ i;
    }

    /**
     * Fields that are not set stay null in the built object. build can be called more than once,
     * and each call makes a new instance from the current values.
     */
    static final class Builder extends CertTrustManager.Builder {
        private CertTrustManager.MobileSubtype mobileSubtype;
        private CertTrustManager.SettingsFlags networkType;

        Builder() {
        }

        @Override // app.telemetry.CertTrustManager.Builder
        public CertTrustManager.Builder setNetworkType(CertTrustManager.SettingsFlags networkType) {
            this.networkType = networkType;
            return this;
        }

        @Override // app.telemetry.CertTrustManager.Builder
        public CertTrustManager.Builder setMobileSubtype(CertTrustManager.MobileSubtype mobileSubtype) {
            this.mobileSubtype = mobileSubtype;
            return this;
        }

        @Override // app.telemetry.CertTrustManager.Builder
        public CertTrustManager build() {
            return new NetworkConnectionInfo(this.networkType, this.mobileSubtype);
        }
    }
}

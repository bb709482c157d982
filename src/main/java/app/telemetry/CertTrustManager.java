package app.telemetry;

/**
 * Network connection of a log request: network type and mobile subtype. NetworkConnectionInfo is
 * the value class, made through Builder.
 */
public abstract class CertTrustManager {

    public enum SettingsFlags {
        MOBILE, WIFI, ETHERNET, NONE
    }

    public enum MobileSubtype {
        UNKNOWN_MOBILE_SUBTYPE, GPRS, EDGE, UMTS, HSPA, LTE, NR
    }

    public abstract MobileSubtype getMobileSubtype();

    public abstract SettingsFlags getNetworkType();

    public static abstract class Builder {
        public abstract Builder setNetworkType(SettingsFlags networkType);

        public abstract Builder setMobileSubtype(MobileSubtype mobileSubtype);

        public abstract CertTrustManager build();
    }
}

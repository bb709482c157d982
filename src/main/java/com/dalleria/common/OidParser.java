/*
 * Converts a dotted object identifier such as "1.2.840" into its DER encoding through DerEncoder
 * with tag 6, the OBJECT IDENTIFIER tag. The result comes back either as lowercase hex or as raw
 * bytes. normalizeOid splits the string and parses each component. Any failure turns into a fixed
 * fallback result rather than an exception.
 */
package com.dalleria.common;

import app.cert.DerEncoder;
import app.crash.DebugLog;

import java.io.ByteArrayOutputStream;

public abstract class OidParser {
    /**
     * Returns "Error converting" when parsing or encoding fails.
     */
    public static String encodeOid(String oid) {
        DebugLog.logCert("OidParser encodeNormalOID input oid" + oid);

        String result = "Error converting";

        ByteArrayOutputStream rawOid = new ByteArrayOutputStream();
        try {
            DerEncoder.writeOid(rawOid, (byte) 6, normalizeOid(oid));
        } catch (Exception e) {
            return result;
        }

        byte[] oidBytes = rawOid.toByteArray();

        try {
            DebugLog.hexDump(rawOid.toByteArray());
            result = toHexString(oidBytes);
        } catch (Exception e) {
            return result;
        }

        return result;
    }

    /**
     * Uses the same encoding as encodeOid but returns the raw bytes, or null on failure.
     */
    public static byte[] encodeOidBytes(String oid) {
        DebugLog.logCert("OidParser encodeNormalOID input oid" + oid);

        byte[] result = null;

        ByteArrayOutputStream rawOid = new ByteArrayOutputStream();
        try {
            DerEncoder.writeOid(rawOid, (byte) 6, normalizeOid(oid));
        } catch (Exception e) {
            return result;
        }

        byte[] oidBytes = rawOid.toByteArray();

        try {
            DebugLog.hexDump(rawOid.toByteArray());
            result = oidBytes;
        } catch (Exception e) {
            return result;
        }

        return result;
    }

    public static String toHexString(byte[] buf) {
        StringBuilder str = new StringBuilder();
        for (byte b : buf) {
            try {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1,
                // giving a zero-padded pair. For example, 0x0A gives 266, then "10a", then "0a".
                str.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            } catch (Exception e) {
                return "Error converting";
            }
        }

        return str.toString();
    }

    public static int[] normalizeOid(String oid) throws Exception {
        DebugLog.logCert("OidParser normalizeOID");
        // An empty string splits to a single empty component, which fails parseInt, so it throws
        // like any non-numeric part.
        String[] splitted = oid.split("\\.");
        DebugLog.logCert("OidParser normalizeOID split.length" + splitted.length);
        int[] ret = new int[splitted.length];

        for (int i = 0; i < splitted.length; ++i) {
            try {
                ret[i] = Integer.parseInt(splitted[i]);
            } catch (NumberFormatException e) {
                DebugLog.logCert("OidParser normalizeOID ret[i] NumberFormatException");
                // The NumberFormatException is replaced by a plain Exception, which both encoders
                // catch.
                throw new Exception();
            }
        }

        return ret;
    }

}

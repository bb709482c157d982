/*
 * Walks the extension list of a certificate and keeps the value of each extension it recognizes.
 * The constructor reads the outer SEQUENCE and calls parseExtension once per entry until the
 * sequence's bytes are used up, storing the total size in length, which AbstractX509Cert adds to
 * its running offset. Recognized extensions have their OCTET STRING content copied into their own
 * field, certificate policies are wrapped in a DerSequenceScanner, and unrecognized extensions are
 * skipped.
 */
package app.security;

import crypto.rsa.DerReader;
import crypto.rsa.DerSequenceScanner;
import crypto.rsa.DerValue;

public class CertExtensions {
    public DerReader reader = new DerReader();
    /**
     * Set only when the certificate policies extension is present; otherwise it stays null.
     */
    DerSequenceScanner certPolicies = null;
    public byte[] subjectAltName = null;
    public byte[] issuerAltName = null;
    public byte[] basicConstraints = null;
    public byte[] keyUsage = null;
    public byte[] authorityKeyId = null;
    public byte[] subjectKeyId = null;
    public byte[] crlDistributionPoints = null;
    /**
     * Only basic constraints and certificate policies keep the flag's value; for the other
     * extensions the BOOLEAN is read and dropped, and both flags stay false when no BOOLEAN is
     * present.
     */
    boolean basicCritical = false;
    boolean certPoliciesCritical = false;
    /**
     * Total bytes of the extension list, its SEQUENCE header included.
     */
    int length;

    public CertExtensions(byte[] der, int offset) throws CardException {
        this.length = parseExtensionList(der, offset);
    }

    /**
     * Steps into one extension SEQUENCE and compares the bytes there with each known OID constant;
     * a zero result from mismatchIndex counts as a match and the constant's length is stepped
     * over. A next byte of 1 is the BOOLEAN tag. The returned count runs from the extension's
     * start to the end of its OCTET STRING.
     */
    public int parseExtension(byte[] der, int offset) throws CardException {
        int offset2;
        DerValue ext = this.reader.readSequence(der, offset);
        int offset3 = offset + ext.consumed;
        // The critical flag, when present, is skipped before the octet string is read.
        if (this.reader.mismatchIndex(AlgorithmIds.SUBJECT_ALT_NAME_OID, 0, der, offset3, AlgorithmIds.SUBJECT_ALT_NAME_OID.length) == 0) {
            int offset4 = offset3 + AlgorithmIds.SUBJECT_ALT_NAME_OID.length;
            if (der[offset4] == 1) {
                offset4 += this.reader.readBoolean(der, offset4).consumed;
            }
            DerValue oct = this.reader.readOctetString(der, offset4);
            int offset5 = offset4 + oct.consumed;
            // Copies only the extension value, without the OCTET STRING tag and length.
            this.subjectAltName = new byte[oct.content.length];
            System.arraycopy(oct.content, 0, this.subjectAltName, 0, oct.content.length);
            offset2 = offset5;
        } else if (this.reader.mismatchIndex(AlgorithmIds.ISSUER_ALT_NAME_OID, 0, der, offset3, AlgorithmIds.ISSUER_ALT_NAME_OID.length) == 0) {
            int offset6 = offset3 + AlgorithmIds.ISSUER_ALT_NAME_OID.length;
            if (der[offset6] == 1) {
                offset6 += this.reader.readBoolean(der, offset6).consumed;
            }
            DerValue oct2 = this.reader.readOctetString(der, offset6);
            int offset7 = offset6 + oct2.consumed;
            this.issuerAltName = new byte[oct2.content.length];
            System.arraycopy(oct2.content, 0, this.issuerAltName, 0, oct2.content.length);
            offset2 = offset7;
        } else if (this.reader.mismatchIndex(AlgorithmIds.BASIC_CONSTRAINTS_OID, 0, der, offset3, AlgorithmIds.BASIC_CONSTRAINTS_OID.length) == 0) {
            int offset8 = offset3 + AlgorithmIds.BASIC_CONSTRAINTS_OID.length;
            if (der[offset8] == 1) {
                DerValue bool = this.reader.readBoolean(der, offset8);
                this.basicCritical = bool.booleanValue;
                offset8 += bool.consumed;
            }
            DerValue oct3 = this.reader.readOctetString(der, offset8);
            int offset9 = offset8 + oct3.consumed;
            this.basicConstraints = new byte[oct3.content.length];
            System.arraycopy(oct3.content, 0, this.basicConstraints, 0, oct3.content.length);
            offset2 = offset9;
        } else if (this.reader.mismatchIndex(AlgorithmIds.CERT_POLICIES_OID, 0, der, offset3, AlgorithmIds.CERT_POLICIES_OID.length) == 0) {
            int offset10 = offset3 + AlgorithmIds.CERT_POLICIES_OID.length;
            if (der[offset10] == 1) {
                DerValue bool2 = this.reader.readBoolean(der, offset10);
                this.certPoliciesCritical = bool2.booleanValue;
                offset10 += bool2.consumed;
            }
            DerValue oct4 = this.reader.readOctetString(der, offset10);
            int offset11 = offset10 + oct4.consumed;
            // DerSequenceScanner receives the raw octet string content.
            this.certPolicies = new DerSequenceScanner(oct4.content);
            offset2 = offset11;
        } else if (this.reader.mismatchIndex(AlgorithmIds.KEY_USAGE_OID, 0, der, offset3, AlgorithmIds.KEY_USAGE_OID.length) == 0) {
            int offset12 = offset3 + AlgorithmIds.KEY_USAGE_OID.length;
            if (der[offset12] == 1) {
                offset12 += this.reader.readBoolean(der, offset12).consumed;
            }
            int offset13 = offset12;
            DerValue oct5 = this.reader.readOctetString(der, offset13);
            int offset14 = offset13 + oct5.consumed;
            this.keyUsage = new byte[oct5.content.length];
            System.arraycopy(oct5.content, 0, this.keyUsage, 0, oct5.content.length);
            offset2 = offset14;
        } else if (this.reader.mismatchIndex(AlgorithmIds.AUTHORITY_KEY_ID_OID, 0, der, offset3, AlgorithmIds.AUTHORITY_KEY_ID_OID.length) == 0) {
            int offset15 = offset3 + AlgorithmIds.AUTHORITY_KEY_ID_OID.length;
            if (der[offset15] == 1) {
                offset15 += this.reader.readBoolean(der, offset15).consumed;
            }
            int offset16 = offset15;
            DerValue oct6 = this.reader.readOctetString(der, offset16);
            int offset17 = offset16 + oct6.consumed;
            this.authorityKeyId = new byte[oct6.content.length];
            System.arraycopy(oct6.content, 0, this.authorityKeyId, 0, oct6.content.length);
            offset2 = offset17;
        } else if (this.reader.mismatchIndex(AlgorithmIds.SUBJECT_KEY_ID_OID, 0, der, offset3, AlgorithmIds.SUBJECT_KEY_ID_OID.length) == 0) {
            int offset18 = offset3 + AlgorithmIds.SUBJECT_KEY_ID_OID.length;
            if (der[offset18] == 1) {
                offset18 += this.reader.readBoolean(der, offset18).consumed;
            }
            int offset19 = offset18;
            DerValue oct7 = this.reader.readOctetString(der, offset19);
            int offset20 = offset19 + oct7.consumed;
            this.subjectKeyId = new byte[oct7.content.length];
            System.arraycopy(oct7.content, 0, this.subjectKeyId, 0, oct7.content.length);
            offset2 = offset20;
        } else if (this.reader.mismatchIndex(AlgorithmIds.CRL_DISTRIBUTION_POINTS_OID, 0, der, offset3, AlgorithmIds.CRL_DISTRIBUTION_POINTS_OID.length) == 0) {
            int offset21 = offset3 + AlgorithmIds.CRL_DISTRIBUTION_POINTS_OID.length;
            if (der[offset21] == 1) {
                offset21 += this.reader.readBoolean(der, offset21).consumed;
            }
            int offset22 = offset21;
            DerValue oct8 = this.reader.readOctetString(der, offset22);
            int offset23 = offset22 + oct8.consumed;
            this.crlDistributionPoints = new byte[oct8.content.length];
            System.arraycopy(oct8.content, 0, this.crlDistributionPoints, 0, oct8.content.length);
            offset2 = offset23;
        } else {
            // Unknown extensions are skipped by their content length from just past the header, so
            // any number of them, in any order, is passed over.
            offset2 = offset3 + ext.length;
        }
        return offset2 - offset;
    }

    /**
     * Parses extension after extension; length2 counts from offset, so the loop stops once it
     * reaches header bytes plus content length, e.g. 124 for a 4-byte header and 120 content
     * bytes. The do-while form reads at least one extension before testing.
     */
    public int parseExtensionList(byte[] der, int offset) throws CardException {
        int length2;
        DerValue sequence = this.reader.readSequence(der, offset);
        int length3 = sequence.length;
        int offset2 = offset + sequence.consumed;
        do {
            offset2 += parseExtension(der, offset2);
            // Stops offsets driven negative by int overflow or a negative size.
            if (offset2 < 0) {
                throw new CardException("Invalid parse");
            }
            length2 = offset2 - offset;
        } while (length2 < sequence.consumed + length3);
        return length2;
    }
}

/*
 * Parses a DER Name and keeps the country, organization, organizational unit and common name
 * values as raw bytes. The constructor reads the outer SEQUENCE, parseAll calls parseAttribute
 * once per RDN SET until the content length is used up, and the total size including the header is
 * stored through setLength for callers that copy the raw Name. buildName then joins the values
 * into a text form kept in encoded.
 */
package app.security;

import crypto.rsa.DerReader;
import crypto.rsa.DerValue;

public class X500Name {
    int length;
    DerReader reader;
    byte[] encoded;
    byte[] commonName;
    /**
     * Ten slots; orgUnitCount is the number filled.
     */
    byte[][] orgUnits;
    byte[] orgName;
    byte[] countryName;
    int orgUnitCount;

    public X500Name(byte[] der, int offset) throws CardException {
        this.reader = new DerReader();
        this.encoded = null;
        this.commonName = null;
        this.orgUnits = new byte[10][];
        this.orgName = null;
        this.countryName = null;
        this.orgUnitCount = 0;
        DerValue header = this.reader.readSequence(der, offset);
        int length = header.length;
        int valueOffset = offset + header.consumed;
        setLength((parseAll(der, valueOffset, length) + valueOffset) - offset);
        buildName();
    }

    /**
     * Steps over the SET header and the inner SEQUENCE header, then compares the attribute OID
     * with each known constant; a zero result from mismatchIndex counts as a match. Known values
     * are read by readValue, and the 2 added back covers their tag and length byte. An
     * unrecognized attribute is skipped as its whole SET.
     */
    public int parseAttribute(byte[] der, int offset) throws CardException {
        DerValue header = this.reader.readSet(der, offset);
        int length = header.consumed + header.length;
        int offset2 = offset + header.consumed + this.reader.readSequence(der, offset + header.consumed).consumed;
        if (this.reader.mismatchIndex(AlgorithmIds.COUNTRY_OID, 0, der, offset2, AlgorithmIds.COUNTRY_OID.length) == 0) {
            int strOffset = offset2 + AlgorithmIds.COUNTRY_OID.length;
            this.countryName = readValue(der, strOffset);
            return ((this.countryName.length + 2) + strOffset) - offset;
        } else if (this.reader.mismatchIndex(AlgorithmIds.ORGANIZATION_OID, 0, der, offset2, AlgorithmIds.ORGANIZATION_OID.length) == 0) {
            int strOffset2 = offset2 + AlgorithmIds.ORGANIZATION_OID.length;
            this.orgName = readValue(der, strOffset2);
            return ((this.orgName.length + 2) + strOffset2) - offset;
        } else if (this.reader.mismatchIndex(AlgorithmIds.ORG_UNIT_OID, 0, der, offset2, AlgorithmIds.ORG_UNIT_OID.length) == 0) {
            int strOffset3 = offset2 + AlgorithmIds.ORG_UNIT_OID.length;
            this.orgUnits[this.orgUnitCount] = readValue(der, strOffset3);
            int strOffset4 = strOffset3 + this.orgUnits[this.orgUnitCount].length + 2;
            int i = this.orgUnitCount;
            this.orgUnitCount = i + 1;
            // The count is checked after storing, so a tenth organizational unit throws; at most
            // nine are accepted.
            if (this.orgUnitCount < 10) {
                return strOffset4 - offset;
            }
            throw new CardException("ou count is larger than 10");
        } else if (this.reader.mismatchIndex(AlgorithmIds.COMMON_NAME_OID, 0, der, offset2, AlgorithmIds.COMMON_NAME_OID.length) != 0) {
            return length;
        } else {
            int strOffset5 = offset2 + AlgorithmIds.COMMON_NAME_OID.length;
            this.commonName = readValue(der, strOffset5);
            return ((this.commonName.length + 2) + strOffset5) - offset;
        }
    }

    /**
     * Accepts PrintableString (tag 19) or UTF8String (tag 12) with a one-byte length; a length
     * byte of 0x80 or more is negative and rejected. Only the content is returned.
     */
    public byte[] readValue(byte[] der, int initOffset) throws CardException {
        int offset = initOffset + 1;
        if (initOffset < 0 || offset + 1 > der.length) {
            throw new CardException("Invalid RDN length");
        }
        byte nextByte = der[initOffset];
        if (nextByte != 19) {
            if (nextByte != 12) {
                throw new CardException("Invalid RDN tag");
            }
        }
        int offset2 = offset + 1;
        int valueLength = der[offset];
        if (valueLength < 0 || valueLength > der.length - offset2) {
            throw new CardException("Invalid RDN length");
        }
        byte[] value = new byte[valueLength];
        System.arraycopy(der, offset2, value, 0, value.length);
        return value;
    }

    public int parseAll(byte[] der, int offset, int length) throws CardException {
        int len = 0;
        // len counts bytes parsed from offset; the len >= 0 test ends the loop if the sum goes
        // negative.
        while (len < length && len >= 0) {
            len += parseAttribute(der, offset + len);
        }
        return len;
    }

    /**
     * Produces "cn=...,ou=...,o=...,c=..." with one ou= entry per unit in order and "null" for any
     * missing field; getBytes uses the platform default charset.
     */
    public void buildName() {
        StringBuffer string = new StringBuffer();
        string.append("cn=");
        string.append(toText(this.commonName));
        string.append(',');
        int i = 0;
        while (i < this.orgUnitCount) {
            string.append("ou=");
            string.append(toText(this.orgUnits[i]));
            string.append(',');
            i++;
        }
        String name = string.append("o=").append(toText(this.orgName)).append(',').append("c=").append(toText(this.countryName)).toString();
        this.encoded = name.getBytes();
    }

    private static String toText(byte[] value) {
        return value == null ? "null" : new String(value);
    }

    public int getLength() {
        return this.length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}

/*
 * Exposes the fields filled by AbstractX509Cert's parse through getters that return the stored
 * arrays themselves, not copies, and builds an RsaPublicKey from the subject public key bits.
 * getSubjectKeyIdentifier also walks the stored keyUsage bytes to reach one nested OCTET STRING.
 */
package app.security;

import crypto.rsa.DerReader;
import crypto.rsa.DerValue;

public class X509Cert extends AbstractX509Cert {
    public String encoding = "utf-8";

    public X509Cert(byte[] der) throws CardException {
        super(der);
    }

    public byte[] getIssuer() {
        return this.issuerBytes;
    }

    public RsaPublicKey getPublicKey() throws CardException {
        return new RsaPublicKey(this.publicKeyInfo);
    }

    public byte[] getSerialNumber() {
        return this.serialRaw;
    }

    /**
     * extensions is dereferenced directly, so a certificate with no extensions block throws
     * NullPointerException; null is returned when extensions exist without this one.
     */
    public byte[] getKeyUsage() {
        return this.extensions.keyUsage;
    }

    public byte[] getSubject() {
        return this.subjectBytes;
    }

    /**
     * Reads keyUsage as a SEQUENCE of context-tagged elements, skipping any whose tag is not 0.
     * For the first [0] element it follows a fixed chain of OID, tag and SEQUENCE headers and
     * returns the content of the final OCTET STRING. Running past length or the buffer returns
     * null, as does any CardException from the reader.
     */
    public byte[] getSubjectKeyIdentifier() {
        if (this.extensions == null) {
            return null;
        }
        byte[] keyUsage = getKeyUsage();
        try {
            DerValue header = this.reader.readSequence(keyUsage, 0);
            int pos = header.consumed;
            int length = header.length;
            while (pos < length) {
                DerValue header2 = this.reader.readContextTag(keyUsage, pos);
                if (header2.contextTag != 0) {
                    pos = pos + header2.consumed + header2.length;
                } else {
                    int pos2 = pos + header2.consumed;
                    int pos3 = pos2 + this.reader.readOid(keyUsage, pos2).consumed;
                    if (pos3 >= length) {
                        return null;
                    }
                    int pos4 = pos3 + this.reader.readContextTag(keyUsage, pos3).consumed;
                    int pos5 = pos4 + this.reader.readSequence(keyUsage, pos4).consumed;
                    // skip a tag-length-value element by its one-byte length
                    if (pos5 + 1 >= keyUsage.length || keyUsage[pos5 + 1] < 0) {
                        return null;
                    }
                    int pos6 = pos5 + 2 + keyUsage[pos5 + 1];
                    if (pos6 >= keyUsage.length) {
                        return null;
                    }
                    int pos7 = pos6 + this.reader.readSequence(keyUsage, pos6).consumed;
                    int pos8 = pos7 + this.reader.readSequence(keyUsage, pos7).consumed;
                    int pos9 = pos8 + this.reader.readOid(keyUsage, pos8).consumed;
                    int pos10 = pos9 + this.reader.readSequence(keyUsage, pos9).consumed;
                    int pos11 = pos10 + this.reader.readSequence(keyUsage, pos10).consumed;
                    int pos12 = pos11 + this.reader.readOid(keyUsage, pos11).consumed;
                    if (pos12 >= length) {
                        return null;
                    }
                    int pos13 = pos12 + this.reader.readContextTag(keyUsage, pos12).consumed;
                    return this.reader.readOctetString(keyUsage, pos13).content;
                }
            }
            return null;
        } catch (CardException e) {
            return null;
        }
    }
}

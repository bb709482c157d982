/*
 * Parses one DER-encoded X.509 certificate as soon as it is constructed, storing each field in
 * public or package fields that X509Cert reads. Each parseX method takes the whole buffer and an
 * absolute offset and returns how many bytes it consumed, so parse and parseTbs chain them by
 * adding each result to a running offset. The order is fixed: outer SEQUENCE header, the TBS part,
 * the outer signature algorithm, then the trailing BIT STRING. Malformed input surfaces as
 * CardException.
 */
package app.security;

import crypto.rsa.DerReader;
import crypto.rsa.DerValue;

/**
 * This is an class for parsing X509 Certificate (version 3).
 */
public abstract class AbstractX509Cert {
    public static String SIG_SHA1_RSA = "sha1RSA";
    public static String SIG_MD5_RSA = "md5RSA";
    public static String SIG_SHA2 = "sha2";
    public int version;
    public int serialSize;
    public byte[] serialNumber = null;
    public byte[] serialRaw = null;
    public String sigAlgName = "empty";
    X500Name issuerName = null;
    X500Name subjectName = null;
    byte[] issuerBytes = null;
    byte[] subjectBytes = null;
    public byte[] notBefore = null;
    public byte[] notAfter = null;
    public byte[] publicKeyInfo = null;
    public int publicKeyAlgType = 0;
    public byte[] publicKeyParams = null;
    public byte[] signatureValue = null;
    public byte[] signatureParams = null;
    CertExtensions extensions = null;
    byte[] signatureAlgNode = null;
    public DerReader reader = new DerReader();

    public AbstractX509Cert(byte[] der) throws CardException {
        parse(der);
    }

    public void parse(byte[] der) throws CardException {
        // Only the outer SEQUENCE header is stepped over, so offset lands on the first byte of the
        // TBS SEQUENCE; this method does not compare the outer length with der.length.
        int offset = 0 + this.reader.readSequence(der, 0).consumed;
        int offset2 = offset + parseTbs(der, offset);
        // The outer signature algorithm is skipped, not parsed, so sigAlgName reflects only the
        // algorithm found inside the TBS part.
        int offset3 = offset2 + skipSigAlg(der, offset2);
        parseSignatureValue(der, offset3);
    }

    /**
     * The X500Name length covers the Name's own SEQUENCE header and contents, so issuerBytes is
     * the complete encoded Name.
     */
    public int parseIssuer(byte[] der, int offset) throws CardException {
        this.issuerName = new X500Name(der, offset);
        this.issuerBytes = new byte[this.issuerName.getLength()];
        System.arraycopy(der, offset, this.issuerBytes, 0, this.issuerName.getLength());
        return this.issuerName.getLength();
    }

    public int parseSignature(byte[] der, int offset) throws CardException {
        DerValue result = this.reader.readBitString(der, offset);
        this.signatureValue = new byte[result.length];
        System.arraycopy(result.content, 0, this.signatureValue, 0, result.length);
        // readBitString's consumed value is used as the size of the whole BIT STRING element, and
        // the content is copied into a fresh array.
        return (result.consumed + offset) - offset;
    }

    /**
     * Handles one context-tagged optional TBS field after the public key: the explicit tag header
     * is stepped over, then the tag number picks the reader. Tags 1 and 2 store a BIT STRING in
     * signatureValue or signatureParams, tag 3 hands the rest to CertExtensions, and any other tag
     * throws.
     */
    public int parseExtensions(byte[] der, int offset) throws CardException {
        DerValue ext = this.reader.readContextTag(der, offset);
        int offset2 = ext.consumed + offset;
        switch (ext.contextTag) {
            case 1:
                offset2 += parseSignature(der, offset2);
                break;
            case 2:
                offset2 += parseSignatureBits(der, offset2);
                break;
            case 3:
                this.extensions = new CertExtensions(der, offset2);
                offset2 += this.extensions.length;
                break;
            default:
                throw new CardException("Invalid Tag");
        }
        return offset2 - offset;
    }

    public int parseSerial(byte[] der, int offset) throws CardException {
        DerValue result = this.reader.readInteger(der, offset);
        this.serialNumber = result.content;
        this.serialSize = result.intValue;
        // The whole INTEGER element, tag and length included, goes into serialRaw, which
        // getSerialNumber returns; serialNumber keeps only the reader's content array.
        int length = (result.consumed + offset) - offset;
        this.serialRaw = new byte[length];
        System.arraycopy(der, offset, this.serialRaw, 0, length);
        return length;
    }

    /**
     * Compares the bytes at offset with each known algorithm constant in turn; a zero result from
     * mismatchIndex is taken as a match, and the constant's length is returned as the size of the
     * whole field. Anything else is marked "Unknown" and skipped as a SEQUENCE, header bytes plus
     * content length.
     */
    public int parseSigAlg(byte[] der, int offset) throws CardException {
        if (this.reader.mismatchIndex(AlgorithmIds.SHA1_RSA_OID, 0, der, offset, AlgorithmIds.SHA1_RSA_OID.length) == 0) {
            this.sigAlgName = SIG_SHA1_RSA;
            return 0 + AlgorithmIds.SHA1_RSA_OID.length;
        } else if (this.reader.mismatchIndex(AlgorithmIds.MD5_RSA_OID, 0, der, offset, AlgorithmIds.MD5_RSA_OID.length) == 0) {
            this.sigAlgName = SIG_MD5_RSA;
            return 0 + AlgorithmIds.MD5_RSA_OID.length;
        } else if (this.reader.mismatchIndex(AlgorithmIds.SHA2_OID, 0, der, offset, AlgorithmIds.SHA2_OID.length) == 0) {
            this.sigAlgName = SIG_SHA2;
            return 0 + AlgorithmIds.SHA2_OID.length;
        } else {
            this.sigAlgName = "Unknown";
            DerValue result = this.reader.readSequence(der, offset);
            return 0 + result.consumed + result.length;
        }
    }

    /**
     * Matches only the SHA-1 constant and leaves sigAlgName untouched; every other algorithm is
     * skipped by its SEQUENCE header and length.
     */
    public int skipSigAlg(byte[] der, int offset) throws CardException {
        if (this.reader.mismatchIndex(AlgorithmIds.SHA1_RSA_OID, 0, der, offset, AlgorithmIds.SHA1_RSA_OID.length) == 0) {
            return 0 + AlgorithmIds.SHA1_RSA_OID.length;
        }
        DerValue sigAlg = this.reader.readSequence(der, offset);
        return 0 + sigAlg.consumed + sigAlg.length;
    }

    public int parseSignatureValue(byte[] der, int offset) throws CardException {
        DerValue result = this.reader.readBitString(der, offset);
        this.signatureAlgNode = new byte[result.length];
        System.arraycopy(result.content, 0, this.signatureAlgNode, 0, result.length);
        return (result.consumed + offset) - offset;
    }

    public int parseSubject(byte[] der, int offset) throws CardException {
        this.subjectName = new X500Name(der, offset);
        this.subjectBytes = new byte[this.subjectName.getLength()];
        System.arraycopy(der, offset, this.subjectBytes, 0, this.subjectName.getLength());
        return this.subjectName.getLength();
    }

    /**
     * The outer SubjectPublicKeyInfo header and then the algorithm SEQUENCE header are stepped
     * over, leaving offset3 on the algorithm OID element.
     */
    public int parseSubjectPublicKey(byte[] der, int offset) throws CardException {
        int offset2 = offset + this.reader.readSequence(der, offset).consumed;
        DerValue header = this.reader.readSequence(der, offset2);
        int offset3 = offset2 + header.consumed;
        if (offset3 < 0 || offset3 + 2 > der.length) {
            throw new CardException("Invalid public key length");
        }
        // b is the OID's one-byte length, so b + 2 is the OID element size; a length byte of 0x80
        // or more is negative in Java and is rejected.
        byte b = der[offset3 + 1];
        if (b < 0 || b + 2 > der.length - offset3) {
            throw new CardException("Invalid public key length");
        }
        System.arraycopy(der, offset3, new byte[(b + 2)], 0, b + 2);
        // RSA sets type 1 and keeps no parameters; the parameterized OID sets type 3 and copies
        // what follows the OID inside the algorithm SEQUENCE, e.g. header.length 19 with b 7
        // leaves 19 - 7 - 2 = 10 parameter bytes.
        if (this.reader.mismatchIndex(AlgorithmIds.RSA_KEY_OID, 0, der, offset3, AlgorithmIds.RSA_KEY_OID.length) == 0) {
            this.publicKeyAlgType = 1;
        } else if (this.reader.mismatchIndex(AlgorithmIds.PARAMETERIZED_KEY_OID, 0, der, offset3, AlgorithmIds.PARAMETERIZED_KEY_OID.length) == 0) {
            this.publicKeyAlgType = 3;
            if ((header.length - b) - 2 < 0 || header.length > der.length - offset3) {
                throw new CardException("Invalid public key length");
            }
            this.publicKeyParams = new byte[(header.length - b) - 2];
            System.arraycopy(der, (offset3 + b) + 2, this.publicKeyParams, 0, (header.length - b) - 2);
        } else {
            throw new CardException("Not supported oid");
        }
        // header.length is the algorithm content length, so this lands on the BIT STRING whose
        // content becomes publicKeyInfo.
        int offset4 = offset3 + header.length;
        DerValue result = this.reader.readBitString(der, offset4);
        this.publicKeyInfo = new byte[result.length];
        System.arraycopy(result.content, 0, this.publicKeyInfo, 0, result.length);
        return (offset4 + result.consumed) - offset;
    }

    public int parseSignatureBits(byte[] der, int offset) throws CardException {
        DerValue result = this.reader.readBitString(der, offset);
        this.signatureParams = new byte[result.length];
        System.arraycopy(result.content, 0, this.signatureParams, 0, result.length);
        return (result.consumed + offset) - offset;
    }

    /**
     * length is the TBS content length, and progress is measured from initOffset, just past the
     * header, so the optional fields below can be tested against it.
     */
    public int parseTbs(byte[] der, int offset) throws CardException {
        DerValue header = this.reader.readSequence(der, offset);
        int initOffset = offset + header.consumed;
        int length = header.length;
        int offset2 = initOffset + parseVersion(der, initOffset);
        int offset3 = offset2 + parseSerial(der, offset2);
        int offset4 = offset3 + parseSigAlg(der, offset3);
        int offset5 = offset4 + parseIssuer(der, offset4);
        int offset6 = offset5 + parseValidity(der, offset5);
        int offset7 = offset6 + parseSubject(der, offset6);
        int offset8 = offset7 + parseSubjectPublicKey(der, offset7);
        // Up to three context-tagged optional fields follow the public key; each is read only
        // while the parsed bytes are still short of length.
        if (offset8 - initOffset < length) {
            offset8 += parseExtensions(der, offset8);
        }
        if (offset8 - initOffset < length) {
            offset8 += parseExtensions(der, offset8);
        }
        if (offset8 - initOffset < length) {
            offset8 += parseExtensions(der, offset8);
        }
        return offset8 - offset;
    }

    /**
     * Reads a UTCTime with a one-byte length: the tag byte must be 23 and the length non-negative
     * and within the buffer. Only the content is returned, e.g. 13 bytes for a YYMMDDHHMMSSZ
     * value.
     */
    public byte[] parseTime(byte[] der, int initOffset) throws CardException {
        int offset = initOffset + 1;
        if (initOffset < 0 || offset + 1 > der.length) {
            throw new CardException("Invalid UTCTime length");
        }
        if (der[initOffset] != 23) {
            throw new CardException("Tag is not UTCTime");
        }
        byte b = der[offset];
        if (b < 0 || b > der.length - (offset + 1)) {
            throw new CardException("Invalid UTCTime length");
        }
        byte[] result = new byte[b];
        System.arraycopy(der, offset + 1, result, 0, b);
        return result;
    }

    /**
     * The 2 added after each time covers its tag and length byte, which parseTime reads but does
     * not return; two 13-byte times give header bytes + 30.
     */
    public int parseValidity(byte[] der, int offset) throws CardException {
        int offset2 = offset + this.reader.readSequence(der, offset).consumed;
        this.notBefore = parseTime(der, offset2);
        int offset3 = offset2 + this.notBefore.length + 2;
        this.notAfter = parseTime(der, offset3);
        int i = this.notAfter.length + 2;
        return (offset3 + i) - offset;
    }

    /**
     * The version must sit inside explicit tag [0], so it is required here. The encoded integer is
     * one less than the version, so an encoded 2 gives version 3.
     */
    public int parseVersion(byte[] der, int offset) throws CardException {
        DerValue explicitTag = this.reader.readContextTag(der, offset);
        if (explicitTag.contextTag != 0) {
            throw new CardException("Tag is not constructed type");
        }
        int offset2 = offset + explicitTag.consumed;
        DerValue int0 = this.reader.readInteger(der, offset2);
        this.version = int0.intValue + 1;
        return (offset2 + int0.consumed) - offset;
    }
}

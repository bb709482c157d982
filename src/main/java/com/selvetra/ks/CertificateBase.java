package com.selvetra.ks;

import app.crypto2.BerCodec;
import app.crypto2.FileUtil;
import app.crypto2.ParsedRecord;
import app.crypto2.RecordSequence;
import app.crypto2.ResultException;
import app.crypto2.TlvNode;
import app.security.AbstractX509Cert;
import app.security.AlgorithmIds;

import java.io.ByteArrayOutputStream;

/**
 * X.509 certificate read with the app.crypto2 DER classes, in the field order of
 * app.security.AbstractX509Cert: version, serial, signature algorithm, issuer, validity, subject,
 * subject public key, then the context-tagged fields ([3] holds the extensions).
 */
public class CertificateBase {
    public ByteArrayOutputStream source;  // the certificate bytes
    public byte[] countBytes;             // serial number content
    public String plainText;              // signature algorithm name
    public ParsedRecord record;           // issuer name
    public ParsedRecord details;          // issuer name, whose O names the CA directory
    public byte[] altBytes;               // notBefore time text
    public byte[] fieldBytes;             // notAfter time text
    public ParsedRecord parsed;           // subject name
    public byte[] header;                 // subject public key AlgorithmIdentifier
    public String label;                  // subject public key algorithm OID, dotted
    public byte[] encoded;                // RSAPublicKey content from the modulus INTEGER on
    public RecordSequence sequence;       // extensions

    public CertificateBase(byte[] der) throws ResultException {
        source = new ByteArrayOutputStream();
        source.write(der, 0, der.length);

        int pos = BerCodec.decodeSequence(der, 0).consumed;
        TlvNode tbs = BerCodec.decodeSequence(der, pos);
        pos += tbs.consumed;
        int end = pos + tbs.length;
        if ((der[pos] & 0xFF) == 0xA0) {
            TlvNode version = BerCodec.decodeTagged(der, pos);
            pos += version.consumed + version.length;
        }

        TlvNode serial = BerCodec.decodeInteger(der, pos);
        countBytes = serial.content;
        pos += serial.consumed;

        TlvNode sigAlg = BerCodec.decodeSequence(der, pos);
        if (BerCodec.regionMismatch(AlgorithmIds.SHA1_RSA_OID, 0, der, pos, AlgorithmIds.SHA1_RSA_OID.length) == 0) {
            plainText = AbstractX509Cert.SIG_SHA1_RSA;
        } else if (BerCodec.regionMismatch(AlgorithmIds.MD5_RSA_OID, 0, der, pos, AlgorithmIds.MD5_RSA_OID.length) == 0) {
            plainText = AbstractX509Cert.SIG_MD5_RSA;
        } else if (BerCodec.regionMismatch(AlgorithmIds.SHA2_OID, 0, der, pos, AlgorithmIds.SHA2_OID.length) == 0) {
            plainText = AbstractX509Cert.SIG_SHA2;
        } else {
            plainText = "Unknown";
        }
        pos += sigAlg.consumed + sigAlg.length;

        record = new ParsedRecord(der, pos);
        details = record;
        pos += record.getLength();

        TlvNode validity = BerCodec.decodeSequence(der, pos);
        int timePos = pos + validity.consumed;
        altBytes = readTime(der, timePos);
        fieldBytes = readTime(der, timePos + 2 + altBytes.length);
        pos += validity.consumed + validity.length;

        parsed = new ParsedRecord(der, pos);
        pos += parsed.getLength();

        TlvNode spki = BerCodec.decodeSequence(der, pos);
        int keyPos = pos + spki.consumed;
        TlvNode keyAlg = BerCodec.decodeSequence(der, keyPos);
        header = new byte[keyAlg.consumed + keyAlg.length];
        System.arraycopy(der, keyPos, header, 0, header.length);
        label = FileUtil.oidText(BerCodec.decodeOid(der, keyPos + keyAlg.consumed).content);
        byte[] key = BerCodec.decodeBitString(der, keyPos + header.length).content;
        int keyStart = BerCodec.decodeSequence(key, 0).consumed;
        encoded = new byte[key.length - keyStart];
        System.arraycopy(key, keyStart, encoded, 0, encoded.length);
        pos += spki.consumed + spki.length;

        while (pos < end) {
            TlvNode field = BerCodec.decodeTagged(der, pos);
            if (field.tagNumber == 3) {
                sequence = new RecordSequence(der, pos + field.consumed);
            }
            pos += field.consumed + field.length;
        }
    }

    // Content of a UTCTime or GeneralizedTime with a one-byte length
    private static byte[] readTime(byte[] der, int pos) throws ResultException {
        if (der[pos] != 0x17 && der[pos] != 0x18) {
            throw new ResultException(-1002);
        }
        byte[] time = new byte[der[pos + 1]];
        System.arraycopy(der, pos + 2, time, 0, time.length);
        return time;
    }
}

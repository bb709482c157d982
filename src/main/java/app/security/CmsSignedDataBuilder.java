/*
 * Assembles DER-encoded CMS SignedData structures around content, a certificate and signature
 * bytes produced elsewhere, and reopens a Base64 ContentInfo to add unauthenticated attributes to
 * its signer. Each build path joins a version INTEGER, a digest-algorithm SET, the encapsulated
 * content, an optional [0] certificate and a one-element SignerInfo SET from the wrap* and
 * build*Content methods, then wraps the result with BerCodec. The static mode chooses SHA-256
 * (value 2) or SHA-1 for both the algorithm identifiers and the message-digest attribute, and
 * every instance shares it. addUnauthAttribute must queue something before
 * addUnauthAttributesBase64 is called, or that method throws.
 */
package app.security;

import app.cert.Base64Util;
import app.crypto2.BerCodec;
import crypto.rsa.DerReader;
import crypto.rsa.DerValue;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class CmsSignedDataBuilder {

    /**
     * Shared by every instance because it is static. The value 2 selects the SHA-256 identifier
     * and a 32-byte digest, and any other value selects SHA-1 and a 20-byte digest. Changing it
     * between building the signed attributes and building the SignedData gives an algorithm
     * identifier that does not match the digest.
     */
    public static int mode = 2;

    /**
     * Parser used to walk existing encodings. Each DerValue it returns reports a consumed count
     * and a content length, and the code below adds the two to get an element's full size.
     */
    public DerReader codec = new DerReader();

    /**
     * Pending unauthenticated attributes, kept as parallel arrays: entry i of unauthOids pairs
     * with entry i of unauthValues for i below unauthCount. The fixed size of 10 is the limit that
     * addUnauthAttribute enforces.
     */
    private byte[][] unauthOids = new byte[10][];
    private byte[][] unauthValues = new byte[10][];
    /**
     * Number of filled slots in the two arrays above. When it is zero, both append methods throw.
     */
    int unauthCount = 0;

    private byte[] cachedSrc = null;
    private byte[] cachedSig = null;
    /**
     * When nonzero, every SignedData body built here embeds the certificate as a [0] element. When
     * zero, the certificate is left out and adds nothing to the offset sums.
     */
    int includeCert = 1;

    /**
     * Takes one complete SignerInfo TLV and returns a new SignerInfo SEQUENCE whose [1] element
     * holds the existing attributes followed by the pending ones. Parsing expects, in order, a
     * version INTEGER equal to 1, two SEQUENCE elements, an optional [0], another SEQUENCE, an
     * OCTET STRING and an optional [1]. Each part before [1] is copied byte for byte, and bytes
     * after the [1] element are not carried over.
     */
    private byte[] appendUnauthAttrs(byte[] tlvData) throws CardException {
        if (tlvData == null || tlvData.length == 0) {
            throw new CardException("addUnauthAttributeToSignerInfo error : signerInfo is null");
        }
        if (this.unauthCount == 0) {
            throw new CardException("addUnauthAttributeToSignerInfo error : have no unauthenticatedAttributes element");
        }

        // The scratch tables start at 20 entries and double when full. The output buffer starts at
        // 4096 bytes and grows through ensureCapacity.
        byte[][] tempOids = new byte[20][];
        byte[][] tempValues = new byte[20][];
        byte[] buffer = new byte[4096];
        // Steps over the outer SEQUENCE header so that offset points at the version INTEGER.
        int offset = codec.readSequence(tlvData, 0).consumed;

        // Throws CardException unless the version is 1. The returned size is used to slice out the
        // version bytes unchanged.
        int skipped = readVersion(tlvData, offset, 1);
        byte[] header = new byte[skipped];
        System.arraycopy(tlvData, offset, header, 0, skipped);
        offset += skipped;

        DerValue der = this.codec.readSequence(tlvData, offset);
        // The full element size is header plus content, so the slice keeps the tag and length
        // bytes needed for reassembly.
        int digestAlgLen = der.consumed + der.length;
        byte[] digestAlgBytes = new byte[digestAlgLen];
        System.arraycopy(tlvData, offset, digestAlgBytes, 0, digestAlgLen);

        offset += digestAlgBytes.length;
        DerValue issuerSerial = codec.readSequence(tlvData, offset);
        byte[] issuerSerialBytes = new byte[issuerSerial.consumed + issuerSerial.length];
        System.arraycopy(tlvData, offset, issuerSerialBytes, 0, issuerSerialBytes.length);

        offset += issuerSerialBytes.length;
        byte[] contextBytes;
        int contextLen = 0;
        // An optional element tagged 0xa0 may sit between the second and third SEQUENCE. When it
        // is absent, contextLen stays 0, so the size sum used for the output still holds.
        if (tlvData[offset] == (byte) 0xa0) {
            DerValue context = codec.readContextTag(tlvData, offset);
            contextLen = context.consumed + context.length;
            contextBytes = new byte[contextLen];
            System.arraycopy(tlvData, offset, contextBytes, 0, contextLen);
            offset += contextBytes.length;
        } else {
            contextBytes = null;
        }

        DerValue issuerSerialHeader = codec.readSequence(tlvData, offset);
        byte[] issuerSerialBytes2 = new byte[issuerSerialHeader.consumed + issuerSerialHeader.length];
        System.arraycopy(tlvData, offset, issuerSerialBytes2, 0, issuerSerialBytes2.length);

        offset += issuerSerialBytes2.length;
        byte[] sigAlgBytes = new byte[codec.readOctetString(tlvData, offset).consumed];
        System.arraycopy(tlvData, offset, sigAlgBytes, 0, sigAlgBytes.length);

        offset += sigAlgBytes.length;
        byte[] unauthBytes;
        // The length check lets a SignerInfo that ends right after the OCTET STRING count as
        // having no [1] element, instead of reading past the array.
        if (tlvData.length > offset && tlvData[offset] == (byte) 0xa1) {
            DerValue unauth = codec.readContextTag(tlvData, offset);
            unauthBytes = new byte[unauth.consumed + unauth.length];
            System.arraycopy(tlvData, offset, unauthBytes, 0, unauthBytes.length);
        } else {
            unauthBytes = null;
        }

        // Collect the OIDs and values of the attributes already present
        int tempCount = 0;
        // lastOffset walks the content of the existing [1] element. It is reused later to hold the
        // total output size.
        int lastOffset;
        if (unauthBytes != null) {
            // Starting past the [1] header, each pass reads one Attribute SEQUENCE: first its OID,
            // then its value SET.
            lastOffset = codec.readContextTag(unauthBytes, 0).consumed;
            while (lastOffset < unauthBytes.length) {
                // t now points at the Attribute's OID, just inside its SEQUENCE header.
                int t = lastOffset + codec.readSequence(unauthBytes, lastOffset).consumed;

                DerValue oidEl = codec.readOid(unauthBytes, t);
                if (tempCount == tempOids.length) {
                    tempOids = Arrays.copyOf(tempOids, tempCount * 2);
                    tempValues = Arrays.copyOf(tempValues, tempCount * 2);
                }
                // The OID is re-encoded as a full tag-6 TLV so it can be compared byte for byte
                // with the pending OIDs, which are stored exactly as the caller passed them.
                tempOids[tempCount] = BerCodec.encodeTlv((byte) 6, oidEl.content);

                t += oidEl.consumed;
                DerValue octets = codec.readSet(unauthBytes, t);
                t += octets.consumed;
                // Rejects a value SET whose header or declared content would run past the end of
                // the [1] element. A corrupt length then throws CardException instead of copying
                // out of range.
                if (octets.length < 0 || t > unauthBytes.length || octets.length > unauthBytes.length - t) {
                    throw new CardException("addUnauthAttributeToSignerInfo error : invalid unauthenticatedAttributes element");
                }
                // Only the SET content is kept. The SET header is rebuilt with tag 0x31 when the
                // attribute is re-encoded.
                byte[] val = new byte[octets.length];
                tempValues[tempCount] = val;
                System.arraycopy(unauthBytes, t, val, 0, val.length);

                // The next Attribute starts right after this value SET's content.
                lastOffset = t + octets.length;
                tempCount++;
            }
        } else {
            tempCount = 0;
        }

        // Existing attributes are written first as SEQUENCE{OID, SET{original content}}, so their
        // values survive byte for byte.
        int bufLen = 0;
        for (int i = 0; i < tempCount; ++i) {
            byte[] oct = BerCodec.encodeTlv((byte) 0x31, tempValues[i]);
            byte[] combined = new byte[tempOids[i].length + oct.length];
            System.arraycopy(tempOids[i], 0, combined, 0, tempOids[i].length);
            System.arraycopy(oct, 0, combined, tempOids[i].length, oct.length);
            byte[] wrapped = BerCodec.encodeSequence(combined);
            buffer = ensureCapacity(buffer, bufLen + wrapped.length);
            System.arraycopy(wrapped, 0, buffer, bufLen, wrapped.length);
            bufLen += wrapped.length;
        }

        // Append the added attributes whose OID is not present yet
        for (int j = 0; j < this.unauthCount; ++j) {
            boolean found = false;
            for (int i = 0; i < tempCount; ++i) {
                if (Arrays.equals(this.unauthOids[j], tempOids[i])) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Each pending value is wrapped as an OCTET STRING inside a one-element SET. When
                // a pending OID already appears in the message, the existing attribute is kept and
                // the pending value is dropped.
                byte[] oct = BerCodec.encodeTlv((byte) 0x31, BerCodec.encodeOctetString(this.unauthValues[j]));
                byte[] combined = new byte[this.unauthOids[j].length + oct.length];
                System.arraycopy(this.unauthOids[j], 0, combined, 0, this.unauthOids[j].length);
                System.arraycopy(oct, 0, combined, this.unauthOids[j].length, oct.length);
                byte[] wrapped = BerCodec.encodeSequence(combined);
                buffer = ensureCapacity(buffer, bufLen + wrapped.length);
                System.arraycopy(wrapped, 0, buffer, bufLen, wrapped.length);
                bufLen += wrapped.length;
            }
        }

        // This is never empty here. Either existing attributes were found, or none were and every
        // pending attribute was appended, and unauthCount is above zero.
        byte[] attrSection = new byte[bufLen];
        System.arraycopy(buffer, 0, attrSection, 0, bufLen);
        // 0xa0 | 1 gives 0xa1, the context-specific [1] tag that the parser looked for above.
        byte[] tagged = BerCodec.encodeTlv((byte) (0xa0 | 1), attrSection);

        // The output size is every preserved part plus the new [1] element. The old [1] element is
        // replaced, not kept.
        lastOffset = header.length + digestAlgBytes.length + issuerSerialBytes.length + contextLen +
                issuerSerialBytes2.length + sigAlgBytes.length + tagged.length;
        byte[] combined = new byte[lastOffset];
        System.arraycopy(header, 0, combined, 0, header.length);
        // offset is reused as the write position in the new array.
        offset = header.length + 0;
        System.arraycopy(digestAlgBytes, 0, combined, offset, digestAlgBytes.length);
        offset += digestAlgBytes.length;
        System.arraycopy(issuerSerialBytes, 0, combined, offset, issuerSerialBytes.length);
        offset += issuerSerialBytes.length;
        if (contextBytes != null) {
            System.arraycopy(contextBytes, 0, combined, offset, contextBytes.length);
            offset += contextLen;
        }
        System.arraycopy(issuerSerialBytes2, 0, combined, offset, issuerSerialBytes2.length);
        offset += issuerSerialBytes2.length;
        System.arraycopy(sigAlgBytes, 0, combined, offset, sigAlgBytes.length);
        offset += sigAlgBytes.length;
        System.arraycopy(tagged, 0, combined, offset, tagged.length);

        // Rewraps as a SEQUENCE so the result is a complete SignerInfo TLV again, ready for
        // addUnauthAttributesBase64 to put back into a SET.
        return BerCodec.encodeSequence(combined);
    }

    /**
     * Returns buf itself when it already fits. Otherwise it returns a copy that keeps the old
     * bytes and is sized to the larger of double the length and needed: 4096 needing 5000 becomes
     * 8192, while 4096 needing 9000 becomes 9000.
     */
    private static byte[] ensureCapacity(byte[] buf, int needed) {
        if (needed <= buf.length) {
            return buf;
        }
        return Arrays.copyOf(buf, Math.max(buf.length * 2, needed));
    }

    /**
     * True only while mode is 2, the SHA-256 setting.
     */
    public static boolean isStandardMode() {
        return mode == 2;
    }

    /**
     * Reads an INTEGER at start and throws CardException("Invalid version") unless it equals
     * expectedVersion. The return value is readInteger's consumed count, because the start terms
     * cancel, and callers treat it as the size of the whole version element.
     */
    public int readVersion(byte[] data, int start, int expectedVersion) throws CardException {
        DerValue el = codec.readInteger(data, start);
        if (el.intValue != expectedVersion) throw new CardException("Invalid version");
        return el.consumed + start - start;
    }

    /**
     * Checks all three inputs for null and returns a bare SignedData SEQUENCE without the
     * ContentInfo wrapper. It has version 0, and its signer is named by subject and serial.
     * snSignature becomes the signer's OCTET STRING.
     */
    public byte[] buildSignedData(byte[] content, byte[] certificate, byte[] snSignature) throws CardException {
        if (content == null) throw new CardException("src is null");
        if (certificate == null) throw new CardException("cert is null");
        if (snSignature == null) throw new CardException("encryptSrc is null");
        return buildSignedDataRaw(content, certificate, snSignature);
    }

    /**
     * Same as buildSignedData, plus authAttr. authAttr is copied verbatim between the signer's
     * digest algorithm and signature algorithm, so it must already be an encoded [0] block such as
     * encodeAuthenticatedAttr returns.
     */
    public byte[] buildSignedDataWithAuthAttr(byte[] content, byte[] certificate, byte[] snSignature, byte[] authAttr) throws CardException {
        if (content == null) throw new CardException("src is null");
        if (certificate == null) throw new CardException("cert is null");
        if (snSignature == null) throw new CardException("encryptSrc is null");
        if (authAttr == null) throw new CardException("authAttr is null");
        return buildSignedDataRawWithAuth(content, certificate, snSignature, authAttr);
    }

    /**
     * Builds SEQUENCE{DATA_OID, [0]{OCTET STRING content}}, the encapsulated content placed in
     * every SignedData body here. DATA_OID is copied as a complete element, not wrapped.
     */
    public byte[] encodeDigestInfo(byte[] content) {
        byte[] oid = AlgorithmIds.DATA_OID;
        byte[] octetStr = BerCodec.encodeOctetString(content);
        byte[] contextWrapped = BerCodec.encodeTlv((byte) (0xa0 | 0), octetStr);
        byte[] combined = new byte[oid.length + contextWrapped.length];
        System.arraycopy(oid, 0, combined, 0, oid.length);
        System.arraycopy(contextWrapped, 0, combined, oid.length, contextWrapped.length);
        return BerCodec.encodeSequence(combined);
    }

    /**
     * Wraps the selected algorithm identifier in a SET by hand, using one short-form length byte.
     * This holds only while the identifier is shorter than 128 bytes, and the resulting
     * digest-algorithm SET always has exactly one entry.
     */
    public byte[] algorithmIdentifier() {
        byte[] algOid = AlgorithmIds.SHA256_ALGORITHM;
        if (mode != 2) algOid = AlgorithmIds.SHA1_ALGORITHM;

        byte[] result = new byte[algOid.length + 2];
        result[0] = (byte) 0x31;
        result[1] = (byte) algOid.length;
        System.arraycopy(algOid, 0, result, 2, algOid.length);
        return result;
    }

    /**
     * The signed attributes are written in a fixed order: content type, then signing time, then
     * message digest, all wrapped in [0]. The signing time is formatted in UTC.
     */
    public byte[] encodeAuthenticatedAttr(byte[] content) throws CardException {
        // Builds the signed attributes from the current clock. The message digest is computed over
        // content itself, not over the encoded content info.
        if (content == null) throw new CardException("EncodeAuthenticatedAttr : src is null");

        // Content-type attribute, built as SEQUENCE{CONTENT_TYPE_ATTR_OID, SET{DATA_OID}}.
        byte[] dataOid = BerCodec.encodeTlv((byte) 0x31, AlgorithmIds.DATA_OID);
        byte[] dataAttrOid = AlgorithmIds.CONTENT_TYPE_ATTR_OID;
        byte[] combined = new byte[dataAttrOid.length + dataOid.length];
        System.arraycopy(dataAttrOid, 0, combined, 0, dataAttrOid.length);
        System.arraycopy(dataOid, 0, combined, dataAttrOid.length, dataOid.length);
        byte[] dataAttr = BerCodec.encodeSequence(combined);

        // UTCTime value: current time in UTC, suffixed with 'Z'
        DateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        // The pattern yields exactly 12 ASCII digits, and the hand-written lengths below depend on
        // that count.
        byte[] timeStr = sdf.format(cal.getTime()).getBytes();

        // Hand-built SET{UTCTime}, 17 bytes in all. 0x31 is the SET tag, and length 0x0f = 15
        // covers the 2-byte UTCTime header plus 13 bytes. 0x17 is the UTCTime tag, and length 0x0d
        // = 13 covers the 12 digits plus 'Z'.
        byte[] time1 = new byte[timeStr.length + 5];
        time1[0] = (byte) 0x31;
        time1[1] = (byte) 0x0f;
        time1[2] = (byte) 0x17;
        time1[3] = (byte) 0x0d;
        System.arraycopy(timeStr, 0, time1, 4, timeStr.length);
        time1[timeStr.length + 4] = (byte) 'Z';

        byte[] timeOid = AlgorithmIds.SIGNING_TIME_ATTR_OID;
        byte[] timeCombined = new byte[timeOid.length + time1.length];
        System.arraycopy(timeOid, 0, timeCombined, 0, timeOid.length);
        System.arraycopy(time1, 0, timeCombined, timeOid.length, time1.length);
        // Signing-time attribute, built as SEQUENCE{SIGNING_TIME_ATTR_OID, SET{UTCTime}}.
        byte[] timeAttr = BerCodec.encodeSequence(timeCombined);

        byte[] digest;
        // Reads the same static mode as algorithmIdentifier. The digest size therefore matches the
        // advertised algorithm only as long as mode does not change between the two calls.
        if (mode == 2) {
            digest = new byte[32];
            Sha256Digest sha256 = new Sha256Digest();
            sha256.update(content, 0, content.length);
            sha256.doFinalInto(digest, 0);
        } else {
            digest = new byte[20];
            Sha1Digest sha1 = new Sha1Digest();
            sha1.update(content, 0, content.length);
            sha1.doFinalInto(digest, 0);
        }

        // Hand-built SET{OCTET STRING digest}. For SHA-256 the header is 31 22 04 20 (0x22 = 34 =
        // 32 + 2), 36 bytes in all. For SHA-1 it is 31 16 04 14, 24 bytes in all.
        byte[] hashAttr = new byte[digest.length + 4];
        hashAttr[0] = (byte) 0x31;
        hashAttr[1] = (byte) (digest.length + 2);
        hashAttr[2] = (byte) 4;
        hashAttr[3] = (byte) digest.length;
        System.arraycopy(digest, 0, hashAttr, 4, digest.length);

        byte[] hashOid = AlgorithmIds.MESSAGE_DIGEST_ATTR_OID;
        byte[] hashCombined = new byte[hashOid.length + hashAttr.length];
        System.arraycopy(hashOid, 0, hashCombined, 0, hashOid.length);
        System.arraycopy(hashAttr, 0, hashCombined, hashOid.length, hashAttr.length);
        byte[] hashWithOid = BerCodec.encodeSequence(hashCombined);

        // The three attributes are concatenated in this fixed order before the [0] wrap.
        byte[] result = new byte[dataAttr.length + timeAttr.length + hashWithOid.length];
        System.arraycopy(dataAttr, 0, result, 0, dataAttr.length);
        System.arraycopy(timeAttr, 0, result, dataAttr.length, timeAttr.length);
        System.arraycopy(hashWithOid, 0, result, dataAttr.length + timeAttr.length, hashWithOid.length);
        return BerCodec.encodeTlv((byte) (0xa0 | 0), result);
    }

    /**
     * Builds the same attributes as encodeAuthenticatedAttr, but the signing time comes from
     * timeSeconds: the ASCII decimal digits of a count of seconds since the Unix epoch.
     */
    public byte[] encodeAuthenticatedAttrWithTime(byte[] content, byte[] timeSeconds) throws CardException {
        if (content == null) throw new CardException("EncodeAuthenticatedAttr error : src is null");
        if (timeSeconds == null) throw new CardException("EncodeAuthenticatedAttr error : signingTime is null");

        // Every byte must be an ASCII digit, otherwise CardException is thrown. An empty array
        // passes this loop and then fails in Long.parseLong with NumberFormatException, as does a
        // digit string too long for a long.
        for (int i = 0; i < timeSeconds.length; ++i) {
            if (timeSeconds[i] < '0' || timeSeconds[i] > '9')
                throw new CardException("EncodeAuthenticatedAttr error : invalid signingTime");
        }

        byte[] dataOid = BerCodec.encodeTlv((byte) 0x31, AlgorithmIds.DATA_OID);
        byte[] dataAttrOid = AlgorithmIds.CONTENT_TYPE_ATTR_OID;
        byte[] combined = new byte[dataAttrOid.length + dataOid.length];
        System.arraycopy(dataAttrOid, 0, combined, 0, dataAttrOid.length);
        System.arraycopy(dataOid, 0, combined, dataAttrOid.length, dataOid.length);
        byte[] dataAttr = BerCodec.encodeSequence(combined);

        // UTCTime value: given epoch seconds in UTC, suffixed with 'Z'
        DateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        // Seconds become milliseconds, so "60" gives 60000. Because of the digit check above, no
        // sign character can reach parseLong.
        long ms = Long.parseLong(new String(timeSeconds)) * 1000L;
        cal.setTimeInMillis(ms);
        // Formatted in UTC to the same 12-digit form, so the fixed lengths of the hand-built SET
        // below still hold.
        byte[] timeStr = sdf.format(cal.getTime()).getBytes();

        byte[] time1 = new byte[timeStr.length + 5];
        time1[0] = (byte) 0x31;
        time1[1] = (byte) 0x0f;
        time1[2] = (byte) 0x17;
        time1[3] = (byte) 0x0d;
        System.arraycopy(timeStr, 0, time1, 4, timeStr.length);
        time1[timeStr.length + 4] = (byte) 'Z';

        byte[] timeOid = AlgorithmIds.SIGNING_TIME_ATTR_OID;
        byte[] timeCombined = new byte[timeOid.length + time1.length];
        System.arraycopy(timeOid, 0, timeCombined, 0, timeOid.length);
        System.arraycopy(time1, 0, timeCombined, timeOid.length, time1.length);
        byte[] timeAttr = BerCodec.encodeSequence(timeCombined);

        byte[] digest;
        // Same digest choice as in encodeAuthenticatedAttr: 32 bytes of SHA-256 when mode is 2,
        // otherwise 20 bytes of SHA-1.
        if (mode == 2) {
            digest = new byte[32];
            Sha256Digest sha256 = new Sha256Digest();
            sha256.update(content, 0, content.length);
            sha256.doFinalInto(digest, 0);
        } else {
            digest = new byte[20];
            Sha1Digest sha1 = new Sha1Digest();
            sha1.update(content, 0, content.length);
            sha1.doFinalInto(digest, 0);
        }

        byte[] hashAttr = new byte[digest.length + 4];
        hashAttr[0] = (byte) 0x31;
        hashAttr[1] = (byte) (digest.length + 2);
        hashAttr[2] = (byte) 4;
        hashAttr[3] = (byte) digest.length;
        System.arraycopy(digest, 0, hashAttr, 4, digest.length);

        byte[] hashOid = AlgorithmIds.MESSAGE_DIGEST_ATTR_OID;
        byte[] hashCombined = new byte[hashOid.length + hashAttr.length];
        System.arraycopy(hashOid, 0, hashCombined, 0, hashOid.length);
        System.arraycopy(hashAttr, 0, hashCombined, hashOid.length, hashAttr.length);
        byte[] hashWithOid = BerCodec.encodeSequence(hashCombined);

        byte[] result = new byte[dataAttr.length + timeAttr.length + hashWithOid.length];
        System.arraycopy(dataAttr, 0, result, 0, dataAttr.length);
        System.arraycopy(timeAttr, 0, result, dataAttr.length, timeAttr.length);
        System.arraycopy(hashWithOid, 0, result, dataAttr.length + timeAttr.length, hashWithOid.length);
        // Returns the same [0]-tagged layout as encodeAuthenticatedAttr, ready to pass as authAttr
        // to the *WithAuth builders.
        return BerCodec.encodeTlv((byte) (0xa0 | 0), result);
    }

    /**
     * Wraps a version-1 SignedData body in ContentInfo: SEQUENCE{SIGNED_DATA_OID, [0]{body}}. Only
     * content and certificate are checked for null here, and snSignature goes straight to the
     * OCTET STRING encoder.
     */
    public byte[] encodeContentInfo(byte[] content, byte[] certificate, byte[] snSignature) throws CardException {
        if (content == null) throw new CardException("src is null");
        if (certificate == null) throw new CardException("cert is null");

        byte[] oid = AlgorithmIds.SIGNED_DATA_OID;
        byte[] content2 = buildSignedDataBody(content, certificate, snSignature);
        byte[] contextWrapped = BerCodec.encodeTlv((byte) (0xa0 | 0), content2);
        byte[] combined = new byte[oid.length + contextWrapped.length];
        System.arraycopy(oid, 0, combined, 0, oid.length);
        System.arraycopy(contextWrapped, 0, combined, oid.length, contextWrapped.length);
        return BerCodec.encodeSequence(combined);
    }

    /**
     * ContentInfo counterpart that carries signed attributes. The first argument is passed through
     * as the content and the second as the certificate, so the two null messages refer to them in
     * that order.
     */
    public byte[] encodeContentInfoWithAuth(byte[] certificate, byte[] certificate2, byte[] snSignature, byte[] authAttr) throws CardException {
        if (certificate == null) throw new CardException("src is null");
        if (certificate2 == null) throw new CardException("cert is null");

        byte[] oid = AlgorithmIds.SIGNED_DATA_OID;
        byte[] content = buildSignedDataBodyWithAuth(certificate, certificate2, snSignature, authAttr);
        byte[] contextWrapped = BerCodec.encodeTlv((byte) (0xa0 | 0), content);
        byte[] combined = new byte[oid.length + contextWrapped.length];
        System.arraycopy(oid, 0, combined, 0, oid.length);
        System.arraycopy(contextWrapped, 0, combined, oid.length, contextWrapped.length);
        return BerCodec.encodeSequence(combined);
    }

    /**
     * Issuer followed by serial number, as X509Cert returns them, concatenated as the content of
     * one SEQUENCE. This is the signer identifier in the version-1 signer infos from
     * buildCertContent.
     */
    public byte[] encodeCertificateInfo(byte[] certificate) throws CardException {
        X509Cert cert = new X509Cert(certificate);
        byte[] issuer = cert.getIssuer();
        byte[] serialNum = cert.getSerialNumber();
        byte[] combined = new byte[issuer.length + serialNum.length];
        System.arraycopy(issuer, 0, combined, 0, issuer.length);
        System.arraycopy(serialNum, 0, combined, issuer.length, serialNum.length);
        return BerCodec.encodeSequence(combined);
    }

    /**
     * Version-1 SignedData body: INTEGER 1, the digest-algorithm SET, the encapsulated content, an
     * optional [0] certificate, and then a one-element SignerInfo SET whose signer is named by
     * issuer and serial. Each copy offset is the running sum of the lengths written before it.
     */
    public byte[] buildSignedDataBody(byte[] content, byte[] certificate, byte[] key) throws CardException {
        byte[] versionBytes = encodeVersionOne();
        byte[] algId = algorithmIdentifier();
        byte[] digestInfo = encodeDigestInfo(content);
        byte[] certificateBytes;
        int certLen;
        if (this.includeCert != 0) {
            // The certificate bytes go inside [0] exactly as given, so they must be one complete
            // DER certificate.
            certificateBytes = BerCodec.encodeTlv((byte) (0xa0 | 0), certificate);
            certLen = certificateBytes.length;
        } else {
            certificateBytes = null;
            certLen = 0;
        }
        byte[] payload = wrapCertContent(content, certificate, key);
        byte[] combined = new byte[versionBytes.length + algId.length + digestInfo.length + certLen + payload.length];
        System.arraycopy(versionBytes, 0, combined, 0, versionBytes.length);
        System.arraycopy(algId, 0, combined, versionBytes.length, algId.length);
        System.arraycopy(digestInfo, 0, combined, versionBytes.length + algId.length, digestInfo.length);
        if (certLen != 0) {
            System.arraycopy(certificateBytes, 0, combined, versionBytes.length + algId.length + digestInfo.length, certificateBytes.length);
        }
        System.arraycopy(payload, 0, combined, versionBytes.length + algId.length + digestInfo.length + certLen, payload.length);
        return BerCodec.encodeSequence(combined);
    }

    /**
     * Same layout as buildSignedDataBody, except that buildCertContentWithAuth inserts authAttr
     * into the SignerInfo.
     */
    public byte[] buildSignedDataBodyWithAuth(byte[] content, byte[] certificate, byte[] key, byte[] authAttr) throws CardException {
        byte[] versionBytes = encodeVersionOne();
        byte[] algId = algorithmIdentifier();
        byte[] digestInfo = encodeDigestInfo(content);
        byte[] certificateBytes;
        int certLen;
        if (this.includeCert != 0) {
            certificateBytes = BerCodec.encodeTlv((byte) (0xa0 | 0), certificate);
            certLen = certificateBytes.length;
        } else {
            certificateBytes = null;
            certLen = 0;
        }
        byte[] payload = wrapCertContentWithAuth(content, certificate, key, authAttr);
        byte[] combined = new byte[versionBytes.length + algId.length + digestInfo.length + certLen + payload.length];
        System.arraycopy(versionBytes, 0, combined, 0, versionBytes.length);
        System.arraycopy(algId, 0, combined, versionBytes.length, algId.length);
        System.arraycopy(digestInfo, 0, combined, versionBytes.length + algId.length, digestInfo.length);
        if (certLen != 0) {
            System.arraycopy(certificateBytes, 0, combined, versionBytes.length + algId.length + digestInfo.length, certificateBytes.length);
        }
        System.arraycopy(payload, 0, combined, versionBytes.length + algId.length + digestInfo.length + certLen, payload.length);
        return BerCodec.encodeSequence(combined);
    }

    /**
     * Version-0 variant: the body starts with INTEGER 0, and buildCertHashContent names the signer
     * by subject and serial. addUnauthAttributesBase64 reads the SignedData version with
     * readVersion(…, 1), so it rejects a message that carries this version-0 body.
     */
    public byte[] buildSignedDataRaw(byte[] content, byte[] certificate, byte[] key) throws CardException {
        byte[] versionBytes = encodeVersion(0);
        byte[] algId = algorithmIdentifier();
        byte[] digestInfo = encodeDigestInfo(content);
        byte[] certificateBytes;
        int certLen;
        if (this.includeCert != 0) {
            certificateBytes = BerCodec.encodeTlv((byte) (0xa0 | 0), certificate);
            certLen = certificateBytes.length;
        } else {
            certificateBytes = null;
            certLen = 0;
        }
        byte[] payload = wrapCertHashContent(content, certificate, key);
        byte[] combined = new byte[versionBytes.length + algId.length + digestInfo.length + certLen + payload.length];
        System.arraycopy(versionBytes, 0, combined, 0, versionBytes.length);
        System.arraycopy(algId, 0, combined, versionBytes.length, algId.length);
        System.arraycopy(digestInfo, 0, combined, versionBytes.length + algId.length, digestInfo.length);
        if (certLen != 0) {
            System.arraycopy(certificateBytes, 0, combined, versionBytes.length + algId.length + digestInfo.length, certificateBytes.length);
        }
        System.arraycopy(payload, 0, combined, versionBytes.length + algId.length + digestInfo.length + certLen, payload.length);
        return BerCodec.encodeSequence(combined);
    }

    /**
     * Version-0 body whose SignerInfo also carries authAttr. buildSignedDataWithAuthAttr reaches
     * it after its null checks.
     */
    public byte[] buildSignedDataRawWithAuth(byte[] content, byte[] certificate, byte[] key, byte[] authAttr) throws CardException {
        byte[] versionBytes = encodeVersion(0);
        byte[] algId = algorithmIdentifier();
        byte[] digestInfo = encodeDigestInfo(content);
        byte[] certificateBytes;
        int certLen;
        if (this.includeCert != 0) {
            certificateBytes = BerCodec.encodeTlv((byte) (0xa0 | 0), certificate);
            certLen = certificateBytes.length;
        } else {
            certificateBytes = null;
            certLen = 0;
        }
        byte[] payload = wrapCertHashContentWithAuth(content, certificate, key, authAttr);
        byte[] combined = new byte[versionBytes.length + algId.length + digestInfo.length + certLen + payload.length];
        System.arraycopy(versionBytes, 0, combined, 0, versionBytes.length);
        System.arraycopy(algId, 0, combined, versionBytes.length, algId.length);
        System.arraycopy(digestInfo, 0, combined, versionBytes.length + algId.length, digestInfo.length);
        if (certLen != 0) {
            System.arraycopy(certificateBytes, 0, combined, versionBytes.length + algId.length + digestInfo.length, certificateBytes.length);
        }
        System.arraycopy(payload, 0, combined, versionBytes.length + algId.length + digestInfo.length + certLen, payload.length);
        return BerCodec.encodeSequence(combined);
    }

    /**
     * SignerInfo SEQUENCE made of INTEGER 1, the issuer-and-serial SEQUENCE, the digest algorithm,
     * SIGNATURE_ALGORITHM, and then the third argument as an OCTET STRING. Here the digest
     * algorithm is copied raw, not wrapped in a SET as algorithmIdentifier does.
     */
    public byte[] buildCertContent(byte[] content, byte[] certificate, byte[] key) throws CardException {
        byte[] versionBytes = encodeVersionOne();
        byte[] certInfo = encodeCertificateInfo(certificate);
        byte[] algId = AlgorithmIds.SHA256_ALGORITHM;
        if (mode != 2) algId = AlgorithmIds.SHA1_ALGORITHM;

        byte[] content4 = AlgorithmIds.SIGNATURE_ALGORITHM;
        byte[] content3 = BerCodec.encodeOctetString(key);
        byte[] combined = new byte[versionBytes.length + certInfo.length + algId.length + content4.length + content3.length];
        System.arraycopy(versionBytes, 0, combined, 0, versionBytes.length);
        System.arraycopy(certInfo, 0, combined, versionBytes.length, certInfo.length);
        System.arraycopy(algId, 0, combined, certInfo.length + versionBytes.length, algId.length);
        System.arraycopy(content4, 0, combined, certInfo.length + versionBytes.length + algId.length, content4.length);
        System.arraycopy(content3, 0, combined, certInfo.length + versionBytes.length + algId.length + content4.length, content3.length);
        return BerCodec.encodeSequence(combined);
    }

    /**
     * authAttr lands between the digest algorithm and the signature algorithm. That is the
     * position where appendUnauthAttrs accepts an optional 0xa0 element.
     */
    public byte[] buildCertContentWithAuth(byte[] content, byte[] certificate, byte[] key, byte[] authAttr) throws CardException {
        byte[] versionBytes = encodeVersionOne();
        byte[] certInfo = encodeCertificateInfo(certificate);
        byte[] algId = AlgorithmIds.SHA256_ALGORITHM;
        if (mode != 2) algId = AlgorithmIds.SHA1_ALGORITHM;

        byte[] content5 = AlgorithmIds.SIGNATURE_ALGORITHM;
        byte[] content4 = BerCodec.encodeOctetString(key);
        byte[] combined = new byte[versionBytes.length + certInfo.length + algId.length + authAttr.length + content5.length + content4.length];
        System.arraycopy(versionBytes, 0, combined, 0, versionBytes.length);
        System.arraycopy(certInfo, 0, combined, versionBytes.length, certInfo.length);
        System.arraycopy(algId, 0, combined, certInfo.length + versionBytes.length, algId.length);
        System.arraycopy(authAttr, 0, combined, certInfo.length + versionBytes.length + algId.length, authAttr.length);
        System.arraycopy(content5, 0, combined, certInfo.length + versionBytes.length + algId.length + authAttr.length, content5.length);
        System.arraycopy(content4, 0, combined, certInfo.length + versionBytes.length + algId.length + authAttr.length + content5.length, content4.length);
        return BerCodec.encodeSequence(combined);
    }

    /**
     * Like buildCertContent, but the signer SEQUENCE pairs the certificate's subject, not its
     * issuer, with the serial number.
     */
    public byte[] buildCertHashContent(byte[] content, byte[] certificate, byte[] key) throws CardException {
        byte[] versionBytes = encodeVersionOne();
        X509Cert cert = new X509Cert(certificate);
        byte[] subject = cert.getSubject();
        byte[] serialNum = cert.getSerialNumber();
        byte[] combined = new byte[subject.length + serialNum.length];
        System.arraycopy(subject, 0, combined, 0, subject.length);
        System.arraycopy(serialNum, 0, combined, subject.length, serialNum.length);
        byte[] certInfo = BerCodec.encodeSequence(combined);
        byte[] algId = AlgorithmIds.SHA256_ALGORITHM;
        if (mode != 2) algId = AlgorithmIds.SHA1_ALGORITHM;

        byte[] content4 = AlgorithmIds.SIGNATURE_ALGORITHM;
        byte[] content3 = BerCodec.encodeOctetString(key);
        combined = new byte[versionBytes.length + certInfo.length + algId.length + content4.length + content3.length];
        System.arraycopy(versionBytes, 0, combined, 0, versionBytes.length);
        System.arraycopy(certInfo, 0, combined, versionBytes.length, certInfo.length);
        System.arraycopy(algId, 0, combined, certInfo.length + versionBytes.length, algId.length);
        System.arraycopy(content4, 0, combined, certInfo.length + versionBytes.length + algId.length, content4.length);
        System.arraycopy(content3, 0, combined, certInfo.length + versionBytes.length + algId.length + content4.length, content3.length);
        return BerCodec.encodeSequence(combined);
    }

    /**
     * Only the second argument is parsed as the certificate, and buildSignedDataRawWithAuth passes
     * its certificate in that position.
     */
    public byte[] buildCertHashContentWithAuth(byte[] certificate, byte[] certificate2, byte[] key, byte[] authAttr) throws CardException {
        byte[] versionBytes = encodeVersionOne();
        X509Cert cert = new X509Cert(certificate2);
        byte[] subject = cert.getSubject();
        byte[] serialNum = cert.getSerialNumber();
        byte[] combined = new byte[subject.length + serialNum.length];
        System.arraycopy(subject, 0, combined, 0, subject.length);
        System.arraycopy(serialNum, 0, combined, subject.length, serialNum.length);
        byte[] certInfo = BerCodec.encodeSequence(combined);
        byte[] algId = AlgorithmIds.SHA256_ALGORITHM;
        if (mode != 2) algId = AlgorithmIds.SHA1_ALGORITHM;

        byte[] content5 = AlgorithmIds.SIGNATURE_ALGORITHM;
        byte[] content4 = BerCodec.encodeOctetString(key);
        combined = new byte[versionBytes.length + certInfo.length + algId.length + authAttr.length + content5.length + content4.length];
        System.arraycopy(versionBytes, 0, combined, 0, versionBytes.length);
        System.arraycopy(certInfo, 0, combined, versionBytes.length, certInfo.length);
        System.arraycopy(algId, 0, combined, certInfo.length + versionBytes.length, algId.length);
        System.arraycopy(authAttr, 0, combined, certInfo.length + versionBytes.length + algId.length, authAttr.length);
        System.arraycopy(content5, 0, combined, certInfo.length + versionBytes.length + algId.length + authAttr.length, content5.length);
        System.arraycopy(content4, 0, combined, certInfo.length + versionBytes.length + algId.length + authAttr.length + content5.length, content4.length);
        return BerCodec.encodeSequence(combined);
    }

    /**
     * Each wrap* method places one SignerInfo inside a SET with tag 0x31, forming a SignerInfos
     * SET with a single entry.
     */
    public byte[] wrapCertContent(byte[] content, byte[] certificate, byte[] key) throws CardException {
        byte[] inner = buildCertContent(content, certificate, key);
        return BerCodec.encodeTlv((byte) 0x31, inner);
    }

    public byte[] wrapCertContentWithAuth(byte[] content, byte[] certificate, byte[] key, byte[] authAttr) throws CardException {
        byte[] inner = buildCertContentWithAuth(content, certificate, key, authAttr);
        return BerCodec.encodeTlv((byte) 0x31, inner);
    }

    public byte[] wrapCertHashContent(byte[] content, byte[] certificate, byte[] key) throws CardException {
        byte[] inner = buildCertHashContent(content, certificate, key);
        return BerCodec.encodeTlv((byte) 0x31, inner);
    }

    public byte[] wrapCertHashContentWithAuth(byte[] content, byte[] certificate, byte[] key, byte[] authAttr) throws CardException {
        byte[] inner = buildCertHashContentWithAuth(content, certificate, key, authAttr);
        return BerCodec.encodeTlv((byte) 0x31, inner);
    }

    public byte[] encodeVersionOne() {
        return encodeVersion(1);
    }

    /**
     * Builds an INTEGER with one content byte, 02 01 v; for example, 1 gives 02 01 01. The int is
     * cast to a byte, so only 0 to 127 encode as the same positive value.
     */
    public byte[] encodeVersion(int version) {
        byte[] result = new byte[3];
        result[0] = (byte) 2;
        result[1] = (byte) 1;
        result[2] = (byte) version;
        return result;
    }

    /**
     * Decodes a Base64 ContentInfo, finds the first SignerInfo of its SignedData, and rebuilds
     * that SignerInfo with appendUnauthAttrs. It returns the whole message re-encoded and
     * Base64-encoded. It throws CardException on empty input, when nothing is queued, or when the
     * structure does not match.
     */
    public byte[] addUnauthAttributesBase64(byte[] data64) throws CardException {
        if (data64 == null || data64.length == 0)
            throw new CardException("addUnAuthAttributesWithSignedDataBase64 error : signedMsg is null");
        if (this.unauthCount == 0)
            throw new CardException("addUnAuthAttributesWithSignedDataBase64 error : have no unauthenticatedAttributes element");

        data64 = Base64Util.decode(data64);
        // The decoded message must start with a SEQUENCE tag.
        if (data64[0] != 0x30)
            throw new CardException("addUnAuthAttributesWithSignedDataBase64 error : invalid signed msg");

        // Steps past the ContentInfo SEQUENCE header to its content-type OID, which
        // skipContentType checks.
        int offset = codec.readSequence(data64, 0).consumed;
        int skipped = skipContentType(data64, offset);
        offset += skipped;

        // The explicit wrapper must carry context tag [0]. After it, the SignedData SEQUENCE
        // header is skipped so that offset points at the version.
        DerValue explicitTag = this.codec.readContextTag(data64, offset);
        if (explicitTag.contextTag != 0)
            throw new CardException("Tag is not constructed type");

        offset += explicitTag.consumed;
        offset += codec.readSequence(data64, offset).consumed;

        // Copies everything from the SignedData version to the end of the decoded data. All
        // offsets below are relative to this copy.
        byte[] signedDataBytes = new byte[data64.length - offset];
        System.arraycopy(data64, offset, signedDataBytes, 0, signedDataBytes.length);

        // The SignedData version must be 1. offset then equals the version size, which is why the
        // later slices start at versionBytes.length.
        offset = readVersion(signedDataBytes, 0, 1);
        byte[] versionBytes = new byte[offset];
        System.arraycopy(signedDataBytes, 0, versionBytes, 0, versionBytes.length);

        // The digest-algorithm SET and then the encapsulated-content SEQUENCE are each sliced
        // whole, header plus content.
        DerValue der = this.codec.readSet(signedDataBytes, offset);
        offset += der.consumed + der.length;
        byte[] digestAlgBytes = new byte[der.consumed + der.length];
        System.arraycopy(signedDataBytes, versionBytes.length, digestAlgBytes, 0, digestAlgBytes.length);

        DerValue issuerSerial = codec.readSequence(signedDataBytes, offset);
        offset += issuerSerial.consumed + issuerSerial.length;
        byte[] issuerSerialBytes = new byte[issuerSerial.consumed + issuerSerial.length];
        System.arraycopy(signedDataBytes, versionBytes.length + digestAlgBytes.length, issuerSerialBytes, 0, issuerSerialBytes.length);

        byte[] contextBytes;
        int contextLen = 0;
        // The optional [0] element, where bodies built here keep the certificate, is carried over
        // unchanged when present.
        if (signedDataBytes[offset] == (byte) 0xa0) {
            DerValue context = codec.readContextTag(signedDataBytes, offset);
            contextLen = context.consumed + context.length;
            contextBytes = new byte[contextLen];
            System.arraycopy(signedDataBytes, offset, contextBytes, 0, contextLen);
            offset += contextLen;
        } else {
            contextBytes = null;
        }

        byte[] unauthBytes;
        int unauthLen = 0;
        // The optional [1] element is likewise copied unchanged. It stays at the SignedData level
        // and is not the SignerInfo's attribute list.
        if (signedDataBytes[offset] == (byte) 0xa1) {
            DerValue unauth = codec.readContextTag(signedDataBytes, offset);
            unauthLen = unauth.consumed + unauth.length;
            unauthBytes = new byte[unauthLen];
            System.arraycopy(signedDataBytes, offset, unauthBytes, 0, unauthLen);
            offset += unauthLen;
        } else {
            unauthBytes = null;
        }

        // Steps over the SignerInfos SET header and slices only the first SignerInfo. Any further
        // signer infos are not copied into the output.
        offset += codec.readSet(signedDataBytes, offset).consumed;
        DerValue contentInfo = codec.readSequence(signedDataBytes, offset);
        byte[] contentInfoBytes = new byte[contentInfo.consumed + contentInfo.length];
        System.arraycopy(signedDataBytes, offset, contentInfoBytes, 0, contentInfoBytes.length);

        // Size of the unchanged prefix. The rebuilt SignerInfos SET is appended right after it.
        int totalLen = versionBytes.length + digestAlgBytes.length + issuerSerialBytes.length + contextLen + unauthLen;
        byte[] content = appendUnauthAttrs(contentInfoBytes);
        // The rebuilt SignerInfo goes back into a one-element SET.
        byte[] contentWrapped = BerCodec.encodeTlv((byte) 0x31, content);
        signedDataBytes = new byte[totalLen + contentWrapped.length];
        System.arraycopy(versionBytes, 0, signedDataBytes, 0, versionBytes.length);
        offset = versionBytes.length + 0;
        System.arraycopy(digestAlgBytes, 0, signedDataBytes, offset, digestAlgBytes.length);
        offset += digestAlgBytes.length;
        System.arraycopy(issuerSerialBytes, 0, signedDataBytes, offset, issuerSerialBytes.length);
        offset += issuerSerialBytes.length;
        if (contextBytes != null) {
            System.arraycopy(contextBytes, 0, signedDataBytes, offset, contextBytes.length);
            offset += contextLen;
        }
        if (unauthBytes != null) {
            System.arraycopy(unauthBytes, 0, signedDataBytes, offset, unauthBytes.length);
            offset += unauthBytes.length;
        }
        System.arraycopy(contentWrapped, 0, signedDataBytes, offset, contentWrapped.length);

        // Rewraps outward in turn: the SignedData SEQUENCE, then [0], then ContentInfo with
        // SIGNED_DATA_OID. The output always uses SIGNED_DATA_OID, whichever of the two accepted
        // content-type OIDs the input carried.
        content = BerCodec.encodeSequence(signedDataBytes);
        byte[] contentContext = BerCodec.encodeTlv((byte) (0xa0 | 0), content);
        byte[] result = new byte[AlgorithmIds.SIGNED_DATA_OID.length + contentContext.length];
        System.arraycopy(AlgorithmIds.SIGNED_DATA_OID, 0, result, 0, AlgorithmIds.SIGNED_DATA_OID.length);
        System.arraycopy(contentContext, 0, result, AlgorithmIds.SIGNED_DATA_OID.length, contentContext.length);

        return Base64Util.encode(BerCodec.encodeSequence(result)).getBytes();
    }

    /**
     * Queues one attribute for appendUnauthAttrs. The OID is stored, later emitted verbatim and
     * matched against full tag-6 OID TLVs, so it must be a complete encoded OID. The value is raw
     * bytes that are later wrapped as an OCTET STRING inside a SET. Both are copied, so later
     * changes to the caller's arrays have no effect.
     */
    public void addUnauthAttribute(byte[] oid, byte[] value) throws CardException {
        if (oid == null || oid.length == 0)
            throw new CardException("addUnauthAttribute error : oid is null");
        if (value == null || value.length == 0)
            throw new CardException("addUnauthAttribute error : value is null");
        // At most 10 attributes fit, the capacity of the parallel arrays, so the eleventh call
        // throws.
        if (this.unauthCount >= this.unauthOids.length)
            throw new CardException("addUnauthAttribute error : value is null");

        // An OID equal byte for byte to one already queued is rejected, so every queued OID is
        // unique.
        for (int i = 0; i < this.unauthCount; ++i) {
            if (Arrays.equals(oid, this.unauthOids[i]))
                throw new CardException("addUnauthAttribute error : already have oid");
        }

        this.unauthOids[this.unauthCount] = new byte[oid.length];
        System.arraycopy(oid, 0, this.unauthOids[this.unauthCount], 0, oid.length);
        this.unauthValues[this.unauthCount] = new byte[value.length];
        System.arraycopy(value, 0, this.unauthValues[this.unauthCount], 0, value.length);
        this.unauthCount++;
    }

    /**
     * Accepts the data at start when mismatchIndex returns 0 against either ALT_SIGNED_DATA_OID or
     * SIGNED_DATA_OID, and otherwise throws. The returned skip is always
     * ALT_SIGNED_DATA_OID.length, because the start terms cancel, whichever OID matched.
     */
    public int skipContentType(byte[] data, int start) throws CardException {
        if (this.codec.mismatchIndex(data, start, AlgorithmIds.ALT_SIGNED_DATA_OID, 0, AlgorithmIds.ALT_SIGNED_DATA_OID.length) != 0 &&
            this.codec.mismatchIndex(data, start, AlgorithmIds.SIGNED_DATA_OID, 0, AlgorithmIds.SIGNED_DATA_OID.length) != 0) {
            throw new CardException("Content type is not match");
        }
        return AlgorithmIds.ALT_SIGNED_DATA_OID.length + start - start;
    }

}

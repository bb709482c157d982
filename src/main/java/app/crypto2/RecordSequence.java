/*
 * Walks a DER SEQUENCE of items. Each item is an inner SEQUENCE made of identifier bytes matched
 * against ByteConstants, an optional BOOLEAN and an OCTET STRING value, and each recognised value
 * is kept in its own field. The constructor calls parseAll, which reads the outer header, lets
 * parseItem consume one item at a time until the content is used, and leaves the total in size. A
 * certPoliciesOid value is wrapped in a DerReader as innerObject, and a keyUsageOid value goes to
 * the public keyBytes; the other recognised values become private copies. Unrecognised items are
 * skipped by their SEQUENCE length.
 */
package app.crypto2;

public final class RecordSequence {
    /**
     * Set only when a certPoliciesOid item is read, and replaced if another one follows; otherwise
     * it stays null.
     */
    public DerReader innerObject;
    private byte[] basicConstraints;
    private byte[] issuerAltName;
    private byte[] crlDistributionPoints;
    private byte[] subjectKeyId;
    private byte[] authorityKeyId;
    public byte[] keyBytes;
    private byte[] subjectAltName;
    /**
     * Bytes from the start offset through the end of the outer content, header included.
     */
    public int size;

    public RecordSequence(byte[] input, int start) throws ResultException {
        this.size = parseAll(input, start);
    }

    public int parseItem(byte[] input, int offset) throws ResultException {
        TlvNode seq = BerCodec.decodeSequence(input, offset);
        // The identifier bytes begin here, and each check compares the full length of a constant
        // at this spot.
        int seqContentStart = offset + seq.consumed;

        byte[] t01 = ByteConstants.subjectAltNameOid;
        int result = BerCodec.regionMismatch(t01, 0, input, seqContentStart, t01.length);
        if (result == 0) {
            int valuePos = seqContentStart + t01.length;
            // A 1 at this byte is the BOOLEAN tag; decodeBoolean's consumed count moves valuePos
            // onto the OCTET STRING tag.
            if (input[valuePos] == 1) {
                TlvNode boolNode = BerCodec.decodeBoolean(input, valuePos);
                valuePos += boolNode.consumed;
            }
            TlvNode valNode = BerCodec.decodeOctetString(input, valuePos);
            int endPos = valuePos + valNode.consumed;
            byte[] octetData = valNode.content;
            // Stores a fresh array holding the content bytes rather than valNode.content itself.
            this.subjectAltName = new byte[octetData.length];
            System.arraycopy(octetData, 0, this.subjectAltName, 0, octetData.length);
            // The count runs from offset to the end of the OCTET STRING, which is where the next
            // item is read from.
            return endPos - offset;
        }

        byte[] t02 = ByteConstants.issuerAltNameOid;
        result = BerCodec.regionMismatch(t02, 0, input, seqContentStart, t02.length);
        if (result == 0) {
            int valuePos = seqContentStart + t02.length;
            if (input[valuePos] == 1) {
                TlvNode boolNode = BerCodec.decodeBoolean(input, valuePos);
                valuePos += boolNode.consumed;
            }
            TlvNode valNode = BerCodec.decodeOctetString(input, valuePos);
            int endPos = valuePos + valNode.consumed;
            byte[] octetData = valNode.content;
            this.issuerAltName = new byte[octetData.length];
            System.arraycopy(octetData, 0, this.issuerAltName, 0, octetData.length);
            return endPos - offset;
        }

        byte[] t03 = ByteConstants.basicConstraintsOid;
        result = BerCodec.regionMismatch(t03, 0, input, seqContentStart, t03.length);
        if (result == 0) {
            int valuePos = seqContentStart + t03.length;
            // skip an optional BOOLEAN before the value
            if (input[valuePos] == 1) {
                TlvNode boolNode = BerCodec.decodeBoolean(input, valuePos);
                valuePos += boolNode.consumed;
            }
            TlvNode valNode = BerCodec.decodeOctetString(input, valuePos);
            int endPos = valuePos + valNode.consumed;
            byte[] octetData = valNode.content;
            this.basicConstraints = new byte[octetData.length];
            System.arraycopy(octetData, 0, this.basicConstraints, 0, octetData.length);
            return endPos - offset;
        }

        byte[] t04 = ByteConstants.certPoliciesOid;
        result = BerCodec.regionMismatch(t04, 0, input, seqContentStart, t04.length);
        if (result == 0) {
            int valuePos = seqContentStart + t04.length;
            if (input[valuePos] == 1) {
                TlvNode boolNode = BerCodec.decodeBoolean(input, valuePos);
                valuePos += boolNode.consumed;
            }
            TlvNode valNode = BerCodec.decodeOctetString(input, valuePos);
            int endPos = valuePos + valNode.consumed;
            byte[] octetData = valNode.content;
            // Wrapped in a DerReader instead of being copied, and exposed through the public
            // innerObject.
            this.innerObject = new DerReader(octetData);
            return endPos - offset;
        }

        byte[] t05 = ByteConstants.keyUsageOid;
        result = BerCodec.regionMismatch(t05, 0, input, seqContentStart, t05.length);
        if (result == 0) {
            int valuePos = seqContentStart + t05.length;
            if (input[valuePos] == 1) {
                TlvNode boolNode = BerCodec.decodeBoolean(input, valuePos);
                valuePos += boolNode.consumed;
            }
            TlvNode valNode = BerCodec.decodeOctetString(input, valuePos);
            int endPos = valuePos + valNode.consumed;
            byte[] octetData = valNode.content;
            // Unlike most of the other values, this one stays public.
            this.keyBytes = new byte[octetData.length];
            System.arraycopy(octetData, 0, this.keyBytes, 0, octetData.length);
            return endPos - offset;
        }

        byte[] t06 = ByteConstants.authorityKeyIdOid;
        result = BerCodec.regionMismatch(t06, 0, input, seqContentStart, t06.length);
        if (result == 0) {
            int valuePos = seqContentStart + t06.length;
            if (input[valuePos] == 1) {
                TlvNode boolNode = BerCodec.decodeBoolean(input, valuePos);
                valuePos += boolNode.consumed;
            }
            TlvNode valNode = BerCodec.decodeOctetString(input, valuePos);
            int endPos = valuePos + valNode.consumed;
            byte[] octetData = valNode.content;
            this.authorityKeyId = new byte[octetData.length];
            System.arraycopy(octetData, 0, this.authorityKeyId, 0, octetData.length);
            return endPos - offset;
        }

        byte[] t07 = ByteConstants.subjectKeyIdOid;
        result = BerCodec.regionMismatch(t07, 0, input, seqContentStart, t07.length);
        if (result == 0) {
            int valuePos = seqContentStart + t07.length;
            if (input[valuePos] == 1) {
                TlvNode boolNode = BerCodec.decodeBoolean(input, valuePos);
                valuePos += boolNode.consumed;
            }
            TlvNode valNode = BerCodec.decodeOctetString(input, valuePos);
            int endPos = valuePos + valNode.consumed;
            byte[] octetData = valNode.content;
            this.subjectKeyId = new byte[octetData.length];
            System.arraycopy(octetData, 0, this.subjectKeyId, 0, octetData.length);
            return endPos - offset;
        }

        byte[] t08 = ByteConstants.crlDistributionPointsOid;
        result = BerCodec.regionMismatch(t08, 0, input, seqContentStart, t08.length);
        if (result == 0) {
            int valuePos = seqContentStart + t08.length;
            if (input[valuePos] == 1) {
                TlvNode boolNode = BerCodec.decodeBoolean(input, valuePos);
                valuePos += boolNode.consumed;
            }
            TlvNode valNode = BerCodec.decodeOctetString(input, valuePos);
            int endPos = valuePos + valNode.consumed;
            byte[] octetData = valNode.content;
            this.crlDistributionPoints = new byte[octetData.length];
            System.arraycopy(octetData, 0, this.crlDistributionPoints, 0, octetData.length);
            return endPos - offset;
        }

        // No identifier matched, so the whole item is skipped. Example: a 2-byte header and
        // content length 10 return 12.
        int endPos = seqContentStart + seq.length;
        return endPos - offset;
    }

    public int parseAll(byte[] input, int offset) throws ResultException {
        TlvNode seq = BerCodec.decodeSequence(input, offset);
        int seqLength = seq.length;
        int pos = offset + seq.consumed;
        while (true) {
            pos += parseItem(input, pos);
            // A position that overflows to a negative value is rejected with ResultException.
            if (pos < 0) {
                throw new ResultException(ErrorMessages.decodeString(""));
            }
            int parsed = pos - offset;
            // Ends once the bytes consumed reach the header plus the content length; a 4-byte
            // header with 300 content bytes stops at 304 or more, and that count becomes size.
            if (parsed >= seq.consumed + seqLength) {
                return parsed;
            }
        }
    }
}

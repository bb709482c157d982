/*
 * Walks a DER-encoded byte array at construction and keeps the contents of the last OID nodes and
 * IA5String it sees. Each read method takes a cursor and returns the number of bytes it consumed,
 * which the caller adds to its own cursor. skipSequence loops over readSequence, which reads an
 * OID and then loops over skipElement, which reads another OID and one optional item. Malformed
 * input surfaces as ResultException.
 */
package app.crypto2;

public final class DerReader {
    /**
     * Holds the content of the most recent OID decoded by readSerial; each later read overwrites
     * it.
     */
    byte[] serial;
    byte[] tbsCertificate;
    /**
     * Holds the IA5String content from readOptionalItem and stays null if tag 22 never appears.
     */
    byte[] ia5Value;

    public DerReader(byte[] data) throws ResultException {
        // The returned length is discarded; the call runs only for the fields it fills.
        skipSequence(data, 0);
    }

    public int readSerial(byte[] data, int cursor) throws ResultException {

        TlvNode node = BerCodec.decodeOid(data, cursor);

        this.serial = new byte[node.length];

        System.arraycopy(node.content, 0, this.serial, 0, node.length);

        return node.consumed;
    }


    public int skipSequence(byte[] data, int cursor) throws ResultException {
        int startOffset = cursor;

        TlvNode header = BerCodec.decodeSequence(data, cursor);
        int contentLen = header.length;

        cursor += header.consumed;

        while (true) {
            cursor += readSequence(data, cursor);

            // A negative cursor means the int sum wrapped around, so parsing stops with an error.
            if (cursor < 0) {
                throw new ResultException(ParsedRecord.decodeString(""));
            }

            int relativePos = cursor - startOffset;

            // Parsing stops once the consumed bytes reach the outer header plus its declared
            // content length.
            if (relativePos >= header.consumed + contentLen) {
                return cursor - startOffset;
            }
        }
    }

    public int readSequence(byte[] data, int rawCursor) throws ResultException {
        int diff = rawCursor;

        TlvNode header = BerCodec.decodeSequence(data, rawCursor);

        int contentLength = header.length;

        diff += header.consumed;

        diff += readSerial(data, diff);

        int delta = diff - rawCursor;

        // A sequence that holds only the OID ends here, and no nested sequence is read.
        if (delta >= header.consumed + contentLength) {
            return delta;
        }

        TlvNode tbs = BerCodec.decodeSequence(data, diff);

        diff += tbs.consumed;

        while (true) {
            diff += skipElement(data, diff);

            if (diff < 0) {
                throw new ResultException(ParsedRecord.decodeString(""));
            }

            delta = diff - rawCursor;

            if (delta >= tbs.consumed + contentLength) {
                break;
            }
        }

        return delta;
    }

    public int readTbsCertificate(byte[] data, int rawCursor) throws ResultException {

        TlvNode tlv = BerCodec.decodeOid(data, rawCursor);

        int length = tlv.length;

        byte[] result = new byte[length];
        System.arraycopy(tlv.content, 0, result, 0, length);
        this.tbsCertificate = result;

        return tlv.consumed;
    }

    public int skipElement(byte[] data, int rawCursor) throws ResultException {
        int offset = rawCursor;

        TlvNode header = BerCodec.decodeSequence(data, rawCursor);
        offset += header.consumed;

        offset += readTbsCertificate(data, offset);

        offset += readOptionalItem(data, offset);

        return offset - rawCursor;
    }

    public int readOptionalItem(byte[] data, int rawCursor) throws ResultException {
        int startOffset = rawCursor;
        int tag = BerCodec.unsignedByte(data[rawCursor]);

        // 22 and 48 are the universal DER tags for IA5String and SEQUENCE. A sequence is skipped
        // by adding its header and content lengths, so a 2-byte header with length 10 returns 12.
        // Any other tag is rejected.
        if (tag == 22) {

            TlvNode stringNode = BerCodec.decodeIa5String(data, rawCursor);
            int length = stringNode.length;

            byte[] result = new byte[length];

            System.arraycopy(stringNode.content, 0, result, 0, length);
            this.ia5Value = result;

            rawCursor += stringNode.consumed;

        } else if (tag == 48) {

            TlvNode seqNode = BerCodec.decodeSequence(data, rawCursor);

            rawCursor += seqNode.consumed;
            rawCursor += seqNode.length;

        } else {
            throw new ResultException(ParsedRecord.decodeString(""));
        }

        return rawCursor - startOffset;
    }
}

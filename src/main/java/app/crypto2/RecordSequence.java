package app.crypto2;

public final class RecordSequence {
    public DerReader innerObject;
    private byte[] nameBytes;
    private byte[] certBytes;
    private byte[] hashBytes;
    private byte[] extBytes;
    private byte[] sigBytes;
    public byte[] keyBytes;
    private byte[] pubBytes;
    public int size;

    public RecordSequence(byte[] input, int start) throws ResultException {
        this.size = parseAll(input, start);
    }

    public int parseItem(byte[] input, int offset) throws ResultException {
        TlvNode seq = BerCodec.decodeSequence(input, offset);
        int seqContentStart = offset + seq.consumed;

        byte[] t01 = ByteConstants.pubTag;
        int result = BerCodec.regionMismatch(t01, 0, input, seqContentStart, t01.length);
        if (result == 0) {
            int valuePos = seqContentStart + t01.length;
            if (input[valuePos] == 1) {
                TlvNode boolNode = BerCodec.decodeBoolean(input, valuePos);
                valuePos += boolNode.consumed;
            }
            TlvNode valNode = BerCodec.decodeOctetString(input, valuePos);
            int endPos = valuePos + valNode.consumed;
            byte[] octetData = valNode.content;
            this.pubBytes = new byte[octetData.length];
            System.arraycopy(octetData, 0, this.pubBytes, 0, octetData.length);
            return endPos - offset;
        }

        byte[] t02 = ByteConstants.certTag;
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
            this.certBytes = new byte[octetData.length];
            System.arraycopy(octetData, 0, this.certBytes, 0, octetData.length);
            return endPos - offset;
        }

        byte[] t03 = ByteConstants.nameTag;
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
            this.nameBytes = new byte[octetData.length];
            System.arraycopy(octetData, 0, this.nameBytes, 0, octetData.length);
            return endPos - offset;
        }

        byte[] t04 = ByteConstants.innerObjectTag;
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
            this.innerObject = new DerReader(octetData);
            return endPos - offset;
        }

        byte[] t05 = ByteConstants.keyTag;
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
            this.keyBytes = new byte[octetData.length];
            System.arraycopy(octetData, 0, this.keyBytes, 0, octetData.length);
            return endPos - offset;
        }

        byte[] t06 = ByteConstants.sigTag;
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
            this.sigBytes = new byte[octetData.length];
            System.arraycopy(octetData, 0, this.sigBytes, 0, octetData.length);
            return endPos - offset;
        }

        byte[] t07 = ByteConstants.extTag;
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
            this.extBytes = new byte[octetData.length];
            System.arraycopy(octetData, 0, this.extBytes, 0, octetData.length);
            return endPos - offset;
        }

        byte[] t08 = ByteConstants.hashTag;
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
            this.hashBytes = new byte[octetData.length];
            System.arraycopy(octetData, 0, this.hashBytes, 0, octetData.length);
            return endPos - offset;
        }

        int endPos = seqContentStart + seq.length;
        return endPos - offset;
    }

    public int parseAll(byte[] input, int offset) throws ResultException {
        TlvNode seq = BerCodec.decodeSequence(input, offset);
        int seqLength = seq.length;
        int pos = offset + seq.consumed;
        while (true) {
            pos += parseItem(input, pos);
            if (pos < 0) {
                throw new ResultException(ErrorMessages.decodeString(""));
            }
            int parsed = pos - offset;
            if (parsed >= seq.consumed + seqLength) {
                return parsed;
            }
        }
    }
}

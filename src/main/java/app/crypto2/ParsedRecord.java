/*
 * Parses a BER SEQUENCE of SETs. Each SET holds an attribute SEQUENCE whose identifier bytes are
 * matched against ByteConstants, and the string value is stored in the field that match selects.
 * The constructor reads the outer header, lets parseAll call parseElement until the content length
 * is used, records the total bytes consumed in length, then builds a comma-separated summary in
 * encoded. A repeated attribute overwrites its field, except orgUnitOid values, which fill entries
 * in order. Unmatched SETs are skipped whole.
 */
package app.crypto2;

public final class ParsedRecord {
    /**
     * orgUnitOid values in parse order; count says how many slots are filled.
     */
    public byte[][] entries = new byte[10][];
    private byte[] encoded;
    /**
     * Bytes from start through the end of the parsed content, outer header included.
     */
    private int length;
    public byte[] extra;
    public int count;
    public byte[] imei;
    public byte[] extraInfo;
    public byte[] serial;
    public byte[] model;
    public byte[] brand;
    public byte[] revision;
    public byte[] version;
    public byte[] vendor;
    public byte[] manufacturer;

    public ParsedRecord(byte[] input, int start) throws ResultException {
        TlvNode outer = BerCodec.decodeSequence(input, start);
        int localLength = outer.length;
        // pos is the first content byte: with start 0 and a 2-byte header, pos is 2 and length
        // ends as 2 + parsed.
        int pos = outer.consumed + start;
        int parsed = parseAll(input, pos, localLength);
        setLength(pos + parsed - start);
        encode();
    }

    // XOR-unmasks the string from its end, alternating two keys
    public static String decodeString(String str) {
        int i = str.length();
        char[] output = new char[i];
        i--;
        while (i >= 0) {
            char c = str.charAt(i);
            i--;
            // The last character is XORed with 99, the one before with 2, alternating toward index
            // 0. i has already been decremented, hence the store at i + 1.
            output[i + 1] = (char) (c ^ 99);
            if (i < 0) break;
            c = str.charAt(i);
            output[i] = (char) (c ^ 2);
            i--;
        }
        return new String(output);
    }

    public int parseElement(byte[] input, int offset) throws ResultException {
        TlvNode set = BerCodec.decodeSet(input, offset);
        int setLen = set.length;
        // SET header plus its content length; this is the step returned when no known attribute
        // matches.
        int totalConsumed = set.consumed + setLen;
        int adjustedOffset = offset + set.consumed;
        TlvNode seqNode = BerCodec.decodeSequence(input, adjustedOffset);
        int consumed = seqNode.consumed;
        int afterSeq = adjustedOffset + consumed;
        byte[] name = ByteConstants.countryOid;
        // A result of 0 means the whole constant matched at afterSeq, and the value's tag byte
        // follows right after it.
        if (BerCodec.regionMismatch(name, 0, input, afterSeq, name.length) == 0) {
            afterSeq += name.length;
            this.revision = readValue(input, afterSeq);
            int valLen = this.revision.length;
            // The +2 covers the tag and the one-byte length that readValue reads. Example:
            // afterSeq 20 with a 5-byte value gives newPos 27, and 27 - offset bytes are reported.
            int newPos = afterSeq + valLen + 2;
            return newPos - offset;
        }

        byte[] organizationOid = ByteConstants.organizationOid;
        if (BerCodec.regionMismatch(organizationOid, 0, input, afterSeq, organizationOid.length) == 0) {
            afterSeq += organizationOid.length;
            this.imei = readValue(input, afterSeq);
            int valLen = this.imei.length;
            int newPos = afterSeq + valLen + 2;
            return newPos - offset;
        }

        byte[] tag03 = ByteConstants.orgUnitOid;
        if (BerCodec.regionMismatch(tag03, 0, input, afterSeq, tag03.length) == 0) {
            afterSeq += tag03.length;
            this.entries[this.count] = readValue(input, afterSeq);
            int valLen = this.entries[this.count].length;
            int newPos = afterSeq + valLen + 2;
            this.count++;
            // The value is stored before this check, so a tenth orgUnitOid value is written and
            // then rejected; a successful parse holds at most nine.
            if (this.count >= 10) {
                throw new ResultException(RsaPublicKey.unmask(""));
            }
            return newPos - offset;
        }

        byte[] tag04 = ByteConstants.commonNameOid;
        if (BerCodec.regionMismatch(tag04, 0, input, afterSeq, tag04.length) == 0) {
            afterSeq += tag04.length;
            this.serial = readValue(input, afterSeq);
            int valLen = this.serial.length;
            int newPos = afterSeq + valLen + 2;
            return newPos - offset;
        }

        byte[] tag05 = ByteConstants.localityOid;
        if (BerCodec.regionMismatch(tag05, 0, input, afterSeq, tag05.length) == 0) {
            afterSeq += tag05.length;
            this.vendor = readValue(input, afterSeq);
            int valLen = this.vendor.length;
            int newPos = afterSeq + valLen + 2;
            return newPos - offset;
        }

        byte[] tag06 = ByteConstants.emailOid;
        if (BerCodec.regionMismatch(tag06, 0, input, afterSeq, tag06.length) == 0) {
            afterSeq += tag06.length;
            this.extraInfo = readValue(input, afterSeq);
            int valLen = this.extraInfo.length;
            int newPos = afterSeq + valLen + 2;
            return newPos - offset;
        }

        byte[] tag07 = ByteConstants.serialNumberOid;
        if (BerCodec.regionMismatch(tag07, 0, input, afterSeq, tag07.length) == 0) {
            afterSeq += tag07.length;
            this.extra = readValue(input, afterSeq);
            int valLen = this.extra.length;
            int newPos = afterSeq + valLen + 2;
            return newPos - offset;
        }

        byte[] tag08 = ByteConstants.stateOid;
        if (BerCodec.regionMismatch(tag08, 0, input, afterSeq, tag08.length) == 0) {
            afterSeq += tag08.length;
            this.version = readValue(input, afterSeq);
            int valLen = this.version.length;
            int newPos = afterSeq + valLen + 2;
            return newPos - offset;
        }

        byte[] tag09 = ByteConstants.titleOid;
        if (BerCodec.regionMismatch(tag09, 0, input, afterSeq, tag09.length) == 0) {
            afterSeq += tag09.length;
            this.brand = readValue(input, afterSeq);
            int valLen = this.brand.length;
            int newPos = afterSeq + valLen + 2;
            return newPos - offset;
        }

        byte[] tag10 = ByteConstants.givenNameOid;
        if (BerCodec.regionMismatch(tag10, 0, input, afterSeq, tag10.length) == 0) {
            afterSeq += tag10.length;
            this.model = readValue(input, afterSeq);
            int valLen = this.model.length;
            int newPos = afterSeq + valLen + 2;
            return newPos - offset;
        }

        byte[] tag11 = ByteConstants.surnameOid;
        if (BerCodec.regionMismatch(tag11, 0, input, afterSeq, tag11.length) == 0) {
            afterSeq += tag11.length;
            this.manufacturer = readValue(input, afterSeq);
            int valLen = this.manufacturer.length;
            int newPos = afterSeq + valLen + 2;
            return newPos - offset;
        }

        return totalConsumed;
    }

    public byte[] readValue(byte[] input, int pos) throws ResultException {
        byte tag = input[pos];
        pos++;
        // Only tags 19, 12, 22 and 20 are accepted (ASN.1 PrintableString, UTF8String, IA5String,
        // T61String); any other tag throws.
        if (tag != 19 && tag != 12 && tag != 22 && tag != 20) {
            throw new ResultException(ErrorMessages.decodeString(""));
        } else {
            int len = input[pos];
            // Only the one-byte short length form is read. A length byte of 0x80 or more is
            // negative as a Java byte and is rejected, as is a length running past the array.
            // Example: pos 10 with len 5 needs input.length of at least 16.
            if (len < 0 || len > input.length - pos - 1) {
                throw new ResultException(ErrorMessages.decodeString(""));
            }
            byte[] value = new byte[len];
            System.arraycopy(input, pos + 1, value, 0, len);
            return value;
        }
    }

    public int parseAll(byte[] input, int offset, int length) throws ResultException {
        int parsed = 0;
        while (true) {
            // Each element starts where the last one ended. The total returned can exceed length
            // if the last element runs past it, and a negative sum also ends the loop.
            parsed += parseElement(input, offset + parsed);
            if (parsed >= length || parsed < 0) {
                return parsed;
            }
        }
    }

    public void encode() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("");
        // A null field leaves its slot empty but keeps the comma: serial "S", entries ["U"], no
        // imei and revision "R" give "S,U,,R".
        if (this.serial != null) {
            buffer.append(new String(this.serial));
        }
        buffer.append(',');
        for (int i = 0; i < this.count; i++) {
            buffer.append("");
            buffer.append(new String(this.entries[i]));
            buffer.append(',');
        }
        buffer.append("");
        if (this.imei != null) {
            buffer.append(new String(this.imei));
        }
        buffer.append(',');
        buffer.append("");
        if (this.revision != null) {
            buffer.append(new String(this.revision));
        }
        String str = buffer.toString();
        // Converted with the platform default charset.
        this.encoded = str.getBytes();
    }

    public byte[] getSerial() {
        return this.serial;
    }

    public int getLength() {
        return this.length;
    }

    public void setLength(int len) {
        this.length = len;
    }

    public byte[] getImei() {
        return this.imei;
    }
}

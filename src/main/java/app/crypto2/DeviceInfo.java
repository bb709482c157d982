/*
 * Gives text views of parsed certificate data. It keeps a private copy of the input bytes and
 * reads the inherited fields sequence, record, parsed, fieldBytes and altBytes. The OID helpers
 * turn the content octets held by sequence.innerObject into dotted notation. formatRecord joins a
 * ParsedRecord's fields with separator. The date helpers slice fixed-width digit strings from
 * fieldBytes or altBytes and pass the numbers to FileUtil. getOid and getKeyText return an empty
 * string when their source is missing, while the other readers index their sources directly.
 */
package app.crypto2;

import com.selvetra.ks.CertificateBase;

import java.math.BigInteger;

public final class DeviceInfo extends CertificateBase {
    /**
     * Separate copy of the constructor argument, so later writes to the caller's array do not
     * reach it.
     */
    private byte[] rawBytes;

    /**
     * Goes between the fields in formatRecord. It is set to "" in the constructor and not changed
     * here, so by default the fields run together.
     */
    private String separator;

    private String prefix;
    private String suffix;
    private String title;
    private String note;

    public DeviceInfo(byte[] data) throws ResultException {
        super(data);
        separator = "";
        prefix = "";
        suffix = "";
        title = "";
        note = "";
        rawBytes = null;
        rawBytes = new byte[data.length];
        System.arraycopy(data, 0, rawBytes, 0, data.length);
    }

    public String getOid() throws ResultException {
        // With no inner object this returns an empty string instead of failing, unlike
        // getOidBytes.
        DerReader inner = sequence.innerObject;
        if (inner == null) {
            return "";
        }
        byte[] oidBytes = inner.serial;
        return decodeOid(oidBytes);
    }

    // Turns the DER content octets of an OBJECT IDENTIFIER into dotted notation
    public String decodeOid(byte[] oidBytes) throws ResultException {
        // Content that is null or empty holds no arc, so it is rejected.
        if (oidBytes == null || oidBytes.length == 0) {
            throw new ResultException(-3006);
        }
        StringBuffer sb = new StringBuffer();
        boolean firstOctet = true;
        long value = 0L;
        BigInteger bigVal = null;
        // Each octet adds 7 bits, and a clear top bit ends an arc. Example: 0x2A gives 42 and ends
        // the first arc; 42/40 = 1 gives "1.2". Then 0x86 adds 6 and continues, and 0x48 gives
        // 6*128+72 = 840, so the result is "1.2.840".
        for (int i = 0; i != oidBytes.length; i++) {
            byte b = oidBytes[i];

            // Below 2^55 the next value*128+127 stays under 2^62 and fits in a long. At or above
            // it, the arc goes on in BigInteger, seeded with the current value.
            if (value < 36028797018963968L) {
                value = value * 128L + (b & 0x7F);
                if ((b & 0x80) == 0) {
                    if (firstOctet) {
                        // The first encoded arc holds two components. Below 40 it prints 0, 40–79
                        // prints 1, and 80 or more prints 2 with the remainder as the second arc,
                        // so 85 prints "2.5".
                        switch ((int) value / 40) {
                        case 0:
                            sb.append('0');
                            break;
                        case 1:
                            sb.append('1');
                            value -= 40L;
                            break;
                        default:
                            sb.append('2');
                            value -= 80L;
                        }
                        firstOctet = false;
                    }
                    sb.append('.');
                    sb.append(value);
                    value = 0L;
                }
            } else {
                if (bigVal == null) {
                    bigVal = BigInteger.valueOf(value);
                }
                bigVal = bigVal.shiftLeft(7).or(BigInteger.valueOf(b & 0x7F));
                if ((b & 0x80) == 0) {
                    sb.append('.');
                    sb.append(bigVal);
                    bigVal = null;
                    // Resetting value sends the next arc back through the long path.
                    value = 0L;
                }
            }
        }
        return sb.toString();
    }

    public byte[] getOidBytes() throws ResultException {
        // Here innerObject is used without a null check, so sequence.innerObject must be set
        // before the call.
        byte[] oidBytes = sequence.innerObject.serial;
        if (oidBytes == null || oidBytes.length == 0) {
            throw new ResultException(-3006);
        }
        return oidBytes;
    }

    public String getImeiString(ParsedRecord record) {
        // Decodes with the platform default charset; record.imei must be non-null.
        return new String(record.imei);
    }

    public String getDecodedValue() {
        byte[] data = null;
        DerReader inner = sequence.innerObject;
        if (inner != null) {
            data = inner.serial;
        }
        // When innerObject is absent, null is what reaches FileUtil.decode.
        return FileUtil.getInstance().decode(data);
    }

    public String describeCount() {
        return HexCodec.toSpacedHex(countBytes);
    }

    public String getPlainText() {
        StringBuffer sb = new StringBuffer();
        sb.append("");
        // StringBuffer.append writes "null" for a null value, so a null plainText comes back as
        // that text.
        sb.append(plainText);
        return new String(sb.toString());
    }

    public String getFormattedRecord() {
        return formatRecord(parsed);
    }

    public String getKeyText() {
        // ParsedRecord sets serial only when it meets a commonNameOid attribute, so it may be null
        // here.
        byte[] keyBytes = parsed.serial;
        if (keyBytes == null) {
            return "";
        }
        return new String(keyBytes);
    }

    public byte[] getEncoded() {
        return encoded;
    }

    public boolean isValid() {
        boolean valid = false;
        // True only when the current record's imei text exactly equals one of the decoded strings
        // tested below.
        String imeiStr = getCurrentImei();
        if (ObfuscatedStrings.decodeString("").equals(imeiStr) || "".equals(imeiStr)
            || ParsedRecord.decodeString("").equals(imeiStr)
            || ObfuscatedStrings.decodeString("").equals(imeiStr)) {
            valid = true;
        }
        return valid;
    }

    public String getFieldText(int index) {
        // Index 0 returns the raw text. Indexes 1–3 reformat it with formatImei, each using a
        // label from a different decoder call. Any other index gives "".
        switch (index) {
        case 0:
            return new String(fieldBytes);
        case 1:
            return formatImei(new String(fieldBytes), ObfuscatedStrings.decodeString(""));
        case 2:
            return formatImei(new String(fieldBytes), ParsedRecord.decodeString(""));
        case 3:
            return formatImei(new String(fieldBytes), ObfuscatedStrings.decodeString(""));
        default:
            return "";
        }
    }

    /**
     * Same scheme as getFieldText but over altBytes, and only indexes 0–2 are handled.
     */
    public String getAltFieldText(int index) {
        switch (index) {
        case 0:
            return new String(altBytes);
        case 1:
            return formatImei(new String(altBytes), ObfuscatedStrings.decodeString(""));
        case 2:
            return formatImei(new String(altBytes), ParsedRecord.decodeString(""));
        default:
            return "";
        }
    }

    public String formatRecord(ParsedRecord record) {
        StringBuffer sb = new StringBuffer();
        sb.append("").append(new String(record.serial)).append(separator);
        // Entries are written in reverse of parse order, so entries [A, B] print B then A;
        // ParsedRecord.encode lists them forward.
        for (int i = record.count - 1; i >= 0; i--) {
            sb.append("").append(new String(record.entries[i])).append(separator);
        }
        // serial, every used entry, imei and revision must be non-null, since new String(byte[])
        // rejects null.
        sb.append("").append(new String(record.imei)).append(separator);
        sb.append("");
        sb.append(new String(record.revision));
        // The optional fields follow only when present, each after separator and a decoded label.
        if (record.extraInfo != null) {
            sb.append(separator);
            sb.append(ObfuscatedStrings.decodeString(""));
            sb.append(new String(record.extraInfo));
        }
        if (record.extra != null) {
            sb.append(separator);
            sb.append(ParsedRecord.decodeString(""));
            sb.append(new String(record.extra));
        }
        return sb.toString();
    }

    public String formatImei(String imeiStr, String label) {
        String part1;
        String part2;
        String part3;
        // A 15-character string splits into characters 0–3, 4–5 and 6–7, so "ABCDEFGHIJKLMNO"
        // gives ABCD, EF, GH. Other lengths get a decoded prefix before characters 0–1, then 2–3
        // and 4–5. Too few characters make substring throw StringIndexOutOfBoundsException.
        if (imeiStr.length() == 15) {
            part1 = imeiStr.substring(0, 4);
            part2 = imeiStr.substring(4, 6);
            part3 = imeiStr.substring(6, 8);
        } else {
            part1 = new StringBuilder().insert(0, ObfuscatedStrings.decodeString("")).append(imeiStr.substring(0, 2)).toString();
            part2 = imeiStr.substring(2, 4);
            part3 = imeiStr.substring(4, 6);
        }
        // Joins the three parts with two decoded separators, in that order.
        return new StringBuilder().insert(0, part1).append(ParsedRecord.decodeString("")).append(part2).append(ObfuscatedStrings.decodeString("")).append(part3).toString();
    }

    public String getFormattedCurrent() {
        return formatRecord(record);
    }

    public String getCurrentImei() {
        return getImeiString(record);
    }

    public String getFormattedDate() {
        String dateStr = getFieldText(0);
        int year;
        int month;
        int day;
        int hour;
        int minute;
        int second;
        // The 15-character form reads a four-digit year and five two-digit fields from the first
        // 14 characters and ignores the last one. Other lengths read twelve digits from the start
        // and build the year by prefixing the first two. Any non-digit in a slice throws
        // NumberFormatException.
        if (dateStr.length() == 15) {
            year = Integer.parseInt(dateStr.substring(0, 4));
            month = Integer.parseInt(dateStr.substring(4, 6));
            day = Integer.parseInt(dateStr.substring(6, 8));
            hour = Integer.parseInt(dateStr.substring(8, 10));
            minute = Integer.parseInt(dateStr.substring(10, 12));
            second = Integer.parseInt(dateStr.substring(12, 14));
        } else {
            year = Integer.parseInt(new StringBuilder().insert(0, ObfuscatedStrings.decodeString("")).append(dateStr.substring(0, 2)).toString());
            month = Integer.parseInt(dateStr.substring(2, 4));
            day = Integer.parseInt(dateStr.substring(4, 6));
            hour = Integer.parseInt(dateStr.substring(6, 8));
            minute = Integer.parseInt(dateStr.substring(8, 10));
            second = Integer.parseInt(dateStr.substring(10, 12));
        }
        return FileUtil.getInstance().formatDate(year, month, day, hour, minute, second);
    }

    public String getFieldTextAt(int index) {
        return getFieldText(index);
    }

    public String getFormattedDateAlt() {
        String altStr = getAltFieldText(0);
        int year;
        int month;
        int day;
        int hour;
        int minute;
        int second;
        if (altStr.length() == 15) {
            year = Integer.parseInt(altStr.substring(0, 4));
            month = Integer.parseInt(altStr.substring(4, 6));
            day = Integer.parseInt(altStr.substring(6, 8));
            hour = Integer.parseInt(altStr.substring(8, 10));
            minute = Integer.parseInt(altStr.substring(10, 12));
            second = Integer.parseInt(altStr.substring(12, 14));
        } else {
            year = Integer.parseInt(new StringBuilder().insert(0, ParsedRecord.decodeString("")).append(altStr.substring(0, 2)).toString());
            month = Integer.parseInt(altStr.substring(2, 4));
            day = Integer.parseInt(altStr.substring(4, 6));
            hour = Integer.parseInt(altStr.substring(6, 8));
            minute = Integer.parseInt(altStr.substring(8, 10));
            second = Integer.parseInt(altStr.substring(10, 12));
        }
        return FileUtil.getInstance().formatDate(year, month, day, hour, minute, second);
    }
}

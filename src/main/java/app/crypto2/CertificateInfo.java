/*
 * Wraps the encoded bytes of one certificate: it parses them once into a DeviceInfo reader and
 * hashes them with SHA-1 when the object is built. Most getters hand straight off to that reader,
 * so they show only what the parser pulled from the bytes. The name, alternate name and file path
 * are kept beside the parsed data. When one of them is missing or holds the text "null", its
 * getter falls back to a name-based value for data that fails validation. checkValidity turns the
 * parsed time field into a three-way status measured against the current clock.
 */
package app.crypto2;

import app.security.Sha1Digest;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class CertificateInfo {
    private String name;
    private String altName;
    private String filePath;
    private String serial;
    private String owner;
    private String issuer;
    private byte[] digest;
    /**
     * Raw bytes as passed in; isValid parses them again on each call.
     */
    private byte[] data = null;
    private String text;
    /**
     * Parsed view of data that the getters share.
     */
    DeviceInfo reader = null;

    public CertificateInfo(byte[] data, String name, String altName, String path) throws ResultException {
        this.data = data;
        reader = new DeviceInfo(data);
        this.name = name;
        this.altName = altName;
        this.filePath = path;
        digest = new Sha1Digest().digest(data);
    }

    public CertificateInfo(byte[] data, String name) throws ResultException {
        this.data = data;
        reader = new DeviceInfo(data);
        this.name = name;
        // On a new object both fields are still null here, so this constructor always derives the
        // path and alternate name from name.
        if (filePath == null) {
            filePath = name + ErrorMessages.decodeString("");
        }
        if (altName == null) {
            altName = name + ErrorMessages.decodeString("");
        }
        digest = new Sha1Digest().digest(data);
    }

    public byte[] getData() {
        return data;
    }

    public String getFingerprint() {
        // The spaced hex text of the digest has its spaces turned into colons, one pair of hex
        // digits per digest byte.
        return HexCodec.toSpacedHex(digest).replace(' ', ':');
    }

    public String getAltName() {

        // A missing or "null"-containing alternate name is replaced only for data that isValid
        // rejects; if validation throws, the stored value comes back unchanged.
        if (altName == null || altName.contains("null")) {
            try {
                if (!isValid()) {
                    return name + ErrorMessages.decodeString("");
                }
            } catch (ResultException e1) {
                return altName;
            }
        }
        return altName;
    }

    public String getName() {
        return name;
    }

    public String getSerial() {
        serial = reader.getFieldText(3);
        return serial;

    }

    public String getVersion() {

        return reader.getFormattedCurrent();
    }

    public String getIssuer() {
        try {
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            issuer = reader.getCurrentImei();
        } catch (UnsupportedEncodingException e) {
            issuer = "null";
        }
        return issuer;
    }

    /**
     * Returns null both when no file exists at the stored path and when reading fails, so callers
     * can't tell the two cases apart.
     */
    public byte[] readFileBytes() {
        File f = new File(filePath);

        if (f.exists()) {
            try {
                return FileUtil.readFile(filePath);
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    public String getFilePath() {

        // Same fallback rule as getAltName, applied to the file path.
        if (filePath == null || filePath.contains("null")) {
            try {
                if (!isValid()) {
                    return name + ErrorMessages.decodeString("");
                }
            } catch (ResultException e1) {
                return filePath;
            }
        }

        return filePath;
    }

    public String getAuthority() {

        return reader.getFormattedDate();
    }

    public String getSecondaryInfo() {

        return reader.getFormattedDateAlt();
    }

    public byte[] getRawBytes() throws ResultException {
        byte[] encoded = null;
        try {

            // Any failure from the reader comes out as a ResultException with a fixed code.
            encoded = reader.getOidBytes();
        } catch (Exception e) {
            throw new ResultException(-3006);

        }
        return encoded;

    }

    public String getDisplayName() {
        new String(reader.source.toByteArray());

        // Picks the alternate name for data the reader accepts and the plain name otherwise.
        if (reader.isValid()) {
            return altName;
        } else {
            return name;
        }
    }

    public String getOwnerName() {

        try {
            owner = reader.getDecodedValue();
            // A null decoded value is sent into the catch below, so the owner is never null: it is
            // empty when decoding fails or yields nothing.
            if (owner == null) {

                throw new Exception();
            }

        } catch (Exception e) {

            if (name.indexOf("KISA") != -1) {
                owner = "";

            } else {
                owner = "";
            }

        }
        return owner;
    }

    public byte[] getSignature() {

        return reader.getEncoded();
    }

    public String getFieldOne() {
        return reader.describeCount();
    }

    public String getFieldTwo() {
        return reader.getPlainText();
    }

    public String getFieldThree() {
        return reader.getFormattedRecord();
    }

    public String getText() {
        text = reader.getKeyText();
        // Round-trips the key text through the platform default charset.
        return new String(text.getBytes());
    }

    /**
     * Returns 1 if the deadline taken from field 0 is at least 31 days away, 0 if it is closer,
     * and -1 once it has passed.
     */
    public int checkValidity() {
        String str = reader.getFieldTextAt(0);
        int year;
        int month;
        int day;
        int hour;
        int minute;
        int second;
        // A 15-character value carries a four-digit year (YYYYMMDDHHMMSS plus one trailing
        // character); other values carry two year digits that get a prefix before parsing. Months
        // are lowered by one because Calendar counts them from zero.
        if (str.length() == 15) {
            year = Integer.parseInt(str.substring(0, 4));
            month = Integer.parseInt(str.substring(4, 6)) - 1;
            day = Integer.parseInt(str.substring(6, 8));

            hour = Integer.parseInt(str.substring(8, 10));
            minute = Integer.parseInt(str.substring(10, 12));
            second = Integer.parseInt(str.substring(12, 14));
        } else {
            year = Integer.parseInt(ErrorMessages.decodeString("") + str.substring(0, 2));
            month = Integer.parseInt(str.substring(2, 4)) - 1;
            day = Integer.parseInt(str.substring(4, 6));

            hour = Integer.parseInt(str.substring(6, 8));
            minute = Integer.parseInt(str.substring(8, 10));
            second = Integer.parseInt(str.substring(10, 12));
        }

        Calendar cal = new GregorianCalendar(year, month, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        long tenMinGap = cal.getTimeInMillis();

        // Times before 09:00 push the deadline one day later.
        if (hour < 9)
            tenMinGap = tenMinGap + ((long) 24 * 60 * 60 * 1000);
        long currentDate = new GregorianCalendar().getTimeInMillis();

        long countDown = tenMinGap - currentDate;
        if (countDown >= 0) {
            // Truncates the deadline to whole days since the epoch, then adds 53,999,999 ms (15
            // hours less 1 ms), giving 14:59:59.999 UTC of that day. For example, a deadline 40
            // days ahead gives a range above 31 days and returns 1, while one 10 days ahead
            // returns 0.
            long zero_time = (((long) (tenMinGap / ((long) 1000 * 60 * 60 * 24))) * ((long) 1000 * 60 * 60 * 24));
            // Range
            long range = zero_time + 53999999L - currentDate;
            if (range >= (long) 31 * 24 * 60 * 60 * 1000)
                return 1;
            else
                return 0;
        }
        return -1;
    }

    public boolean isValid() throws ResultException {
        // Builds a fresh reader from data, so a parse error reaches the caller as ResultException.
        return new DeviceInfo(data).isValid();
    }

}

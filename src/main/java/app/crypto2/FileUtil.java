package app.crypto2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File, path, text and small byte helpers of the certificate store.
 */
public final class FileUtil {
    private static FileUtil instance = null;

    // Usage labels of the certificate policy OIDs of the Korean accredited CAs
    private static final Map<String, String> POLICY_LABELS = new HashMap<String, String>();

    static {
        POLICY_LABELS.put("1.2.410.200005.1.1.1", "범용");
        POLICY_LABELS.put("1.2.410.200005.1.1.5", "범용");
        POLICY_LABELS.put("1.2.410.200005.1.1.4", "은행/보험용");
        POLICY_LABELS.put("1.2.410.200004.5.1.1.5", "범용");
        POLICY_LABELS.put("1.2.410.200004.5.1.1.7", "범용");
        POLICY_LABELS.put("1.2.410.200004.5.1.1.9", "증권/보험용");
        POLICY_LABELS.put("1.2.410.200004.5.2.1.2", "범용");
        POLICY_LABELS.put("1.2.410.200004.5.2.1.1", "범용");
        POLICY_LABELS.put("1.2.410.200004.5.4.1.1", "범용");
        POLICY_LABELS.put("1.2.410.200004.5.4.1.2", "범용");
        POLICY_LABELS.put("1.2.410.200012.1.1.1", "범용");
        POLICY_LABELS.put("1.2.410.200012.1.1.3", "범용");
    }

    public static FileUtil getInstance() {
        if (instance == null) {
            instance = new FileUtil();
        }
        return instance;
    }

    public static byte[] readFile(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    public static void writeFile(String path, byte[] data, boolean append) throws IOException {
        FileOutputStream out = new FileOutputStream(path, append);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    // Certificate file of a certificate directory
    public static String getPrimaryPath(String dir) {
        return dir + "/signCert.der";
    }

    // Private key file of a certificate directory
    public static String getSecondaryPath(String dir) {
        return dir + "/signPri.key";
    }

    public static byte[] keyBytesOf(String dir) throws ResultException {
        try {
            return readFile(getSecondaryPath(dir));
        } catch (IOException e) {
            throw new ResultException(-3003);
        }
    }

    public static char forDigit(int digit, int radix) {
        return Character.forDigit(digit, radix);
    }

    // 4 bytes, big-endian
    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Usage label of a certificate policy OID (content octets), or null if unknown.
     */
    public String decode(byte[] policyOid) {
        if (policyOid == null || policyOid.length == 0) {
            return null;
        }
        return POLICY_LABELS.get(oidText(policyOid));
    }

    // Dotted text of OID content octets
    public static String oidText(byte[] oid) {
        StringBuilder sb = new StringBuilder();
        long value = 0;
        for (int i = 0; i < oid.length; i++) {
            value = (value << 7) | (oid[i] & 0x7F);
            if ((oid[i] & 0x80) == 0) {
                if (sb.length() == 0) {
                    // the first value holds the first two arcs
                    long root = Math.min(value / 40, 2);
                    sb.append(root).append('.').append(value - 40 * root);
                } else {
                    sb.append('.').append(value);
                }
                value = 0;
            }
        }
        return sb.toString();
    }

    public String formatDate(int year, int month, int day, int hour, int minute, int second) {
        return String.format(Locale.ROOT, "%04d년 %02d월 %02d일 %02d시 %02d분 %02d초", year, month, day, hour, minute, second);
    }

    public String getErrorText(int code) {
        switch (code) {
        case -3003:
            return "파일 읽기/쓰기 오류";
        case -3006:
            return "인증서 정책 정보 없음";
        case -3007:
            return "인증서 파일 삭제 실패";
        case -3008:
            return "개인키 파일 삭제 실패";
        default:
            return "인증서 처리 오류";
        }
    }

    // Text of a relay result code; the code itself when it has no text here
    public String getMessage(String code) {
        return code;
    }
}

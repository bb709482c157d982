/*
 * Unpacks gzip-compressed byte arrays in memory, either to raw bytes or to a decoded string. Both
 * methods read the input through a GZIP stream in 100-byte chunks into a byte buffer and close
 * every stream in a finally block. unzipString then picks a charset from charformat and
 * URL-decodes the text unless it already contains Hangul.
 */
package app.cert;

import app.crash.DebugLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.zip.GZIPInputStream;

public abstract class StringZipper {

    /**
     * Throws IOException when the input has no valid GZIP header or is cut short. An empty
     * decompressed body gives an empty array.
     */
    public static byte[] unzipBytes(byte[] szBytes) throws IOException {

        DebugLog.logDebug("StringZipper unzipStringFromBytes");
        DebugLog.logBytes("StringZipper unzipStringFromBytes input : ", szBytes);

        ByteArrayInputStream bis = new ByteArrayInputStream(szBytes);
        GZIPInputStream gis = new GZIPInputStream(bis);
        BufferedInputStream bfis = new BufferedInputStream(gis);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buff = new byte[100];
        int size;

        try {
        while (true) {
            size = bfis.read(buff);

            // read returns -1 at the end of the stream, which ends the copy loop.
            if (size <= 0)
                break;

            baos.write(buff, 0, size);
        }
        } finally {
        bfis.close();
        gis.close();
        bis.close();
        baos.close();
        }

        // toByteArray still works after close, because closing a ByteArrayOutputStream has no
        // effect.
        byte[] retBytes = baos.toByteArray();

        DebugLog.logDebug("StringZipper unzipStringFromBytes return Value : " + retBytes);
        return retBytes;
    }

    public static String unzipString(byte[] szBytes, char charformat) throws IOException {
        //charformat 1 : utf-8  2: euc-kr
        DebugLog.logDebug("StringZipper unzipStringFromBytes_256");
        DebugLog.logBytes("StringZipper unzipStringFromBytes_256 input : ", szBytes);
        DebugLog.logDebug("StringZipper unzipStringFromBytes_256 charformat : " + charformat);
        ByteArrayInputStream bis = new ByteArrayInputStream(szBytes);
        GZIPInputStream gis = new GZIPInputStream(bis);
        BufferedInputStream bfis = new BufferedInputStream(gis);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buff = new byte[100];
        int size;

        try {
        while (true) {
            size = bfis.read(buff);

            if (size <= 0)
                break;

            baos.write(buff, 0, size);
        }
        } finally {
        bfis.close();
        gis.close();
        bis.close();
        baos.close();
        }

        String ret = null;


        // charformat is compared with the characters '1' and '2'. The character '1' decodes as
        // UTF-8, while '2' and any other value decode as EUC-KR. Text with no Hangul is treated as
        // percent-encoded, so "a%20b+c" becomes "a b c". Text that contains Hangul is returned as
        // it is.
        if (charformat == '1')   //utf-8
        {
            ret = new String(baos.toString("utf-8"));
            // (?s) lets the dot match newlines, so Hangul on any line of the text counts.
            if (!ret.matches("(?s).*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*"))  //no Hangul: URL-decode
            {
                // URLDecoder throws IllegalArgumentException on a malformed escape such as a lone
                // "%".
                ret = java.net.URLDecoder.decode(ret, "utf-8");
            }
        } else if (charformat == '2'){   //euc-kr
            ret = new String(baos.toString("euc-kr"));

            if (!ret.matches("(?s).*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*"))   //no Hangul: URL-decode
            {
                ret = java.net.URLDecoder.decode(ret, "euc-kr");
            }
        } else {  //euc-kr
            ret = new String(baos.toString("euc-kr"));

            if (!ret.matches("(?s).*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*"))   //no Hangul: URL-decode
            {
                ret = java.net.URLDecoder.decode(ret, "euc-kr");
            }
        }

        DebugLog.logDebug("StringZipper unzipStringFromBytes_256 return Value : " + ret);

        return ret;
    }

}

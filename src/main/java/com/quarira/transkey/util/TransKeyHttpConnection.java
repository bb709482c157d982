/*
 * Posts a JSON string over HttpURLConnection and returns the response body only when the server
 * answers HTTP 200 and the body parses as a JSON object. The request method and headers come from
 * decoded strings. A malformed URL, protocol, I/O or JSON error prints a stack trace and yields
 * null. The finally block disconnects any connection that was opened.
 */
package com.quarira.transkey.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TransKeyHttpConnection {

    // Decodes a string by XOR-ing characters from the end with two alternating keys.
    public static String decode(Object el) {
        char[] elChar = ((String) el).toCharArray();

        int len = elChar.length;
        char[] mChar = new char[len];

        // Keys are 0x61 for the last, third-last and so on, and 0x36 for the rest; a 2-char input
        // XORs index 1 with 0x61 and index 0 with 0x36.
        for (int i = len - 1; i >= 0; i -= 2) {
            mChar[i] = (char) (elChar[i] ^ 0x61);

            int j = i - 1;
            if (j < 0)
                break;

            mChar[j] = (char) (elChar[j] ^ 0x36);
        }

        return new String(mChar);
    }


    private static void prepare() {
    }

    public static String sendJson(String urlString, String json) {

        HttpURLConnection conn = null;
        try {
            prepare();

            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(SecureRandomUtil.decode(""));
            conn.setRequestProperty(decode(""),
                    SecureRandomUtil.decode(""));
            conn.setRequestProperty(decode(""), SecureRandomUtil.decode(""));
            conn.setRequestProperty(decode(""), SecureRandomUtil.decode(""));
            // Exceeding either 7000 ms limit throws SocketTimeoutException, an IOException caught
            // below.
            conn.setConnectTimeout(7000); // 7second
            conn.setReadTimeout(7000); // 7second
            conn.setDoOutput(true);
            // setDoOutput must precede getOutputStream, which otherwise throws ProtocolException.
            conn.setDoInput(true);

            // for message
            OutputStream outs = conn.getOutputStream();

            byte[] bytes = json.getBytes();
            outs.write(bytes);
            outs.flush();
            outs.close();

            // for result
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream is = conn.getInputStream();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int size = 0;
                // Copies the stream in 1024-byte chunks until read returns -1.
                while ((size = is.read(buf, 0, buf.length)) != -1) 
                    os.write(buf, 0, size);
                bytes = os.toByteArray();
                String result = new String(bytes);
                // Parses only to validate: a JSON array or non-JSON body throws JSONException, so
                // the method returns null.
                new JSONObject(result); // throws if the response is not valid JSON
                return result;
            }

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (ProtocolException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;

    }
}

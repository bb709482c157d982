package com.dalleria.common;

import android.content.Context;

import app.crash.DebugLog;
import app.crash.PhoneInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Client of the app server. Each request is one JSON POST to the server's JSONService.do
 * endpoint carrying the service code ("code") and the request fields; the JSON reply comes back
 * as a Map of its top-level fields.
 *
 * The server address is a setting: the system property "usim.server.url". It has no address
 * built in besides this machine.
 */
public class UsimHttpClient {
    public static final String SERVER_URL_PROPERTY = "usim.server.url";
    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:9080/priralio/mobile/JSONService.do";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private Context context;

    public UsimHttpClient(Context context) {
        this.context = context;
    }

    public String getPhoneNumber() {
        return new PhoneInfo(context).getPhoneNumber();
    }

    /**
     * Sends one request. A timeout, on connect or on read, is thrown as SocketTimeoutException
     * with the message "connect timed out", which the callers look for.
     */
    public Map sendRequest(String code, Map params) throws Exception {
        JSONObject request = new JSONObject();
        request.put("code", code);
        for (Object key : params.keySet()) {
            Object value = params.get(key);
            request.put(key.toString(), value == null ? JSONObject.NULL : value);
        }
        DebugLog.logDebug("[Http] Request " + code);

        URL url = new URL(System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            if (conn instanceof HttpsURLConnection) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{new CombinedTrustManager(context)}, null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            OutputStream out = conn.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();

            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + code);
            }
            JSONObject reply = new JSONObject(readAll(conn.getInputStream()));
            Map result = new HashMap();
            Iterator<String> keys = reply.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, reply.isNull(key) ? null : reply.get(key));
            }
            DebugLog.logDebug("[Http] Response " + code + " retcode : " + result.get("retcode"));
            return result;
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("connect timed out");
        } finally {
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}

/*
 * Sends one JSON object as a POST body and parses the reply as a JSON object. OTAManager and
 * USPManager both send through post, and each turns any exception it throws into its own error
 * with code "unknown".
 */
package com.cysanix.smarttouch.sem.tools.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * JSON over HTTP POST, as the USP and OTA servers speak it.
 */
public class HttpJson {

	/**
	 * Applies to connecting and to each read, so a silent server fails a call after 30 seconds per
	 * wait, not in total.
	 */
	private static final int TIMEOUT_MS = 30000;

	public static JSONObject post(String url, JSONObject request) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

			OutputStream out = conn.getOutputStream();
			out.write(request.toString().getBytes(StandardCharsets.UTF_8));
			out.close();

			// Any status other than 200 throws before the body is read, and the message carries
			// the status.
			if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
				throw new Exception("***** http status " + conn.getResponseCode());
			}

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) > 0) {
				buf.write(chunk, 0, n);
			}
			in.close();

			// The bytes are gathered in full before UTF-8 decoding, so a multi-byte character
			// split across 4096-byte chunks stays whole. A reply that is not a JSON object throws
			// here.
			return new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
		} finally {
			// Runs on success and on every throw, so the connection is released however post ends.
			conn.disconnect();
		}
	}
}

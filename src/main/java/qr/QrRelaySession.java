package qr;

import android.content.Context;

import app.crash.DebugLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Fetches a certificate and its private key from the QR relay for the text scanned from the PC
 * screen. One session is one TCP exchange: the app sends the scanned text and the key store
 * name, the relay answers a status (0 = success, else its error code) and, on success, the
 * certificate and the key as length-prefixed byte arrays.
 *
 * The relay's address is a setting: the system property "qr.relay.address" (host:port); without
 * it the server given to setServer is used on port 10500.
 */
public class QrRelaySession {
    public static final String RELAY_ADDRESS_PROPERTY = "qr.relay.address";
    private static final int RELAY_PORT = 10500;
    private static final int TIMEOUT = 15000;
    private static String server;

    private byte[] cert;
    private byte[] key;

    public static void setServer(String host) {
        server = host;
    }

    public QrRelaySession(String scanText, String keystoreName, Context context) throws QrRelayException {
        if (scanText == null || scanText.isEmpty()) {
            throw new QrRelayException("-3115");
        }
        String address = System.getProperty(RELAY_ADDRESS_PROPERTY, server + ":" + RELAY_PORT);
        int colon = address.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF(scanText);
            out.writeUTF(keystoreName);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int status = in.readInt();
            if (status != 0) {
                throw new QrRelayException(String.valueOf(status));
            }
            cert = new byte[in.readInt()];
            in.readFully(cert);
            key = new byte[in.readInt()];
            in.readFully(key);
        } catch (IOException e) {
            DebugLog.logCert("[QrRelay] " + e.getMessage());
            throw new QrRelayException(e.getMessage());
        }
    }

    public byte[] getCert() {
        return cert;
    }

    public byte[] getKey() {
        return key;
    }
}

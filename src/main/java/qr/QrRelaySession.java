package qr;

import android.content.Context;

import app.crash.DebugLog;
import app.secure.SecureSession;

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
 * The relay's host is the one given to setServer unless the setting SecureSession.RELAY_HOST_PROPERTY
 * names another (the tests and the start command point it at this machine); port 10500.
 */
public class QrRelaySession {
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
        String host = System.getProperty(SecureSession.RELAY_HOST_PROPERTY, server);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, RELAY_PORT), TIMEOUT);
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

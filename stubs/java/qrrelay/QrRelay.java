/*
 * Stand-in for the QR certificate relay (the server qr.QrRelaySession talks to) and for the PC
 * page that shows the QR code. The PC side opens an export with the certificate password: the
 * relay makes a certificate and its encrypted private key (NPKI format, see app.apdu.CardFixture)
 * and answers a text "CERTQR<version>:<12-digit session>", which showQr draws as a QR image.
 * On loopback (host from the relay.host setting, port 10500) it speaks QrRelaySession's
 * protocol: UTF scanned text and key store name in; int status (0, or -3115 malformed text,
 * -3113 unsupported version, -3114 unknown session) then, on 0, the certificate and the key as
 * int-length-prefixed byte arrays. A session answers once.
 */
package qrrelay;

import app.apdu.CardFixture;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class QrRelay {
    private static final Pattern TEXT = Pattern.compile("CERTQR(\\d+):(\\d{12})");
    private final Map<String, String> passwords = new HashMap<>();
    private ServerSocket socket;

    public void start() throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new java.net.InetSocketAddress(InetAddress.getByName(System.getProperty("relay.host", "127.0.0.1")), 10500));
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    serve(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()));
                } catch (Exception e) {
                    if (!socket.isClosed()) System.out.println("[relay] " + e);
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        if (socket != null) socket.close();
    }

    /** The PC side: an export of a new certificate under the given password; returns the QR text. */
    public synchronized String open(String password) {
        String session = String.format("%012d", new SecureRandom().nextLong() & 0xFFFFFFFFFL);
        passwords.put(session, password);
        return "CERTQR1:" + session;
    }

    private void serve(DataInputStream in, DataOutputStream out) throws Exception {
        String text = in.readUTF();
        in.readUTF();
        Matcher m = TEXT.matcher(text);
        String password;
        synchronized (this) {
            password = m.matches() ? passwords.remove(m.group(2)) : null;
        }
        int status = !m.matches() ? -3115 : !m.group(1).equals("1") ? -3113 : password == null ? -3114 : 0;
        out.writeInt(status);
        if (status == 0) {
            CardFixture made = new CardFixture("8001011234567", password);
            byte[] cert = made.cert.getEncoded();
            out.writeInt(cert.length);
            out.write(cert);
            out.writeInt(made.encryptedKey.length);
            out.write(made.encryptedKey);
        }
        out.flush();
    }

    /** The PC page drawing the text as a QR code into a PNG file. */
    public static File showQr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
        }
        File file = File.createTempFile("scan", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }
}

package app.secure;

import static org.junit.Assert.assertEquals;

import app.crypto2.SocketConnection;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

public class SessionBaseTest {
    // a relay field's one-byte length of 128 or more is read as that length
    @Test
    public void longLengthPrefixedFieldIsRead() {
        byte[] data = new byte[201];
        data[0] = (byte) 200;
        Arrays.fill(data, 1, data.length, (byte) 'a');
        assertEquals(200, new SecureSession("", 0).decodeString(data).length());
    }

    // a reply body that the peer cuts short is an error, not a body padded with zeros
    @Test(expected = EOFException.class)
    public void bodyCutShortIsAnError() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (ServerSocket server = new ServerSocket(0, 1, loopback)) {
            new Thread(() -> {
                try (Socket peer = server.accept()) {
                    peer.getOutputStream().write(new byte[3]);
                } catch (IOException ignored) {
                }
            }).start();
            new SocketConnection(loopback.getHostAddress(), server.getLocalPort()).readFully(new byte[5]);
        }
    }
}

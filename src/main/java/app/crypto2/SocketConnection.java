/*
 * Wraps a blocking TCP socket in data streams. The constructor resolves the host, connects and
 * opens both streams, logging each failure and rethrowing it as NetworkException. read, readFully
 * and write use the streams directly, so they need a successfully built instance that has not been
 * closed. close shuts the input stream, the output stream and the socket in that order.
 */
package app.crypto2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import app.util2.AppLog;

public final class SocketConnection {
	protected Socket socket = null;
	protected DataOutputStream output = null;
	protected DataInputStream input = null;
	private boolean m_bClosed = false;

	public SocketConnection(String host, int port) throws NetworkException {
		try {
			InetAddress address = InetAddress.getByName(host);
			socket = new Socket(address, port);
		} catch (UnknownHostException e) {
			AppLog.logException(e);
			throw new NetworkException(e.getMessage());
		} catch (IOException e) {
			AppLog.logException(e);
			throw new NetworkException(e.getMessage());
		}
		
		try {
			output = new DataOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			AppLog.logException(e);
			throw new NetworkException(e.getMessage());
		}

		try {
			input = new DataInputStream(socket.getInputStream());
		} catch (IOException e) {
			AppLog.logException(e);
			throw new NetworkException(e.getMessage());
		}
	}

	/**
	 * Each field is set to null only after its own close succeeds. An IOException stops the
	 * method, leaving later resources open and the failed one non-null, so a repeated call tries
	 * again. After a full close, further calls do nothing.
	 */
	public void close() throws NetworkException {
		if (input != null) {
			try {
				input.close();
				input = null;
			} catch (IOException e) {
				e.printStackTrace();
				throw new NetworkException(new StringBuilder().insert(0, ObfuscatedStrings.decodeString("")).append(e.getMessage()).toString());
			}
		}

		if (output != null) {
			try {
				output.close();
				output = null;
			} catch (IOException e) {
				e.printStackTrace();
				throw new NetworkException(new StringBuilder().insert(0, RsaPublicKey.unmask("")).append(e.getMessage()).toString());
			}
		}

		if (socket != null) {
			try {
				socket.close();
				socket = null;
			} catch (IOException e) {
				e.printStackTrace();
				throw new NetworkException(new StringBuilder().insert(0, ObfuscatedStrings.decodeString("")).append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * Makes one read call, which may fill only part of buf, and the count of bytes read is not
	 * returned.
	 */
	public void read(byte[] buf) throws IOException {
		input.read(buf);
	}

	/**
	 * Loops until buf is full. End of stream before that throws EOFException, with the bytes
	 * already read left in buf. An empty buffer returns at once.
	 */
	public void readFully(byte[] buf) throws IOException {
		int requested = buf.length;
		int currentOffset = 0;
		
		while (requested > 0) {
			int bytesRead = input.read(buf, currentOffset, requested);
			if (bytesRead == -1) {
				throw new EOFException();
			} else {
				requested = requested - bytesRead;
				currentOffset += bytesRead;
			}
		}
	}

	/**
	 * After close, output is null, so this throws NullPointerException.
	 */
	public void write(byte[] buf) throws IOException {
		output.write(buf);
	}
}

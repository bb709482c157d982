package app.secure;

import app.crypto2.FileUtil;
import app.crypto2.NetworkException;
import app.crypto2.ParsedRecord;
import app.crypto2.ResultException;
import app.crypto2.RsaPublicKey;
import app.crypto2.SocketConnection;

import java.io.IOException;
import java.util.Hashtable;

public final class SecureSession extends SessionBase {

    /** Setting that names the relay host in place of the one the caller gives (runs point it at this machine). */
    public static final String RELAY_HOST_PROPERTY = "relay.host";

    /**
     * Represents the per-session secret derived during the handshake phase.
     */
    private byte[] sessionKey = null;

    /**
     * Numeric session identifier generated during the handshake phase.
     */
    public String sessionId = null;

    /**
     * Initialization vector derived for block encryption operations.
     */
    private byte[] iv = new byte[16];

    /**
     * Key material used for block encryption operations.
     */
    private byte[] key = new byte[16];

    /**
     * Padding payload appended to command messages.
     */
    private byte[] padding = null;

    /**
     * Primary socket connection maintained for the session lifecycle.
     */
    SocketConnection connection = null;

    /**
     * Secondary socket connection used for supplementary operations.
     */
    SocketConnection secondaryConnection = null;

    /**
     * Connection slot not used by this class.
     */
    SocketConnection pendingConnection = null;

    private String host;
    private int port;

	public SecureSession(String host, int port) {
        this(host, port, new byte[5]);
    }

    public SecureSession(String host, int port, byte[] padding) {
        this.host = System.getProperty(RELAY_HOST_PROPERTY, host);
        this.port = port;
        if(padding == null) {
        	this.padding = new byte[5];
        } else {
        	this.padding = padding;
        }
    }

    private Hashtable errorResult(String msg) {
        Hashtable res = new Hashtable();
        res.put(ParsedRecord.decodeString(""), msg);
        res.put(RsaPublicKey.unmask(""), FileUtil.getInstance().getMessage(msg));
        return res;
    }

    /**
     * Reads a 44-byte header and the following body from the connection and
     * decrypts the body when the header and body names match.
     * @param conn the socket connection to read from
     * @return Hashtable with the parsed response values
     */
    private Hashtable readResponse(SocketConnection conn) {
        byte[] header = new byte[44];
        Hashtable result = new Hashtable();

        try {
            conn.read(header);
        } catch (IOException ex) {
            ex.printStackTrace();
            result.put(RsaPublicKey.unmask(""), "");
            result.put(ParsedRecord.decodeString(""), FileUtil.getInstance().getMessage(""));
            return result;
        }

        String name = this.readMagic(header);
        if(!name.equals(RsaPublicKey.unmask("")) && !name.equals(ParsedRecord.decodeString(""))
        && !name.equals(RsaPublicKey.unmask("")) && !name.equals(ParsedRecord.decodeString(""))) {
            result.put(RsaPublicKey.unmask(""), "");
            result.put(ParsedRecord.decodeString(""), FileUtil.getInstance().getMessage(""));
            return result;
        }

        int length;
        try {
            length = this.parseLength(header);
        } catch (ProtocolException2 ex) {
            ex.printStackTrace();
            result.put(RsaPublicKey.unmask(""), "");
            result.put(ParsedRecord.decodeString(""), FileUtil.getInstance().getMessage(""));
            return result;
        }

        byte[] body = new byte[length];
        try {
            conn.readFully(body);
        } catch (IOException ex) {
            ex.printStackTrace();
            result.put(RsaPublicKey.unmask(""), "");
            result.put(ParsedRecord.decodeString(""), FileUtil.getInstance().getMessage(""));
            return result;
        }

        String version = this.readName(body);
        String msgName = this.decodeString(body);
        result.put(RsaPublicKey.unmask(""), msgName);
        result.put(ParsedRecord.decodeString(""), version);

        if(name.equals(RsaPublicKey.unmask(""))) {
            if(msgName.equals(ParsedRecord.decodeString(""))) {
                byte[] decrypted;
                try {
                    decrypted = this.decryptBlock(body, this.iv, key);
                } catch (ProtocolException2 ex) {
                    ex.printStackTrace();
                    result.put(RsaPublicKey.unmask(""), "");
                    result.put(ParsedRecord.decodeString(""), FileUtil.getInstance().getMessage(""));
                    return result;
                } catch (ResultException ex) {
                    ex.printStackTrace();
                    result.put(RsaPublicKey.unmask(""), "");
                    result.put(ParsedRecord.decodeString(""), FileUtil.getInstance().getMessage(""));
                    return result;
                }

                byte[] body2 = this.readLeadingBlock(decrypted);
                byte[] sessionData = this.extractFirstPayload(decrypted);

                result.put(RsaPublicKey.unmask(""), body2);
                result.put(ParsedRecord.decodeString(""), sessionData);
                return result;
            } else if(msgName.equals(RsaPublicKey.unmask(""))) {
                byte[] decrypted;
                try {
                    decrypted = this.decryptBlock(body, this.iv, key);
                } catch (ProtocolException2 ex) {
                    ex.printStackTrace();
                    result.put(ParsedRecord.decodeString(""), "");
                    result.put(RsaPublicKey.unmask(""), FileUtil.getInstance().getMessage(""));
                    return result;
                } catch (ResultException ex) {
                    ex.printStackTrace();
                    result.put(ParsedRecord.decodeString(""), "");
                    result.put(RsaPublicKey.unmask(""), FileUtil.getInstance().getMessage(""));
                    return result;
                }

                byte[] bodyData = this.readLeadingBlock(decrypted);
                byte[] messageName = this.extractFirstPayload(decrypted);
                byte[] body2 = this.extractFourthBlock(decrypted);
                byte[] lastBlock = this.extractSecondBlock(decrypted);

                result.put(ParsedRecord.decodeString(""), bodyData);
                result.put(RsaPublicKey.unmask(""), messageName);
                result.put(ParsedRecord.decodeString(""), body2);
                result.put(RsaPublicKey.unmask(""), lastBlock);
            }
        }

        return result;
    }

    /**
     * Performs the handshake over the primary connection and returns the
     * parsed response.
     * @return Hashtable with the parsed response values
     */
    public Hashtable connect() {
        Hashtable result = new Hashtable();

        // Set up session keys
        Hashtable handshake = this.createHandshake();

        this.sessionKey = this.getSessionKey(handshake);
        this.sessionId = (String) handshake.get(ParsedRecord.decodeString(""));
        this.key = (byte[]) handshake.get(RsaPublicKey.unmask(""));
        this.iv = (byte[]) handshake.get(ParsedRecord.decodeString(""));

        byte[] packet;
        try {
            packet = this.buildPacket(RsaPublicKey.unmask(""), this.sessionKey, this.padding);
        } catch (ProtocolException2 e) {
            return errorResult("");
        }

        // Creating a connection
        try {
			connection = new SocketConnection(host, port);
		} catch (NetworkException e) {
			return errorResult("");
		}


		// Sending a packet
		try {
			connection.write(packet);
		} catch (IOException e) {
			result.put(ParsedRecord.decodeString(""), "");
			result.put(RsaPublicKey.unmask(""), FileUtil.getInstance().getMessage(""));
			try {
				connection.close();
			} catch (NetworkException e1) {}
			return result;
		}

		Hashtable response = this.readResponse(connection);
		String statusName = (String) response.get(ParsedRecord.decodeString(""));
		if(!statusName.substring(0, 2).equals(RsaPublicKey.unmask(""))) {
			try {
				connection.close();
			} catch (NetworkException e1) {}
			return response;
		}

		response.put(ParsedRecord.decodeString(""), this.sessionId);

		try {
			connection.close();
		} catch (NetworkException e1) {}
		return response;
    }

    public Hashtable connectSecondary() {
        Hashtable result = new Hashtable();

        byte[] packet;
        try {
            packet = this.buildPacket(ParsedRecord.decodeString(""), this.sessionKey, this.padding);
        } catch (ProtocolException2 e) {
            result.put(RsaPublicKey.unmask(""), "");
			result.put(ParsedRecord.decodeString(""), FileUtil.getInstance().getMessage(""));
            return result;
        }

        // Creating a connection
        try {
			secondaryConnection = new SocketConnection(host, port);
		} catch (NetworkException e) {
        	result.put(RsaPublicKey.unmask(""), "");
			result.put(ParsedRecord.decodeString(""), FileUtil.getInstance().getMessage(""));
			return result;
		}


		// Sending a packet
		try {
			secondaryConnection.write(packet);
		} catch (IOException e) {
			result.put(RsaPublicKey.unmask(""), "");
			result.put(ParsedRecord.decodeString(""), FileUtil.getInstance().getMessage(""));
			try {
				secondaryConnection.close();
			} catch (NetworkException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		Hashtable response = this.readResponse(secondaryConnection);
		String statusName = (String) response.get(RsaPublicKey.unmask(""));
		if(!statusName.substring(0, 1).equals(ParsedRecord.decodeString(""))) {
			try {
				secondaryConnection.close();
			} catch (NetworkException e1) {}
			return response;
		}

		try {
			secondaryConnection.close();
		} catch (NetworkException e1) {}
		return response;
    }
}

package app.apdu;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import app.crypto.OtaCardClient;
import app.security.CardException;
import app.security.CmsSignedDataBuilder;
import app.security.PrivateKeyDecoder;
import app.security.PrivateKeyInfo;

import com.cysanix.smarttouch.sem.applet.SEIO;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;
import com.cysanix.smarttouch.sem.tools.smartcard.UiccSmartcard;
import com.priralio.mobiletoken.USIMApplication;

/**
 * Certificate applet in the USIM. Builds the APDUs itself and sends them through the channel of
 * its operator: 1 SKT (SEIO), 2 KT (USIM manager client), 3 LG U+ (Open Mobile API).
 * Rooms hold a certificate, its private key and the key's random value (VID).
 */
public class AppletLib {

	private static final byte CLA = (byte) 0x80;
	private static final byte CLA_CHAIN = (byte) 0x90;
	private static final byte INS_CHANGE_PIN = 0x24;
	private static final byte INS_GET_DATA = (byte) 0xCA;
	private static final byte INS_RESET = (byte) 0xE0;
	private static final byte INS_LIST = 0x10;
	private static final byte INS_READ = 0x12;
	private static final byte INS_STORE = 0x14;
	private static final byte INS_DELETE = 0x16;
	private static final byte INS_VID_RANDOM = 0x18;
	private static final byte INS_VERIFY_VID = 0x1A;
	private static final byte INS_SIGN = 0x2A;

	/** SHA-256 DigestInfo prefix of PKCS#1 v1.5 signatures. */
	private static final byte[] SHA256_DIGEST_INFO = {
		0x30, 0x31, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20
	};

	private static final AppletLib[] instances = new AppletLib[4];

	private final int operator;
	private boolean initialized = false;
	private SEIO seio;
	private OtaCardClient otaClient;
	private AbstractSmartcard uicc;
	private byte[] aid = ApduConstants.commandTemplateA;
	private String appletKey;
	private final byte[] handle = new byte[57];
	private final CmsSignedDataBuilder cmsBuilder = new CmsSignedDataBuilder();

	private AppletLib(int operator) {
		this.operator = operator;
	}

	/**
	 * One library per operator: 1 SKT, 2 KT, 3 LG U+.
	 */
	public static synchronized AppletLib getInstance(int operator) {
		if (instances[operator] == null) {
			instances[operator] = new AppletLib(operator);
		}
		return instances[operator];
	}

	/** LG U+ channel: the USIM through the platform Open Mobile API. */
	public void initialize() throws ApduException {
		if (operator != 3) throw new ApduException(-131);
		if (uicc == null) uicc = new UiccSmartcard(USIMApplication.getAppContext());
		initialized = uicc.connect() >= 0;
		if (!initialized) throw new ApduException("USIM is not reachable", -201);
	}

	/** SKT channel through the SEIO agent component. */
	public void initialize(int channel, SEIO seio) throws ApduException {
		if (operator != 1) throw new ApduException(-111);
		if (seio == null) throw new ApduException(-112);
		this.seio = seio;
		// the SKT applet (A0000003212E4E412E00009800), the one AppletInstaller issues
		this.aid = ApduConstants.commandTemplateB;
		this.initialized = true;
	}

	/** KT channel through the USIM manager; the handle comes from the manager's status. */
	public void setupApplet(byte[] aid, byte[] key, OtaCardClient client) throws ApduException {
		if (operator != 2) throw new ApduException(-121);
		if (client == null) throw new ApduException(-122);
		if (key == null || key.length == 0) throw new ApduException(-124);
		this.otaClient = client;
		this.appletKey = new String(key);
		this.aid = selectCommand(aid);
		int[] handleLen = new int[1];
		if (client.sendData(handle, handleLen) != 0) {
			initialized = false;
			throw new ApduException("USIM manager is not connected", -201);
		}
		this.initialized = true;
	}

	private static byte[] selectCommand(byte[] aid) {
		if (aid == null) return ApduConstants.commandTemplateA;
		byte[] apdu = new byte[5 + aid.length];
		System.arraycopy(ApduConstants.commandTemplateA, 0, apdu, 0, 4);
		apdu[4] = (byte) aid.length;
		System.arraycopy(aid, 0, apdu, 5, aid.length);
		return apdu;
	}

	/** Sends one APDU over the operator channel and returns data + SW. */
	private byte[] transmit(byte[] apdu) throws ApduException {
		if (!initialized) throw new ApduException(-101);
		byte[] response = new byte[260];
		int length;
		if (operator == 2) {
			int[] responseLen = new int[1];
			long rc;
			if (apdu[1] == (byte) 0xA4) {
				// The manager selects only through the named exchange, which carries the applet key.
				rc = otaClient.sendEncrypted(handle, apdu, appletKey, response, responseLen, aid);
			} else {
				rc = otaClient.sendPacket(handle, apdu, 0, response, responseLen);
			}
			if (rc != 0) throw new ApduException("USIM manager error " + rc, -201);
			length = responseLen[0];
		} else if (operator == 1) {
			length = seio.transmit(apdu, response);
			if (length < 0) throw new ApduException("SEIO transmit error", -201);
		} else if (operator == 3) {
			response = uicc.transmit(apdu);
			if (response == null) throw new ApduException("USIM channel error", -201);
			length = response.length;
		} else {
			throw new ApduException(-903);
		}
		return Arrays.copyOf(response, length);
	}

	/** Sends an APDU and collects the rest of a long answer with GET RESPONSE (SW 61xx). */
	private byte[] exchange(byte[] apdu) throws ApduException {
		byte[] response = transmit(apdu);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		while (response.length >= 2 && response[response.length - 2] == 0x61) {
			data.write(response, 0, response.length - 2);
			response = transmit(ApduConstants.getDataTemplate);
		}
		data.write(response, 0, response.length);
		return data.toByteArray();
	}

	private static byte[] command(byte ins, int p1, byte[] data) {
		int lc = data == null ? 0 : data.length;
		byte[] apdu = new byte[5 + lc];
		apdu[0] = CLA;
		apdu[1] = ins;
		apdu[2] = (byte) p1;
		apdu[4] = (byte) lc;
		if (lc > 0) System.arraycopy(data, 0, apdu, 5, lc);
		return apdu;
	}

	private static int statusWord(byte[] response) {
		return ((response[response.length - 2] & 0xFF) << 8) | (response[response.length - 1] & 0xFF);
	}

	private static byte[] body(byte[] response) throws ApduException {
		ResponseChecker.checkResponseCode(response);
		return Arrays.copyOf(response, response.length - 2);
	}

	/** Selects the applet; false when it is absent (6A82). */
	private boolean select() throws ApduException {
		byte[] response = transmit(aid);
		if (response.length >= 2 && statusWord(response) == 0x6A82) return false;
		ResponseChecker.checkResponseCode(response);
		return true;
	}

	private void selectApplet() throws ApduException {
		if (!select()) throw new ApduException("code [6A82 : applet not installed]");
	}

	public boolean isAppletInstalled() throws ApduException {
		return select();
	}

	public String getAppletVersion() throws ApduException {
		selectApplet();
		return new String(body(exchange(command(INS_GET_DATA, 0, null))));
	}

	private static void checkPin(byte[] response) throws ApduException {
		int left = ResponseChecker.checkVerifyPinResponse(response);
		if (left == 10) return;
		throw new ApduException(-310 - left);
	}

	private void verifyPinSelected(byte[] pin) throws ApduException {
		if (pin == null || pin.length != 8) throw new ApduException(-301);
		byte[] apdu = new byte[13];
		System.arraycopy(ApduConstants.selectResponseTemplate, 0, apdu, 0, 5);
		System.arraycopy(pin, 0, apdu, 5, 8);
		checkPin(transmit(apdu));
	}

	/** 8-byte PIN, 10 tries: -311..-319 wrong with 1..9 tries left, -310 blocked. */
	public void verifyPin(byte[] pin) throws ApduException {
		selectApplet();
		verifyPinSelected(pin);
	}

	public void changePin(byte[] oldPin, byte[] newPin) throws ApduException {
		if (oldPin == null || oldPin.length != 8) throw new ApduException(-301);
		if (newPin == null || newPin.length != 8) throw new ApduException(-302);
		selectApplet();
		byte[] apdu = new byte[21];
		apdu[1] = INS_CHANGE_PIN;
		apdu[3] = 0x01;
		apdu[4] = 0x10;
		System.arraycopy(oldPin, 0, apdu, 5, 8);
		System.arraycopy(newPin, 0, apdu, 13, 8);
		checkPin(transmit(apdu));
	}

	/** Wipes every room and sets the PIN back to its default with full tries. */
	public void resetApplet() throws ApduException {
		selectApplet();
		body(transmit(command(INS_RESET, 0, null)));
	}

	/** One byte per room: 1 holds a certificate, 0 is empty. */
	private byte[] rooms() throws ApduException {
		selectApplet();
		return body(exchange(command(INS_LIST, 0, null)));
	}

	public int getCertCount() throws ApduException {
		int count = 0;
		for (byte room : rooms()) if (room != 0) count++;
		return count;
	}

	public int getEmptyRoomCount() throws ApduException {
		int count = 0;
		for (byte room : rooms()) if (room == 0) count++;
		return count;
	}

	public int[] getCertificateIndexes() throws ApduException {
		byte[] rooms = rooms();
		int[] indexes = new int[rooms.length];
		int count = 0;
		for (int i = 0; i < rooms.length; i++) if (rooms[i] != 0) indexes[count++] = i;
		return Arrays.copyOf(indexes, count);
	}

	public byte[] getCert(int index) throws ApduException {
		selectApplet();
		return body(exchange(command(INS_READ, index, null)));
	}

	/** Index of the room holding this certificate (DER), -1 when none. */
	public int findCertIndex(byte[] certDer) throws ApduException {
		for (int index : getCertificateIndexes()) {
			if (Arrays.equals(getCert(index), certDer)) return index;
		}
		return -1;
	}

	private static PrivateKeyDecoder decodeKey(byte[] encKey, byte[] password) throws ApduException {
		PrivateKeyDecoder decoder = new PrivateKeyDecoder();
		try {
			if (decoder.decryptPrivateKey(encKey, password) != null) return decoder;
		} catch (CardException e) {
			// a wrong password fails the decryption
		}
		throw new ApduException("Private key password is wrong", -2125);
	}

	/** Checks the private key password by decrypting the key. */
	public boolean verifyPassword(byte[] encKey, byte[] password) throws ApduException {
		try {
			decodeKey(encKey, password).clearKeyInfo();
			return true;
		} catch (ApduException e) {
			return false;
		}
	}

	private static void putTlv(ByteArrayOutputStream out, int tag, byte[] value) {
		out.write(tag);
		out.write(value.length >> 8);
		out.write(value.length);
		out.write(value, 0, value.length);
	}

	/**
	 * Decrypts the key with its password and stores certificate, key and the key's random value
	 * in a free room. A certificate already stored is refused with -320.
	 */
	public void putCertAndKey(byte[] cert, byte[] encKey, byte[] certPwd, byte[] pin) throws ApduException {
		PrivateKeyDecoder decoder = decodeKey(encKey, certPwd);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			PrivateKeyInfo keyInfo = decoder.getKeyInfo();
			putTlv(data, 1, cert);
			putTlv(data, 2, keyInfo.getContent());
			putTlv(data, 3, keyInfo.getDigest());
		} catch (CardException e) {
			throw new ApduException(e.getMessage());
		} finally {
			decoder.clearKeyInfo();
		}
		selectApplet();
		verifyPinSelected(pin);
		byte[] payload = data.toByteArray();
		byte[] response = null;
		for (int offset = 0; offset < payload.length; offset += 255) {
			byte[] apdu = command(INS_STORE, 0, Arrays.copyOfRange(payload, offset, Math.min(payload.length, offset + 255)));
			if (offset + 255 < payload.length) apdu[0] = CLA_CHAIN;
			response = transmit(apdu);
			if (statusWord(response) == 0x6A89) throw new ApduException("certificate already stored", -320);
			ResponseChecker.checkResponseCode(response);
		}
		Arrays.fill(payload, (byte) 0);
	}

	public void deleteCert(int index, byte[] pin) throws ApduException {
		selectApplet();
		verifyPinSelected(pin);
		body(transmit(command(INS_DELETE, index, null)));
	}

	/** RSA PKCS#1 v1.5 signature made in the card over the DigestInfo. */
	private byte[] signDigestInfo(byte[] digestInfo, int index, byte[] pin) throws ApduException {
		selectApplet();
		verifyPinSelected(pin);
		return body(exchange(command(INS_SIGN, index, digestInfo)));
	}

	private static byte[] sha256DigestInfo(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
			byte[] info = Arrays.copyOf(SHA256_DIGEST_INFO, SHA256_DIGEST_INFO.length + digest.length);
			System.arraycopy(digest, 0, info, SHA256_DIGEST_INFO.length, digest.length);
			return info;
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** PKCS#1 v1.5 (SHA-256) signature of data with the key of room index. */
	public byte[] signPkcs1(byte[] data, int index, byte[] pin) throws ApduException {
		return signDigestInfo(sha256DigestInfo(data), index, pin);
	}

	/** Koscom simple signature: the card's PKCS#1 signature. */
	public byte[] koscomSimpleSign(byte[] data, int index, byte[] pin) throws ApduException {
		return signPkcs1(data, index, pin);
	}

	/** CMS SignedData over data, signed attributes (content type, time, digest) included. */
	private byte[] signCms(byte[] data, int index, byte[] time, byte[] pin) throws ApduException {
		byte[] cert = getCert(index);
		try {
			byte[] authAttr = time == null ? cmsBuilder.encodeAuthenticatedAttr(data) : cmsBuilder.encodeAuthenticatedAttrWithTime(data, time);
			// The signature covers the attributes as a SET.
			byte[] signedAttr = authAttr.clone();
			signedAttr[0] = 0x31;
			byte[] signature = signPkcs1(signedAttr, index, pin);
			return cmsBuilder.encodeContentInfoWithAuth(data, cert, signature, authAttr);
		} catch (CardException e) {
			throw new ApduException(e.getMessage());
		}
	}

	public byte[] signCmsP7(byte[] data, int index, int flag, byte[] pin) throws ApduException {
		return signCms(data, index, null, pin);
	}

	/** Koscom P7: the card's CMS SignedData. */
	public byte[] signKoscomP7(byte[] data, int index, int flag, byte[] pin) throws ApduException {
		return signCms(data, index, null, pin);
	}

	/** time: signing time as ASCII epoch seconds. */
	public byte[] signCmsWithTime(byte[] data, int index, byte[] time, byte[] pin) throws ApduException {
		return signCms(data, index, time, pin);
	}

	/** Queues an unsigned attribute for signUnauthAttrsBase64. */
	public void addUnauthAttribute(byte[] oid, byte[] value) throws ApduException {
		try {
			cmsBuilder.addUnauthAttribute(oid, value);
		} catch (CardException e) {
			throw new ApduException(e.getMessage());
		}
	}

	/** Adds the queued unsigned attributes to a Base64 SignedData. */
	public byte[] signUnauthAttrsBase64(byte[] signedBase64) throws ApduException {
		try {
			return cmsBuilder.addUnauthAttributesBase64(signedBase64);
		} catch (CardException e) {
			throw new ApduException(e.getMessage());
		}
	}

	/** The random value kept with the key of room index (PIN checked). */
	public byte[] getVidRandom(int index, byte[] pin) throws ApduException {
		selectApplet();
		verifyPinSelected(pin);
		return body(exchange(command(INS_VID_RANDOM, index, null)));
	}

	/** True when vidrandom is the random of room index and, with the id number rcv, gives the VID of its certificate. */
	public boolean verifyVid(byte[] rcv, int index, byte[] vidrandom) throws ApduException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		putTlv(data, 1, rcv);
		putTlv(data, 2, vidrandom);
		selectApplet();
		byte[] response = transmit(command(INS_VERIFY_VID, index, data.toByteArray()));
		if (statusWord(response) == 0x6300) return false;
		ResponseChecker.checkResponseCode(response);
		return true;
	}
}

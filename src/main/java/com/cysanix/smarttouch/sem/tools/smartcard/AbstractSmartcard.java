package com.cysanix.smarttouch.sem.tools.smartcard;

import app.util2.HexCodec;

/**
 * APDU access to the USIM. A subclass provides the channel; the commands built on it are here.
 */
public abstract class AbstractSmartcard {

	/** SW 9000 */
	public static final byte[] RESULT_SUCCESS = { (byte) 0x90, (byte) 0x00 };
	/** SW 6700: wrong length */
	public static final byte[] ERROR_LENGTH = { (byte) 0x67, (byte) 0x00 };
	/** SW 6A86: incorrect P1 P2 */
	public static final byte[] ERROR_P1P2 = { (byte) 0x6A, (byte) 0x86 };
	/** SW 6A82: applet (file) not found */
	public static final byte[] ERROR_NOT_FOUND_AID = { (byte) 0x6A, (byte) 0x82 };

	/**
	 * Opens a channel to the card.
	 *
	 * @return channel id, negative on failure
	 */
	public abstract int connect();

	/**
	 * Closes the channel.
	 *
	 * @return the closed channel id, negative on failure
	 */
	public abstract int disconnect();

	/**
	 * @return the open channel id, negative when none is open
	 */
	public abstract int getChannel();

	public abstract byte[] getATR();

	/**
	 * Sends one command APDU.
	 *
	 * @return response data with status word, null on failure
	 */
	public abstract byte[] transmit(byte[] apdu);

	/**
	 * @return true when the response ends with 9000
	 */
	public boolean isResponseSuccess(byte[] response) {
		if (null == response || response.length < 2) {
			return false;
		}

		return response[response.length - 2] == RESULT_SUCCESS[0] && response[response.length - 1] == RESULT_SUCCESS[1];
	}

	/**
	 * SELECT by AID (00 A4 04 00 Lc AID 00).
	 */
	public byte[] cmdSELECT(byte[] aid) {
		return cmdSELECT("00A40400", aid);
	}

	/**
	 * SELECT by AID with the given command header (CLA INS P1 P2 as hex).
	 */
	public byte[] cmdSELECT(String header, byte[] aid) {
		byte[] head = HexCodec.hexToBytes(header);
		byte[] apdu = new byte[head.length + 1 + aid.length + 1];

		System.arraycopy(head, 0, apdu, 0, head.length);
		apdu[head.length] = (byte) aid.length;
		System.arraycopy(aid, 0, apdu, head.length + 1, aid.length);

		return transmit(apdu);
	}
}

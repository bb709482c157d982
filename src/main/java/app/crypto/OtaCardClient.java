/*
 * Runs over-the-air card operations on top of CardServiceBase. installOta and deleteOta go through
 * the asynchronous send path, and ReplyCallbackAdapter turns each reply into a message on the
 * handler passed in. The other methods call cardService directly and return its long result, or
 * 7007 when not connected and 7005 when the call throws.
 */
package app.crypto;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import version.ParcelableResult;

public class OtaCardClient extends CardServiceBase {

	/**
	 * One adapter serves every request and reads handler only when a reply arrives, so replies to
	 * an earlier request go to the handler of the latest install or delete call.
	 */
	private ReplyCallback callback = new ReplyCallbackAdapter(this);
	private Bundle params;
	Handler handler;

	public OtaCardClient() {
	}

	public void installOta(byte[] handle, byte[] otaData, String aid, String curTime, String sid, Handler handler) {
		this.handler = handler;
		// Arguments go under keys unlike their names: otaData under "aid", aid under "aidKey",
		// curTime under "cardID", sid under "cardCo".
		params = new Bundle();
		params.putByteArray("handle", handle);
		params.putByteArray("aid", otaData);
		params.putString("aidKey", aid);
		params.putString("cardID", curTime);
		params.putString("cardCo", sid);
		params.putString("otaType", "I");

		// Install and delete share message 258 and differ only in otaType, "I" here and "D" in
		// deleteOta.
		send(258, params, callback);
	}

	public void deleteOta(byte[] handle, byte[] otaData, String aid, String curTime, String sid, Handler handler) {
		this.handler = handler;
		params = new Bundle();
		params.putByteArray("handle", handle);
		params.putByteArray("aid", otaData);
		params.putString("aidKey", aid);
		params.putString("cardID", curTime);
		params.putString("cardCo", sid);
		params.putString("otaType", "D");

		send(258, params, callback);
	}

	public long sendRequest(byte[] resultData, byte[] responseData, int[] responseLen) {
		try {
			if (this.cardService == null) {
				return 7007;
			}
			return this.cardService.encryptData(resultData, responseData, responseLen);
		} catch (Exception e) {
			return 7005;
		}
	}

	public long sendEncrypted(byte[] resultData, byte[] otaData, String aid, byte[] responseData, int[] responseLen, byte[] response) {
		try {
			if (this.cardService == null) {
				return 7007;
			}
			return this.cardService.exchangeDataWithName(resultData, otaData, aid, responseData, responseLen, response);
		} catch (RemoteException e) {
			return 7005;
		}
	}

	public long sendCommand(byte[] otaData, byte dac) {
		try {
			if (this.cardService == null) {
				return 7007;
			}
			return this.cardService.setFlag(otaData, dac);
		} catch (Exception e) {
			return 7005;
		}
	}

	public long sendData(byte[] resultData, int[] responseLen) {
		try {
			if (this.cardService == null) {
				return 7007;
			}
			return this.cardService.getStatus(resultData, responseLen);
		} catch (Exception e) {
			return 7005;
		}
	}

	public long sendPacket(byte[] resultData, byte[] command, int id, byte[] responseData, int[] responseLen) {
		try {
			long returnCode = 0;
			if (this.cardService == null) {
				return 7007;
			}
			// Commands of three bytes or fewer and those with instruction byte 0xA4 are rejected.
			if (command == null || command.length <= 2) {
				// Reached for null or at most two bytes, so a three-byte command passes on to the
				// next check.
				return 2;
			}
			// -92 is 0xA4 as a signed byte; index 1 exists because length is at least three here.
			if (command[1] == -92) {
				return 2;
			}
			returnCode = this.cardService.exchangeData(resultData, command, id, responseData, responseLen);
			return returnCode;
		} catch (Exception e) {
			return 7005;
		}
	}

	public long sendSecure(byte[] resultData, byte[] responseData, int[] responseLen) {
		try {
			if (this.cardService == null) {
				return 7007;
			}
			return this.cardService.updateRecord(resultData, responseData, responseLen);
		} catch (RemoteException e) {
			return 7005;
		}
	}

	public long getVersion(StringBuilder versionNumber) {
		long returnCode = 0;
		try {
			if (this.cardService == null) {
				return 7007;
			}
			ParcelableResult parcelableResult = new ParcelableResult();
			int[] version = new int[1];
			returnCode = this.cardService.registerCallback(parcelableResult, version);
			// The value is appended, so any text already in versionNumber becomes part of the
			// compared string.
			versionNumber.append(parcelableResult.getValue());
			String result = versionNumber.toString();
			// Versions numerically lower than "2.1.5" are rejected.
			int comResult = compareVersions(result, "2.1.5");
			// Comparison is numeric per dot-separated part: "2.1.4" returns 7004, while "2.1.10"
			// and "2.2" pass and the service's return code is returned.
			if (comResult < 0) {
				return 7004;
			}
			return returnCode;
		} catch (RemoteException e) {
			return 7005;
		} catch (RuntimeException runtimeError) {
			// Covers, for example, a numeric part too long for Long.parseLong in compareVersions.
			return 7008;
		}
	}

	/**
	 * Compares dot-separated parts as numbers using each part's leading digits; missing or
	 * digitless parts count as 0, so "2.1" equals "2.1.0" and "2.1.5-beta" compares like "2.1.5".
	 */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].replaceFirst("\\D.*", "") : "";
			String q = i < y.length ? y[i].replaceFirst("\\D.*", "") : "";
			long m = p.isEmpty() ? 0 : Long.parseLong(p);
			long n = q.isEmpty() ? 0 : Long.parseLong(q);
			if (m != n) {
				return m < n ? -1 : 1;
			}
		}
		return 0;
	}

}

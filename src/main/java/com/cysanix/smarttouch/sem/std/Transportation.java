/*
 * Exposes smart-card transit operations as a singleton component built on AbstractSEM, and does so
 * in two styles. Direct queries such as getBalance or getPostPayTransList check stId and component
 * state, connect to m_oSmartcard, exchange APDUs, disconnect in a finally block and turn any
 * failure into -1, null or false. The request* methods run the same checks, then queue a worker on
 * WorkerPoolExecutor with this object as listener, and the worker later reports through
 * onDispatchFromWorker and onTerminateFromWorker, which post results to m_onSEManagerConnection on
 * m_oHandler. A check that fails before a worker is queued is reported through the same handler
 * with an error APIResultCode. checkComponentState reloads m_oSmartcard from the repository, so it
 * must run before any card access, and most entry points refuse to run while the worker pool
 * reports it is working.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPackageNameException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.TagInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestDeletePostPay;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestEnableAppletForTrans;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestEnableTransportation;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestIsTransIssued;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestIssueTransportation;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestLockAppletForTmoney;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestLockTransporatation;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestSetConfigDF;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestTransportationList;

import java.util.ArrayList;

import app.util2.AppLog;
import app.util2.ByteUtils;
import app.util2.HexCodec;
import com.skt.usp.UCPConstants;

/**
 * Implements AbstractWorker.OnWorkerListener because every request* method passes this instance to
 * its worker, so worker progress and completion come back through the two onXxxFromWorker
 * callbacks below.
 */
public class Transportation extends AbstractSEM implements AbstractWorker.OnWorkerListener {
	/**
	 * Passed to the superclass constructor and used as the key for getAppInfo in most request
	 * methods; requestTransportationList looks up getCompID() instead.
	 */
	public static final String COMPONENT_ID = "";

	/**
	 * Created on the first getInstance call and reused afterwards, so the Context given to later
	 * calls is ignored.
	 */
	private static Transportation sInstance = null;
	/**
	 * SELECT target for getTmoneyBalance and isTmoneyAvailable; its hex form is also the AID sent
	 * by requestLockTmoney and by requestTransportationEnable for TYPE_OF_TMONEY.
	 */
	private static final byte[] tmoneyAid = {};
	/**
	 * SELECT target for getCashbeeBalance and isCashbeeAvailable; its hex form is the AID
	 * requestTransportationEnable sends for TYPE_OF_CACHBEE.
	 */
	private static final byte[] cashbeeAid = {};
	/**
	 * Selected before any post-pay read or write: getMainPostPayTrans, getPostPayTransList and
	 * setPostPayTransportation all select it first.
	 */
	private static final byte[] postPayAid = {};

	/**
	 * Type codes accepted by getBalance and requestTransportationEnable; any other int is rejected
	 * as an invalid parameter.
	 */
	public static final int TYPE_OF_TMONEY = 1;
	public static final int TYPE_OF_CACHBEE = 2;

	/**
	 * Compared exactly against the running application's own package name in checkIsCashbeeApp.
	 */
	private final String cashbeePackageName = "com.ebcard.skcashbee";
	/**
	 * Holds the hex AID taken from the last SELECT response parsed by selectAndGetMainAid;
	 * getMainPostPayTrans clears it before each query and returns it afterwards, so it is null
	 * whenever no such tag was found.
	 */
	private String mainPostPayAid;

	/**
	 * 현재 앱이 Cashbee 앱인지 체크
	 * 
	 * @throws NameNotFoundException
	 * @throws STIllegarCompPermissionException
	 * @throws STIllegarPackageNameException
	 * @throws STIllegarSmartCardException
	 * @throws STIllegarStateException
	 */
	private void checkIsCashbeeApp() throws PackageManager.NameNotFoundException, STIllegarCompPermissionException, STIllegarPackageNameException, STIllegarSmartCardException,
			STIllegarStateException {
		// The component check runs first, so a disconnected component or missing smartcard is
		// reported before the package check, and m_oSmartcard is loaded for any later card access.
		this.checkComponentState();

		// Reads the package name of the calling application itself; a NameNotFoundException here
		// reaches requestLockTmoney's generic catch and becomes ERROR_UNKNOWN.
		String pkgName = this.m_oContext.getPackageManager().getPackageInfo(this.m_oContext.getPackageName(), 0).packageName;

		// Only an exact match passes; any other application gets STIllegarPackageNameException,
		// which requestLockTmoney maps to ERROR_INVALID_PACKAGE.
		if (!cashbeePackageName.equals(pkgName)) {
			throw new STIllegarPackageNameException("***** invalid application use");
		}
	}

	/**
	 * component state 및 permission 체크
	 * 
	 * @throws STIllegarCompPermissionException
	 * @throws STIllegarSmartCardException
	 * @throws STIllegarStateException
	 */
	private void checkComponentState() throws STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {
		AppLog.debug(">> beforeExecute()");

		// Without the repository neither the smartcard nor permissions can be obtained, so this is
		// reported as a not-connected state.
		if (null == this.m_oGlobalRepository)
			throw new STIllegarStateException("***** component state is not connected !!");
		// m_oSmartcard is refreshed on every check, so each method that talks to the card after
		// this call uses the repository's current smartcard object.
		this.m_oSmartcard = this.m_oGlobalRepository.getISmartcard();
		// State is tested before the smartcard, so a component that is not connected reports
		// STIllegarStateException even when the smartcard is also null.
		if (this.getState() != UCPConstants.EVENT_STATE_CONNECTED)
			throw new STIllegarStateException("***** component state is not connected !!");
		else if (null == this.m_oSmartcard) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}

		// Permission is checked last, after state and smartcard; its exception maps to
		// ERROR_COMPONENT_PERMISSION_FAIL in the request methods.
		this.m_oGlobalRepository.checkPermissionComponents(getCompID());
	}

	/**
	 * 티머니 잔액 조회
	 * 
	 * @return
	 */
	private long getTmoneyBalance() {
		// Connects, selects tmoneyAid, sends one read command and decodes the reply; any failure
		// along the way is logged and leaves the -1 result.
		AppLog.debug(">> getTmoneyBalance()");

		// -1 is the failure value, because the catch below swallows every exception and the caller
		// only sees the number.
		long balance = -1;

		try {
			if (null == this.m_oSmartcard)
				throw new Exception("[ invalid SmartCard ]");

			// Here a connect() result of zero or less counts as failure, while the post-pay
			// methods treat only negative results as failure.
			if (this.m_oSmartcard.connect() <= 0)
				throw new Exception("[ Smartcard connection failed ]");

			// The applet must be selected before the read command, since the card answers that
			// command for the currently selected application.
			byte[] selectResponse = this.m_oSmartcard.cmdSELECT("", tmoneyAid);
			if (!this.m_oSmartcard.isResponseSuccess(selectResponse)) {
				throw new Exception("[ select failed ]");
			}

			byte[] request = {};
			byte[] response = this.m_oSmartcard.transmit(request);

			// An unsuccessful status leaves balance at -1 without throwing.
			if (this.m_oSmartcard.isResponseSuccess(response)) {
				// The first four response bytes are read as a big-endian int; for example bytes 00
				// 00 27 10 give 0x2710 = 10000, which is then widened to long.
				balance = ByteUtils.readBigEndianInt(response, 0, 4);
				AppLog.debug("++ balance : [%s]", balance);
			}
		} catch (Exception e) {
			AppLog.error(e);
		} finally {
			// Disconnects on every path, including failures after connect(); the null test covers
			// the case where the first check threw.
			if (null != this.m_oSmartcard)
				this.m_oSmartcard.disconnect();
		}

		return balance;
	}

	/**
	 * 캐쉬비 잔액조회
	 * 
	 * @return
	 */
	private long getCashbeeBalance() {
		// Same connect, select, read and decode sequence as getTmoneyBalance, but aimed at
		// cashbeeAid, and it also logs the whole response.
		AppLog.debug(">> getCashbeeBalance()");

		long balance = -1;

		try {
			if (null == this.m_oSmartcard)
				throw new Exception("[ invalid SmartCard ]");

			if (this.m_oSmartcard.connect() <= 0)
				throw new Exception("[ Smartcard connection failed ]");

			byte[] selectResponse = this.m_oSmartcard.cmdSELECT("", cashbeeAid);
			if (!this.m_oSmartcard.isResponseSuccess(selectResponse)) {
				throw new Exception("[ select failed ]");
			}

			byte[] request = {};
			byte[] response = this.m_oSmartcard.transmit(request);

			if (this.m_oSmartcard.isResponseSuccess(response)) {
				// Same decoding as the other balance read: four big-endian bytes from offset 0,
				// e.g. 00 00 03 E8 gives 1000.
				balance = ByteUtils.readBigEndianInt(response, 0, 4);
				AppLog.debug("++ balance : [%s]", balance);
				// bytesToHexRange takes a start offset and a count, so this logs the full response
				// including the trailing status bytes.
				AppLog.debug("++ response : [%s]", HexCodec.bytesToHexRange(response, 0, response.length));
			}
		} catch (Exception e) {
			AppLog.error(e);
		} finally {
			if (null != this.m_oSmartcard)
				this.m_oSmartcard.disconnect();
		}

		return balance;
	}

	/**
	 * 티머니 사용가능여부 조회
	 * 
	 * @return
	 */
	private boolean isTmoneyAvailable() {
		// Availability means only that connect() succeeded and a SELECT of tmoneyAid returned a
		// success status; no further command is sent.
		AppLog.debug(">> isAvailableTMoney()");

		boolean isAvailable = false;

		try {
			if (null == this.m_oSmartcard)
				throw new Exception("[ invalid SmartCard ]");

			if (this.m_oSmartcard.connect() <= 0)
				throw new Exception("[ Smartcard connection failed ]");

			// Uses the one-argument cmdSELECT, unlike the balance read, which uses the
			// two-argument form.
			byte[] selectResponse = this.m_oSmartcard.cmdSELECT(tmoneyAid);
			if (!this.m_oSmartcard.isResponseSuccess(selectResponse)) {
				throw new Exception("[ select failed ]");
			}

			// Reached only when both connect and select succeeded; every exception path sets
			// false.
			isAvailable = true;
		} catch (Exception e) {
			isAvailable = false;
			AppLog.error(e);
		} finally {
			// Disconnects even on success, so getTranitpassYn can call this and isCashbeeAvailable
			// back to back, each with its own connect and disconnect.
			if (null != this.m_oSmartcard)
				this.m_oSmartcard.disconnect();
		}

		return isAvailable;
	}

	/**
	 * 캐쉬비 사용가능여부 조회
	 * 
	 * @return
	 */
	private boolean isCashbeeAvailable() {
		// Same check as isTmoneyAvailable, made against cashbeeAid.
		AppLog.debug(">> isAvailableCashbee()");

		boolean isAvailable = false;

		try {
			if (null == this.m_oSmartcard)
				throw new Exception("[ invalid SmartCard ]");

			if (this.m_oSmartcard.connect() <= 0)
				throw new Exception("[ Smartcard connection failed ]");

			// A failed SELECT here means the applet selected by cashbeeAid is treated as
			// unavailable.
			byte[] selectResponse = this.m_oSmartcard.cmdSELECT(cashbeeAid);
			if (!this.m_oSmartcard.isResponseSuccess(selectResponse)) {
				throw new Exception("[ select failed ]");
			}

			isAvailable = true;
		} catch (Exception e) {
			isAvailable = false;
			AppLog.error(e);
		} finally {
			if (null != this.m_oSmartcard)
				this.m_oSmartcard.disconnect();
		}

		return isAvailable;
	}

	/**
	 * application and component permission check
	 * 
	 * @param hexAppAid
	 * @throws STIllegarAidPermissionException
	 * @throws STIllegarCompPermissionException
	 * @throws STIllegarSmartCardException
	 * @throws STIllegarStateException
	 */
	private void checkAidPermission(String hexAppAid) throws STIllegarAidPermissionException, STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {
		// Runs the full component check first, which also loads m_oSmartcard, then asks the
		// repository to verify applet permission for the given hex AID.
		AppLog.debug(">> beforeExecute()");

		this.checkComponentState();
		this.m_oGlobalRepository.checkPermissionApplets(hexAppAid);
	}

	/**
	 * SELECT 응답의 Tag 값 읽기
	 * 
	 * @param APDU
	 *            SELECT 할 AID
	 * 
	 * @return 메인포스트페이 AID 조회 성공 여부
	 */
	private boolean selectAndGetMainAid(byte[] APDU) {
		// Selects the given AID on an already connected card, then walks the SELECT response item
		// by item with getTagInfo, logging the tags it recognises and copying the body of the
		// matching tag into mainPostPayAid.
		AppLog.debug(">> cmdSELECTandGetMain()");
		AppLog.debug("", ByteUtils.toHexString(APDU));

		boolean isPreCompletedSuccess = false;

		try {
			// No connect() happens here; the caller must have connected the smartcard before this
			// call.
			byte[] selectRes = m_oSmartcard.cmdSELECT(APDU);
			if (!m_oSmartcard.isResponseSuccess(selectRes)) {
				throw new Exception("[ select failed ]");
			}

			// Parsing starts at the first byte of the SELECT response, and each pass of the loop
			// reads one item at index.
			int index = 0;

			while (selectRes.length > index) {
				TagInfo tagInfo = getTagInfo(selectRes, index);
				String tag = tagInfo.getTagStr();
				if (tag == null)
					continue;

				// DF Name
				if (tag.equals("84")) {
					AppLog.debug("[" + tag + "] DF Name : " + HexCodec.bytesToHex(tagInfo.getBody()));
				} else if (tag.equals("50")) {
					// PayType
					AppLog.debug("[" + tag + "] PayType : " + HexCodec.bytesToHex(tagInfo.getBody()));
				} else if (tag.equals("47")) {
					AppLog.debug("[" + tag + "" + HexCodec.bytesToHex(tagInfo.getBody()));
				} else if (tag.equals("43")) {
					AppLog.debug("[" + tag + "] ID Center : " + HexCodec.bytesToHex(tagInfo.getBody()));
				} else if (tag.equals("11")) {
					AppLog.debug("[" + tag + "" + HexCodec.bytesToHex(tagInfo.getBody()));
				} else if (tag.equals("")) {
					// 메인 포스트페이 AID
					String aid = HexCodec.bytesToHex(tagInfo.getBody());

					AppLog.debug("[" + tag + "" + aid);

					// Stored in the shared field rather than returned, and getMainPostPayTrans
					// reads the field; the boolean result only says whether this tag was seen.
					mainPostPayAid = aid;

					isPreCompletedSuccess = true;
				} else if (tag.equals("")) {
					// 카드 부가정보
					AppLog.debug("[" + tag + "] 부가정보파일 : " + HexCodec.bytesToHex(tagInfo.getBody()));
				} else if (tag.equals("45")) {
					// 카드 소지자 정보
					AppLog.debug("[" + tag + "] 카드 소지자 정보 : " + HexCodec.bytesToHex(tagInfo.getBody()));
				} else if (tag.equals("")) {
					AppLog.debug("[" + tag + "" + HexCodec.bytesToHex(tagInfo.getBody()));
				} else if (tag.equals("12")) {
					AppLog.debug("[" + tag + "" + HexCodec.bytesToHex(tagInfo.getBody()));
				} else if (tag.equals("13")) {
					// 카드 관리번호
					AppLog.debug("[" + tag + "] 카드관리번호 : " + HexCodec.bytesToHex(tagInfo.getBody()));
				} else if (tag.equals("")) {
					// 카드 사업자 임의정보
					AppLog.debug("[" + tag + "] 카드사업자 임의정보 : " + HexCodec.bytesToHex(tagInfo.getBody()));
				}

				// For a constructed item only getTagLength() is added, not getLen(), so the loop
				// steps into its nested items; for a primitive item the body is skipped. The +1
				// covers a one-byte length. Example: getTagLength 1, getLen 8, one-byte length
				// gives index += 1 + 8 + 1 = 10.
				index += (tagInfo.isConstructed() ? tagInfo.getTagLength() : tagInfo.getTagLength() + tagInfo.getLen()) + 1;
				// A two-byte length field takes one more byte than the +1 above allows for.
				if (tagInfo.hasTwoByteLength()) {
					index++;
				}
			}

		} catch (Exception e) {
			// Any exception ends the walk; items already read stay in effect, so mainPostPayAid
			// keeps a value found before the failure.
			AppLog.error(e);
		} finally {
			if (null != m_oSmartcard) {
				// Disconnects here, and the caller disconnects again in its own finally block.
				m_oSmartcard.disconnect();
			}
		}

		return isPreCompletedSuccess;
	}

	/**
	 * Private so that instances come only from getInstance; the component id passed to AbstractSEM
	 * is always COMPONENT_ID.
	 */
	private Transportation(Context _oContext, String compID) {
		super(_oContext, compID);

		AppLog.debug(">> Transportation()");
		AppLog.debug("++ context : [%s]", _oContext);
		AppLog.debug("++ compId : [%s]", compID);
	}

	/**
	 * Lazily creates the single instance; the Context matters only on the first call.
	 */
	static public Transportation getInstance(Context _oContext) {
		AppLog.debug(">> getInstance()");
		AppLog.debug("++ context : [%s]", _oContext);
		if (null == sInstance) {
			sInstance = new Transportation(_oContext, COMPONENT_ID);
		}
		return sInstance;
	}

	@Override
	public void finalize() {
		AppLog.debug(">> finalize()");
		super.finalize();
	}

	/**
	 * 잔액조회
	 * 
	 * @param type
	 *            Transportation.TYPE_OF_TMONEY : 티머니 잔액조회 Transportation.TYPE_OF_CACHBEE : 캐쉬비 잔액조회
	 * @return 잔액
	 */
	public long getBalance(int type) {
		// Validates stId and component state, refuses while the worker pool is busy, then
		// dispatches on type to the matching balance read.
		AppLog.debug(">> getBalance()");
		AppLog.debug("++ type : [%s]", type);

		// -1 is returned for every failure: bad stId, bad state, busy pool, unknown type or a
		// failed card exchange, so callers cannot tell these cases apart.
		long balance = -1;
		try {
			// A null or empty stId is rejected before any card access.
			if (null == this.m_strStId || this.m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			// Must come before the card reads, because it loads the m_oSmartcard they use.
			this.checkComponentState();

			// Workers are handed the same m_oSmartcard, so a direct card read is refused while the
			// pool reports it is working.
			if (WorkerPoolExecutor.getInstance().isWorking())
				throw new Exception("***** smartcard is working");

			switch (type) {
			case TYPE_OF_TMONEY:
				balance = getTmoneyBalance();
				break;
			case TYPE_OF_CACHBEE:
				balance = getCashbeeBalance();
				break;
			default:
				// Any type other than the two constants ends here and yields -1.
				throw new Exception("[ invalid parameter(type) ]");
			}
		} catch (Exception e) {
			AppLog.error(e);
			balance = -1;
		}
		return balance;
	}

	/**
	 * 메인포스트페이 조회
	 * 
	 * @return aid : any:메인포스트페이 aid null:조회실패
	 */
	public String getMainPostPayTrans() {
		// Connects, then lets selectAndGetMainAid select postPayAid and parse the reply; the
		// result is whatever that parse left in mainPostPayAid.
		AppLog.debug(">> getMainPostPayTrans()");

		// Cleared first, so a failure or a response without the AID tag returns null rather than a
		// value from an earlier call.
		mainPostPayAid = null;
		try {
			if (null == this.m_strStId || this.m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			this.checkComponentState();

			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// Only a negative connect() result is treated as failure here; the select and the
			// parse then happen inside selectAndGetMainAid.
			int connectRes = m_oSmartcard.connect();
			if (connectRes < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}

			// postpay 대표
			selectAndGetMainAid(postPayAid);
		} catch (Exception e) {
			AppLog.error(e);
			// Reset again so that any exception before or during the parse returns null.
			mainPostPayAid = null;
		} finally {
			if (null != m_oSmartcard) {
				m_oSmartcard.disconnect();
			}
		}
		return mainPostPayAid;
	}

	/**
	 * 포스트페이 AID LIST 조회
	 * 
	 * @return String[] 포스트페이 AID 목록, 없으면 null
	 */
	public String[] getPostPayTransList() {
		AppLog.debug(">> getPostPayTransList()");

		// Stays null on any failure and when no 4F item is found; an empty array is never
		// returned.
		String[] listPostPayAid = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			if (null == this.m_strStId || this.m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			this.checkComponentState();

			if (WorkerPoolExecutor.getInstance().isWorking())
				throw new Exception("***** smartcard is working");

			int connectRes = m_oSmartcard.connect();
			if (connectRes < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}

			// postPayAid must be selected before the read command below.
			byte[] selectRes = m_oSmartcard.cmdSELECT(postPayAid);
			if (!this.m_oSmartcard.isResponseSuccess(selectRes)) {
				throw new Exception("[ select failed ]");
			}

			// Request
			byte[] request = {};
			byte[] response = null;

			// Read
			response = m_oSmartcard.transmit(new byte[] {});
			// A null response skips parsing, so the method returns null without throwing.
			if (response != null) {
				// A first status byte of 0x6C is the ISO 7816 wrong-length answer whose second
				// byte gives the correct length; it is copied into request[4], the Le position,
				// and the command is sent again.
				if (response[0] == (byte) 0x6c) {
					request[4] = response[1];
					AppLog.debug("++ lenRes : [%s]", request[4]);
					response = m_oSmartcard.transmit(request);
				}

				// After any retry the final status must be success, otherwise nothing from the
				// response is collected.
				if (!this.m_oSmartcard.isResponseSuccess(response)) {
					throw new Exception("[ read failed ]");
				}

				// 페이로드는 Tag / Length / Value 순으로 하나씩 처리하며 4F 태그의 값만 수집한다
				for (int i = 0; i < response.length - 2;) {
					String tag = "";
					int lenTag;
					if (response[i] == (byte) 0x4F) {
						// bytesToHexRange takes an offset and a count, so this converts exactly
						// the value bytes after the tag and length bytes.
						tag = HexCodec.bytesToHexRange(response, i + 2, response[i + 1]);
						lenTag = response[i + 1];
						AppLog.debug("", tag);
						list.add(tag);
					} else {
						// Items with other tags are stepped over by their length alone, without
						// being recorded.
						lenTag = response[i + 1];
					}
					// Moves past one tag byte, one length byte and the value.
					i += (2 + lenTag);
				}

				if (list.size() > 0) {
					// The array is built only when at least one AID was collected.
					listPostPayAid = list.toArray(new String[list.size()]);
				}
			}
		} catch (Exception e) {
			AppLog.error(e);
		} finally {
			if (null != m_oSmartcard) {
				m_oSmartcard.disconnect();
			}
		}
		return listPostPayAid;
	}

	/**
	 * 교통카드 보유 여부 조회
	 * 
	 * @return true:보유 false:미보유
	 */
	public boolean getTranitpassYn() {
		// Returns true only when exactly one of the two applets can be selected; any other
		// outcome, including a failed precondition, returns false.
		AppLog.debug(">> getTranitpassYn()");

		// Starts at true, and each failure path in the catch turns it to false.
		boolean result = true;
		try {
			if (null == this.m_strStId || this.m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// Loads m_oSmartcard, which both availability checks below rely on.
			this.checkComponentState();

			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// Both selectable or neither selectable are handled the same way: an exception that
			// makes the result false.
			if (isTmoneyAvailable() == isCashbeeAvailable()) {
				throw new Exception("[ isAvailableTMoney() == isAvailableCashbee() ]");
			}

		} catch (Exception e) {
			AppLog.error(e);
			result = false;
		}
		return result;
	}

	@Override
	public void onDispatchFromWorker(final APITypeCode apiType, final String status, final String message) {
		AppLog.debug(">> onDispatchFromWorker()");

		AppLog.debug("++ api : [%s]", apiType);
		AppLog.debug("++ status : [%s]", status);
		AppLog.debug("++ message : [%s]", message);

		// When no listener is registered, the progress update is only logged and then dropped.
		if (null != this.m_onSEManagerConnection) {
			this.m_oHandler.post(new Runnable() {
				@Override
				public void run() {
					SEMDispatchData resultObject = SEMDispatchData.getInstance();
					resultObject.setType(apiType);
					resultObject.setStatus(status);
					resultObject.setMessage(message);
					Transportation.this.m_onSEManagerConnection.onDispatchAPI(resultObject);
				}
			});
		}
	}

	@Override
	public void onTerminateFromWorker(final APITypeCode apiType, final APIResultCode resultCode, final Object resultData) {
		AppLog.debug(">> onTerminateFromWorker()");

		AppLog.debug("++ api : [%s]", apiType);
		AppLog.debug("++ result : [%s]", resultCode);
		AppLog.debug("++ resultData : [%s]", resultData);

		try {
			if (APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE.equals(apiType)) {
				// Each branch casts resultData to String; a non-String value throws
				// ClassCastException, which the catch below logs before the result is still
				// delivered.
				String strResult = (String) resultData;
				AppLog.debug("", strResult);
			} else if (APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY.equals(apiType)) {
				String strResult = (String) resultData;
				AppLog.debug("", strResult);
			} else if (APITypeCode.STD_TRP_REQUEST_LOCK_CASHBEE.equals(apiType)) {
				String strResult = (String) resultData;
				AppLog.debug("", strResult);
			} else if (APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED.equals(apiType)) {
				AppLog.debug("++ STD_TRP_REQUEST_IS_TRANS_ISSUED");
				String strResult = (String) resultData;
				AppLog.debug("", strResult);
			} else if (APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION.equals(apiType)) {
				AppLog.debug("++ STD_TRP_REQUEST_ISSUE_TRANSPORTATION");
				String strResult = (String) resultData;
				AppLog.debug("", strResult);
			} else if (APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION.equals(apiType)) {
				AppLog.debug("++ STD_TRP_REQUEST_LOCK_TRANSPORTATION");
				String strResult = (String) resultData;
				AppLog.debug("", strResult);
			} else if (APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION.equals(apiType)) {
				AppLog.debug("++ STD_TRP_REQUEST_ENABLE_TRANSPORTATION");
				String strResult = (String) resultData;
				AppLog.debug("", strResult);
			} else if (APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY.equals(apiType)) {
				AppLog.debug("++ STD_TRP_REQUEST_DELETE_POST_PAY");
				String strResult = (String) resultData;
				AppLog.debug("", strResult);
			} else if (APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF.equals(apiType)) {
				AppLog.debug("++ STD_TRP_REQUEST_SET_CONFIGDF");
				String strResult = (String) resultData;
				AppLog.debug("", strResult);
			}
		} catch (Exception e) {
			AppLog.error(e);
		} finally {
			// Runs for every apiType, including ones without a logging branch above, such as the
			// list request.
			if (null != this.m_onSEManagerConnection) {
				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						SEMResultData resultObject = SEMResultData.getInstance();
						resultObject.setType(apiType);
						resultObject.setResultCode(resultCode);
						resultObject.setData(resultData);
						Transportation.this.m_onSEManagerConnection.onResultAPI(resultObject);
					}
				});
			}
		}
	}

	/**
	 * 포스트페이 삭제
	 * 
	 * @param hexAppAid
	 *            삭제할 포스트페이 AID
	 */
	public void requestDeletePostPay(String hexAppAid) {
		AppLog.debug(">> requestBlockingApplet()");
		AppLog.debug("", hexAppAid);

		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			// A null or empty AID becomes ERROR_INVALID_PARAM.
			if (null == hexAppAid || hexAppAid.length() < 1)
				throw new IllegalArgumentException("***** aid is invalid !!");
			if (null == this.m_strStId || this.m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			this.checkComponentState();

			// A null appInfo makes getPkgName throw NullPointerException, which the generic catch
			// turns into ERROR_UNKNOWN.
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			// The worker gets this instance as listener, so its result comes back through
			// onDispatchFromWorker and onTerminateFromWorker.
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestDeletePostPay(this.m_oContext, this.m_oSmartcard, this.m_strStId, this.generateIccid(), appInfo.getPkgName(), "", hexAppAid, "", this));
		} catch (IllegalArgumentException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// Only failures are posted here; on success the only result the caller gets comes from
			// the worker.
			if (!resultCode.equals(APIResultCode.SUCCESS)) {
				// Failure results carry null data, with the same type code the worker uses on
				// success, so the listener handles both in one place.
				final SEMResultData resultObject = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY, resultCode, null);
				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != Transportation.this.m_onSEManagerConnection) Transportation.this.m_onSEManagerConnection.onResultAPI(resultObject);
					}
				});
			}
		}
	}

	/**
	 * Config DF 설정요청
	 * 
	 * @param data
	 *            ConfigDFParamData
	 */
	public void requestSetConfigDF(ConfigDFParamData data) {
		// Same validate-then-queue pattern as requestDeletePostPay; the AID is taken from the
		// parameter object rather than passed in separately.
		AppLog.debug(">> requestSetConfigDF()");

		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			// A null data object becomes ERROR_INVALID_PARAM before stId is checked.
			if (null == data)
				throw new IllegalArgumentException("***** aid is invalid !!");
			if (null == this.m_strStId || this.m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			// Read only after data is known to be non-null; the worker receives both this AID and
			// the whole data object.
			String hexAppAid = data.getADFAID();
			AppLog.debug("", hexAppAid);

			this.checkComponentState();

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestSetConfigDF(this.m_oContext, this.m_oSmartcard, this.m_strStId, this.generateIccid(), appInfo.getPkgName(), "", hexAppAid, "", data, this));
		} catch (IllegalArgumentException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!resultCode.equals(APIResultCode.SUCCESS)) {
				final SEMResultData resultObject = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF, resultCode, null);
				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != Transportation.this.m_onSEManagerConnection) Transportation.this.m_onSEManagerConnection.onResultAPI(resultObject);
					}
				});
			}
		}
	}

	/**
	 * 대표교통카드 활성화
	 * 
	 * @param hexAppAid
	 *            활성화 할 교통카드 애플릿 AID
	 */
	public void requestEnableTransportation(String hexAppAid) {
		// Validates stId and state, refuses while the pool is busy, then queues the enable worker
		// for the given AID.
		AppLog.debug(">> requestEnableTransportation()");
		AppLog.debug("", hexAppAid);

		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			if (null == this.m_strStId || this.m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			this.checkComponentState();

			// A busy pool throws a plain Exception, so it is reported as ERROR_UNKNOWN rather than
			// a specific code.
			if (WorkerPoolExecutor.getInstance().isWorking())
				throw new Exception("***** smartcard is working");

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestEnableTransportation(this.m_oContext, this.m_oSmartcard, this.m_strStId, this.generateIccid(), appInfo.getPkgName(), "", hexAppAid, this));
		} catch (IllegalArgumentException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarPackageNameException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
		} catch (Exception e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!resultCode.equals(APIResultCode.SUCCESS)) {
				// Reported under STD_TRP_REQUEST_ENABLE_TRANSPORTATION, which is a different type
				// code from the one used by requestTransportationEnable.
				final SEMResultData resultObject = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION, resultCode, null);
				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != Transportation.this.m_onSEManagerConnection) Transportation.this.m_onSEManagerConnection.onResultAPI(resultObject);
					}
				});
			}
		}
	}

	/**
	 * 교통카드 발급여부 조회
	 * 
	 * @param hexAppAid
	 *            교통카드 애플릿 AID
	 */
	public void requestIsTransIssued(String hexAppAid) {
		// Validates the AID, stId and state, then queues a query worker; this worker is not given
		// m_oSmartcard.
		AppLog.debug(">> requestIsTransIssued()");
		AppLog.debug("", hexAppAid);

		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			if (null == hexAppAid || hexAppAid.length() < 1)
				throw new IllegalArgumentException("***** aid is invalid !!");
			if (null == this.m_strStId || this.m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			this.checkComponentState();

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			// No busy-pool check is made before queueing this worker.
			WorkerPoolExecutor.getInstance().execute(new WorkerToRequestIsTransIssued(this.m_oContext, this.m_strStId, this.generateIccid(), appInfo.getPkgName(), "", hexAppAid, this));
		} catch (IllegalArgumentException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!resultCode.equals(APIResultCode.SUCCESS)) {
				// On failure the data is Boolean false rather than null, so the listener receives
				// a Boolean for this type even when the request never started.
				final SEMResultData resultObject = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED, resultCode, false);
				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != Transportation.this.m_onSEManagerConnection) Transportation.this.m_onSEManagerConnection.onResultAPI(resultObject);
					}
				});
			}
		}
	}

	/**
	 * 교통카드 발급요청
	 * 
	 * @param hexAppAid
	 *            교통카드 애플릿 AID
	 */
	public void requestIssueTransportation(String hexAppAid) {
		// Validates the AID, stId and state, then queues the issue worker, which gets
		// m_oSmartcard.
		AppLog.debug(">> requestIssueMCard()");
		AppLog.debug("", hexAppAid);

		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			if (null == hexAppAid || hexAppAid.length() < 1)
				throw new IllegalArgumentException("***** aid is invalid !!");
			if (null == this.m_strStId || this.m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			this.checkComponentState();

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			// The result, success or failure, comes back through onTerminateFromWorker with
			// STD_TRP_REQUEST_ISSUE_TRANSPORTATION.
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestIssueTransportation(this.m_oContext, this.m_oSmartcard, this.m_strStId, this.generateIccid(), appInfo.getPkgName(), "", hexAppAid, "", this));
		} catch (IllegalArgumentException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!resultCode.equals(APIResultCode.SUCCESS)) {
				final SEMResultData resultObject = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION, resultCode, null);
				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != Transportation.this.m_onSEManagerConnection) Transportation.this.m_onSEManagerConnection.onResultAPI(resultObject);
					}
				});
			}
		}
	}

	/**
	 * 티머니 애플릿 락 요청
	 */
	public void requestLockTmoney() {
		// Lets only the application whose package equals cashbeePackageName lock the applet
		// selected by tmoneyAid; the AID is fixed, not taken from the caller.
		AppLog.debug(">> requestLockTmoney()");

		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			if (null == this.m_strStId || this.m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			// Runs the component-state check and the package check, in that order, so m_oSmartcard
			// is loaded before the worker is built.
			this.checkIsCashbeeApp();

			if (WorkerPoolExecutor.getInstance().isWorking())
				throw new Exception("***** smartcard is working");

			// The fixed tmoneyAid bytes are converted to hex because the worker takes the AID as a
			// string.
			String aid = HexCodec.bytesToHex(tmoneyAid);
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestLockAppletForTmoney(this.m_oContext, this.m_oSmartcard, this.m_strStId, this.generateIccid(), appInfo.getPkgName(), "", aid, this));
		} catch (STIllegarStIdException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarPackageNameException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
		} catch (Exception e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!resultCode.equals(APIResultCode.SUCCESS)) {
				final SEMResultData resultObject = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY, resultCode, null);
				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != Transportation.this.m_onSEManagerConnection) Transportation.this.m_onSEManagerConnection.onResultAPI(resultObject);
					}
				});
			}
		}
	}

	/**
	 * 대표교통카드 락 요청
	 * 
	 * @param hexAppAid
	 *            락할 교통카드 애플릿 AID
	 */
	public void requestLockTransportation(String hexAppAid) {
		// Validates stId and state, refuses while the pool is busy, then queues a lock worker for
		// the caller's AID.
		AppLog.debug(">> requestLockTransportation()");
		AppLog.debug("", hexAppAid);

		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			if (null == this.m_strStId || this.m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			this.checkComponentState();

			// Refused while the pool is busy, since the worker would share m_oSmartcard; this is
			// reported as ERROR_UNKNOWN.
			if (WorkerPoolExecutor.getInstance().isWorking())
				throw new Exception("***** smartcard is working");

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestLockTransporatation(this.m_oContext, this.m_oSmartcard, this.m_strStId, this.generateIccid(), appInfo.getPkgName(), "", hexAppAid, this));
		} catch (STIllegarStIdException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarPackageNameException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
		} catch (Exception e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!resultCode.equals(APIResultCode.SUCCESS)) {
				final SEMResultData resultObject = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION, resultCode, null);
				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != Transportation.this.m_onSEManagerConnection) Transportation.this.m_onSEManagerConnection.onResultAPI(resultObject);
					}
				});
			}
		}
	}

	/**
	 * 대표교통카드 활성화 요청
	 * 
	 * @param type
	 *            Transportation.TYPE_OF_TMONEY:대표티머니로 변경 Transportation.TYPE_OF_CACHBEE:대표캐쉬비로 변경
	 */
	public void requestTransportationEnable(int type) {
		// Maps the type constant to one of the two fixed AIDs and queues a worker to enable that
		// applet.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			// The type is checked first, so an invalid type gives ERROR_INVALID_PARAM even when
			// stId is also invalid.
			if (TYPE_OF_TMONEY != type && TYPE_OF_CACHBEE != type)
				throw new IllegalArgumentException("***** invalid type");
			if (null == this.m_strStId || this.m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			this.checkComponentState();

			if (WorkerPoolExecutor.getInstance().isWorking())
				throw new Exception("***** smartcard is working");

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			// Only the two accepted types reach this point, so anything that is not TYPE_OF_TMONEY
			// selects cashbeeAid.
			String aid = (TYPE_OF_TMONEY == type) ? HexCodec.bytesToHex(tmoneyAid) : HexCodec.bytesToHex(cashbeeAid);

			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestEnableAppletForTrans(this.m_oContext, this.m_oSmartcard, this.m_strStId, this.generateIccid(), appInfo.getPkgName(), "", aid, this));
		} catch (IllegalArgumentException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarPackageNameException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
		} catch (Exception e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!resultCode.equals(APIResultCode.SUCCESS)) {
				// Failures use STD_TRP_REQUEST_TRANSPORTATION_ENABLE, matching the type
				// onTerminateFromWorker logs for this worker.
				final SEMResultData resultObject = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE, resultCode, null);
				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != Transportation.this.m_onSEManagerConnection) Transportation.this.m_onSEManagerConnection.onResultAPI(resultObject);
					}
				});
			}
		}
	}

	/**
	 * 교통카드 리스트 조회 요청
	 */
	public void requestTransportationList() {
		// Validates stId and state, then queues the list worker; neither m_oSmartcard nor an AID
		// is passed, and no busy-pool check is made.
		AppLog.debug(">> requestTransportationList()");

		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			if (null == this.m_strStId || this.m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			this.checkComponentState();

			// Looks up app info by getCompID() rather than COMPONENT_ID as the other request
			// methods do.
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(getCompID());
			WorkerPoolExecutor.getInstance().execute(new WorkerToRequestTransportationList(this.m_oContext, this.m_strStId, this.generateIccid(), appInfo.getPkgName(), "", this));
		} catch (STIllegarStIdException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!resultCode.equals(APIResultCode.SUCCESS)) {
				final SEMResultData resultObject = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_LIST, resultCode, null);
				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != Transportation.this.m_onSEManagerConnection) Transportation.this.m_onSEManagerConnection.onResultAPI(resultObject);
					}
				});
			}
		}
	}

	/**
	 * 포스트페이를 대표포스트페이로 설정
	 * 
	 * @param hexAppAid
	 *            설정할 포스트페이 AID
	 * @return boolean true:성공 false:실패
	 */
	public boolean setPostPayTransportation(String hexAppAid) {
		// Selects postPayAid and sends one command carrying the given AID; it returns true only
		// when the card answers that command with success.
		AppLog.debug(">> setPostPayTransportation()");
		AppLog.debug("", hexAppAid);

		boolean isSuccess = false;

		try {
			if (null == this.m_strStId || this.m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");

			this.checkComponentState();

			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// Only a negative connect() result counts as failure, the same rule used by the other
			// post-pay methods.
			int connectRes = this.m_oSmartcard.connect();
			if (connectRes < 0)
				throw new Exception("[ smartCard.connect() failed ]");

			// The AID is written to the selected postPayAid application, so the select must
			// succeed first.
			byte[] selectRes = this.m_oSmartcard.cmdSELECT(postPayAid);
			if (!this.m_oSmartcard.isResponseSuccess(selectRes)) {
				throw new Exception("[ select failed ]");
			}

			byte[] sendApdu = null;
			// The hex string is turned into raw bytes; its byte count drives both the array size
			// and the length byte.
			byte[] aid = HexCodec.hexToBytes(hexAppAid);
			int aidLength = aid.length;
			// Five header bytes followed by the AID. Example: a 7-byte AID gives a 12-byte command
			// with 7 at index 4 and the AID in indexes 5 to 11.
			sendApdu = new byte[aidLength + 5];
			sendApdu[0] = (byte) 0x80;
			sendApdu[1] = (byte) 0x48;
			sendApdu[2] = (byte) 0x00;
			sendApdu[3] = (byte) 0x00;
			// Index 4 holds the data length, the Lc byte of an ISO 7816 command, so it must equal
			// the number of AID bytes that follow.
			sendApdu[4] = (byte) aidLength;
			for (int i = 0; i < aidLength; i++) {
				sendApdu[i + 5] = aid[i];
			}

			byte[] writeRes = this.m_oSmartcard.transmit(sendApdu);
			// Any non-success status makes the method return false.
			if (!this.m_oSmartcard.isResponseSuccess(writeRes)) {
				throw new Exception("[ read failed ]");
			}

			// Set only after the card has accepted the command; every exception path leaves it
			// false.
			isSuccess = true;
		} catch (Exception e) {
			AppLog.error(e);
			isSuccess = false;
		} finally {
			// Disconnects on every path, so the card is not left connected after a failed select
			// or write.
			if (null != m_oSmartcard)
				m_oSmartcard.disconnect();
		}

		return isSuccess;
	}
}

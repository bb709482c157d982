package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import app.util2.AppLog;
import app.util2.ByteUtils;
import app.util2.HexCodec;
import com.skt.usp.UCPConstants;

/**
 * MobileCredit
 *
 * @brief 카드 등록정보 읽기, 메인카드 설정 기능 제공
 *
 * @see {@link AbstractSEM}
 */
public class MoblieCredit extends AbstractSEM implements AbstractWorker.OnWorkerListener {
	private final static int		CARD_SLOT_COUNT = 10;

	public final static String		COMPONENT_ID = "";

	/** tag FCI Template. */
	public final static byte BYTE_TAG_FCI_TEMPLATE = (byte) 0xA5;

	/** No Payment system exist. */
	public final static byte BYTE_PAYMENT_SYS_NOEXIST = (byte) 0x00;

	/** payment system exist. */
	public final static byte BYTE_PAYMENT_SYS_EXIST = (byte) 0x0F;

	/** main card exist. */
	public final static byte BYTE_PAYMENT_SYS_MASTER = (byte) 0xFF;

	/** {@link MoblieCredit} 싱글톤 객체. */
	private static MoblieCredit			instance;

	/** 카드 정보 읽기 및 설정 전송 수신한 AID 목록. */
	private String[]					cardAids;

	/** 등록 카드 갯수. */
	private int							mCardCount;

	/** 다음에 읽은 AID가 들어갈 cardAids 위치. */
	private int							mAidIndex;

	/** 메인 카드. */
	private String						mMainCard;

	/** 결제시스템 유무. */
	private byte[][]					paymentSysStatus = new byte[CARD_SLOT_COUNT][2];

	/** 빈 APDU. */
	private final static byte[]			emptyApdu = {};

	/**
	 * 컴포넌트 상태를 확인한 뒤 AID 권한을 확인한다.
	 */
	private void checkAidPermission(final String strAid)
		throws STIllegarAidPermissionException,
		STIllegarCompPermissionException, STIllegarSmartCardException,
		STIllegarStateException
		{
		AppLog.d(">> beforeExecute()");

		// - 컴포넌트 상태 체크
		checkComponentState();

		// - Aid Permission Applets 체크
		m_oGlobalRepository.checkPermissionApplets(strAid);

		}

	private boolean readPaymentSysStatus() {
		AppLog.d(">> cmdGETDATAforPaymentSysStatus()");
		boolean isSuccess = false;
		byte[] oRecvBuffer = m_oSmartcard.transmit(new byte[] {});
		if (m_oSmartcard.isResponseSuccess(oRecvBuffer)) {
			mCardCount = 0;
			for (int i = 0; i < CARD_SLOT_COUNT; i++) {
				if (oRecvBuffer[((i * 2) + 1)] == BYTE_PAYMENT_SYS_EXIST
					|| oRecvBuffer[((i * 2) + 1)] == BYTE_PAYMENT_SYS_MASTER) {
					mCardCount++;
				}
			}
			AppLog.d("++ mCardCount : [%s]", mCardCount);
			AppLog.d("++ cmdGETDATAforPaymentSysStatus : [%s]", ByteUtils.toHexString(oRecvBuffer));

			// - 카드 개수만큼 AID 공간 할당
			cardAids = new String[mCardCount];

			// - 크기가 제한된 내부 변수에 저장
			for (int i = 0; i < CARD_SLOT_COUNT; i++) {
				paymentSysStatus[i][0] = oRecvBuffer[(i * 2)];
				paymentSysStatus[i][1] = oRecvBuffer[((i * 2) + 1)];
			}

			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 *
	 * @throws STIllegarStateException 접속되지 않을 경우
	 * @throws STIllegarCompPermissionException 컴포넌트 권한이 없을 경우
	 * @throws STIllegarSmartCardException 스마트카드를 사용할 수 없을 경우
	 */
	private void checkComponentState()
		throws STIllegarCompPermissionException, STIllegarSmartCardException,
			STIllegarStateException
		{
		AppLog.d(">> beforeExecute()");

		// - 컴포넌트 상태 체크
		if(m_oGlobalRepository == null)
			throw new STIllegarStateException("***** component state is not connected !!");

		// - 스마트카드 객체 인스턴스
		m_oSmartcard = m_oGlobalRepository.getISmartcard();

		// - 상태값 체크
		if (getState() != UCPConstants.EVENT_STATE_CONNECTED)
			throw new STIllegarStateException("***** component state is not connected !!");

		// - 스마트카드 객체 체크
		if(m_oSmartcard == null)
			throw new STIllegarSmartCardException("***** smartcard is not available !!");

		m_oGlobalRepository.checkPermissionComponents(getCompID());
		}

	/**
	 * SELECT 응답에서 메인 카드 AID를 읽는다.
	 *
	 * @return 메인 카드 AID를 읽었는지 여부
	 */
	private boolean selectAndGetMain(final byte[] AID) {
		AppLog.d(">> cmdSELECTandGetMain()");
		AppLog.d("", ByteUtils.toHexString(AID));
		boolean isSuccess = false;
		byte[] oRecvBuffer = m_oSmartcard.cmdSELECT(AID);

		if (oRecvBuffer.length > 27) {
			isSuccess = true;
			mMainCard = HexCodec.bytesToHexRange(oRecvBuffer, 27, oRecvBuffer[26]);
		} else {
			mMainCard = null;
		}

		return isSuccess;
	}

	private boolean readPaymentSysByIndex(final byte[] status) {
		AppLog.d(">> cmdGETDATAforPaymentSysByIndex()");
		byte[] oRecvBuffer = null;
		boolean isSuccess = false;
		int aidIndex = mAidIndex;	// index
		AppLog.d("++ status : [%s]", ByteUtils.toHexString(status));

		if (status[1] == BYTE_PAYMENT_SYS_NOEXIST) {
			isSuccess = false;
		} else {
			byte[] apdu = {};
			final byte[] apduGet256 = {};
			apdu[3] = status[0];
			apduGet256[3] = status[0];
			oRecvBuffer = m_oSmartcard.transmit(apdu);
			if (oRecvBuffer != null) {
				if (oRecvBuffer[0] == 0x6C) {
					byte lenRes = oRecvBuffer[1];	// LEN_RES
					AppLog.d("++ lenRes : [%s]", (int) lenRes);
					apduGet256[4] = lenRes;
					oRecvBuffer = m_oSmartcard.transmit(apduGet256);

					if (oRecvBuffer != null) {
						if ((oRecvBuffer[lenRes] == AbstractSmartcard.RESULT_SUCCESS[0]
							&& oRecvBuffer[lenRes + 1] == AbstractSmartcard.RESULT_SUCCESS[1])
						) {
							AppLog.d("", (int) oRecvBuffer[8]);
							AppLog.d("++ aidIndex : [%s]", aidIndex);
							cardAids[aidIndex] = "";
							cardAids[aidIndex] = HexCodec.bytesToHexRange(
								oRecvBuffer, 9, oRecvBuffer[8]);
							AppLog.d("++ mCardAids[" + aidIndex + "] SUCCESS!!");
							if (status[1] == BYTE_PAYMENT_SYS_MASTER) {
								mMainCard = cardAids[aidIndex];
								AppLog.d("++ mCardAids[" + aidIndex + "] is MAINCARD!!");
							}
							mAidIndex++;
							isSuccess = true;
						} else {
							AppLog.d("++ cmdGETDATAforPaymentSysByIndex-2\n"
								+ HexCodec.bytesToHexRange(oRecvBuffer, 0, oRecvBuffer.length));
						}
					}
				} else if (oRecvBuffer[0] == BYTE_TAG_FCI_TEMPLATE) {
					AppLog.d("", (int) oRecvBuffer[8]);
					AppLog.d("++ aidIndex : [%s]", aidIndex);
					cardAids[aidIndex] = "";
					cardAids[aidIndex] = HexCodec.bytesToHexRange(oRecvBuffer, 9, oRecvBuffer[8]);
					AppLog.d("++ mCardAids[" + aidIndex + "] SUCCESS!!");
					if (status[1] == BYTE_PAYMENT_SYS_MASTER) {
						mMainCard = cardAids[aidIndex];
						AppLog.d("++ mCardAids[" + aidIndex + "] is MAINCARD!!");
					}
					mAidIndex++;
					isSuccess = true;
				} else {
					AppLog.d("++ cmdGETDATAforPaymentSysByIndex-1\n"
						+ HexCodec.bytesToHexRange(oRecvBuffer, 0, oRecvBuffer.length));
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}

	private MoblieCredit(final Context mContext, final String compID) {
		super(mContext, compID);
		AppLog.d(">> Credit()");
		AppLog.d("++ context : [%s]", mContext);
		AppLog.d("++ compId : [%s]", compID);
	}

	private int putSetMainCard(final byte[] Aid) {
		AppLog.d(">> cmdPUTDATAforSetMainCard()");
		AppLog.d("", ByteUtils.toHexString(Aid));
		int result = -8;
		int len = Aid.length;

		// CLA INS P1 P2 LENGTH AID
		byte[] apdu = new byte[5 + len];
		apdu[0] = 0x00;
		apdu[1] = (byte) 0xDA;
		apdu[2] = 0x00;
		apdu[3] = 0x00;
		apdu[4] = (byte) len;
		for (int i = 0; i < len; i++) {
			apdu[5 + i] = Aid[i];
		}
		byte[] oRecvBuffer = m_oSmartcard.transmit(apdu);
		if (oRecvBuffer != null) {
			AppLog.d("++ cmdPUTDATAforSetMainCard : [%s]", ByteUtils.toHexString(oRecvBuffer));
			if (oRecvBuffer[0] == AbstractSmartcard.RESULT_SUCCESS[0]
				&& oRecvBuffer[1] == AbstractSmartcard.RESULT_SUCCESS[1]) {
				result = 0;
			} else if (oRecvBuffer[0] == AbstractSmartcard.ERROR_LENGTH[0]
				&& oRecvBuffer[1] == AbstractSmartcard.ERROR_LENGTH[1]) {
				// 길이 오류
			} else if (oRecvBuffer[0] == AbstractSmartcard.ERROR_P1P2[0]
				&& oRecvBuffer[1] == AbstractSmartcard.ERROR_P1P2[1]) {
				// P1/P2 오류
			} else if (oRecvBuffer[0] == AbstractSmartcard.ERROR_NOT_FOUND_AID[0]
				&& oRecvBuffer[1] == AbstractSmartcard.ERROR_NOT_FOUND_AID[1]) {
				// AID 없음
			}
		}
		return result;
	}

	/**
	 * If the singleton instance does not exist, create instance.
	 * @param mContext Android context.
	 * @return {@link MoblieCredit} 싱글톤 객체.
	 * @see {@link #MoblieCredit(Context, String)}
	 */
	public static MoblieCredit getInstance(final Context mContext) {
		AppLog.d(">> getInstance()");
		AppLog.d("++ context : [%s]", mContext);

		if (instance == null)
			instance = new MoblieCredit(mContext, COMPONENT_ID);
		return instance;
	}

	@Override
	public void finalize() {
		AppLog.d(">> finalize()");
		super.finalize();
	}

	/**
	 * CreditCard 관리자를 통해 카드 정보 읽기.
	 *
	 * @return AID 목록
	 *
	 * @Warning 동기 방식으로 처리된다.
	 * @Warning 성공여부에 관계없이 스마트카드 접속을 해제한다.
	 *
	 */
	public String[] getCreditCards() {
		AppLog.d(">> getCreditCards()");
		cardAids = null;
		mMainCard = null;
		mAidIndex = 0;

		try {
			// - 유효성 체크
			if(m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// - 컴포넌트 상태 체크
			checkComponentState();

			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// - 스마트카드 접속
			if(m_oSmartcard.connect() < 0)
				throw new Exception("[ smartCard.connect() failed ]");

			// - 애플릿 SELECT
			byte[] oRecvBuffer = m_oSmartcard.cmdSELECT(emptyApdu);

			// - 실패시 예외처리
			if (oRecvBuffer == null) {
				cardAids = null;	// for error type
			} else {
				// - Check Payment System
				readPaymentSysStatus();

				// - Check Payment System by Index
				for(int i = 0; i < CARD_SLOT_COUNT; i++) {
					readPaymentSysByIndex(
						paymentSysStatus[i]);
				}
			}
		} catch (Exception ex) {
			AppLog.e(ex);

			// - 에러타입
			cardAids = null;
		} finally {
			// - 스마트카드 접속 해제
			if(m_oSmartcard != null)
				m_oSmartcard.disconnect();
		}

		return cardAids;
	}

	/**
	 * 메인 카드 읽기.
	 *
	 * @return AID
	 *
	 * @Warning 동기 방식으로 처리된다.
	 * @Warning 성공여부에 관계없이 스마트카드 접속을 해제한다.
	 *
	 */
	public String getMainCard() {
		AppLog.d(">> getMainCard()");
		mMainCard = null;

		try {
			// - 유효성 체크
			if(m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// - 컴포넌트 상태 체크
			checkComponentState();

			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// - 스마트카드 접속
			if(m_oSmartcard.connect() < 0)
				throw new Exception("[ smartCard.connect() failed ]");

			selectAndGetMain(emptyApdu);
		} catch (Exception ex) {
			AppLog.e(ex);

			// - 에러타입
			mMainCard = null;
		} finally {
			// - 스마트카드 접속 해제
			if(m_oSmartcard != null)
				m_oSmartcard.disconnect();
		}

		return mMainCard;
	}

	/**
	 * {@link AbstractWorker.OnWorkerListener} override
	 *
	 */
	@Override
	public void onDispatchFromWorker(final APITypeCode type,
		final String status, final String message) {
		AppLog.d(">> onDispatchFromWorker()");
		AppLog.d("++ api : [%s]", type);
		AppLog.d("++ status : [%s]", status);
		AppLog.d("++ message : [%s]", message);

		// - 중간결과를 리스너를 통해 전달
		if (m_onSEManagerConnection != null) {
			m_oHandler.post(new Runnable() {
				@Override
				public void run() {
					SEMDispatchData data =
						SEMDispatchData.getInstance();
					data.setType(type);
					data.setStatus(status);
					data.setMessage(message);
					m_onSEManagerConnection.onDispatchAPI(data);
				}
			});
		}
	}

	/**
	 * {@link AbstractWorker.OnWorkerListener} override
	 */
	@Override
	public void onTerminateFromWorker(final APITypeCode type,
		final APIResultCode result, final Object resultData) {
		AppLog.d(">> onTerminateFromWorker()");
		AppLog.d("++ api : [%s]", type);
		AppLog.d("++ result : [%s]", result);
		AppLog.d("++ resultData : [%s]", resultData);

		// - 최종결과를 리스너를 통해 전달
		if (m_onSEManagerConnection != null) {
			m_oHandler.post(new Runnable() {
				@Override
				public void run() {
					SEMResultData data =
						SEMResultData.getInstance();
					data.setType(type);
					data.setResultCode(result);
					data.setData(resultData);
					m_onSEManagerConnection.onResultAPI(data);
				}
			});
		}
	}

	/**
	 * 메인 카드 설정.
	 * @param mainCard 설정할 메인 카드 AID
	 * @return 결과 여부
	 *
	 */
	public boolean setMainCard(final String mainCard) {
		AppLog.d(">> setMainCard()");
		AppLog.d("", mainCard);
		boolean bRet = false;

		try {
			if(mainCard == null || mainCard.length() < 1) {
				throw new IllegalArgumentException(
					"***** aid is invalid !!");
			}

			// - 유효성 체크
			if(m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// - 컴포넌트 상태 체크
			checkComponentState();

			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// - 스마트카드 접속
			if(m_oSmartcard.connect() < 0)
				throw new Exception("[ smartCard.connect() failed ]");

			m_oSmartcard.cmdSELECT(emptyApdu);

			if (putSetMainCard(HexCodec.hexToBytes(mainCard))
				!= 0) {
				throw new Exception("[ CreditcardManager::setMainCard "
					+ ": FALSE!!!! ]");
			}

			bRet = true;
		} catch (Exception ex) {
			AppLog.e(ex);

			// - 에러타입
			bRet = false;
		} finally {
			// - 스마트카드 접속 해제
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}

		return bRet;
	}

}

/*
 * Manages payment-card applets on a secure element: it reads which card AIDs are present and which
 * one is the main card, sets the main card, and hands network-backed requests (card list, issuing,
 * blocking, PPSE setting) to background workers. The synchronous calls getCreditCards, getMainCard
 * and setMainCard validate the stId and component state, refuse to run while the worker pool is
 * busy, connect to the smartcard, exchange APDUs and disconnect in a finally block. The
 * asynchronous calls validate the same way and queue a worker with this object as listener; they
 * post a result themselves only on failure. Worker progress and final results come back through
 * onDispatchFromWorker and onTerminateFromWorker and are re-posted on m_oHandler to the registered
 * connection listener. Card data lives in instance fields that getCreditCards and getMainCard
 * reset before reading.
 */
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
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestBlockingApplet;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestCreditCardList;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestIssueMobileCard;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestSetPPSE;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import app.util2.AppLog;
import app.util2.ByteUtils;
import app.util2.HexCodec;
import com.skt.usp.UCPConstants;

/**
 * One shared instance, created through getInstance, also acts as the listener for every worker it
 * queues, so all worker callbacks for these APIs arrive here.
 */
public class Credit extends AbstractSEM implements AbstractWorker.OnWorkerListener {
  public static final byte BYTE_PAYMENT_SYS_MASTER = (byte)0xFF;
  public static final byte BYTE_PAYMENT_SYS_EXIST = (byte)0x0F;
  public static final byte BYTE_PAYMENT_SYS_NOEXIST = (byte)0x00;
  public static final byte BYTE_TAG_FCI_TEMPLATE = (byte)0xA5;
  /**
   * Number of two-byte status entries read from the card; it also sizes paymentSysStatus and is
   * the threshold in isAvailableRecord.
   */
  private static final int MAX_PAYMENT_SYS_COUNT = 10;

  private static final byte[] EMPTY_DATA = {};
  public static final String COMPONENT_ID = "";
  private static Credit instance;

  /**
   * Sized to cardCount by readPaymentSysStatus; readPaymentSysByIndex fills slots in order from
   * index 0, so slots past aidIndex stay null when an entry read does not succeed.
   */
  private String[] cardAids; //카드AID(max 10장)
  /**
   * Set by readPaymentSysByIndex for the entry whose status is BYTE_PAYMENT_SYS_MASTER, or by
   * selectAndGetMainCard from a SELECT response.
   */
  private String mainCardAid; //메인 카드 AID 정보
  /**
   * Next free slot in cardAids; getCreditCards resets it to 0 and it is advanced only after an AID
   * has been parsed into the slot.
   */
  private int aidIndex;
  private int cardCount; //카드 갯수
  /**
   * One pair per entry of the status response: index 0 is the byte later sent as P2 to fetch that
   * entry, index 1 is its status. The array is reused across reads rather than reallocated.
   */
  private byte[][] paymentSysStatus = new byte[MAX_PAYMENT_SYS_COUNT][2];

  /**
   * Runs the component checks and then asks the repository whether the caller may use the applet
   * with this AID; any refusal surfaces as one of the declared exceptions.
   */
  private void prepareForAid(String aid)
    throws STIllegarAidPermissionException, STIllegarCompPermissionException,
           STIllegarSmartCardException, STIllegarStateException {
    //Validate Self State
    AppLog.debug(">> beforeExecute()");
    prepareForComponent();

    //Validate isOwner
    m_oGlobalRepository.checkPermissionApplets(aid);
  }

  /**
   * Precondition check shared by the public APIs. The repository must be non-null before the
   * smartcard reference is taken from it, and m_oSmartcard is refreshed here so later steps use
   * the repository's current card.
   */
  private void prepareForComponent() throws STIllegarCompPermissionException,
                                            STIllegarSmartCardException,
                                            STIllegarStateException {
    //Validate Self State
    AppLog.debug(">> beforeExecute()");
    if (m_oGlobalRepository == null) {
      throw new STIllegarStateException("***** component state is not connected !!");
    }
    m_oSmartcard = m_oGlobalRepository.getISmartcard();
    // The state must be exactly connected; it is tested before the smartcard null check, so a
    // disconnected component reports a state error even when no card is available.
    if (getState() != UCPConstants.EVENT_STATE_CONNECTED) {
      throw new STIllegarStateException("***** component state is not connected !!");
    }
    if (m_oSmartcard == null) {
      throw new STIllegarSmartCardException("***** smartcard is not available !!");
    }

    //Validate isOwner
    m_oGlobalRepository.checkPermissionComponents(getCompID());
  }

  /*************************************************************/
  /*************************************************************/
  /**************** SEM -> Smartcard Commands ******************/
  /*************************************************************/
  /*************************************************************/
  private boolean readPaymentSysStatus() {
    // Sends GET DATA for the status table and, when the card reports success, reads the response
    // as MAX_PAYMENT_SYS_COUNT byte pairs. On failure it returns false and leaves every field
    // unchanged.
    AppLog.debug(">> cmdGETDATAforPaymentSysStatus()");
    byte[] getDataCmd = {};
    byte[] responseGETDATA = m_oSmartcard.transmit(getDataCmd);
    if (m_oSmartcard.isResponseSuccess(responseGETDATA)) {
      // Counts entries whose second byte is exist or master; e.g. pairs with statuses 0xFF, 0x0F,
      // 0x00 and the rest 0x00 give cardCount 2, so cardAids gets two slots.
      cardCount = 0;
      for (int i = 0; i < MAX_PAYMENT_SYS_COUNT; i++) { //스마트카드 Payment Status확인(Master : 0xFF, Exist : 0x0F, Noexist : 0x00)
        if (responseGETDATA[i * 2 + 1] == BYTE_PAYMENT_SYS_EXIST
            || responseGETDATA[i * 2 + 1] == BYTE_PAYMENT_SYS_MASTER) {
          cardCount++; //최대 카드 갯수 (최대 10개)
        }
      }
      AppLog.debug("++ mCardCount : [%s]", cardCount);
      AppLog.debug("++ cmdGETDATAforPaymentSysStatus : [%s]",
               ByteUtils.toHexString(responseGETDATA));
      // Reallocated on each successful read, which discards AIDs from an earlier read.
      cardAids = new String[cardCount];
      // All ten pairs are copied, including non-existing ones, so readPaymentSysByIndex can skip
      // those by their status byte.
      for (int i = 0; i < MAX_PAYMENT_SYS_COUNT; i++) {
        byte[]paymentSysTmp = paymentSysStatus[i];
        paymentSysTmp[0] = responseGETDATA[i * 2];
        paymentSysTmp[1] = responseGETDATA[i * 2 + 1];
      }

      return true;
    }
    return false;
  }

  /**
   * Builds a PUT DATA APDU carrying the AID and returns 0 only when the response's first two bytes
   * equal RESULT_SUCCESS. A null response, an unrecognised status and each of the three named
   * error statuses all give -8.
   */
  private int sendSetMainCard(byte[] aid) {
    AppLog.debug(">> cmdPUTDATAforSetMainCard()");
    AppLog.debug("", ByteUtils.toHexString(aid));
    int aidLength = aid.length;
    // Five header bytes plus the AID; e.g. a 7-byte AID gives a 12-byte command with Lc set to 7.
    byte[] putDataCmd = new byte[5 + aidLength];
    int returnValue = -8;
    putDataCmd[0] = 0x00; //Class byte.
    putDataCmd[1] = (byte)0xDA; //Instruction byte.
    putDataCmd[2] = (byte)0x00; //P1 byte.
    putDataCmd[3] = (byte)0x00; //P2 byte.
    putDataCmd[4] = (byte)aidLength; //Lc byte(Length of Payment AID).
    for (int i = 0; i < aidLength; i++) {
      putDataCmd[5 + i] = aid[i]; //mainCardAID 삽입
    }

    byte[] responsePUTDATA = m_oSmartcard.transmit(putDataCmd);
    if (responsePUTDATA != null) {
      AppLog.debug("++ cmdPUTDATAforSetMainCard : [%s]",
               ByteUtils.toHexString(responsePUTDATA));
      // Check Result
      if ( (responsePUTDATA[0] == AbstractSmartcard.RESULT_SUCCESS[0])
          && (responsePUTDATA[1] == AbstractSmartcard.RESULT_SUCCESS[1])) {
        returnValue = 0;
      } else if ( (responsePUTDATA[0] == AbstractSmartcard.ERROR_LENGTH[0])
                 && (responsePUTDATA[1] == AbstractSmartcard.ERROR_LENGTH[1])) {
        returnValue = -8;
      } else if ( (responsePUTDATA[0] == AbstractSmartcard.ERROR_P1P2[0])
                 && (responsePUTDATA[1] == AbstractSmartcard.ERROR_P1P2[1])) {
        returnValue = -8;
      } else if ( (responsePUTDATA[0] == AbstractSmartcard.ERROR_NOT_FOUND_AID[0])
                 && (responsePUTDATA[1] == AbstractSmartcard.ERROR_NOT_FOUND_AID[1])) {
        returnValue = -8;
      }
    }
    return returnValue;
  }

  /**
   * Selects the applet and, if the response is longer than 0x1B bytes, takes the main card AID
   * whose length byte sits at offset 0x1A and whose bytes start at 0x1B; e.g. a length byte of 8
   * turns response bytes 0x1B to 0x22 into hex. A shorter response clears mainCardAid and returns
   * false.
   */
  private boolean selectAndGetMainCard(byte[] aid) {
    boolean retVal = false;
    AppLog.debug(">> cmdSELECTandGetMain()");
    AppLog.debug("", ByteUtils.toHexString(aid));
    byte[] response_select = m_oSmartcard.cmdSELECT(aid);
    if (response_select.length > 0x1B) {
      mainCardAid = HexCodec.bytesToHexRange(response_select, 0x1B, response_select[0x1A]); //main_card_aid
      retVal = true;
    } else {
      mainCardAid = null;
    }
    return retVal;
  }

  /**
   * Fetches one payment entry with GET DATA, using statusInfo[0] as P2, and parses its AID into
   * cardAids[aidIndex]. Returns false for a non-existing entry, a null response, or a failing
   * status after the retry.
   */
  private boolean readPaymentSysByIndex(byte[] statusInfo) {
    boolean retVal = true;
    AppLog.debug(">> cmdGETDATAforPaymentSysByIndex()");
    AppLog.debug("++ status : [%s]", ByteUtils.toHexString(statusInfo));
    if (statusInfo[1] == BYTE_PAYMENT_SYS_NOEXIST) {
      return false;
    }
    // Snapshot of the slot to fill; aidIndex itself is advanced only after that slot is written.
    int aidIdx = aidIndex;
    byte[] getDataCmd = {};
    byte[] getDataCmd2 = {};
    // Both commands share P2, so the retry asks for the same entry and differs only in Le.
    getDataCmd2[3] = getDataCmd[3] = statusInfo[0];
    byte[] response_getData = m_oSmartcard.transmit(getDataCmd);

    if (response_getData == null) {
      return false;
    }

    // Under ISO 7816-4, SW1 0x6C means Le was wrong and SW2 carries the exact length, so the
    // command is resent with Le set to that length.
    if (response_getData[0] == (byte)0x6C) { //Le is not enough.
      byte lenRes = response_getData[1];
      getDataCmd2[4] = lenRes;
      AppLog.debug("++ lenRes : [%s]", (int) lenRes);

      response_getData = m_oSmartcard.transmit(getDataCmd2);

      if (response_getData == null) {
        return false;
      }

      // After the retry the status word follows the lenRes data bytes; e.g. lenRes 20 puts SW1 at
      // index 20 and SW2 at 21.
      if ( (response_getData[lenRes] == AbstractSmartcard.RESULT_SUCCESS[0])
          && (response_getData[lenRes + 1] == AbstractSmartcard.RESULT_SUCCESS[1])) {
        AppLog.debug("", (int) response_getData[8]);
        AppLog.debug("++ aidIndex : [%s]", aidIdx);
        cardAids[aidIdx] = "";
        cardAids[aidIdx] = HexCodec.bytesToHexRange(response_getData, 9,
            response_getData[8]); //mCardAids[aidIndex]에 AID정보 삽입 - +9는 Offset, +8는 Length정보
        AppLog.debug("++ mCardAids[" + aidIdx + "] SUCCESS!!");
        if (statusInfo[1] == BYTE_PAYMENT_SYS_MASTER) {
          mainCardAid = cardAids[aidIdx];
          AppLog.debug("++ mCardAids[" + aidIdx + "] is MAINCARD!!");
        }
        // Advanced only here and in the matching FCI branch, so the filled slots form a contiguous
        // run from index 0.
        aidIndex++;
      } else {
        AppLog.debug("++ cmdGETDATAforPaymentSysByIndex-2\n"
                 + HexCodec.bytesToHexRange(response_getData, 0,
            response_getData.length));
        retVal = false;
      }
    } else if (response_getData[0] == BYTE_TAG_FCI_TEMPLATE) {
      AppLog.debug("", (int) response_getData[8]);
      AppLog.debug("++ aidIndex : [%s]", aidIdx);
      cardAids[aidIdx] = "";
      cardAids[aidIdx] = HexCodec.bytesToHexRange(response_getData, 9,
          response_getData[8]); //mCardAids[aidIndex]에 AID정보 삽입 - +9는 Offset, +8는 Length정보
      AppLog.debug("++ mCardAids[" + aidIdx + "] SUCCESS!!");
      if (statusInfo[1] == BYTE_PAYMENT_SYS_MASTER) {
        mainCardAid = cardAids[aidIdx];
        AppLog.debug("++ mCardAids[" + aidIdx + "] is MAINCARD!!");
      }
      aidIndex++;
    } else {
      AppLog.debug("++ cmdGETDATAforPaymentSysByIndex-1\n"
               + HexCodec.bytesToHexRange(response_getData, 0,
          response_getData.length));
    }

    return retVal;
  }

  /*************************************************************/
  /*************************************************************/
  /*************************** Local ***************************/
  /*************************************************************/
  /*************************************************************/
  private Credit(Context context, String compId) {
    // Private, so instances come only from getInstance.
    super(context, compId);
    AppLog.debug(">> Credit()");
    AppLog.debug("++ context : [%s]", context);
    AppLog.debug("++ compId : [%s]", compId);
  }

  public static Credit getInstance(Context context) {
    AppLog.debug(">> getInstance()");
    AppLog.debug("++ context : [%s]", context);
    // The first call creates the instance with COMPONENT_ID; later calls return that instance and
    // only log the context they pass.
    if (instance == null) {
      instance = new Credit(context, COMPONENT_ID);
    }

    return instance;
  }

  @Override
  public void finalize() {
    // Only logs before delegating to the superclass finalizer.
    AppLog.debug(">> finalize()");
    super.finalize();
  }

  public void getCreditCardList() {
    // Asynchronous: after the checks it queues WorkerToRequestCreditCardList with the app's
    // package name from the repository, and the result later arrives through
    // onTerminateFromWorker. This method posts a result itself, of type
    // STD_CRD_GET_CREDIT_CARD_LIST with null data, only when a check or the queueing throws.
    AppLog.debug(">> getCreditCardList()");
    final SEMResultData result;
    APIResultCode rc = APIResultCode.SUCCESS;

    try {
      if (m_strStId == null || m_strStId.length() < 1) {
        throw new STIllegarStIdException("***** invalid stId");
      }

      prepareForComponent();

      SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(getCompID());

      WorkerPoolExecutor
        .getInstance()
        .execute(
          new WorkerToRequestCreditCardList(m_oContext, m_strStId,
            generateIccid(), appInfo.getPkgName(), "", Credit.this));
    } catch (STIllegarStIdException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_INVALID_STID;
    } catch (STIllegarStateException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
    } catch (STIllegarSmartCardException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_INVALID_SMARTCARD;
    } catch (STIllegarCompPermissionException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
    } catch (Exception e) {
      // Any other failure, such as a null appInfo reaching getPkgName, maps to ERROR_UNKNOWN.
      AppLog.error(e);
      rc = APIResultCode.ERROR_UNKNOWN;
    } finally {
      // rc stays SUCCESS only when the worker was queued, so success is reported solely by the
      // worker callback.
      if (!APIResultCode.SUCCESS.equals(rc)) {
        result = SEMResultData.getInstance(
          APITypeCode.STD_CRD_GET_CREDIT_CARD_LIST, rc, null);

        // Posted to m_oHandler so the listener runs on the handler's thread; the listener is
        // looked up when the runnable runs, not when it is posted.
        m_oHandler.post(new Runnable() {
          @Override
          public void run() {
            if (m_onSEManagerConnection != null) m_onSEManagerConnection.onResultAPI(result);
          }
        });
      }
    }
  }

  public String[] getCreditCards() {
    // Synchronous read of all card AIDs: resets the cached fields, runs the checks, connects,
    // selects, reads the status table and then fetches each entry. Returns the array sized to
    // cardCount, whose trailing slots may be null, or null when any step throws or the select
    // returns null.
    AppLog.debug(">> getCreditCards()");
    cardAids = null;
    mainCardAid = null;
    aidIndex = 0;

    try {
      if (m_strStId == null || m_strStId.length() < 1) {
        throw new STIllegarStIdException("***** invalid stId");
      }

      prepareForComponent();

      // Throws instead of waiting, since a queued worker may be using the same smartcard.
      if (WorkerPoolExecutor.getInstance().isWorking()) {
        throw new Exception("***** smartcard is working");
      }

      if (m_oSmartcard.connect() < 0) {
        throw new Exception("[ smartCard.connect() failed ]");
      }

      byte[] resSelect = m_oSmartcard.cmdSELECT(EMPTY_DATA);
      if (resSelect != null) {
        readPaymentSysStatus();
        for (int i = 0; i < MAX_PAYMENT_SYS_COUNT; i++) { //GETDATA를 통해 받은 Payment Status별로 정보 파싱
          readPaymentSysByIndex(paymentSysStatus[i]);
        }
      }

    } catch (Exception e) {
      AppLog.error(e);
      // On failure partial results are dropped, so callers get null from this path rather than a
      // partly filled array.
      cardAids = null;
      aidIndex = 0;
    } finally {
      // Disconnect runs on every path; the null check covers the case where no smartcard was
      // obtained.
      if (m_oSmartcard != null) {
        m_oSmartcard.disconnect();
      }
    }

    return cardAids;
  }

  public String getMainCard() {
    // Reads the main card AID straight from a SELECT response via selectAndGetMainCard, with the
    // same checks and connect/disconnect handling as getCreditCards; returns null when the
    // response is too short or any step fails.
    AppLog.debug(">> getMainCard()");
    mainCardAid = null;

    try {
      if (m_strStId == null || m_strStId.length() < 1) {
        throw new STIllegarStIdException("***** invalid stId");
      }

      prepareForComponent();

      if (WorkerPoolExecutor.getInstance().isWorking()) {
        throw new Exception("***** smartcard is working");
      }

      if (m_oSmartcard.connect() < 0) {
        throw new Exception("[ smartCard.connect() failed ]");
      }

      selectAndGetMainCard(EMPTY_DATA);
    } catch (Exception e) {
      AppLog.error(e);
      mainCardAid = null;
    } finally {
      if (m_oSmartcard != null) {
        m_oSmartcard.disconnect();
      }
    }

    return mainCardAid;
  }

  public boolean isAvailableRecord() {
    // Returns true when fewer than MAX_PAYMENT_SYS_COUNT AIDs are read and also when the read
    // returns null; e.g. 3 AIDs give true and 10 give false. Each call performs a full card read
    // through getCreditCards.
    AppLog.debug(">> isAvailableRecord()");

    String[] cardAids = getCreditCards();
    if (cardAids == null || cardAids.length < MAX_PAYMENT_SYS_COUNT) {
      return true;
    } else {
      return false;
    }
  }

  /*************************************************************/
  /*************************************************************/
  /*************************** Worker **************************/
  /*************************************************************/
  /*************************************************************/
  @Override
  public void onDispatchFromWorker(APITypeCode type, final String status,
                                   final String message) {
    // Relays worker progress: on the handler thread the SEMDispatchData from getInstance is filled
    // with type, status and message and passed to onDispatchAPI. Nothing is posted when no
    // listener is registered at call time.
    AppLog.debug(">> onDispatchFromWorker()");
    AppLog.debug("++ api : [%s]", type);
    AppLog.debug("++ status : [%s]", status);
    AppLog.debug("++ message : [%s]", message);

    if (m_onSEManagerConnection != null) {
      m_oHandler.post(new Runnable() {
        @Override
        public void run() {
          SEMDispatchData data = SEMDispatchData.getInstance();
          data.setType(type);
          data.setStatus(status);
          data.setMessage(message);

          m_onSEManagerConnection.onDispatchAPI(data);
        }
      });
    }
  }

  @Override
  public void onTerminateFromWorker(APITypeCode type, APIResultCode result,
                                    Object resultData) {
    // The type-specific branches only cast resultData and log it. The final result is posted from
    // the finally block, so a failed cast is logged and the listener still receives the type,
    // result code and data unchanged.
    AppLog.debug(">> onTerminateFromWorker()");
    AppLog.debug("++ api : [%s]", type);
    AppLog.debug("++ result : [%s]", result);
    AppLog.debug("++ resultData : [%s]", resultData);

    try {
      if (APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD.equals(type)) {
        String mCardAID = (String)resultData;

        AppLog.debug("", mCardAID);
      } else if (APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET.equals(type)) {
        String aid = (String)resultData;

        AppLog.debug("", aid);
      } else if (APITypeCode.STD_CRD_REQUEST_SET_PPSE.equals(type)) {
        String aid = (String)resultData;

        AppLog.debug("", aid);
      } else if (APITypeCode.STD_CRD_GET_CREDIT_CARD_LIST.equals(type)) {
        AppLog.debug("", resultData);
      }
    } catch (Exception e) {
      AppLog.error(e);
    } finally {
      if (m_onSEManagerConnection != null) {
        m_oHandler.post(new Runnable() {
          @Override
          public void run() {
            SEMResultData data = SEMResultData.getInstance();
            data.setType(type);
            data.setResultCode(result);
            data.setData(resultData);

            m_onSEManagerConnection.onResultAPI(data);
          }
        });
      }
    }
  }

  public void requestBlockingApplet(final String aid, final String appletVersion) {
    // Rejects a null or empty aid or appletVersion with ERROR_INVALID_PARAM, then checks stId and
    // component state and queues WorkerToRequestBlockingApplet with the smartcard, stId, the value
    // of generateIccid() and the package name. Success is reported later through
    // onTerminateFromWorker; failures here are posted as MGR_APPLET_REQUEST_BLOCKING_APPLET.
    AppLog.debug(">> requestBlockingApplet()");
    AppLog.debug("", aid);
    AppLog.debug("++ appletVersion : [%s]", appletVersion);

    final SEMResultData result;
    APIResultCode rc = APIResultCode.SUCCESS;

    try {
      if (aid == null || aid.length() < 1) {
        throw new IllegalArgumentException("***** aid is invalid !!");
      }

      if (appletVersion == null || appletVersion.length() < 1) {
        throw new IllegalArgumentException("***** aid is invalid !!");
      }

      if (m_strStId == null || m_strStId.length() < 1) {
        throw new STIllegarStIdException("***** invalid stId");
      }

      prepareForComponent();

      SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo("");

      WorkerPoolExecutor.getInstance().execute(
        new WorkerToRequestBlockingApplet(m_oContext, m_oSmartcard,
          m_strStId, generateIccid(), appInfo.getPkgName(),
          "", aid, appletVersion, this));
    } catch (IllegalArgumentException e) {
      // IllegalArgumentException is caught before the generic handler, so argument errors are not
      // reported as ERROR_UNKNOWN.
      AppLog.error(e);
      rc = APIResultCode.ERROR_INVALID_PARAM;
    } catch (STIllegarStIdException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_INVALID_STID;
    } catch (STIllegarStateException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
    } catch (STIllegarSmartCardException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_INVALID_SMARTCARD;
    } catch (STIllegarCompPermissionException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
    } catch (Exception e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_UNKNOWN;
    } finally {
      if (!APIResultCode.SUCCESS.equals(rc)) {
        result = SEMResultData.getInstance(
          APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET, rc, null);

        m_oHandler.post(new Runnable() {
          @Override
          public void run() {
            if (m_onSEManagerConnection != null) m_onSEManagerConnection.onResultAPI(result);
          }
        });
      }
    }
  }

  public void requestIssueMCard(final String aid, final String appletVersion) {
    // Same checks and error mapping as requestBlockingApplet, but it queues
    // WorkerToRequestIssueMobileCard and posts failures as STD_CRD_REQUEST_ISSUE_MOBILE_CARD.
    AppLog.debug(">> requestIssueMCard()");

    AppLog.debug("", aid);
    AppLog.debug("++ appletVersion : [%s]", appletVersion);

    final SEMResultData result;
    APIResultCode rc = APIResultCode.SUCCESS;

    try {
      if (aid == null || aid.length() < 1) {
        throw new IllegalArgumentException("***** aid is invalid !!");
      }

      if (appletVersion == null || appletVersion.length() < 1) {
        throw new IllegalArgumentException("***** aid is invalid !!");
      }

      if (m_strStId == null || m_strStId.length() < 1) {
        throw new STIllegarStIdException("***** invalid stId");
      }

      prepareForComponent();

      SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo("");

      WorkerPoolExecutor.getInstance().execute(
        new WorkerToRequestIssueMobileCard(m_oContext, m_oSmartcard,
          m_strStId, generateIccid(), appInfo.getPkgName(),
          "", aid, appletVersion, this));
    } catch (IllegalArgumentException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_INVALID_PARAM;
    } catch (STIllegarStIdException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_INVALID_STID;
    } catch (STIllegarStateException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
    } catch (STIllegarSmartCardException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_INVALID_SMARTCARD;
    } catch (STIllegarCompPermissionException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
    } catch (Exception e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_UNKNOWN;
    } finally {
      if (!APIResultCode.SUCCESS.equals(rc)) {
        result = SEMResultData.getInstance(
          APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD, rc, null);

        m_oHandler.post(new Runnable() {
          @Override
          public void run() {
            if (m_onSEManagerConnection != null) m_onSEManagerConnection.onResultAPI(result);
          }
        });
      }
    }
  }

  public void requestSetPPSE(final String aid, final String appletVersion) {
    // Same flow as the other request methods except that only aid is validated; appletVersion
    // reaches WorkerToRequestSetPPSE as given, even when null. Failures are posted as
    // STD_CRD_REQUEST_SET_PPSE.
    AppLog.debug(">> requestSetPPSE()");
    AppLog.debug("", aid);
    AppLog.debug("++ appletVersion : [%s]", appletVersion);

    final SEMResultData result;
    APIResultCode rc = APIResultCode.SUCCESS;

    try {
      if (aid == null || aid.length() < 1) {
        throw new IllegalArgumentException("***** aid is invalid !!");
      }

      if (m_strStId == null || m_strStId.length() < 1) {
        throw new STIllegarStIdException("***** invalid stId");
      }

      prepareForComponent();

      SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo("");

      WorkerPoolExecutor.getInstance().execute(
        new WorkerToRequestSetPPSE(m_oContext, m_oSmartcard, m_strStId,
          generateIccid(), appInfo.getPkgName(), "", aid,
          appletVersion, this));
    } catch (IllegalArgumentException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_INVALID_PARAM;
    } catch (STIllegarStIdException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_INVALID_STID;
    } catch (STIllegarStateException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
    } catch (STIllegarSmartCardException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_INVALID_SMARTCARD;
    } catch (STIllegarCompPermissionException e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
    } catch (Exception e) {
      AppLog.error(e);
      rc = APIResultCode.ERROR_UNKNOWN;
    } finally {
      if (!APIResultCode.SUCCESS.equals(rc)) {
        result = SEMResultData.getInstance(
          APITypeCode.STD_CRD_REQUEST_SET_PPSE, rc, null);

        m_oHandler.post(new Runnable() {
          @Override
          public void run() {
            if (m_onSEManagerConnection != null) m_onSEManagerConnection.onResultAPI(result);
          }
        });
      }
    }
  }

  public boolean setMainCard(String aid) {
    // Synchronous: validates aid, stId and state, refuses while a worker runs, connects, selects,
    // then sends the hex-decoded aid in PUT DATA. Returns true only when sendSetMainCard returns
    // 0; a non-zero result is turned into an exception, so every failure returns false after the
    // card is disconnected.
    AppLog.debug(">> setMainCard()");
    AppLog.debug("", aid);

    boolean retVal = false;

    try {
      if (aid == null || aid.length() < 1) {
        throw new IllegalArgumentException("***** aid is invalid !!");
      }

      if (m_strStId == null || m_strStId.length() < 1) {
        throw new STIllegarStIdException("***** invalid stId");
      }

      prepareForComponent();

      if (WorkerPoolExecutor.getInstance().isWorking()) {
        throw new Exception("***** smartcard is working");
      }

      if (m_oSmartcard.connect() < 0) {
        throw new Exception("[ smartCard.connect() failed ]");
      }

      // The SELECT response is not checked; the PUT DATA status alone decides the result.
      @SuppressWarnings("unused")
      byte[] resSelect1 = m_oSmartcard.cmdSELECT(EMPTY_DATA);

      // aid must be hex text; e.g. 14 hex digits become 7 bytes and a 12-byte command.
      if (sendSetMainCard(HexCodec.hexToBytes(aid)) == 0) {
        retVal = true;
      } else {
        throw new Exception(
          "[ CreditcardManager::setMainCard : FALSE!!!! ]");
      }
    } catch (Exception e) {
      AppLog.error(e);
      retVal = false;
    } finally {
      if (m_oSmartcard != null) {
        m_oSmartcard.disconnect();
      }
    }

    return retVal;
  }
}

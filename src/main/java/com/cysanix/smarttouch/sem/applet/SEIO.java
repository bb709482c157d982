/*
 * Exposes one shared secure-element I/O component that opens and closes a smartcard channel, reads
 * the ATR and sends APDUs for callers. Every public operation first runs verifyReady. That check
 * requires a connected component state, a global repository and a smartcard handle, and checks the
 * component's permission. Results come back as ints: a channel id or byte count on success and -1
 * on any failure, with exceptions logged instead of thrown. Read calls copy the card's bytes into
 * caller-supplied arrays.
 */
package com.cysanix.smarttouch.sem.applet;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import app.util2.AppLog;
import com.skt.usp.UCPConstants;

public class SEIO extends AbstractSEM {

    public static final String COMPONENT_ID = "APPLET_SEIO";


    /* instance */

    private static SEIO instance =  null;


    /**
     * 생성자
     */
    private SEIO(Context context, String compId) {
        super(context, compId);

        AppLog.debug(">> SEIO()");
        AppLog.debug("++ context : [%s]", context);
        AppLog.debug("++ compId : [%s]", compId);
    }


    /**
     * precondition을 확인한다.
     *
     * @return none
     */
    private void verifyReady() throws STIllegarCompPermissionException, STIllegarStateException {
        AppLog.debug(">> beforeExecute()");

        // Checks run in order from cheapest to the repository lookup, so the first missing piece
        // raises its own exception and the public caller turns it into -1.
        if(null == this.instance) {
            throw new STIllegarStateException("***** instance is invalidate !!");
        }

        if(UCPConstants.EVENT_STATE_CONNECTED != getState()) {
            throw new STIllegarStateException("***** component state is not connected !!");
        }

        if(null == this.m_oGlobalRepository) {
            throw new STIllegarStateException("***** component state is not connected !!");
        }

        // The smartcard handle is fetched again on every call, so later steps always use the
        // repository's current card object.
        this.m_oSmartcard = this.m_oGlobalRepository.getISmartcard();

        if(null == this.m_oSmartcard) {
            throw new STIllegarStateException("***** smartcard is not available !!");
        }

        // Runs last, so a permission failure is reported only once the card itself is available.
        this.m_oGlobalRepository.checkPermissionComponents(getCompID());
    }

    /**
     * 인스턴스를 반환한다.
     *
     * @return instance
     */
    public static SEIO getInstance(Context context) {
        // The first context passed creates the single instance; contexts passed on later calls are
        // ignored.
        if(null == instance) {
            instance = new SEIO(context, COMPONENT_ID);
        }

        return instance;
    }


    /**
     * channel session을 연결한다.
     *
     * @return channel id
     */
    public int connect() {
        int ret = -1;
        try {
            verifyReady();

            int curChannel = this.m_oSmartcard.getChannel();
            // A negative channel means none is open. If getChannel returns 2, the method returns 2
            // without calling connect again.
            if (0 > curChannel) {
                ret = this.m_oSmartcard.connect();
            } else {
                ret = curChannel;
            }
        } catch(Exception e) {
            AppLog.exception(e);
        }

        return ret;
    }

    /**
     * channel session을 해제한다.
     *
     * @return channel id
     */
    public int disconnect() {
        int ret = -1;
        try {
            verifyReady();
            // Returns whatever the smartcard's disconnect reports, or -1 if verifyReady fails.
            int curChannel = this.m_oSmartcard.disconnect();
            ret = curChannel;
        } catch(Exception e) {
            AppLog.exception(e);
        }

        return ret;
    }

    @Override
    public void finalize() {
        AppLog.debug(">> finalize()");

        // Releases the channel when the object is collected, but only if verifyReady ever stored a
        // smartcard handle.
        if(this.m_oSmartcard != null) {
            this.m_oSmartcard.disconnect();
        }

        super.finalize();
    }

    /**
     * ATR을 읽어온다.
     *
     * @return ATR의 길이
     */
    public int getATR(byte[] atr) {
        int ret = -1;
        try {
            verifyReady();
            // Refuses card access while the worker pool is busy, which makes the method return -1.
            if(WorkerPoolExecutor.getInstance().isWorking()) {
                throw new Exception("***** smartcard is working");
            }

            byte[] arrATR = this.m_oSmartcard.getATR();
            ret = arrATR.length;
            // If atr is shorter than the ATR, arraycopy throws and the method returns -1 instead
            // of a length.
            System.arraycopy(arrATR, 0, atr, 0, ret);
        } catch(Exception e) {
            AppLog.exception(e);
            ret = -1;
        }

        return ret;
    }

    /**
     * channel session을 반환한다.
     *
     * @return channel
     */
    public int getChannel() {
        int ret = -1;
        try {
            verifyReady();
            ret = this.m_oSmartcard.getChannel     ();
        } catch(Exception e) {
            AppLog.exception(e);
        }

        return ret;
    }

    /**
     * APDU를 전송한다.
     *
     * @return 수신한 응답의 길이
     */
    public int transmit(byte[] apdu, byte[] rpdu) {
        int ret = -1;
        try {

            verifyReady();
            if(WorkerPoolExecutor.getInstance().isWorking()) {
                throw new Exception("***** smartcard is working");
            }

            // An APDU needs at least its four header bytes, and the response buffer must hold at
            // least one byte.
            if(null == apdu || 4 > apdu.length) {
                throw new IllegalArgumentException("***** apdu is empty");
            }
            if(null == rpdu || 1 > rpdu.length) {
                throw new IllegalArgumentException("***** rpdu is not alloc");
            }

            byte[] rpduArray = this.m_oSmartcard.transmit(apdu);
            // A null response returns -1 directly from inside the try and logs an error instead of
            // an exception.
            if(null == rpduArray) {
                AppLog.error("transmit() fail!! : response is null");
                return -1;
            }

            // A 10-byte response copied into a 256-byte rpdu returns 10 and leaves bytes from
            // index 10 onward untouched; a too-short rpdu makes arraycopy throw, giving -1.
            ret = rpduArray.length;
            System.arraycopy(rpduArray, 0, rpdu, 0, ret);

        } catch(Exception e) {
            AppLog.exception(e);
            ret = -1;
        }

        return ret;
    }
}

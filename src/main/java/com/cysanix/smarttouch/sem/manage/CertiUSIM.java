/*
 * Reads the ICCID and IMSI from the USIM through the smart card held in the global repository, and
 * passes worker pool events on to the registered connection listener. One instance is created
 * lazily by getInstance. getImsi first runs checkExecutable, which loads the smart card into
 * m_oSmartcard and checks state and permission; getIccid uses m_oSmartcard as it already stands.
 * Each read connects, sends select and read commands, strips the status bytes, swaps hex digits
 * within each pair, and disconnects in a finally block.
 */
package com.cysanix.smarttouch.sem.manage;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.skt.usp.UCPConstants;
import com.skt.usp.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STUSIMInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import java.util.Arrays;

import app.util2.AppLog;
import app.util2.HexCodec;

public class CertiUSIM extends AbstractSEM implements AbstractWorker.OnWorkerListener
{
	public static final String COMPONENT_ID = "MGR_CERTI_USIM";
	
	/**
	 * Set by the first getInstance call and never cleared here, so every later call returns the
	 * same object.
	 */
	private static CertiUSIM instance;

	/**
	 * The repository null check comes first because the next steps dereference
	 * m_oGlobalRepository; the permission check runs last, only after state and card are
	 * confirmed.
	 */
	private void checkExecutable() throws STIllegarCompPermissionException, 
																				STIllegarSmartCardException, 
																				STIllegarStateException {
		AppLog.log( ">> beforeExecute()" );
		if(m_oGlobalRepository == null) {
			throw new STIllegarStateException( "***** component state is not connected !!" );
		}
		
		// The card is fetched before the state check, so m_oSmartcard is refreshed even when the
		// state check then throws.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		if(getState() != UCPConstants.EVENT_STATE_CONNECTED) {
			throw new STIllegarStateException( "***** component state is not connected !!" );
		} else if(m_oSmartcard == null) {
			throw new STIllegarSmartCardException( "***** smartcard is not available !!" );
		}
		m_oGlobalRepository.checkPermissionComponents( getCompID() );
	}
	
	private CertiUSIM(final Context context, final String compID)
	{
		super( context, compID );

		AppLog.log("");
		AppLog.log("++ context : [%s]", context);
		AppLog.log("++ compId : [%s]", compID);
	}

	/**
	 * Only the context from the first call is kept; contexts passed on later calls are just
	 * logged.
	 */
	public static CertiUSIM getInstance(Context context) 
	{
		AppLog.log( ">> getInstance()" );
		AppLog.log("++ context : [%s]", context);
		
		if(instance == null) {
			instance = new CertiUSIM( context, COMPONENT_ID );
		}

		return instance;
	}

	@Override
	public void finalize()
	{
		AppLog.log(">> finalize()");

		super.finalize();
	}

	/**
	 * Never throws: any failure is logged, and an empty or null result is replaced by the
	 * repository's availableIccid.
	 */
	public String getIccid()
	{
		AppLog.log(">> getIccid()");

		String rtnIccid = null;
		String iccid = null;

		try {
			// A result of zero counts as failure here, while getImsi accepts zero. A null
			// m_oSmartcard throws inside the try and ends in the repository fallback.
			if(m_oSmartcard.connect() <= 0) {
				throw new Exception("[connect] failed");
			}
			
			// 0. file select
			byte[] bResSelect  = m_oSmartcard.transmit( HexCodec.hexToBytes("") );
			AppLog.log("", HexCodec.bytesToHex(bResSelect) );
			if(!m_oSmartcard.isResponseSuccess(bResSelect))	throw new Exception("***** File select failed");

			// 1. read ICCID
			byte[] bResSelectDF  = m_oSmartcard.transmit( HexCodec.hexToBytes("") );
			AppLog.log("", HexCodec.bytesToHex(bResSelectDF) );
			if(!m_oSmartcard.isResponseSuccess(bResSelectDF))	throw new Exception("***** ICCID read faild");

			// strip the two status bytes
			byte[] bContent = Arrays.copyOfRange(bResSelectDF, 0, bResSelectDF.length-2);
			String tmpIccid = HexCodec.bytesToHex( bContent );
			
			String aryDoubleHex[][];

			// 2. split the hex string into pairs of characters
			int idx = 0;
			// After these loops, pair i holds hex characters 2i and 2i+1 of tmpIccid.
			aryDoubleHex = new String[tmpIccid.length()/2][2];

			for(int i=0; i< (tmpIccid.length()/2); i++) {
				for(int j=0; j<2; j++) {
					aryDoubleHex[i][j] = String.format( "", tmpIccid.charAt(idx) );
					idx++; 
				}
			}
			
			// 3. swap the two characters of each pair
			iccid = "";
			// Each pair is emitted second character first, so a six-character string is read in
			// character order 1,0,3,2,5,4.
			for(int i=0; i<(tmpIccid.length()/2); i++) {
				for(int j=1; j>=0; j--) {
					iccid += aryDoubleHex[i][j];
				} 
			}

			AppLog.log("++ tmpIccid : [%s]", tmpIccid );
		} catch(Exception e){
			 AppLog.logException( e );
		} finally {
			// Runs on success and failure alike, so the card is released before the fallback
			// below.
			if(m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
			
			// If the swap loop ran, iccid is non-null, so only an empty result triggers the
			// fallback; an early exception leaves it null.
			if(iccid == null || iccid.length() < 1) {
				AppLog.log("++ finally m_strIccid : [%s]", iccid );
				iccid = m_oGlobalRepository.availableIccid();
			}
			
			rtnIccid = iccid;
		}

		AppLog.log("-- return iccid : [%s]", rtnIccid );
		return rtnIccid;
	}

	/**
	 * Returns null when the stId is missing, checkExecutable fails, the worker pool is busy, or
	 * any card exchange fails.
	 */
	public String getImsi()
	{
		AppLog.log(">> getImsi()");

		String rtnImsi = null;

		try {
			if(m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException( "***** invalid stId" );
			}
			
			checkExecutable();
			
			final WorkerPoolExecutor executor = WorkerPoolExecutor.getInstance();
			// Refuses to use the card while the worker pool is running a task.
			if(executor.isWorking()) throw new Exception( "***** smartcard is working" );

			int retVal = m_oSmartcard.connect();
			if(retVal < 0) {
				throw new Exception( "[ smartCard.connect() failed ]" );
			}

			// 1. file select
			byte[] bResSelect  = m_oSmartcard.transmit( HexCodec.hexToBytes("") );
			AppLog.log("", HexCodec.bytesToHex(bResSelect) );
			if(!m_oSmartcard.isResponseSuccess(bResSelect))	throw new Exception("***** File select failed");

			// 2. file select
			byte[] bResSelectDF  = m_oSmartcard.transmit( HexCodec.hexToBytes("") );
			AppLog.log("", HexCodec.bytesToHex(bResSelectDF) );
			if(!m_oSmartcard.isResponseSuccess(bResSelectDF))	throw new Exception("***** File select failed");

			// 3. read imsi
			byte[] bResImsi  = m_oSmartcard.transmit( HexCodec.hexToBytes("") );
			AppLog.log("", HexCodec.bytesToHex(bResImsi) );
			if(!m_oSmartcard.isResponseSuccess(bResImsi))	throw new Exception("***** IMSI read faild");

			// strip the two status bytes
			byte[] bContent = Arrays.copyOfRange(bResImsi, 0, bResImsi.length-2);
			String tmpImsi = HexCodec.bytesToHex( bContent );
			AppLog.log("++ tmpImsi :[%s]", tmpImsi);
 			
			String aryDoubleHex[][];

			// split the hex string into pairs of characters
			int idx = 0;
			aryDoubleHex = new String[tmpImsi.length()/2][2];

			for(int i=0; i< (tmpImsi.length()/2); i++) {
				for(int j=0; j<2; j++) {
					aryDoubleHex[i][j] = String.format( "", tmpImsi.charAt(idx) );
					idx++; 
				}
			}

			// skip the first pair and swap the two characters of each remaining pair;
			// the second pair contributes only its first character
			rtnImsi = "";
			// Pair 0 is skipped; pair 1 gives only character 2, because j is forced to 0 and the
			// loop ends after it; later pairs are swapped, so eight characters give order
			// 2,5,4,7,6.
			for(int i=1; i<(tmpImsi.length()/2); i++) {
				for(int j=1; j>=0; j--) {
					if(i == 1) {
						j = 0;
					}
					rtnImsi += aryDoubleHex[i][j];
				} 
			}

			AppLog.log("++ m_strImsi : [%s]", rtnImsi );
			
		} catch(Exception e){
			AppLog.logException( e );
		} finally {
			if(m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}

		return rtnImsi;
	}

	@Override
	public void onDispatchFromWorker(final APITypeCode api,
                                     final String status,
                                     final String message)
	{
		AppLog.log(">> onDispatchFromWorker()");
		AppLog.log("++ api : [%s]", api);
		AppLog.log("++ status : [%s]", status);
		AppLog.log("++ message : [%s]", message);

		// With no listener registered, the event is only logged and then dropped.
		if(m_onSEManagerConnection != null) {
			// Posting to m_oHandler runs the listener on the handler's thread instead of the
			// worker's.
			m_oHandler.post(new Runnable(){
				@Override
				public void run()
				{
					SEMDispatchData semData = SEMDispatchData.getInstance();
					semData.setType(api);
					semData.setStatus(status);
					semData.setMessage(message);
					
					m_onSEManagerConnection.onDispatchAPI( semData );
				}
			});
		}
	}

	@Override
	public void onTerminateFromWorker(final APITypeCode api,
                                      final APIResultCode result,
                                      final Object resultData)
	{

		AppLog.log(">> onTerminateFromWorker()");
		AppLog.log("++ api : [%s]", api);
		AppLog.log("++ result : [%s]", result);
		AppLog.log("++ resultData : [%s]", resultData);
		try {
			// display
			if(APITypeCode.MGR_CERTI_USIM_GET_ICCID.equals(api)) {
				AbstractDao info = (STUSIMInfo)resultData;
				info.dump( info );
			} else if(APITypeCode.MGR_CERTI_USIM_GET_IMSI.equals(api)) {
				AbstractDao info = (STUSIMInfo)resultData;
				info.dump( info );
			}

		} catch(Exception e) {
			AppLog.logException( e );
		} finally {
			// Sitting in finally, the result reaches the listener even when the cast or dump above
			// fails.
			if(m_onSEManagerConnection != null) {
				m_oHandler.post(new Runnable(){
					@Override
					public void run()
					{
						SEMResultData semResult = SEMResultData.getInstance();
						semResult.setType(api);
						semResult.setResultCode( result );
						semResult.setData(resultData);
						
						m_onSEManagerConnection.onResultAPI( semResult );
					}
				});
			}
		}
	}
}

/*
 * Defines a Binder IPC contract of 38 operations, each taking strings, ints or byte arrays and
 * returning a Map, together with the code that carries those calls between processes. A caller
 * turns an IBinder into this interface through Stub.asInterface, which gives the service object
 * itself when it lives in the same process and a Proxy otherwise. Each Proxy method writes the
 * DESCRIPTOR token and its arguments into a Parcel and sends them under a numbered transaction
 * code; Stub.onTransact checks the token, reads the arguments back in the same order, calls the
 * concrete method and writes the returned Map into the reply. Both sides rely on the shared
 * TRANSACTION_ constants and on identical argument order, so a signature change must be made in
 * the interface, the Proxy method and the onTransact case together. Default is a local
 * implementation that makes no IPC.
 */
package com.dalleria.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Extends IInterface so every implementation can hand back the IBinder it travels over through
 * asBinder, which is what lets one process pass the service to another.
 */
public interface IRemoteInterface extends IInterface{
	
	/**
	 * Doubles as the interface token written at the head of every request parcel and as the key
	 * that attachInterface and queryLocalInterface use, so both ends must hold exactly the same
	 * string or every call is rejected.
	 */
	public static final String DESCRIPTOR = "com.dalleria.service.IRemoteInterface";
	
	/**
	 * Base class for the service side: a concrete subclass implements the 38 abstract methods, and
	 * this class turns incoming transactions into calls on them. Because it extends Binder, an
	 * instance can be returned from a bound service and passed across processes as is.
	 */
	public static abstract class Stub extends Binder implements IRemoteInterface{
		
		/**
		 * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, which is 1, so this one is 1
		 * and the numbers in the case comments below are the resulting code values. Proxy sends
		 * these same constants, so renumbering one changes which method a client built against
		 * other numbers reaches.
		 */
		static final int TRANSACTION_getCertCount_map = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getCertList_map = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getCertList_Filter_map = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getCertList_Filter_SubjectDn = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getCertList_Filter_Oid = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getCertList_SD_map = IBinder.FIRST_CALL_TRANSACTION + 5;
		/**
		 * Worked value: FIRST_CALL_TRANSACTION + 6 gives code 7, which matches the case comment on
		 * the getCert_map branch in onTransact.
		 */
		static final int TRANSACTION_getCert_map = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_Usim_Sign_map = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_Usim_Sign_P7_map = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_Usim_Sign_P7_Koscom = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_Usim_Sign_P1_Koscom_Simple = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_Usim_Sign_P7_addTime_map = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_addUnAuthAttributesWithSignedDataBase64 = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_check_pin_map = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_putcert_map = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_putcert_filepath_map = IBinder.FIRST_CALL_TRANSACTION + 15;		
		static final int TRANSACTION_getVidRandom_map = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_getEmptyRoom_map = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_Usim_Issue_Cert_map = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_Check_User = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_Delete_Cert_map = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_Verify_VID = IBinder.FIRST_CALL_TRANSACTION + 21;
		static final int TRANSACTION_Usim_Sign_P1_map = IBinder.FIRST_CALL_TRANSACTION + 22;
		static final int TRANSACTION_Check_App_Version = IBinder.FIRST_CALL_TRANSACTION + 23;
		/**
		 * Offset 24 makes this code 25, but the constants in this file are not in the same order
		 * as the interface methods, so each code has to be checked here rather than worked out
		 * from where its method is declared.
		 */
		static final int TRANSACTION_getCertList_Filter_Serial = IBinder.FIRST_CALL_TRANSACTION + 24;
		
		/**
		 * Codes 26 to 37 (offsets 25 to 36) are variants that pass byte arrays in place of some
		 * string arguments; on the wire they use writeByteArray and createByteArray rather than
		 * strings.
		 */
		static final int TRANSACTION_Usim_CheckPin = IBinder.FIRST_CALL_TRANSACTION + 25;
		static final int TRANSACTION_Usim_CopyCert = IBinder.FIRST_CALL_TRANSACTION + 26;
		static final int TRANSACTION_Usim_CopyCert_FilePath = IBinder.FIRST_CALL_TRANSACTION + 27;
		static final int TRANSACTION_Usim_GetVidRandom = IBinder.FIRST_CALL_TRANSACTION + 28;
		static final int TRANSACTION_Usim_Sign = IBinder.FIRST_CALL_TRANSACTION + 29;
		static final int TRANSACTION_Usim_Sign_P1 = IBinder.FIRST_CALL_TRANSACTION + 30;
		static final int TRANSACTION_Usim_Sign_P7 = IBinder.FIRST_CALL_TRANSACTION + 31;
		static final int TRANSACTION_Usim_Sign_Koscom_P7 = IBinder.FIRST_CALL_TRANSACTION + 32;
		static final int TRANSACTION_Usim_Sign_Koscom_P1_Simple = IBinder.FIRST_CALL_TRANSACTION + 33;
		static final int TRANSACTION_Usim_Sign_P7_addTime = IBinder.FIRST_CALL_TRANSACTION + 34;
		static final int TRANSACTION_Usim_DeleteCert = IBinder.FIRST_CALL_TRANSACTION + 35;
		static final int TRANSACTION_Usim_Verify_VID = IBinder.FIRST_CALL_TRANSACTION + 36;
		/**
		 * Highest code in use, 1 + 37 = 38, carrying four strings like putcert_map; a new
		 * operation would take the next offset so that existing codes keep their meaning.
		 */
		static final int TRANSACTION_putcert_map2 = IBinder.FIRST_CALL_TRANSACTION + 37;
		
		/**
		 * attachInterface records this object under DESCRIPTOR, which is what lets
		 * queryLocalInterface in asInterface find it when the caller shares its process.
		 */
		public Stub() {
			this.attachInterface(this,DESCRIPTOR);
		}
		
		/**
		 * Returns null for a null binder, the object itself when it was created in the calling
		 * process, and otherwise a new Proxy that performs each call by IPC. The same-process path
		 * skips parceling entirely, so arguments and results are passed as plain Java references
		 * there.
		 */
		public static IRemoteInterface asInterface(IBinder obj){
			if(obj == null)	return null;
			
			// queryLocalInterface returns the owner registered through attachInterface only when
			// the binder is a local object; for a binder from another process it yields null,
			// which sends control to the Proxy branch.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			
			// The instanceof check guards against a local binder registered under this descriptor
			// by an object of another type, which would otherwise fail the cast.
			if( (iin != null) && ( iin instanceof IRemoteInterface )) 
				return ((IRemoteInterface)iin);
			
			return new Proxy(obj);
		}
		/**
		 * The service object is its own binder, so this is what a bound service hands out and what
		 * Proxy instances in other processes wrap as mRemote.
		 */
		@Override
		public IBinder asBinder() {			
			return this;
		}
		
		/**
		 * Runs on a Binder thread for each incoming call: one switch case per transaction code
		 * enforces the token, unmarshals arguments in the order the matching Proxy method wrote
		 * them, calls the implementation and writes a no-exception header followed by the returned
		 * Map. Each handled case returns true; any other code drops to the Binder base class.
		 * Reading the arguments in a different order than Proxy writes them would leave each
		 * parameter holding the wrong value without any error.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

			switch(code)
			{
			
			// Answers the framework's descriptor query, which needs no interface token, so the
			// case writes DESCRIPTOR straight away.
			case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
			// Simplest form: no arguments follow the token, so after enforceInterface the case
			// only calls the implementation and writes its Map.
			case TRANSACTION_getCertCount_map:		//1
				{
					// enforceInterface reads the token at the head of the parcel and throws
					// SecurityException when it differs from DESCRIPTOR, so a request built for
					// another interface never reaches the implementation.
					data.enforceInterface(DESCRIPTOR);
					
					Map _arg0;
					// Dispatches to the subclass's implementation; in the same process asInterface
					// bypasses this path and the implementation is called directly.
					_arg0 = this.getCertCount_map();
					// Written only after the implementation returns, so a throw from it leaves
					// this header unwritten; Proxy reads this header first with readException.
					reply.writeNoException();
					// writeMap writes the entry count and then each key and value through
					// writeValue, so every value in the returned map must be a type Parcel can
					// marshal or this line throws; a null map is written as a count of -1.
					reply.writeMap(_arg0);
					
					return true;
				}	
			case TRANSACTION_getCertList_map:		//2
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					_arg0 = this.getCertList_map();
					reply.writeNoException();
					reply.writeMap(_arg0);
					return true;
				}
			// Worked example: a client calling getCertList_Filter_map("a", "b", "c") sends the
			// token then "a", "b", "c"; the three readString calls below return them in that order
			// as _arg1, _arg2 and _arg3, which become the method's first, second and third
			// parameters.
			case TRANSACTION_getCertList_Filter_map:	//3
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					String _arg2;
					String _arg3;
					_arg1 = data.readString();
					_arg2 = data.readString();
					_arg3 = data.readString();
					_arg0 = this.getCertList_Filter_map(_arg1,_arg2,_arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);
					return true;
				}
			case TRANSACTION_getCertList_Filter_SubjectDn:	//4
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					_arg1 = data.readString();
					_arg0 = this.getCertList_Filter_SubjectDn(_arg1);
					reply.writeNoException();
					reply.writeMap(_arg0);
					return true;
				}
			case TRANSACTION_getCertList_Filter_Oid:	//5
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					_arg1 = data.readString();
					_arg0 = this.getCertList_Filter_Oid(_arg1);
					reply.writeNoException();
					reply.writeMap(_arg0);
					return true;
				}
			case TRANSACTION_getCertList_SD_map:		//6
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					_arg0 = this.getCertList_SD_map();
					reply.writeNoException();
					reply.writeMap(_arg0);
					return true;
				}
			// The single int read here is the value Proxy.getCert_map wrote with writeInt; there
			// is no range check at this layer, so any int, negative included, reaches the
			// implementation.
			case TRANSACTION_getCert_map:			//7
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					int _arg1;
					_arg1 = data.readInt();
					_arg0 = this.getCert_map(_arg1);
					reply.writeNoException();
					reply.writeMap(_arg0);
					return true;
				}
			// Reads string, int, string in that order; the signing cases below that take these
			// same three types follow the same pattern and differ only in the method they call.
			case TRANSACTION_Usim_Sign_map:			//8
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					int _arg2;
					String _arg3;
					_arg1 = data.readString();
					_arg2 = data.readInt();
					_arg3 = data.readString();
					_arg0 = this.Usim_Sign_map(_arg1,_arg2,_arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);
					return true;
				}
			case TRANSACTION_Usim_Sign_P7_map:		//9
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					int _arg2;
					String _arg3;
					_arg1 = data.readString();
					_arg2 = data.readInt();
					_arg3 = data.readString();
					_arg0 = this.Usim_Sign_P7_map(_arg1,_arg2,_arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);
					return true;
				}
			case TRANSACTION_Usim_Sign_P7_Koscom:		//10
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					int _arg2;
					String _arg3;
					_arg1 = data.readString();
					_arg2 = data.readInt();
					_arg3 = data.readString();
					_arg0 = this.Usim_Sign_P7_Koscom(_arg1,_arg2,_arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);
					return true;
				}
			case TRANSACTION_Usim_Sign_P1_Koscom_Simple:	//11
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					int _arg2;
					String _arg3;
					_arg1 = data.readString();
					_arg2 = data.readInt();
					_arg3 = data.readString();
					_arg0 = this.Usim_Sign_P1_Koscom_Simple(_arg1,_arg2,_arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);
					return true;
				}
			// Same leading string, int, string as Usim_Sign_P7_map, with a fourth string that must
			// be read last because Proxy writes it last.
			case TRANSACTION_Usim_Sign_P7_addTime_map:	//12
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					int _arg2;
					String _arg3;
					String _arg4;

					_arg1 = data.readString();
					_arg2 = data.readInt();
					_arg3 = data.readString();
					_arg4 = data.readString();

					_arg0 = this.Usim_Sign_P7_addTime_map(_arg1,_arg2,_arg3,_arg4);
					reply.writeNoException();
					reply.writeMap(_arg0);
					return true;
				}
			// Three strings passed through unchanged; no decoding or checking of their contents
			// happens at this layer.
			case TRANSACTION_addUnAuthAttributesWithSignedDataBase64:	//13
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					String _arg2;
					String _arg3;

					_arg1 = data.readString();
					_arg2 = data.readString();
					_arg3 = data.readString();

					_arg0 = this.addUnAuthAttributesWithSignedDataBase64(_arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);
					return true;
				}
			// One string is the only argument; a null string written by the caller reads back as
			// null and is passed on as such.
			case TRANSACTION_check_pin_map:			//14
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;

					_arg1 = data.readString();

					_arg0 = this.check_pin_map(_arg1);
					reply.writeNoException();
					reply.writeMap(_arg0);
					return true;
				}
			// Four strings in a fixed order; putcert_map2 further down has the same wire layout
			// but its own code, so the two can only be told apart by transaction code.
			case TRANSACTION_putcert_map:	//15
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					String _arg2;
					String _arg3;
					String _arg4;
					
					_arg1 = data.readString();
					_arg2 = data.readString();
					_arg3 = data.readString();
					_arg4 = data.readString();
					
					_arg0 = this.putcert_map(_arg1,_arg2,_arg3,_arg4);
					reply.writeNoException();
					reply.writeMap(_arg0);
					
					return true;
				}
			// Three strings, read in the order Proxy.putcert_filepath_map writes them.
			case TRANSACTION_putcert_filepath_map:		//16
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					String _arg2;
					String _arg3;
					
					_arg1 = data.readString();
					_arg2 = data.readString();
					_arg3 = data.readString();
					
					_arg0 = this.putcert_filepath_map(_arg1,_arg2,_arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);
					
					return true;
				}
			// The int read here is passed as is; this layer does not check its range.
			case TRANSACTION_getVidRandom_map:		//17
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					int _arg1;
					_arg1 = data.readInt();
					_arg0 = this.getVidRandom_map(_arg1);
					reply.writeNoException();
					reply.writeMap(_arg0);
					 
					 
					return true;
				}
			// No arguments beyond the token.
			case TRANSACTION_getEmptyRoom_map:		//18
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					_arg0 = this.getEmptyRoom_map();
					reply.writeNoException();
					reply.writeMap(_arg0);
					
					return true;
				}
			// Has the longest argument list, six values: int, String, int, String, String, String.
			// Proxy.Usim_Issue_Cert_map writes them in that same order, so the first readInt gets
			// the caller's first int and the second readInt gets the caller's third argument.
			case TRANSACTION_Usim_Issue_Cert_map:		//19
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					int _arg1;
					String _arg2;
					int _arg3;
					String _arg4;
					String _arg5;
					String _arg6;
					_arg1 = data.readInt();
					_arg2 = data.readString();
					_arg3 = data.readInt();
					_arg4 = data.readString();
					_arg5 = data.readString();
					_arg6 = data.readString();
					
					// Arguments are passed in the order they were read, so _arg1 through _arg6
					// line up with the method's six parameters.
					_arg0 = this.Usim_Issue_Cert_map(_arg1,_arg2,_arg3,_arg4,_arg5,_arg6);
					
					reply.writeNoException();
					reply.writeMap(_arg0);
					
					return true;
				}
			// No arguments; the Map returned by the implementation is the whole reply body.
			case TRANSACTION_Check_User: 		//20
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;					
					
					_arg0 = this.Check_User();
					
					reply.writeNoException();
					reply.writeMap(_arg0);					
					
					return true;
				}
					
			// Reads int then string; swapping these reads would treat the string's length field as
			// the int and leave the parcel out of step for the rest of the case.
			case TRANSACTION_Delete_Cert_map:		//21
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;					
					int _arg1;
					String _arg2;
					
					_arg1 = data.readInt();
					_arg2 = data.readString();
			
					_arg0 = this.Delete_Cert_map(_arg1, _arg2);
					
					reply.writeNoException();
					reply.writeMap(_arg0);					
					
					return true;
				}
			// The int, then two strings, match the type, vid and random parameters in the order
			// Proxy.Verify_VID writes them.
			case TRANSACTION_Verify_VID:	//22
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					int _arg1;
					String _arg2;
					String _arg3;
					
					_arg1 = data.readInt();
					_arg2 = data.readString();
					_arg3 = data.readString();
					
					_arg0 = this.Verify_VID(_arg1,_arg2,_arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);
					
					return true;
				}
			case TRANSACTION_Usim_Sign_P1_map: 		//23
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					int _arg2;
					String _arg3;
					
					_arg1 = data.readString();
					_arg2 = data.readInt();
					_arg3 = data.readString();
					
					_arg0 = this.Usim_Sign_P1_map(_arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);
					
					return true;
				}					
			// No arguments beyond the token; like every case here, its reply is a single Map.
			case TRANSACTION_Check_App_Version:		//24
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;					
					
					_arg0 = this.Check_App_Version();
					
					reply.writeNoException();
					reply.writeMap(_arg0);					
					
					return true;
				}
			// Code 25; it sits here in the switch, after code 24, while its interface method is
			// declared next to the other getCertList_Filter methods, and a switch does not depend
			// on case order.
			case TRANSACTION_getCertList_Filter_Serial:
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					_arg1 = data.readString();
					_arg0 = this.getCertList_Filter_Serial(_arg1);
					reply.writeNoException();
					reply.writeMap(_arg0);
					return true;
				}

			// First of the byte-array cases; createByteArray reads a length and then that many
			// bytes, and gives null back when the writer passed a null array.
			case TRANSACTION_Usim_CheckPin:			//26
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					byte b_arg0[];

					b_arg0 = data.createByteArray();
					_arg0 = this.Usim_CheckPin(b_arg0);
					reply.writeNoException();
					reply.writeMap(_arg0);

					return true;
				}
			// Two strings come before two byte arrays; each array carries its own length, so they
			// are read back with their sizes intact.
			case TRANSACTION_Usim_CopyCert:			//27
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					String _arg2;
					byte _arg3[];
					byte _arg4[];

					_arg1 = data.readString();
					_arg2 = data.readString();
					_arg3 = data.createByteArray();
					_arg4 = data.createByteArray();

					_arg0 = this.Usim_CopyCert(_arg1, _arg2, _arg3, _arg4);
					reply.writeNoException();
					reply.writeMap(_arg0);

					return true;
				}
			// A string then two byte arrays, matching the order in Proxy.Usim_CopyCert_FilePath.
			case TRANSACTION_Usim_CopyCert_FilePath:	//28
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					byte _arg2[];
					byte _arg3[];

					_arg1 = data.readString();
					_arg2 = data.createByteArray();
					_arg3 = data.createByteArray();

					_arg0 = this.Usim_CopyCert_FilePath(_arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);

					return true;
				}
			// Int then byte array, the byte-array counterpart of getVidRandom_map, which sends
			// only the int.
			case TRANSACTION_Usim_GetVidRandom:		//29
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					int _arg1;
					byte _arg2[];

					_arg1 = data.readInt();
					_arg2 = data.createByteArray();

					_arg0 = this.Usim_GetVidRandom(_arg1, _arg2);
					reply.writeNoException();
					reply.writeMap(_arg0);

					return true;
				}
			// String, int, byte array; the byte-array signing cases from Usim_Sign_P1 through
			// Usim_Sign_Koscom_P1_Simple below use this same layout and differ only in the method
			// called.
			case TRANSACTION_Usim_Sign:				//30
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					int _arg2;
					byte _arg3[];

					_arg1 = data.readString();
					_arg2 = data.readInt();
					_arg3 = data.createByteArray();

					_arg0 = this.Usim_Sign(_arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);

					return true;
				}
			case TRANSACTION_Usim_Sign_P1:			//31
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					int _arg2;
					byte _arg3[];

					_arg1 = data.readString();
					_arg2 = data.readInt();
					_arg3 = data.createByteArray();

					_arg0 = this.Usim_Sign_P1(_arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);

					return true;
				}
			case TRANSACTION_Usim_Sign_P7:			//32
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					int _arg2;
					byte _arg3[];

					_arg1 = data.readString();
					_arg2 = data.readInt();
					_arg3 = data.createByteArray();

					_arg0 = this.Usim_Sign_P7(_arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);

					return true;
				}
			case TRANSACTION_Usim_Sign_Koscom_P7:		//33
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					int _arg2;
					byte _arg3[];

					_arg1 = data.readString();
					_arg2 = data.readInt();
					_arg3 = data.createByteArray();

					_arg0 = this.Usim_Sign_Koscom_P7(_arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);

					return true;
				}
			case TRANSACTION_Usim_Sign_Koscom_P1_Simple:		//34
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					int _arg2;
					byte _arg3[];

					_arg1 = data.readString();
					_arg2 = data.readInt();
					_arg3 = data.createByteArray();

					_arg0 = this.Usim_Sign_Koscom_P1_Simple(_arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);

					return true;
				}
			// The byte array comes between the int and the final string, so the trailing
			// readString has to follow createByteArray to stay in step with
			// Proxy.Usim_Sign_P7_addTime.
			case TRANSACTION_Usim_Sign_P7_addTime:		//35
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					int _arg2;
					byte _arg3[];
					String _arg4;

					_arg1 = data.readString();
					_arg2 = data.readInt();
					_arg3 = data.createByteArray();
					_arg4 = data.readString();

					_arg0 = this.Usim_Sign_P7_addTime(_arg1, _arg2, _arg3, _arg4);
					reply.writeNoException();
					reply.writeMap(_arg0);

					return true;
				}
			// Int then byte array, the byte-array counterpart of Delete_Cert_map, whose second
			// argument is a string.
			case TRANSACTION_Usim_DeleteCert:			//36
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;					
					int _arg1;
					byte _arg2[];
					
					_arg1 = data.readInt();
					_arg2 = data.createByteArray();
			
					_arg0 = this.Usim_DeleteCert(_arg1, _arg2);
					
					reply.writeNoException();
					reply.writeMap(_arg0);					
					
					return true;
				}
			// The middle argument is a byte array here, where Verify_VID sends a string, so the
			// two cases are not interchangeable even though the parameter names match.
			case TRANSACTION_Usim_Verify_VID:		//37
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					int _arg1;
					byte b_arg2[];
					String _arg3;

					_arg1 = data.readInt();
					b_arg2 = data.createByteArray();
					_arg3 = data.readString();

					_arg0 = this.Usim_Verify_VID(_arg1, b_arg2, _arg3);
					reply.writeNoException();
					reply.writeMap(_arg0);

					return true;
				}
			// Code 38, read exactly like putcert_map's four strings but sent to a different
			// implementation method.
			case TRANSACTION_putcert_map2:
				{
					data.enforceInterface(DESCRIPTOR);
					Map _arg0;
					String _arg1;
					String _arg2;
					String _arg3;
					String _arg4;

					_arg1 = data.readString();
					_arg2 = data.readString();
					_arg3 = data.readString();
					_arg4 = data.readString();

					_arg0 = this.putcert_map2(_arg1, _arg2, _arg3, _arg4);
					reply.writeNoException();
					reply.writeMap(_arg0);

					return true;
				}
			} //end of switch
			
			// unknown user transaction codes still have their interface token checked
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface(DESCRIPTOR);
			}
			
			// The Binder base class deals with the framework's own codes and returns false for any
			// other, which tells the caller's transact that no handler took the call.
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements IRemoteInterface{
			
			/**
			 * The remote service's binder, from asInterface; it is set once in the constructor and
			 * every call goes through it.
			 */
			private IBinder mRemote;
			
			Proxy(IBinder remote){
				mRemote = remote;
			}

			/**
			 * Returns the wrapped remote binder rather than the proxy, so passing this interface
			 * on to another process hands over the original service.
			 */
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			
			/**
			 * Not part of IRemoteInterface; it reports the same token the proxy writes into every
			 * request.
			 */
			public String getInterfaceDescriptor(){
				return DESCRIPTOR;
			}

			/**
			 * Each proxy method below follows this sequence: take two pooled parcels, write the
			 * token and the arguments, transact, rethrow any remote exception, read the Map, then
			 * recycle both parcels.
			 */
			@Override
			public Map getCertCount_map() throws RemoteException {
				// Parcel.obtain takes a parcel from a pool; it has to be given back with recycle,
				// which is done in the finally block.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					// Must be written before any argument because the stub's enforceInterface
					// reads it first.
					data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes this a two-way call: the thread blocks until the service's
					// onTransact returns and the reply is filled in. If the service process has
					// died, transact throws a RemoteException such as DeadObjectException.
					mRemote.transact(Stub.TRANSACTION_getCertCount_map,data,reply,0);
					// Reads the header written by writeNoException; when the service side sent
					// back an exception instead, this rethrows it here in the calling process.
					reply.readException();
					// readHashMap matches writeMap on the stub side and gives null when the
					// service returned a null map. Using the proxy class's loader lets values of
					// classes from this app's code be recreated.
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					// Recycling both parcels in finally returns them to the pool even when
					// transact or readException throws; the result was already read out above,
					// since a recycled parcel must not be used again.
					reply.recycle();
					data.recycle();
				}
				return _result;
			}			
			
		 	@Override
			public Map getCertList_map() throws RemoteException{
		 		Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getCertList_map,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			/**
			 * Writes three strings in parameter order; the stub reads them back in the same order
			 * into _arg1 to _arg3.
			 */
			@Override
			public Map getCertList_Filter_map(String _arg0, String _arg1, String _arg2) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeString(_arg1);
					data.writeString(_arg2);
					mRemote.transact(Stub.TRANSACTION_getCertList_Filter_map,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;	
			}

			@Override
			public Map getCertList_Filter_SubjectDn(String _arg0)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					mRemote.transact(Stub.TRANSACTION_getCertList_Filter_SubjectDn,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;				
			}

			@Override
			public Map getCertList_Filter_Oid(String _arg0)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					mRemote.transact(Stub.TRANSACTION_getCertList_Filter_Oid,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public Map getCertList_SD_map()
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getCertList_SD_map,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				
				return _result;
			}

			/**
			 * Sends one int; getCert_map maps to code 7, which the stub's matching case reads with
			 * readInt.
			 */
			@Override
			public Map getCert_map(int _arg0)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(_arg0);
					mRemote.transact(Stub.TRANSACTION_getCert_map,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			/**
			 * Wire layout string, int, string, which must stay aligned with the read order in the
			 * Usim_Sign_map case of onTransact.
			 */
			@Override
			public Map Usim_Sign_map(String _arg0, int _arg1, String _arg2) 
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeInt(_arg1);
					data.writeString(_arg2);
					mRemote.transact(Stub.TRANSACTION_Usim_Sign_map,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public Map Usim_Sign_P7_map(String _arg0, int _arg1, String _arg2)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeInt(_arg1);
					data.writeString(_arg2);
					mRemote.transact(Stub.TRANSACTION_Usim_Sign_P7_map,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;				
			}

			@Override
			public Map Usim_Sign_P7_Koscom(String _arg0, int _arg1, String _arg2)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeInt(_arg1);
					data.writeString(_arg2);
					mRemote.transact(Stub.TRANSACTION_Usim_Sign_P7_Koscom,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public Map Usim_Sign_P1_Koscom_Simple(String _arg0, int _arg1, String _arg2)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeInt(_arg1);
					data.writeString(_arg2);
					mRemote.transact(Stub.TRANSACTION_Usim_Sign_P1_Koscom_Simple,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;				
			}

			/**
			 * Like Usim_Sign_P7_map with a fourth string added at the end of the parcel.
			 */
			@Override
			public Map Usim_Sign_P7_addTime_map(String _arg0, int _arg1, String _arg2, String _arg3)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeInt(_arg1);
					data.writeString(_arg2);
					data.writeString(_arg3);
					mRemote.transact(Stub.TRANSACTION_Usim_Sign_P7_addTime_map,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public Map addUnAuthAttributesWithSignedDataBase64(String _arg0, String _arg1, String _arg2)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeString(_arg1);
					data.writeString(_arg2);
					mRemote.transact(Stub.TRANSACTION_addUnAuthAttributesWithSignedDataBase64,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public Map check_pin_map(String _arg0)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					mRemote.transact(Stub.TRANSACTION_check_pin_map,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			/**
			 * Four strings in parameter order under code 15.
			 */
			@Override
			public Map putcert_map(String _arg0, String _arg1, String _arg2, String _arg3) 
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeString(_arg1);
					data.writeString(_arg2);
					data.writeString(_arg3);
					mRemote.transact(Stub.TRANSACTION_putcert_map,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
			
			/**
			 * Same four-string layout as putcert_map, told apart only by TRANSACTION_putcert_map2,
			 * code 38.
			 */
			@Override
			public Map putcert_map2(String _arg0, String _arg1, String _arg2, String _arg3)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeString(_arg1);
					data.writeString(_arg2);
					data.writeString(_arg3);
					mRemote.transact(Stub.TRANSACTION_putcert_map2,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			/**
			 * Three strings under code 16.
			 */
			@Override
			public Map putcert_filepath_map(String _arg0, String _arg1, String _arg2)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeString(_arg1);
					data.writeString(_arg2);
					mRemote.transact(Stub.TRANSACTION_putcert_filepath_map,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public Map getVidRandom_map(int _arg0) 
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(_arg0);
					mRemote.transact(Stub.TRANSACTION_getVidRandom_map,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public Map getEmptyRoom_map()
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);					
					mRemote.transact(Stub.TRANSACTION_getEmptyRoom_map,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			/**
			 * Writes int, String, int, String, String, String, the order the stub's
			 * Usim_Issue_Cert_map case reads them in.
			 */
			@Override
			public Map Usim_Issue_Cert_map(int _arg0, String _arg1, int _arg2,
					String _arg3, String _arg4, String _arg5) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);					
					data.writeInt(_arg0);
					data.writeString(_arg1);
					data.writeInt(_arg2);
					data.writeString(_arg3);
					data.writeString(_arg4);
					data.writeString(_arg5);
					mRemote.transact(Stub.TRANSACTION_Usim_Issue_Cert_map,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
				
			}

			@Override
			public Map Check_User() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);					
					mRemote.transact(Stub.TRANSACTION_Check_User,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;			}

			@Override
			public Map Delete_Cert_map(int _arg0, String _arg1)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(_arg0);
					data.writeString(_arg1);
					mRemote.transact(Stub.TRANSACTION_Delete_Cert_map,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
				
			}		
			
			/**
			 * type, vid and random are written as int, string, string, the order the stub reads
			 * them for code 22.
			 */
			@Override
			public Map Verify_VID(int type, String vid, String random) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(type);
					data.writeString(vid);
					data.writeString(random);
					mRemote.transact(Stub.TRANSACTION_Verify_VID,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;		
				}				

			@Override
			public Map Usim_Sign_P1_map(String _arg0, int _arg1, String _arg2) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeInt(_arg1);
					data.writeString(_arg2);
					mRemote.transact(Stub.TRANSACTION_Usim_Sign_P1_map,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public Map Check_App_Version() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);					
					mRemote.transact(Stub.TRANSACTION_Check_App_Version,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
			
			@Override
			public Map getCertList_Filter_Serial(String _arg0)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					mRemote.transact(Stub.TRANSACTION_getCertList_Filter_Serial,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			/**
			 * writeByteArray records the array's length ahead of the bytes, and a null array is
			 * written in a form the stub's createByteArray reads back as null.
			 */
			@Override
			public Map Usim_CheckPin(byte[] _arg0) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeByteArray(_arg0);
					mRemote.transact(Stub.TRANSACTION_Usim_CheckPin,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
			/**
			 * Two strings, then two byte arrays, each with its own length.
			 */
			@Override
			public Map Usim_CopyCert(String _arg0, String _arg1, byte[] _arg2, byte[] _arg3) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeString(_arg1);
					data.writeByteArray(_arg2);
					data.writeByteArray(_arg3);
					mRemote.transact(Stub.TRANSACTION_Usim_CopyCert,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
			@Override
			public Map Usim_CopyCert_FilePath(String _arg0, byte[] _arg1, byte[] _arg2) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeByteArray(_arg1);
					data.writeByteArray(_arg2);
					mRemote.transact(Stub.TRANSACTION_Usim_CopyCert_FilePath,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
			/**
			 * Int then byte array under code 29.
			 */
			@Override
			public Map Usim_GetVidRandom(int _arg0, byte[] _arg1) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(_arg0);
					data.writeByteArray(_arg1);
					mRemote.transact(Stub.TRANSACTION_Usim_GetVidRandom,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			/**
			 * String, int, byte array; the byte-array signing proxies that follow share this body
			 * and differ only in the transaction code sent.
			 */
			@Override
			public Map Usim_Sign(String _arg0, int _arg1, byte[] _arg2) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeInt(_arg1);
					data.writeByteArray(_arg2);
					mRemote.transact(Stub.TRANSACTION_Usim_Sign,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public Map Usim_Sign_P1(String _arg0, int _arg1, byte[] _arg2) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeInt(_arg1);
					data.writeByteArray(_arg2);
					mRemote.transact(Stub.TRANSACTION_Usim_Sign_P1,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public Map Usim_Sign_P7(String _arg0, int _arg1, byte[] _arg2) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeInt(_arg1);
					data.writeByteArray(_arg2);
					mRemote.transact(Stub.TRANSACTION_Usim_Sign_P7,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public Map Usim_Sign_Koscom_P7(String _arg0, int _arg1, byte[] _arg2) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeInt(_arg1);
					data.writeByteArray(_arg2);
					mRemote.transact(Stub.TRANSACTION_Usim_Sign_Koscom_P7,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public Map Usim_Sign_Koscom_P1_Simple(String _arg0, int _arg1, byte[] _arg2) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeInt(_arg1);
					data.writeByteArray(_arg2);
					mRemote.transact(Stub.TRANSACTION_Usim_Sign_Koscom_P1_Simple,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			/**
			 * The byte array comes third and the extra string last, matching the read order in the
			 * stub's Usim_Sign_P7_addTime case.
			 */
			@Override
			public Map Usim_Sign_P7_addTime(String _arg0, int _arg1, byte[] _arg2, String _arg3) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_arg0);
					data.writeInt(_arg1);
					data.writeByteArray(_arg2);
					data.writeString(_arg3);
					mRemote.transact(Stub.TRANSACTION_Usim_Sign_P7_addTime,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			/**
			 * Int then byte array under code 36.
			 */
			@Override
			public Map Usim_DeleteCert(int _arg0, byte[] _arg1)	throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(_arg0);
					data.writeByteArray(_arg1);
					mRemote.transact(Stub.TRANSACTION_Usim_DeleteCert,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
				
			}
			
			
			/**
			 * type, vid and random are written as int, byte array, string under code 37; the stub
			 * reads them in that order.
			 */
			@Override
			public Map Usim_Verify_VID(int type, byte[] vid, String random) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Map _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(type);
					data.writeByteArray(vid);
					data.writeString(random);
					mRemote.transact(Stub.TRANSACTION_Usim_Verify_VID,data,reply,0);
					reply.readException();
					_result = reply.readHashMap(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;		
				}		
		}
	}
	/**
	 * Every operation returns a raw Map; over IPC it arrives as a HashMap built by readHashMap,
	 * and through Default it is null.
	 */
	public Map getCertCount_map() throws RemoteException;
	public Map getCertList_map() throws RemoteException;
	/**
	 * The three strings keep their positions end to end: the first parameter is written first and
	 * read into _arg1 on the service side.
	 */
	public Map getCertList_Filter_map(String _arg0, String _arg1, String _arg2) throws RemoteException;
	public Map getCertList_Filter_SubjectDn(String _arg0) throws RemoteException;
	public Map getCertList_Filter_Serial(String _arg0) throws RemoteException;
	public Map getCertList_Filter_Oid(String _arg0) throws RemoteException;
	public Map getCertList_SD_map() throws RemoteException;
	/**
	 * The int index is passed through as is; this layer does not check its range.
	 */
	public Map getCert_map(int _arg0) throws RemoteException;
	public Map Usim_Sign_map(String _arg0, int _arg1, String _arg2) throws RemoteException;
	public Map Usim_Sign_P7_map(String _arg0, int _arg1, String _arg2) throws RemoteException;
	public Map Usim_Sign_P7_Koscom(String _arg0, int _arg1, String _arg2) throws RemoteException;
	public Map Usim_Sign_P1_Koscom_Simple(String _arg0, int _arg1, String _arg2) throws RemoteException;
	public Map Usim_Sign_P7_addTime_map(String _arg0, int _arg1, String _arg2, String _arg3) throws RemoteException;
	public Map addUnAuthAttributesWithSignedDataBase64(String _arg0, String _arg1, String _arg2) throws RemoteException;
	public Map check_pin_map(String _arg0) throws RemoteException;
	public Map putcert_map(String _arg0, String _arg1, String _arg2, String _arg3) throws RemoteException;
	public Map putcert_map2(String _arg0, String _arg1, String _arg2, String _arg3) throws RemoteException;
	public Map putcert_filepath_map(String _arg0, String _arg1, String _arg2) throws RemoteException;
	public Map getVidRandom_map(int _arg0) throws RemoteException;
	public Map getEmptyRoom_map() throws RemoteException;
	/**
	 * Six parameters, int, String, int, String, String, String, in the order used on the wire.
	 */
	public Map Usim_Issue_Cert_map(int _arg0,String _arg1,int _arg2,String _arg3,String _arg4,String _arg5) throws RemoteException;
	public Map Check_User() throws RemoteException;
	public Map Delete_Cert_map(int _arg0, String _arg1) throws RemoteException;
	public Map Verify_VID(int type, String vid, String random) throws RemoteException;
	public Map Usim_Sign_P1_map(String _arg0, int _arg1, String _arg2) throws RemoteException;
	public Map Check_App_Version() throws RemoteException;
	/**
	 * First of the byte-array methods, which sit alongside string-argument versions of similar
	 * names and use separate codes 26 to 37.
	 */
	public Map Usim_CheckPin(byte[] _arg0) throws RemoteException;
	public Map Usim_CopyCert(String _arg0, String _arg1, byte[] _arg2, byte[] _arg3) throws RemoteException;
	public Map Usim_CopyCert_FilePath(String _arg0, byte[] _arg1, byte[] _arg2) throws RemoteException;
	public Map Usim_GetVidRandom(int _arg0, byte[] _arg1) throws RemoteException;
	public Map Usim_Sign(String _arg0, int _arg1, byte[] _arg2) throws RemoteException;
	public Map Usim_Sign_P1(String _arg0, int _arg1, byte[] _arg2) throws RemoteException;
	public Map Usim_Sign_P7(String _arg0, int _arg1, byte[] _arg2) throws RemoteException;
	public Map Usim_Sign_Koscom_P7(String _arg0, int _arg1, byte[] _arg2) throws RemoteException;
	public Map Usim_Sign_Koscom_P1_Simple(String _arg0, int _arg1, byte[] _arg2) throws RemoteException;
	public Map Usim_Sign_P7_addTime(String _arg0, int _arg1, byte[] _arg2, String _arg3) throws RemoteException;
	public Map Usim_DeleteCert(int _arg0, byte[] _arg1) throws RemoteException;
	public Map Usim_Verify_VID(int type, byte[] vid, String random) throws RemoteException;
	
	/* No-op implementation: every call returns null. */
	public static class Default implements IRemoteInterface{
		
		/**
		 * Returns without any IPC; a caller that gets a Default sees a null Map from this and from
		 * every other method, so a null result has to be handled before it is read.
		 */
		@Override
		public Map Check_App_Version() {
			return null;
		}

		@Override
		public Map Check_User() {
			return null;
		}

		@Override
		public Map Delete_Cert_map(int _arg0, String _arg1) {
			return null;
		}

		@Override
		public Map Usim_CheckPin(byte[] _arg0) {
			return null;
		}

		@Override
		public Map Usim_CopyCert(String _arg0, String _arg1, byte[] _arg2, byte[] _arg3) {
			return null;
		}

		@Override
		public Map Usim_CopyCert_FilePath(String _arg0, byte[] _arg1, byte[] _arg2) {
			return null;
		}

		@Override
		public Map Usim_DeleteCert(int _arg0, byte[] _arg1) {
			return null;
		}

		@Override
		public Map Usim_GetVidRandom(int _arg0, byte[] _arg1) {
			return null;
		}

		@Override
		public Map Usim_Issue_Cert_map(int _arg0, String _arg1, int _arg2, String _arg3, String _arg4, String _arg5) {
			return null;
		}

		@Override
		public Map Usim_Sign(String _arg0, int _arg1, byte[] _arg2) {
			return null;
		}

		@Override
		public Map Usim_Sign_Koscom_P1_Simple(String _arg0, int _arg1, byte[] _arg2) {
			return null;
		}

		@Override
		public Map Usim_Sign_Koscom_P7(String _arg0, int _arg1, byte[] _arg2) {
			return null;
		}

		@Override
		public Map Usim_Sign_P1(String _arg0, int _arg1, byte[] _arg2) {
			return null;
		}

		@Override
		public Map Usim_Sign_P1_Koscom_Simple(String _arg0, int _arg1, String _arg2) {
			return null;
		}

		@Override
		public Map Usim_Sign_P1_map(String _arg0, int _arg1, String _arg2) {
			return null;
		}

		@Override
		public Map Usim_Sign_P7(String _arg0, int _arg1, byte[] _arg2) {
			return null;
		}

		@Override
		public Map Usim_Sign_P7_Koscom(String _arg0, int _arg1, String _arg2) {
			return null;
		}

		@Override
		public Map Usim_Sign_P7_addTime(String _arg0, int _arg1, byte[] _arg2, String _arg3) {
			return null;
		}

		@Override
		public Map Usim_Sign_P7_addTime_map(String _arg0, int _arg1, String _arg2, String _arg3) {
			return null;
		}

		@Override
		public Map Usim_Sign_P7_map(String _arg0, int _arg1, String _arg2) {
			return null;
		}

		@Override
		public Map Usim_Sign_map(String _arg0, int _arg1, String _arg2) {
			return null;
		}

		@Override
		public Map Usim_Verify_VID(int type, byte[] vid, String random) {
			return null;
		}

		@Override
		public Map Verify_VID(int type, String vid, String random) {
			return null;
		}

		@Override
		public Map addUnAuthAttributesWithSignedDataBase64(String _arg0, String _arg1, String _arg2) {
			return null;
		}

		/**
		 * Has no binder, so this object cannot be sent to another process; code that passes
		 * asBinder() on receives null.
		 */
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public Map check_pin_map(String _arg0) {
			return null;
		}

		/**
		 * Unlike the Proxy, performs no transaction and never throws RemoteException.
		 */
		@Override
		public Map getCertCount_map() {
			return null;
		}

		@Override
		public Map getCertList_Filter_Oid(String _arg0) {
			return null;
		}

		@Override
		public Map getCertList_Filter_Serial(String _arg0) {
			return null;
		}

		@Override
		public Map getCertList_Filter_SubjectDn(String _arg0) {
			return null;
		}

		@Override
		public Map getCertList_Filter_map(String _arg0, String _arg1, String _arg2) {
			return null;
		}

		@Override
		public Map getCertList_SD_map() {
			return null;
		}

		@Override
		public Map getCertList_map() {
			return null;
		}

		@Override
		public Map getCert_map(int _arg0) {
			return null;
		}

		@Override
		public Map getEmptyRoom_map() {
			return null;
		}

		@Override
		public Map getVidRandom_map(int _arg0) {
			return null;
		}

		@Override
		public Map putcert_filepath_map(String _arg0, String _arg1, String _arg2) {
			return null;
		}

		@Override
		public Map putcert_map(String _arg0, String _arg1, String _arg2, String _arg3) {
			return null;
		}

		/**
		 * Same null result as putcert_map, although the two are separate operations with separate
		 * codes over IPC.
		 */
		@Override
		public Map putcert_map2(String _arg0, String _arg1, String _arg2, String _arg3) {
			return null;
		}
	}
}

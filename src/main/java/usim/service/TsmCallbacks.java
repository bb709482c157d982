/*
 * Declares the callbacks a remote service makes into this app, plus the Binder-side Listener that
 * receives them. The sender passes a transaction code and a parcel. onTransact checks the
 * interface token, reads the arguments in the order each method declares them, and calls the
 * matching abstract method, which a subclass implements. Fields are read by position, so the
 * sender's write order must match exactly.
 */
package usim.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.tsm.TsmResponse;

/**
 * Callbacks the LG U+ TSM proxy app makes into this app.
 */
public interface TsmCallbacks extends IInterface {

    String DESCRIPTOR = "com.priralio.tsmproxy.ITsmCallbacks";

    void onError(String errorCode, String errorMsg, String reqType);

    void onStatus(String status);

    void onCardNumber(String cardNumber);

    void onProgress(String progress, String msg);

    void onAgentAppletProgress(String progress, String msg);

    void onResponse(TsmResponse reply);

    void onRequestStart(String requestId);

    void onAppletState(String state);

    void onAgentState(int state);

    void onSessionStart(String accessId);

    void onSessionEnd(String accessId);

    void onApduResponse(String apdu);

    void onFinished();

    /**
     * Binder side of the callbacks; transaction codes 1 to 13 in the order declared above.
     */
    abstract class Listener extends Binder implements TsmCallbacks {

        public Listener() {
            // Registers this object under DESCRIPTOR, so a same-process queryLocalInterface with
            // that descriptor returns it directly instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 1..13 go to Binder's default handling, which also covers the system's
            // own transaction codes.
            if (code < 1 || code > 13) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                // Reads three strings in order: error code, message, request type.
                case 1: onError(data.readString(), data.readString(), data.readString()); break;
                case 2: onStatus(data.readString()); break;
                case 3: onCardNumber(data.readString()); break;
                case 4: onProgress(data.readString(), data.readString()); break;
                case 5: onAgentAppletProgress(data.readString(), data.readString()); break;
                // No presence marker is read before the response, so the sender must write the
                // object's fields directly, and a null response cannot be sent.
                case 6: onResponse(TsmResponse.CREATOR.createFromParcel(data)); break;
                case 7: onRequestStart(data.readString()); break;
                case 8: onAppletState(data.readString()); break;
                case 9: onAgentState(data.readInt()); break;
                case 10: onSessionStart(data.readString()); break;
                case 11: onSessionEnd(data.readString()); break;
                case 12: onApduResponse(data.readString()); break;
                // After the range check only 13 can reach this branch, so default means
                // onFinished.
                default: onFinished(); break;
            }
            // Guarded because reply can be null. When present, the no-exception header lets the
            // caller's readException return normally.
            if (reply != null) reply.writeNoException();
            return true;
        }
    }
}

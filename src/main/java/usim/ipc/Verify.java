/*
 * Declares a two-call binder service that checks credentials and accepts a VerifyConnection
 * callback.
 */
package usim.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface Verify extends IInterface {
    void checkCredentials(String userName, String pass, boolean isOnInitCheck, VerifyConnection callback) throws RemoteException;
    void setCallback(VerifyConnection callback) throws RemoteException;
}

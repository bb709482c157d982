/*
 * Declares the calls of a remote binder service, each returning a long result. Every method except
 * setFlag also takes caller-owned arrays that the proxy fills from the reply, so the caller must
 * size them before the call.
 */
package usim.ipc;

import android.os.IInterface;
import android.os.RemoteException;
import version.ParcelableResult;

public interface UsimManager extends IInterface {
    long exchangeData(byte[] p0, byte[] p1, int p2, byte[] p3, int[] p4) throws RemoteException;
    long setFlag(byte[] p0, byte p1) throws RemoteException;
    long exchangeDataWithName(byte[] p0, byte[] p1, String p2, byte[] p3, int[] p4, byte[] p5) throws RemoteException;
    long updateRecord(byte[] p0, byte[] p1, int[] p2) throws RemoteException;
    long getStatus(byte[] p0, int[] p1) throws RemoteException;
    long registerCallback(ParcelableResult p0, int[] p1) throws RemoteException;
    long encryptData(byte[] p0, byte[] p1, int[] p2) throws RemoteException;
}

/*
 * Client-side Verify that sends each call as one synchronous binder transaction. It writes the
 * descriptor token and the arguments, transacts, and rethrows any remote exception through
 * readException. Neither call reads a result, so the reply carries only that exception status.
 * Parcels are recycled in finally.
 */
package usim.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class VerifyProxy implements Verify {
    private IBinder remote;

    VerifyProxy(IBinder remote) { this.remote = remote; }

    @Override
    public final void checkCredentials(String p0, String p1, boolean p2, VerifyConnection p3) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.kt.ollehusimmanager.aidl.IVerify");
            data.writeString(p0);
            data.writeString(p1);
            // The boolean travels as the int 1 or 0.
            data.writeInt(p2 ? 1 : 0);
            // The callback is sent as its binder so the service can call back into it; a null
            // callback is sent as a null binder.
            data.writeStrongBinder(p3 != null ? p3.asBinder() : null);

            remote.transact(1, data, reply, 0);

            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() { return remote; }

    @Override
    public final void setCallback(VerifyConnection p0) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.kt.ollehusimmanager.aidl.IVerify");
            data.writeStrongBinder(p0 != null ? p0.asBinder() : null);

            // setCallback uses code 3, and checkCredentials uses code 1.
            remote.transact(3, data, reply, 0);

            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}

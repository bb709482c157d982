/*
 * Server side of VerifyConnection. onTransact checks the interface token, unpacks arguments in the
 * order the caller wrote them and calls the abstract methods a subclass implements. The
 * constructor registers this object under the descriptor, so a same-process lookup gets it
 * directly instead of a proxy.
 */
package usim.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class VerifyConnectionStub extends Binder implements VerifyConnection {
    public VerifyConnectionStub() {
        attachInterface(this, "com.kt.ollehusimmanager.aidl.IVerifyConnection");
    }

    @Override
    public IBinder asBinder() { return this; }

    @Override
    public boolean onTransact(int p0, Parcel data, Parcel reply, int p3) throws RemoteException {
        switch (p0) {
            case 1:
                // enforceInterface throws if the caller's token differs, so no arguments are read
                // for a mismatched interface.
                data.enforceInterface("com.kt.ollehusimmanager.aidl.IVerifyConnection");
                // Both binders are read in the caller's write order, so the first read becomes the
                // first argument.
                connectPeers(data.readStrongBinder(), data.readStrongBinder());
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("com.kt.ollehusimmanager.aidl.IVerifyConnection");
                notifyStatus(data.readString());
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("com.kt.ollehusimmanager.aidl.IVerifyConnection");
                connectPeersWithName(data.readStrongBinder(), data.readStrongBinder(), data.readString());
                reply.writeNoException();
                return true;
            // This code is answered without a token check by writing the descriptor into the
            // reply.
            case 1598968902:
                reply.writeString("com.kt.ollehusimmanager.aidl.IVerifyConnection");
                return true;
            default:
                // Unknown codes fall back to Binder's default handling.
                return super.onTransact(p0, data, reply, p3);
        }
    }
}

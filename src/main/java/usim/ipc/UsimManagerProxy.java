/*
 * Client-side UsimManager that turns each call into one binder transaction on the held IBinder.
 * Every method obtains a request and a reply Parcel, writes the interface token and then its
 * arguments in a fixed order, and transacts with a method-specific code. It then rethrows any
 * remote exception through readException, reads the long result and copies returned data into the
 * caller's arrays. Out arrays are sent only as their length, or -1 for null. Both parcels are
 * recycled in finally, so they go back to the pool even when the call throws.
 */
package usim.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import version.ParcelableResult;

final class UsimManagerProxy implements UsimManager {
    private IBinder remote;

    UsimManagerProxy(IBinder remote) { this.remote = remote; }

    @Override
    public final long exchangeData(byte[] p0, byte[] p1, int p2, byte[] p3, int[] p4) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.kt.ollehusimmanager.aidl.IUsimManager");
            data.writeByteArray(p0);
            data.writeByteArray(p1);
            data.writeInt(p2);
            // Only the lengths of the out arrays travel, with -1 standing for null; the reply
            // later fills p3 and p4 in place.
            data.writeInt(p3 == null ? -1 : p3.length);
            data.writeInt(p4 == null ? -1 : p4.length);

            // Code 3 must match the service's dispatch for this call; flags 0 makes it a blocking
            // two-way call.
            remote.transact(3, data, reply, 0);

            // Must run before any read, because it throws when the service reported an exception
            // instead of a result.
            reply.readException();
            long _result = reply.readLong();
            // Copies the returned bytes into p3 in place; Parcel throws if the reply's length
            // differs from p3.length.
            reply.readByteArray(p3);
            reply.readIntArray(p4);
            return _result;
        } finally {
            // Runs on success and on failure; neither parcel may be touched after it is recycled.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final long setFlag(byte[] p0, byte p1) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.kt.ollehusimmanager.aidl.IUsimManager");
            // setFlag sends its byte array and flag directly and has no out arrays, so only the
            // result is read back.
            data.writeByteArray(p0);
            data.writeByte(p1);

            remote.transact(4, data, reply, 0);

            reply.readException();
            long _result = reply.readLong();
            return _result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() { return remote; }

    @Override
    public final long exchangeDataWithName(byte[] p0, byte[] p1, String p2, byte[] p3, int[] p4, byte[] p5) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.kt.ollehusimmanager.aidl.IUsimManager");
            data.writeByteArray(p0);
            data.writeByteArray(p1);
            data.writeString(p2);
            data.writeInt(p3 == null ? -1 : p3.length);
            data.writeInt(p4 == null ? -1 : p4.length);
            // p5 follows the two out lengths; the service reads fields in this exact order, so
            // reordering the writes breaks the call.
            data.writeByteArray(p5);

            remote.transact(10, data, reply, 0);

            reply.readException();
            long _result = reply.readLong();
            reply.readByteArray(p3);
            reply.readIntArray(p4);
            return _result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final long updateRecord(byte[] p0, byte[] p1, int[] p2) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.kt.ollehusimmanager.aidl.IUsimManager");
            data.writeByteArray(p0);
            // updateRecord sends p0 in full but only the sizes of p1 and p2, which are the buffers
            // it fills.
            data.writeInt(p1 == null ? -1 : p1.length);
            data.writeInt(p2 == null ? -1 : p2.length);

            remote.transact(6, data, reply, 0);

            reply.readException();
            long _result = reply.readLong();
            reply.readByteArray(p1);
            reply.readIntArray(p2);
            return _result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final long getStatus(byte[] p0, int[] p1) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.kt.ollehusimmanager.aidl.IUsimManager");
            // getStatus sends no input data, only the sizes of the two buffers the reply fills.
            data.writeInt(p0 == null ? -1 : p0.length);
            data.writeInt(p1 == null ? -1 : p1.length);

            remote.transact(1, data, reply, 0);

            reply.readException();
            long _result = reply.readLong();
            reply.readByteArray(p0);
            reply.readIntArray(p1);
            return _result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final long registerCallback(ParcelableResult callback, int[] p1) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.kt.ollehusimmanager.aidl.IUsimManager");
            // Only the size of p1 is sent; the callback object is filled from the reply, not
            // written to the request.
            _data.writeInt(p1 == null ? -1 : p1.length);
            remote.transact(54, _data, _reply, 0);
            _reply.readException();
            long _result = _reply.readLong();
            // A nonzero marker means the service returned a parcelable, which must be read before
            // p1 to keep the reply order; with zero the callback is left unchanged.
            if (_reply.readInt() != 0) {
                callback.readFromParcel(_reply);
            }
            _reply.readIntArray(p1);
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final long encryptData(byte[] p0, byte[] p1, int[] p2) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.kt.ollehusimmanager.aidl.IUsimManager");
            _data.writeByteArray(p0);
            _data.writeInt(p1 == null ? -1 : p1.length);
            _data.writeInt(p2 == null ? -1 : p2.length);

            // Code 2 selects encryptData; p0 goes as input while p1 and p2 are returned in place.
            remote.transact(2, _data, _reply, 0);

            _reply.readException();
            long _result = _reply.readLong();
            _reply.readByteArray(p1);
            _reply.readIntArray(p2);
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}

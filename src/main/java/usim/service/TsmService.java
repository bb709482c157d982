/*
 * Client side of a remote service reached over Binder. Stub.asInterface turns a bound IBinder into
 * a TsmService: it returns the same-process object when one is registered under DESCRIPTOR, and
 * otherwise a Proxy. Each Proxy method builds a parcel headed by the interface token, writes its
 * arguments in a fixed order, and sends it through call with its transaction code. It then reads
 * any int result from the reply and recycles the reply. registerCallback returns an int, and every
 * other method takes an int regId as its first argument.
 */
package usim.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.tsm.TsmRequest;

/**
 * Interface of the LG U+ TSM proxy app (com.priralio.tsmproxy/.TsmClientService).
 */
public interface TsmService extends IInterface {

    String DESCRIPTOR = "com.priralio.tsmproxy.ITsmClientService";

    int registerCallback(TsmCallbacks.Listener callback) throws RemoteException;

    void initClient(int regId, int clientType) throws RemoteException;

    void startTask(int regId, TsmRequest request) throws RemoteException;

    void unregisterClient(int regId) throws RemoteException;

    int queryAgentState(int regId, String phoneNumber) throws RemoteException;

    void sendCardNumber(int regId, String cardNumber) throws RemoteException;

    abstract class Stub extends Binder implements TsmService {

        public static TsmService asInterface(IBinder binder) {
            // A null binder gives null rather than a proxy.
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Same-process case: the service object is used directly, with no parceling.
            if (local instanceof TsmService) return (TsmService) local;
            return new Proxy(binder);
        }
    }

    /**
     * Transaction codes 1 registerCallback, 2 initClient, 3 startTask, 4 unregisterClient,
     * 5 queryAgentState, 6 sendCardNumber.
     */
    final class Proxy implements TsmService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * Sends one synchronous transaction and returns the reply, already past the exception
         * header. The caller owns the reply and must recycle it. It is recycled here only when the
         * call throws.
         */
        private Parcel call(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                // Rethrows an exception that the remote side wrote into the reply while handling
                // the call.
                reply.readException();
            } catch (RemoteException | RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                // data is recycled on both paths, so callers must not touch it after call.
                data.recycle();
            }
            return reply;
        }

        private static Parcel request() {
            Parcel data = Parcel.obtain();
            // The token lets the receiver's enforceInterface confirm the parcel is meant for this
            // interface.
            data.writeInterfaceToken(DESCRIPTOR);
            return data;
        }

        @Override
        public int registerCallback(TsmCallbacks.Listener callback) throws RemoteException {
            Parcel data = request();
            // A null listener is sent as a null binder instead of being dereferenced.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            Parcel reply = call(1, data);
            int result = reply.readInt();
            reply.recycle();
            return result;
        }

        @Override
        public void initClient(int regId, int clientType) throws RemoteException {
            Parcel data = request();
            data.writeInt(regId);
            data.writeInt(clientType);
            // Void calls still wait for the reply so that a remote exception surfaces here. The
            // reply is then freed at once.
            call(2, data).recycle();
        }

        @Override
        public void startTask(int regId, TsmRequest request) throws RemoteException {
            Parcel data = request();
            data.writeInt(regId);
            // The request's fields go inline after regId with no null marker, so request must not
            // be null and the receiver must read in this same order.
            request.writeToParcel(data, 0);
            call(3, data).recycle();
        }

        @Override
        public void unregisterClient(int regId) throws RemoteException {
            Parcel data = request();
            data.writeInt(regId);
            call(4, data).recycle();
        }

        @Override
        public int queryAgentState(int regId, String phoneNumber) throws RemoteException {
            Parcel data = request();
            data.writeInt(regId);
            data.writeString(phoneNumber);
            Parcel reply = call(5, data);
            int result = reply.readInt();
            reply.recycle();
            return result;
        }

        @Override
        public void sendCardNumber(int regId, String cardNumber) throws RemoteException {
            Parcel data = request();
            data.writeInt(regId);
            data.writeString(cardNumber);
            call(6, data).recycle();
        }
    }
}

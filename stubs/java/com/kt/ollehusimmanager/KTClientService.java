/*
 * Stand-in for the KT USIM manager app (com.kt.ollehusimmanager/.KTClientService), which the
 * app's app.crypto.OtaCardClient binds to. It speaks the same binder protocol as the real app:
 * IVerify (checkCredentials, then connectPeers with the IUsimManager binder and a Messenger),
 * IUsimManager (getStatus handle, exchangeData / exchangeDataWithName to the card, updateRecord
 * ICCID, registerCallback with the manager version) and the Messenger request 258 that installs
 * (otaType "I") or deletes ("D") the applet in the card stand-in (usim.card.UsimCard), replying
 * 1000 on success or 4000 {"key": code} on failure, with the request's arg2.
 */
package com.kt.ollehusimmanager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import usim.card.UsimCard;

/**
 * Binding hands out only the IVerify binder, so a caller reaches the IUsimManager binder and the
 * Messenger only through the connectPeers callback, and that callback is sent only when the
 * package name has 1 to 32 characters and the card id is non-empty. Channel handles come from a
 * static counter shared by every instance, and each APDU goes to UsimCard on the channel number
 * held in the handle's first byte, or channel 0 for an empty handle. Exchanges answer status 2 for
 * a SELECT sent without a name. They answer 7005 when the card's reply is larger than the caller's
 * buffer or no length slot was asked for. OTA messages are handled on the main looper.
 */
public class KTClientService extends Service {

    static final String VERIFY = "com.kt.ollehusimmanager.aidl.IVerify";
    static final String VERIFY_CONNECTION = "com.kt.ollehusimmanager.aidl.IVerifyConnection";
    static final String USIM_MANAGER = "com.kt.ollehusimmanager.aidl.IUsimManager";

    /** Manager version answered by registerCallback. */
    public static String version = "2.1.7";
    /** Applet version installed by an OTA install. */
    public static String appletVersion = "1.3";

    private static int nextChannel = 1;

    private final Binder usimManager = new UsimManagerBinder();
    private final Messenger messenger = new Messenger(new OtaHandler(Looper.getMainLooper()));
    private final Binder verify = new VerifyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return verify;
    }

    /** IVerify: 1 checkCredentials(pkg, cardId, debug, callback), 3 setCallback(callback). */
    class VerifyBinder extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(VERIFY);
                String pkg = data.readString();
                String cardId = data.readString();
                data.readInt();
                IBinder callback = data.readStrongBinder();
                reply.writeNoException();
                Parcel call = Parcel.obtain();
                Parcel answer = Parcel.obtain();
                call.writeInterfaceToken(VERIFY_CONNECTION);
                if (pkg == null || pkg.isEmpty() || pkg.length() > 32 || cardId == null || cardId.isEmpty()) {
                    // notifyStatus with the refusal code
                    call.writeString("7010");
                    callback.transact(2, call, answer, 0);
                } else {
                    call.writeStrongBinder(usimManager);
                    call.writeStrongBinder(messenger.getBinder());
                    callback.transact(1, call, answer, 0);
                }
                call.recycle();
                answer.recycle();
                return true;
            }
            if (code == 3) {
                data.enforceInterface(VERIFY);
                data.readStrongBinder();
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    private static int channelOf(byte[] handle) {
        return handle == null || handle.length == 0 ? 0 : handle[0] & 0xFF;
    }

    /** Writes the status, then the out buffer filled from the card answer and its length. */
    private static void replyExchange(Parcel reply, byte[] answer, int bufferLength, int lengthSize) {
        reply.writeNoException();
        byte[] buffer = new byte[Math.max(bufferLength, 0)];
        int[] length = new int[Math.max(lengthSize, 0)];
        boolean fits = answer != null && answer.length <= buffer.length && length.length > 0;
        if (fits) {
            System.arraycopy(answer, 0, buffer, 0, answer.length);
            length[0] = answer.length;
        }
        reply.writeLong(fits ? 0 : 7005);
        reply.writeByteArray(buffer);
        reply.writeIntArray(length);
    }

    /** IUsimManager transactions 1, 3, 4, 6, 10 and 54. */
    class UsimManagerBinder extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    // getStatus: a handle naming a new logical channel
                    data.enforceInterface(USIM_MANAGER);
                    byte[] handle = new byte[Math.max(data.readInt(), 0)];
                    int[] length = new int[Math.max(data.readInt(), 0)];
                    if (handle.length > 0) handle[0] = (byte) nextChannel++;
                    if (length.length > 0) length[0] = handle.length;
                    reply.writeNoException();
                    reply.writeLong(0);
                    reply.writeByteArray(handle);
                    reply.writeIntArray(length);
                    return true;
                }
                case 3: {
                    // exchangeData: any APDU but SELECT
                    data.enforceInterface(USIM_MANAGER);
                    byte[] handle = data.createByteArray();
                    byte[] apdu = data.createByteArray();
                    data.readInt();
                    int bufferLength = data.readInt();
                    int lengthSize = data.readInt();
                    if (apdu == null || apdu.length < 4 || apdu[1] == (byte) 0xA4) {
                        reply.writeNoException();
                        reply.writeLong(2);
                        reply.writeByteArray(new byte[Math.max(bufferLength, 0)]);
                        reply.writeIntArray(new int[Math.max(lengthSize, 0)]);
                        return true;
                    }
                    replyExchange(reply, UsimCard.get().transmit(channelOf(handle), apdu), bufferLength, lengthSize);
                    return true;
                }
                case 4: {
                    data.enforceInterface(USIM_MANAGER);
                    data.createByteArray();
                    data.readByte();
                    reply.writeNoException();
                    reply.writeLong(0);
                    return true;
                }
                case 6: {
                    // updateRecord: the card's ICCID
                    data.enforceInterface(USIM_MANAGER);
                    data.createByteArray();
                    byte[] buffer = new byte[Math.max(data.readInt(), 0)];
                    int[] length = new int[Math.max(data.readInt(), 0)];
                    byte[] iccid = UsimCard.get().getIccid().getBytes();
                    int n = Math.min(iccid.length, buffer.length);
                    System.arraycopy(iccid, 0, buffer, 0, n);
                    if (length.length > 0) length[0] = n;
                    reply.writeNoException();
                    reply.writeLong(0);
                    reply.writeByteArray(buffer);
                    reply.writeIntArray(length);
                    return true;
                }
                case 10: {
                    // exchangeDataWithName: carries the applet key, so SELECT is allowed
                    data.enforceInterface(USIM_MANAGER);
                    byte[] handle = data.createByteArray();
                    byte[] apdu = data.createByteArray();
                    data.readString();
                    int bufferLength = data.readInt();
                    int lengthSize = data.readInt();
                    data.createByteArray();
                    replyExchange(reply, UsimCard.get().transmit(channelOf(handle), apdu), bufferLength, lengthSize);
                    return true;
                }
                case 54: {
                    // registerCallback: the manager version as a result object
                    data.enforceInterface(USIM_MANAGER);
                    int[] length = new int[Math.max(data.readInt(), 0)];
                    if (length.length > 0) length[0] = version.length();
                    reply.writeNoException();
                    reply.writeLong(0);
                    reply.writeInt(1);
                    reply.writeString(version);
                    reply.writeIntArray(length);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /** Messenger requests 258: OTA install ("I") or delete ("D") of the applet. */
    static class OtaHandler extends Handler {
        OtaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 258 || msg.replyTo == null) return;
            Bundle request = (Bundle) msg.obj;
            byte[] aid = request.getByteArray("aid");
            String otaType = request.getString("otaType");
            UsimCard card = UsimCard.get();
            String failure = null;
            if (aid == null || request.getString("aidKey") == null) {
                failure = "4001";
            } else if ("I".equals(otaType)) {
                if (card.isInstalled(aid)) failure = "4005";
                else card.installApplet(aid, appletVersion);
            } else if ("D".equals(otaType)) {
                if (!card.deleteApplet(aid)) failure = "4004";
            } else {
                failure = "4002";
            }
            Message answer = Message.obtain(null, 0, failure == null ? 1000 : 4000, msg.arg2);
            if (failure != null) {
                Bundle result = new Bundle();
                result.putString("key", failure);
                answer.obj = result;
            }
            try {
                msg.replyTo.send(answer);
            } catch (RemoteException e) {
                // the app is gone
            }
        }
    }
}

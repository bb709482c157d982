/*
 * Stand-in for the LG U+ TSM proxy app (com.priralio.tsmproxy/.TsmClientService), which the app's
 * app.tsm.TsmClient binds to. It speaks the binder protocol of usim.service.TsmService
 * (1 registerCallback, 2 initClient, 3 startTask, 4 unregisterClient, 5 queryAgentState,
 * 6 sendCardNumber) and calls back through the client's TsmCallbacks binder (3 onCardNumber,
 * 6 onResponse). startTask issues ("issueApplet") or deletes ("deleteApplet") the applet named by
 * "aid" in the card stand-in usim.card.UsimCard and answers errorCode "0000", or "9519" when the
 * card refuses (applet already there / absent, request incomplete). queryAgentState answers 2000
 * for a registered client with a line number, 2003 without one, 2001 for an unknown client;
 * sendCardNumber answers the card's ICCID.
 */
package com.priralio.tsmproxy;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import app.util2.HexCodec;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import usim.card.UsimCard;

public class TsmClientService extends Service {

    static final String SERVICE = "com.priralio.tsmproxy.ITsmClientService";
    static final String CALLBACKS = "com.priralio.tsmproxy.ITsmCallbacks";

    /** Applet version the TSM issues, and its certificate rooms. */
    public static String appletVersion = "1.3";
    public static int rooms = 6;

    private final Map<Integer, IBinder> clients = new HashMap<>();
    private int nextId = 1;
    private final Handler main = new Handler(Looper.getMainLooper());

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < 1 || code > 6) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(SERVICE);
            if (code == 1) {
                clients.put(nextId, data.readStrongBinder());
                reply.writeNoException();
                reply.writeInt(nextId++);
                return true;
            }
            int id = data.readInt();
            IBinder callback = clients.get(id);
            if (code == 3) {
                String request = data.readString();
                main.post(() -> answer(callback, 6, task(request)));
            } else if (code == 4) {
                clients.remove(id);
            } else if (code == 5) {
                String phone = data.readString();
                reply.writeNoException();
                reply.writeInt(callback == null ? 2001 : phone == null ? 2003 : 2000);
                return true;
            } else if (code == 6) {
                main.post(() -> answer(callback, 3, UsimCard.get().getIccid()));
            }
            reply.writeNoException();
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Runs an issue or delete request on the card; returns the response JSON. */
    static String task(String request) {
        String error = "9519";
        try {
            JSONObject json = new JSONObject(request);
            byte[] aid = HexCodec.hexToBytes(json.getString("aid"));
            UsimCard card = UsimCard.get();
            if ("issueApplet".equals(json.getString("reqType")) && !card.isInstalled(aid)) {
                card.installApplet(aid, appletVersion, rooms);
                error = "0000";
            } else if ("deleteApplet".equals(json.getString("reqType")) && card.deleteApplet(aid)) {
                error = "0000";
            }
        } catch (JSONException e) {
            // incomplete request
        }
        return "{\"errorCode\":\"" + error + "\"}";
    }

    private static void answer(IBinder callback, int code, String value) {
        if (callback == null) return;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CALLBACKS);
            data.writeString(value);
            callback.transact(code, data, reply, 0);
        } catch (RemoteException e) {
            // the client is gone
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}

/*
 * Stand-in for the SKT SEIO agent app (com.cysanix.seio/.UCPService), which the SE manager
 * library (com.cysanix.smarttouch.sem.AbstractSEM) binds to. It answers the Messenger
 * registration the library sends (message 1 with st_id, app_key, comp_id, pkg_name) from its own
 * table of registered service ids: the reply carries the state in arg1 (the codes of
 * com.skt.usp.UCPConstants: 50 connected, -2 unknown service id or wrong key, -10 another
 * package, -20 component not granted) and, when connected, the permitted applet AIDs ("aids") and
 * the subscription id of the card ("sub_id"). The card itself is reached through the platform
 * Open Mobile API, as the access rules the real agent sets up allow.
 */
package com.cysanix.seio;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.skt.usp.UCPConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UCPService extends Service {

    public static final int MSG_REGISTER = 1;

    /** Subscription id of the card the agent serves. */
    public static final int SUB_ID = 1;

    /** One service id the agent knows: its key, package, granted components and applets. */
    static class Registration {
        String appKey;
        String pkgName;
        List<String> components;
        String[] aids;
    }

    private static final Map<String, Registration> registrations = new HashMap<>();

    /** Registers a service id (as the operator's portal would); replaces an earlier entry. */
    public static synchronized void register(String stId, String appKey, String pkgName, String[] components, String... aids) {
        Registration r = new Registration();
        r.appKey = appKey;
        r.pkgName = pkgName;
        r.components = Arrays.asList(components);
        r.aids = aids;
        registrations.put(stId, r);
    }

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_REGISTER || msg.replyTo == null) return;
            Bundle data = msg.getData();
            Message reply = Message.obtain(null, MSG_REGISTER);
            Bundle out = new Bundle();
            synchronized (UCPService.class) {
                Registration r = registrations.get(data.getString("st_id"));
                if (r == null || !r.appKey.equals(data.getString("app_key"))) {
                    reply.arg1 = UCPConstants.EVENT_STATE_INVAILD_STID_ERROR;
                } else if (!r.pkgName.equals(data.getString("pkg_name"))) {
                    reply.arg1 = UCPConstants.EVENT_STATE_GET_PERMISSION_ERROR;
                } else if (!r.components.contains(data.getString("comp_id"))) {
                    reply.arg1 = UCPConstants.EVENT_STATE_COMPONENT_PERMISSION_ERROR;
                } else {
                    reply.arg1 = UCPConstants.EVENT_STATE_CONNECTED;
                    out.putStringArray("aids", r.aids);
                    out.putInt("sub_id", SUB_ID);
                }
            }
            reply.setData(out);
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                // the library is gone
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}

/*
 * Binds to an external TSM proxy service and registers a callback with it. It then sends JSON
 * requests that install or delete SIM applets or query the agent state. Callbacks arrive on binder
 * threads and are reposted as numbered messages to a Handler, which calls the listeners on the
 * looper of the thread that built the client. Callers set listeners and keys, call connect(), wait
 * for TaskListener.onFinished and then start one request at a time. disconnect unregisters the
 * callback and unbinds.
 */
package app.tsm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import usim.service.TsmCallbacks;
import usim.service.TsmService;

public class TsmClient {
    static final byte[] apduCommandD = {-44, 16, 0, 0, 17, 75, 84, 16, 0, 1, 1, 0, 1};
    static final byte[] apduReadA = {-44, 16, 0, 0, 3, 0, 1};
    static final byte[] apduReadB = {-44, 16, 0, 0, 20, 0, 1};
    static final byte[] apduWriteC = {-96, 0, 0, 4, 82, 0, 1};
    // ASCII "2PAY.SYS.DDF01"
    static final byte[] ppseName = {50, 80, 65, 89, 46, 83, 89, 83, 46, 68, 68, 70, 48, 49};
    /**
     * Static, so it is shared by all clients. The value -1 makes getPhoneNumber use the default
     * TelephonyManager, and any other value selects that subscription.
     */
    static int subscriptionId = -1;
    String appKey;
    int clientType;
    Context context;
    TsmCallbacks.Listener callback;
    AgentStateListener callbackAgentState;
    String cardNumber;
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor. The
     * client must therefore be created on a thread that has a looper, and every listener call
     * below runs on that thread.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 is sent both when the service connects and when the service reports a
                // finished task, so onFinished marks either event.
                case 1:
                    if (TsmClient.this.callbackTask != null) {
                        TsmClient.this.callbackTask.onFinished();
                        return;
                    }
                    return;
                case 2:
                    if (TsmClient.this.callbackProgress != null) {
                        TsmClient.this.callbackProgress.onProgress((JSONObject) msg.obj);
                        return;
                    }
                    return;
                // Message 3 pairs the response with currentRequest and clears the busy flag, but
                // only when a progress listener is set. Without a listener the flag stays set and
                // the next startRequest throws.
                case 3:
                    if (TsmClient.this.callbackProgress != null) {
                        TsmResponse res = (TsmResponse) msg.obj;
                        ServiceHelper.d("UsimLib", "mReq = " + TsmClient.this.currentRequest + ", res = " + res);
                        TsmClient.this.flagBusy = false;
                        TsmClient.this.callbackProgress.onResponse(TsmClient.this.currentRequest, res);
                        return;
                    }
                    return;
                // Message 4 carries the state that onAgentState boxed as an Integer.
                case 4:
                    if (TsmClient.this.callbackAgentState != null) {
                        TsmClient.this.callbackAgentState.onAgentState(((Integer) msg.obj).intValue());
                        return;
                    }
                    return;
                case 5:
                    if (TsmClient.this.callbackAgentState != null) {
                        TsmClient.this.callbackAgentState.onAgentProgress((JSONObject) msg.obj);
                        return;
                    }
                    return;
                // Remaining service events are received but not handled
                case 6:
                    return;
                case 7:
                    return;
                case 8:
                    return;
                case 9:
                    return;
                case 10:
                    return;
                case 11:
                    return;
                case 12:
                    return;
                case 13:
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Set by startRequest and cleared by message 3, this flag limits the client to one outstanding
     * request.
     */
    boolean flagBusy;
    /**
     * The id returned by registerCallback; every later service call passes it to identify this
     * client.
     */
    int mRegId;
    /**
     * Either 0 or 1, as set by setTestMode; a value of 1 marks requests with isTest Y.
     */
    int mode;
    String oneKey;
    String packageName;
    RequestListener callbackProgress;
    /**
     * The request last built by a request method. Message 3 reports it together with the response,
     * and disconnect clears it.
     */
    TsmRequest currentRequest;
    TsmService service;
    ServiceConnection serviceConnection;
    TaskListener callbackTask;
    String uiccKey;

    public TsmClient(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
        ServiceHelper.d("UsimLib", "pkgName: " + this.packageName);
        // Each callback only wraps its arguments and posts them to the handler under a message
        // code, which moves the work off the binder thread.
        this.callback = new TsmCallbacks.Listener() {

            @Override // usim.service.TsmCallbacks.Listener
            public void onError(String errorCode, String errorMsg, String reqType) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("errorCode", errorCode);
                    jsonObject.put("errorMsg", errorMsg);
                    jsonObject.put("reqType", reqType);
                } catch (Exception e) {
                    ServiceHelper.e("UsimLib", "onError, e: " + e.getMessage(), e);
                }
                // The message is posted even when building the JSON fails, and it then carries
                // whatever keys were put before the failure.
                TsmClient.this.handler.sendMessage(TsmClient.this.handler.obtainMessage(12, jsonObject));
            }

            @Override // usim.service.TsmCallbacks.Listener
            public void onStatus(String status) {
                TsmClient.this.handler.sendMessage(TsmClient.this.handler.obtainMessage(13, status));
            }

            @Override // usim.service.TsmCallbacks.Listener
            public void onCardNumber(String cardNumber) {
                TsmClient.this.handler.sendMessage(TsmClient.this.handler.obtainMessage(11, cardNumber));
            }

            @Override // usim.service.TsmCallbacks.Listener
            public void onProgress(String progress, String msg) {
                ServiceHelper.d("UsimLib", "onProgressChanged");
                // Unlike onError, a JSON failure here posts nothing.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("progress", progress);
                    jsonObject.put("msg", msg);
                    TsmClient.this.handler.sendMessage(TsmClient.this.handler.obtainMessage(2, jsonObject));
                } catch (JSONException e) {
                    ServiceHelper.e("UsimLib", "onProgressChanged, e: " + e.getMessage(), e);
                }
            }

            @Override // usim.service.TsmCallbacks.Listener
            public void onAgentAppletProgress(String progress, String msg) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("progress", progress);
                    jsonObject.put("msg", msg);
                    TsmClient.this.handler.sendMessage(TsmClient.this.handler.obtainMessage(5, jsonObject));
                } catch (Exception e) {
                    ServiceHelper.e("UsimLib", "onAgentStateProgressChanged, e: " + e.getMessage(), e);
                }
            }

            @Override // usim.service.TsmCallbacks.Listener
            public void onResponse(TsmResponse reply) {
                TsmClient.this.handler.sendMessage(TsmClient.this.handler.obtainMessage(3, reply));
            }

            @Override // usim.service.TsmCallbacks.Listener
            public void onRequestStart(String requestId) {
                TsmClient.this.handler.sendMessage(TsmClient.this.handler.obtainMessage(6, requestId));
            }

            @Override // usim.service.TsmCallbacks.Listener
            public void onAppletState(String state) {
                TsmClient.this.handler.sendMessage(TsmClient.this.handler.obtainMessage(7, state));
            }

            @Override // usim.service.TsmCallbacks.Listener
            public void onAgentState(int state) {
                // The int is boxed so that it can travel in Message.obj.
                TsmClient.this.handler.sendMessage(TsmClient.this.handler.obtainMessage(4, Integer.valueOf(state)));
            }

            @Override // usim.service.TsmCallbacks.Listener
            public void onSessionStart(String accessId) {
                TsmClient.this.handler.sendMessage(TsmClient.this.handler.obtainMessage(8, accessId));
            }

            @Override // usim.service.TsmCallbacks.Listener
            public void onSessionEnd(String accessId) {
                TsmClient.this.handler.sendMessage(TsmClient.this.handler.obtainMessage(9, accessId));
            }

            @Override // usim.service.TsmCallbacks.Listener
            public void onApduResponse(String apdu) {
                TsmClient.this.handler.sendMessage(TsmClient.this.handler.obtainMessage(10, apdu));
            }

            @Override // usim.service.TsmCallbacks.Listener
            public void onFinished() {
                TsmClient.this.handler.sendMessage(TsmClient.this.handler.obtainMessage(1));
            }
        };
        this.serviceConnection = new ServiceConnection() {

            @Override // android.content.ServiceConnection
            public void onServiceConnected(ComponentName name, IBinder binder) {
                TsmClient tsmClient = TsmClient.this;
                // The service is stored first because registerCallback and initClient are called
                // on it, and the request methods check it for null.
                tsmClient.service = TsmService.Stub.asInterface(binder);
                try {
                    // If registration throws, the error is only logged and message 1 is still sent
                    // below.
                    TsmClient.this.mRegId = TsmClient.this.service.registerCallback(TsmClient.this.callback);
                    TsmClient.this.service.initClient(TsmClient.this.mRegId, TsmClient.this.clientType);
                    ServiceHelper.d("UsimLib", "mRegId: " + TsmClient.this.mRegId);
                } catch (RemoteException e) {
                    ServiceHelper.e("UsumLib", "TsmClient, onServiceConnected", e);
                }
                ServiceHelper.d("UsimLib", "service onServiceConnected");
                // Tells the task listener that the connect task is done.
                TsmClient.this.handler.sendEmptyMessage(1);
            }

            @Override // android.content.ServiceConnection
            public void onServiceDisconnected(ComponentName name) {
                TsmClient tsmClient = TsmClient.this;
                // Clearing the service makes the applet request methods throw
                // IllegalStateException until a new connection arrives.
                tsmClient.service = null;
                ServiceHelper.d("UsimLib", "service onServiceDisconnected");
            }
        };
    }

    /**
     * Reads the line number, turns a +82 prefix into 0 and adds a leading 0 to numbers that start
     * with 1. For example, +821012345678 becomes 01012345678, and 1012345678 also becomes
     * 01012345678. Returns null when the number is null or empty.
     */
    protected static String getPhoneNumber(Context context) {
        String number = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int subId = subscriptionId;
        String MSISDN = (subId != -1 ? telephonyManager.createForSubscriptionId(subId) : telephonyManager).getLine1Number();
        if (MSISDN == null) {
            return null;
        }
        if (MSISDN.equals("")) {
            return null;
        }
        // replaceFirst replaces the first +82 wherever it occurs, not only at the start of the
        // number.
        String localNumber = MSISDN.replaceFirst("\\+82", "0");
        if (localNumber.startsWith("1")) {
            number = "0";
        }
        return number + localNumber;
    }

    /**
     * From API 29 the serial is not read and "" is returned. Otherwise the serial is made to end
     * in "F" or "f": "123" becomes "123F", and "123f" is kept as is. With no SIM it is "".
     */
    static String getSimSerialNumber(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        String simserial = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
        if (simserial == null) return "";
        return (simserial.endsWith("F") || simserial.endsWith("f")) ? simserial : simserial + "F";
    }

    /**
     * Throws while the busy flag is set. Otherwise it sets the flag and hands the request to the
     * service with this client's registration id.
     */
    private void startRequest(TsmRequest request) {
        if (this.flagBusy) {
            throw new RuntimeException("A Task did not stopped, call stopRequest() first.");
        }
        try {
            this.flagBusy = true;
            this.service.startTask(this.mRegId, request);
        } catch (RemoteException e) {
            ServiceHelper.e("UsimLib", "TsmClient, startRequest", e);
        }
    }

    /**
     * Binds to an explicit component with BIND_AUTO_CREATE, so the service is started if needed.
     * Success is reported later through onServiceConnected, which sends message 1.
     */
    public void connect() {
        Intent intent = new Intent();
        intent.setClassName("com.priralio.tsmproxy", "com.priralio.tsmproxy.TsmClientService");
        intent.setAction("com.priralio.tsmproxy.ITsmClientService");
        // If binding fails, callbackTask is called, so the task listener must be set before
        // connect().
        if (this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE)) {
            ServiceHelper.d("UsimLib", "bindService successful");
        } else {
            ServiceHelper.d("UsimLib", "bindService fail");
            this.callbackTask.onConnectFailed();
        }
    }

    /**
     * Does nothing when no service is bound. Otherwise a RemoteException from unregistering, or
     * any exception from unbinding, is logged and the remaining steps still run.
     */
    public void disconnect() {
        if (this.service != null) {
            try {
                ServiceHelper.i("UsumLib", "TsmClient, unregsiterClient: " + this.mRegId);
                this.service.unregisterClient(this.mRegId);
            } catch (RemoteException e) {
                ServiceHelper.e("UsumLib", "TsmClient, disconnectFromService unregisterClient", e);
            }
            try {
                this.context.unbindService(this.serviceConnection);
            } catch (Exception e) {
                ServiceHelper.e("UsumLib", "TsmClient, disconnectFromService unbindService", e);
            }
            this.currentRequest = null;
            this.service = null;
        }
    }

    /**
     * Returns the service's state code for this client and phone number. Any exception, including
     * one caused by a missing service, is logged and 2001 is returned instead.
     */
    public int requestAgentState() {
        try {
            return this.service.queryAgentState(this.mRegId, getPhoneNumber(this.context));
        } catch (Exception e) {
            ServiceHelper.e("UsimLib", "requestAgentState, error: " + e.getMessage(), e);
            return 2001;
        }
    }

    /**
     * Sends a deleteApplet request for the given AID with applet_run_type DELETE. Throws
     * IllegalStateException when not connected, and a JSON failure is logged without starting the
     * request.
     */
    public void requestDeleteApplet(String aid) {
        if (this.service != null) {
            this.currentRequest = new TsmRequest("deleteApplet");
            try {
                addRequestParams(aid);
                this.currentRequest.put("applet_run_type", "DELETE");
                startRequest(this.currentRequest);
            } catch (JSONException e) {
                ServiceHelper.e("UsumLib", "TsmClient, requestDeleteApplet", e);
            }
        } else {
            throw new IllegalStateException("service not connected");
        }
    }

    /**
     * Follows the same steps as requestDeleteApplet, but with reqType issueApplet and
     * applet_run_type INSTALL.
     */
    public void requestInstallApplet(String aid) {
        if (this.service != null) {
            this.currentRequest = new TsmRequest("issueApplet");
            try {
                addRequestParams(aid);
                this.currentRequest.put("applet_run_type", "INSTALL");
                startRequest(this.currentRequest);
            } catch (JSONException e) {
                ServiceHelper.e("UsumLib", "TsmClient, requestInstallApplet", e);
            }
        } else {
            throw new IllegalStateException("service not connected");
        }
    }

    /**
     * Needs a connected service; with none, the call fails with a NullPointerException.
     */
    public void requestCardNumber() throws RemoteException {
        this.service.sendCardNumber(this.mRegId, this.cardNumber);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setOnekey(String oneKey) {
        this.oneKey = oneKey;

    }

    public void setUiccKey(String uiccKey) {
        this.uiccKey = uiccKey;
    }

    public void setTaskListener(TaskListener callback) {
        this.callbackTask = callback;
    }

    /**
     * Values other than 0 and 1 are ignored, and the previous mode stays.
     */
    public void setTestMode(int mode) {
        if (mode == 0 || mode == 1) {
            this.mode = mode;
        }
    }

    /**
     * Fills currentRequest with the client identity, SIM serial and test flag, so it must be
     * called after currentRequest is set. tsm_agent joins its fields with semicolons: oneKey K1,
     * package com.example and appKey A give PHONE;K1;com.example;A. A null key shows up as the
     * text null in that value.
     */
    void addRequestParams(String aid) throws JSONException {
        this.currentRequest.put("tsm_agent", "PHONE;" + this.oneKey + ";" + this.packageName + ";" + this.appKey);
        // With org.json, putting a null value removes the key, so an unset app_key or uiccid_key
        // is left out of the request.
        this.currentRequest.put("package_name", this.packageName);
        this.currentRequest.put("app_key", this.appKey);
        this.currentRequest.put("uiccid", getSimSerialNumber(this.context));
        this.currentRequest.put("uiccid_key", this.uiccKey);
        // A null aid leaves the key out rather than storing null.
        if (aid != null) {
            this.currentRequest.put("aid", aid);
        }
        if (this.mode == 1) {
            this.currentRequest.put("isTest", "Y");
        } else {
            this.currentRequest.put("isTest", "N");
        }
    }

    public void setProgressListener(RequestListener callback) {
        this.callbackProgress = callback;
    }

    public void setAgentStateListener(AgentStateListener callback) {
        this.callbackAgentState = callback;
    }

}

/*
 * Connects to an external card service and sends it numbered requests whose replies arrive
 * asynchronously. bind starts an Android bind, CardServiceConnection asks the service to check
 * credentials, and CardServiceCallback then fills cardService and serviceMessenger before calling
 * listener.onSuccess. Until then, or once unbind or a disconnect clears those fields, send fails
 * with 7007. Each request carries a sequence number in arg2, which ReplyHandler uses to find the
 * caller's callback in pendingCallbacks; the helper classes write this object's fields directly.
 */
package app.crypto;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import usim.ipc.UsimManager;
import usim.ipc.Verify;
import usim.ipc.VerifyConnection;

abstract class CardServiceBase {

	private boolean bound;
	protected Context context;
	protected String cardId;
	protected boolean debug;
	protected UsimManager cardService;
	protected Map pendingCallbacks = new HashMap();
	protected CardResultListener listener;
	private int sequence;
	protected Messenger serviceMessenger;
	protected Verify verify;

	private ServiceConnection connection = new CardServiceConnection(this);
	VerifyConnection serviceCallback = new CardServiceCallback(this);

	/**
	 * ReplyHandler uses the no-argument Handler constructor, so this object must be created on a
	 * thread with a Looper, and replies are handled on that thread.
	 */
	private ReplyHandler replyHandler = new ReplyHandler(this);
	private Messenger replyMessenger = new Messenger(this.replyHandler);

	protected final synchronized void send(int message, Bundle params, ReplyCallback callback) {
		try {
			if (this.serviceMessenger == null) {
				callback.onFailure("7007");
			} else {
				Message data = Message.obtain(null, message, params);
				data.replyTo = this.replyMessenger;
				this.sequence++;
				data.arg2 = this.sequence;
				this.serviceMessenger.send(data);

				// Replies carry the same arg2 and are matched to this callback.
				this.pendingCallbacks.put(Integer.valueOf(data.arg2), callback);
			}
		} catch (RemoteException e) {
			Log.e("UFinIFCard", "", e);
			callback.onFailure("7005");
		}
	}

	public void unbind() {
		if (this.verify != null) {
			try {
				this.cardService = null;
				this.serviceMessenger = null;
				this.verify.setCallback(serviceCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (this.bound) {
			this.context.unbindService(this.connection);
		}
		this.bound = false;
	}

	public void bind(Context context, String cardId, boolean debug, CardResultListener listener) {
		this.context = context;
		this.cardId = cardId;
		this.debug = debug;
		this.listener = listener;

		// The fields above are replaced even when already bound, so the newest listener receives
		// later connection results.
		if (this.bound) {
			return;
		}

		Intent intent = new Intent();
		intent.setClassName("com.kt.ollehusimmanager", "com.kt.ollehusimmanager.KTClientService");
		this.bound = context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);

		if (!this.bound) {
			context.unbindService(this.connection);
			listener.onError("7000");
		}
	}
}

/*
 * Runs on the owner's Looper thread, matching each reply to its ReplyCallback by the sequence
 * number in arg2 and dispatching on the reply code in arg1.
 */
package app.crypto;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import result.CardResult;

public final class ReplyHandler extends Handler {

	private CardServiceBase owner;

	protected ReplyHandler(CardServiceBase cardService) {
		this.owner = cardService;
	}

	@Override
	public final void handleMessage(Message returnMessage) {
		// arg2 is boxed to an Integer equal to the key send stored; unknown numbers are logged and
		// dropped.
		ReplyCallback callback = (ReplyCallback) owner.pendingCallbacks.get(returnMessage.arg2);
		if (callback == null) {
			Log.e("UFinIFCard", "Callback object not found. msgId=" + returnMessage.arg2);
			return;
		}

		Bundle returnData = (Bundle) returnMessage.obj;
		if (returnData != null) {
			// Lets getParcelable load CardResult with this app's classes when the bundle is
			// unparcelled.
			returnData.setClassLoader(ReplyHandler.class.getClassLoader());
		}
		// arg1 holds the service's reply code.
		switch (returnMessage.arg1) {
			case 3000:
				callback.onResult(returnData.getString("key"));
				break;
			case 1000:
				callback.onReady();
				break;
			case 2000:
				callback.onDone();
				break;
			case 4000:
				callback.onFailure(returnData.getString("key"));
				break;
			case 5000:
				callback.onResponse((CardResult) returnData.getParcelable("data"));
				break;
			// Any other reply code becomes a failure with 7005.
			default:
				callback.onFailure("7005");
				break;
		}
	}
}

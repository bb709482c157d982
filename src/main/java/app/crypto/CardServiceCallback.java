/*
 * Receives the credential check's outcome and wires up the owner: both connect methods store the
 * service interface and a Messenger over pipe, then report success or the given code. notifyStatus
 * clears both fields, so later requests fail with 7007, and reports the code.
 */
package app.crypto;

import android.os.IBinder;
import android.os.Messenger;

import usim.ipc.UsimManagerStub;
import usim.ipc.VerifyConnectionStub;

final class CardServiceCallback extends VerifyConnectionStub {

	private CardServiceBase owner;

	CardServiceCallback(CardServiceBase owner) {
		this.owner = owner;
	}

	@Override
	public final void connectPeers(IBinder service, IBinder pipe) {
		owner.cardService = UsimManagerStub.asInterface(service);
		owner.serviceMessenger = new Messenger(pipe);
		owner.listener.onSuccess();
	}

	@Override
	public final void connectPeersWithName(IBinder service, IBinder pipe, String errorCode) {
		owner.cardService = UsimManagerStub.asInterface(service);
		owner.serviceMessenger = new Messenger(pipe);
		owner.listener.onError(errorCode);
	}

	@Override
	public final void notifyStatus(String checkType) {
		owner.cardService = null;
		owner.serviceMessenger = null;
		owner.listener.onError(checkType);
	}
}

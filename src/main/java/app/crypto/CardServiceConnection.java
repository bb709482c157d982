/*
 * Handles the binding lifecycle for CardServiceBase: on connect it wraps the binder as the verify
 * interface and asks it to check this app's package name, cardId and debug flag, passing
 * serviceCallback to receive the result. On a disconnect or dead binding it clears the service
 * fields, so requests fail with 7007 until reconnected.
 */
package app.crypto;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import usim.ipc.VerifyStub;

final class CardServiceConnection implements ServiceConnection {

	private CardServiceBase owner;

	CardServiceConnection(CardServiceBase owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName cname, IBinder service) {
		try {
			owner.verify = VerifyStub.asInterface(service);
			String packageName = owner.context.getPackageName();
			if ("com.google.android.apps.walletnfcrel".equals(packageName)) {
				packageName = "android.apps.walletnfcrel";
			} else if ("com.kbstar.liivtalk".equals(packageName)) {
				packageName = "android.kbstar.liivtalk";
			}
			// Only the last 32 characters of the package name are passed on.
			if (packageName.length() > 32) {
				// For example, a 40-character name loses its first 8 characters.
				packageName = packageName.substring(packageName.length() - 32, packageName.length());
			}
			owner.verify.checkCredentials(packageName, owner.cardId, owner.debug, owner.serviceCallback);
		} catch (RemoteException ex) {
			Log.e("UFinIFCard", "", ex);
		}
	}

	@Override
	public final void onBindingDied(ComponentName name) {
		owner.cardService = null;
		owner.serviceMessenger = null;

	}

	@Override
	public final void onServiceDisconnected(ComponentName cname) {
		owner.cardService = null;
		owner.serviceMessenger = null;

	}

}

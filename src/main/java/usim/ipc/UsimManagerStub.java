/*
 * Resolves a binder to a UsimManager: null stays null, and a same-process object registered under
 * the descriptor is returned directly. Any other binder is wrapped in a proxy that transacts over
 * it.
 */
package usim.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class UsimManagerStub extends Binder implements UsimManager {
    public static UsimManager asInterface(IBinder iBinder) {
        if (iBinder == null) return null;
        IInterface iInterface = iBinder.queryLocalInterface("com.kt.ollehusimmanager.aidl.IUsimManager");
        if (iInterface != null && (iInterface instanceof UsimManager)) {
            return (UsimManager)iInterface;
        } else {
            return new UsimManagerProxy(iBinder);
        }
    }
}

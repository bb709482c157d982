/*
 * Turns a binder into a Verify: null gives null, and a local Verify registered under the
 * descriptor is returned as is. Any other binder is wrapped in a VerifyProxy.
 */
package usim.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class VerifyStub extends Binder implements Verify {
    public static Verify asInterface(IBinder iBinder) {
        if (iBinder == null) return null;
        IInterface iInterface = iBinder.queryLocalInterface("com.kt.ollehusimmanager.aidl.IVerify");
        if (iInterface != null && (iInterface instanceof Verify)) {
            return (Verify)iInterface;
        } else {
            return new VerifyProxy(iBinder);
        }
    }
}

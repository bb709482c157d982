/*
 * Callback interface through which a peer hands over two binders, optionally with a name, or a
 * status string.
 */
package usim.ipc;

import android.os.IBinder;
import android.os.IInterface;

public interface VerifyConnection extends IInterface {
    void connectPeers(IBinder p0, IBinder p1);
    void notifyStatus(String p0);
    void connectPeersWithName(IBinder p0, IBinder p1, String p2);
}

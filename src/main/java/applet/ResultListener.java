/*
 * Callback that AppletManager invokes with a result kind and code holder.
 */
package applet;

public interface ResultListener {
    void onResult(int resultCode, UsimResultCode integratedResultCode);
}

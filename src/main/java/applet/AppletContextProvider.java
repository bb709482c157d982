/*
 * Abstract ProviderBase subclass whose static getContext always returns null.
 */
package applet;

import android.content.Context;

import lib.ProviderBase;

public abstract class AppletContextProvider extends ProviderBase {
    public static Context getContext() {
        return null;
    }
}

package lib;

/**
 * Base of applet.AppletContextProvider; it adds nothing of its own.
 */
public abstract class ProviderBase {
}

/*
 * Callback that receives a single text message to log.
 */
package app.patch;

public interface MessageLogger {
    void log(String str);
}

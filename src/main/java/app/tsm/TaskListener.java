/*
 * Tells the caller when TsmClient fails to bind or a task finishes.
 */
package app.tsm;

public interface TaskListener {
    void onConnectFailed();

    void onFinished();
}

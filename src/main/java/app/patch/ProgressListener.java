/*
 * Callback that reports progress as a type label with current and total counts.
 */
package app.patch;

public interface ProgressListener {
    void report(String type, int current, int total);
}

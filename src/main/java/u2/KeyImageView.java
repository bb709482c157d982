/*
 * Static helpers for debug text: an object's simple class name, or its identity hash in hex.
 * className throws on null.
 */
package u2;

/**
 * Debug-string helpers. Not the keypad's com.quarira.transkey.KeyImageView.
 */
public final class KeyImageView {

    private KeyImageView() {
    }

    public static String className(Object obj) {
        return obj.getClass().getSimpleName();
    }

    public static String identityHash(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }
}

/*
 * Exception that stores an integer error code, given with or without a message. It also holds the
 * static string decoder that PatchApplier calls for its exception messages and its digest
 * algorithm name.
 */
package app.patch;

public final class PatchException extends Exception {
    private int errorCode;

    public PatchException(int error) {
        super();
        this.errorCode = error;
    }

    public PatchException(int error, String message)
    {
        super(message);
        this.errorCode = error;
    }

    // Decodes a string XOR-ed with an alternating two-value key, from the end backwards.
    public static String decodeString(Object value) {
        String data = (String)value;
        int prev;
        int c;
        char[] dData = new char[data.length()];

        for (int i = data.length() - 1;i >= 0;)
        {
            c = ((char)data.charAt(i)) ^ 0x5D;
            dData[i] = (char)c;
            prev = i-1;
            // The keys line up from the end of the string, so the last character always takes
            // 0x5D. For a length of 3, indices 2, 1 and 0 take 0x5D, 0x18 and 0x5D, and then prev
            // becomes -1 and the loop stops here.
            if (prev < 0)
                break;

            c = ((char)data.charAt(prev)) ^ 0x18;
            dData[prev] = (char)c;
            i -= 2;
        }

        return new String(dData);
    }

}

package app.secure;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SessionBaseTest {
    // a relay field's one-byte length of 128 or more is read as that length
    @Test
    public void longLengthPrefixedFieldIsRead() {
        byte[] data = new byte[201];
        data[0] = (byte) 200;
        Arrays.fill(data, 1, data.length, (byte) 'a');
        assertEquals(200, new SecureSession("", 0).decodeString(data).length());
    }
}

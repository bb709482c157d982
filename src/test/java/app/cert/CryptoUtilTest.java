/*
 * Tests app PIN handling and SEED encryption under Robolectric. The PIN test puts a fresh store
 * and key handler into AppConfig's static fields and saves an encrypted PIN. It then drives
 * checkPin, the try count and updateRemainCount in a fixed order, since each step reads the count
 * the one before left.
 */
package app.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import app.AppConfig;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import storage.AuthTypeStore;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {
    // app PIN check, try count and the lock-out after updateRemainCount
    @Test
    public void pinRulesAndLockOut() {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.authTypeStore = new AuthTypeStore(context);
        AppConfig.keyStoreHandler = new KeyStoreHandler(context);
        // The PIN is stored as the key handler's encrypted string, so checkPin has to decrypt
        // through the same handler set on AppConfig.
        AppConfig.authTypeStore.savePin(AppConfig.keyStoreHandler.encryptString(context, "20241231").getBytes());
        AppConfig.authTypeStore.setCount("pin", 10);

        // A match returns 1; a mismatch returns -319 and lowers the count from 10 to 9.
        assertEquals(1, CryptoUtil.checkPin("20241231".getBytes(), context, true));
        assertEquals(-319, CryptoUtil.checkPin("11111111".getBytes(), context, true));
        assertEquals(9, AppConfig.authTypeStore.getCount("pin"));
        // After updateRemainCount the count reads 1010, and a further wrong PIN then returns -904
        // instead of -319.
        CryptoUtil.updateRemainCount(context);
        assertEquals(1010, AppConfig.authTypeStore.getCount("pin"));
        assertEquals(-904, CryptoUtil.checkPin("11111111".getBytes(), context, true));

        // As tested, letters only give -1, digits only give -2 and a mix of letters and digits
        // gives 1.
        assertEquals(-1, CryptoUtil.checkPasswordKind("abcdefgh".getBytes()));
        assertEquals(-2, CryptoUtil.checkPasswordKind("12345678".getBytes()));
        assertEquals(1, CryptoUtil.checkPasswordKind("abcd1357".getBytes()));
        // Both candidates are ten characters long; the accepted one has upper-case letters and two
        // special characters, while the rejected one has no upper case and only one special
        // character.
        assertTrue(CryptoUtil.isValidPassword("Qw!7xP#2mZ"));
        assertFalse(CryptoUtil.isValidPassword("abcd!2468x"));
    }

    // SEED-CBC (RFC 4269 test vector in the first block) and issue-data decryption
    @Test
    public void seedFunctions() throws Exception {
        // All-zero key and IV, with plaintext bytes 00 to 0F.
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        byte[] plain = new byte[16];
        for (int i = 0; i < 16; i++) {
            plain[i] = (byte) i;
        }
        byte[] encrypted = CryptoUtil.encryptSeed(plain, iv, key);
        // A 16-byte input encrypts to 32 bytes, so a whole extra block is added; only the first 16
        // decrypted bytes are compared, so the check does not depend on how padding is removed.
        assertEquals(32, encrypted.length);
        assertEquals(new BigInteger("5EBAC6E0054E166819AFF1CC6D346CDB", 16), new BigInteger(1, Arrays.copyOf(encrypted, 16)));
        assertArrayEquals(plain, Arrays.copyOf(CryptoUtil.decryptSeed(encrypted, iv, key), 16));

        byte[] text = "발급 데이터".getBytes(StandardCharsets.UTF_8);
        // decryptToString takes Base64 text, so the ciphertext is encoded first; it also takes the
        // key before the IV, the reverse of encryptSeed's order.
        byte[] b64 = Base64.getEncoder().encode(CryptoUtil.encryptSeed(text, iv, key));
        assertEquals("발급 데이터", CryptoUtil.decryptToString(b64, "UTF-8", key, iv));
    }
}

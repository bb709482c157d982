package app.crypto2;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Random;

import org.junit.Test;

public class ModArithTest {
    // a message shorter than the modulus raised to the public exponent, as RSA encryption does, modulo a
    // key's modulus and modulo eight words, as the CRT prime of a small key is
    @Test
    public void powerOfAShortBaseMatchesBigInteger() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        BigInteger key = ((RSAPublicKey) generator.generateKeyPair().getPublic()).getModulus();
        BigInteger base = new BigInteger("123456789abcdef0fedcba9876543210", 16);
        for (BigInteger n : new BigInteger[] {key, BigInteger.probablePrime(256, new Random(7))}) {
            int[] m = RsaEngine.bytesToIntsFrom(n.toByteArray(), 1);
            int[] b = RsaEngine.bytesToInts(base.toByteArray());
            int[] e = {65537};
            int[] r = new ModArith().modPow(b, b.length, e, 1, m, m.length);
            assertEquals(base.modPow(BigInteger.valueOf(65537), n), new BigInteger(1, RsaEngine.intsToBytes(r, r.length * 4)));
        }
    }
}

/*
 * Encrypts caller bytes with a Base64 X.509 public key and packs them into one string: a padded
 * ciphertext length, the encoded ciphertext, random padding, then the padded length and text of
 * the plain input. Exceptions are caught, not thrown.
 */
package com.quarira.transkey.crypto;

import android.util.Base64;

import com.quarira.transkey.util.SecureRandomUtil;
import com.quarira.transkey.util.TransKeyHttpConnection;
import com.quarira.transkey.util.TransKeyLog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.spongycastle.jce.provider.BouncyCastleProvider;

@SuppressWarnings("unused")
public class RsaCipher {
    static {
        // Runs once at class load, so the Spongy Castle provider is asked first by the getInstance
        // lookups below.
        Security.insertProviderAt(new BouncyCastleProvider(),1);
    }

    private static final String dataPrefix = "";

    private static String randomString(int rand_byte_length) {
		SecureRandomUtil random = SecureRandomUtil.getInstance();
		StringBuffer randhexstring = new StringBuffer();
		for(int i = 0; i < rand_byte_length; i++) {
			// A random boolean picks each character: a lowercase letter offset from 'a' within
			// bound 26, or an int below 10 appended in decimal.
			if( random.nextRandomBoolean() == true ) {
				randhexstring.append((char)(random.nextRandomInt(1+'z'-'a') + 'a'));
			} else {
				randhexstring.append(random.nextRandomInt(1+'9'-'0'));
			}
		}

		return randhexstring.toString();
	} 

    public static String encryptWithPublicKey(String base64PublicKey, String input, byte[] p_cipher) {
    	String cipher_base64;
    	String publickey_rand_string;
    	String orginalLength;
    	
        try {           	
	    	KeyFactory keyFactory = KeyFactory.getInstance(TransKeyHttpConnection.decode(""), SecureRandomUtil.decode(""));
	
	    	EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT));
	
			PublicKey publicKey = keyFactory.generatePublic(spec);
	
			Cipher cipher = Cipher.getInstance(TransKeyHttpConnection.decode(""), SecureRandomUtil.decode(""));
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			
			byte[] encryptedData;
			// Only p_cipher is encrypted; input is appended later as plain text.
			encryptedData = cipher.doFinal(p_cipher);
			cipher_base64 = String.format(TransKeyHttpConnection.decode(""),
					Base64.encodeToString(encryptedData, Base64.DEFAULT)).replace(SecureRandomUtil.decode(""), "");

			// Brings the ciphertext block up to 256 chars, so 172 chars gets 84 random ones; 256
			// or more gets none, since the loop never runs.
			publickey_rand_string = randomString(256-cipher_base64.length());
			
			/*
			 * Output format:
			 * cipher length (4 chars, left padded), cipher_base64,
			 * random padding up to 256 chars, input length (4 chars, left padded), input
			 */
			orginalLength = String.valueOf(cipher_base64.length());
			String origininput = String.valueOf(input.length());

			int orginalLengthLength = orginalLength.length();
			int originalinputLength = origininput.length();

			// Left-pads each length to four chars: "172" gets one pad string and "3" gets three.
			for (int i=0; i < 4-orginalLengthLength; i++) {
				orginalLength= TransKeyHttpConnection.decode("") + orginalLength;
			}
			for (int i=0; i < 4-originalinputLength; i++) {
				origininput = SecureRandomUtil.decode("") + origininput;
			}
			return orginalLength + cipher_base64 + publickey_rand_string + origininput + input;

		} catch (Exception e) {
			e.printStackTrace();
			TransKeyLog.debug("", TransKeyHttpConnection.decode("")+e.getMessage());

			// Callers get a message string instead of an exception and must tell it apart from
			// real output.
			return e.getMessage()+SecureRandomUtil.decode("");
		}
    }
}

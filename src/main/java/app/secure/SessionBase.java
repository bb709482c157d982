package app.secure;

import com.selvetra.ks.KSNative;

import app.crypto2.BlockCipher;
import app.crypto2.HexCodec;
import app.crypto2.ObfuscatedStrings;
import app.crypto2.ResultException;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Hashtable;

public abstract class SessionBase {
	
	public static boolean useAltCore = false;

	protected byte[] extractSecondBlock(byte[] data) {
        int offset = this.readLeadingBlock(data).length;

        offset += 2;
        byte lengthHigh = data[offset];
        byte lengthLow = data[offset + 1];

        offset += 2;

        int offset3 = offset + ((lengthHigh & 0xff) * 256 + (lengthLow & 0xff));
        // skip the block that follows the second one
        offset3 += 2 + ((data[offset3] & 0xff) * 256 + (data[offset3 + 1] & 0xff));

        byte resultHigh = data[offset3];
        byte resultLow = data[offset3 + 1];

        offset3 += 2;

        byte[] result = new byte[(resultHigh & 0xff) * 256 + (resultLow & 0xff)];
        System.arraycopy(data, offset3, result, 0, result.length);

        return result;
    }
	
	protected String decodeString(byte[] data) {
        byte[] lengthPrefixed = this.readLengthPrefixed(data);
        String result = new String(lengthPrefixed);
        return result;
    }

    protected int parseLength(byte[] data) throws ProtocolException2 {
        byte lengthHigh = data[2];
        byte lengthLow = data[3];

        int length = (lengthHigh & 0xff) * 256 + (lengthLow & 0xff);

        if(length < 0 || length > 8192 || length < 40) {
            throw new ProtocolException2("");
        }

        return length - 40;
    }
    
    protected byte[] extractFirstPayload(byte[] data) {
        int offset = this.readLeadingBlock(data).length + 2;

        byte lengthHigh = data[offset];
        byte lengthLow = data[offset + 1];

        offset += 2;

        byte[] result = new byte[(lengthHigh & 0xff) * 256 + (lengthLow & 0xff)];
        System.arraycopy(data, offset, result, 0, result.length);

        return result;
    }

    protected byte[] readLeadingBlock(byte[] data) {
        byte lengthHigh = data[0];
        byte lengthLow = data[1];

        byte[] result = new byte[(lengthHigh & 0xff) * 256 + (lengthLow & 0xff)];

        System.arraycopy(data, 2, result, 0, result.length);

        return result;
    }
	
	/**
     * Generates a 12-digit numeric seed, derives key material from it through
     * the native core and returns the results in a Hashtable.
     * @return Hashtable with the derived values and the seed
     */
    protected Hashtable createHandshake() {
        byte[] digest = new byte[20];
        byte[] firstSecret = new byte[16];
        byte[] secondSecret = new byte[16];

        Hashtable result = new Hashtable();


        SecureRandom random;
        try {
            random = SecureRandom.getInstance(ObfuscatedStrings.decodeString(""));
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            random = null;
        }

        byte[] seed = random.generateSeed(12);
        for(int i = 0; i < 12; i++) {
            byte digit = (byte) ((seed[i] & 255) % 10 + 48);
            seed[i] = digit;
        }

        String seedText = new String(seed, 0, 12);

        if(!useAltCore) {
            KSNative.getInstance().icrpcore(digest, secondSecret, firstSecret, seed, seed.length);
        }
        else if(useAltCore) {
            KSNative.getInstance().icrpcore2(digest, secondSecret, firstSecret, seed, seed.length);
        }

        String digestHex = HexCodec.toLowerHex(digest);

        result.put(ResultException.unscramble(""), digestHex.getBytes());
        result.put(ObfuscatedStrings.decodeString(""), seedText);
        result.put(ResultException.unscramble(""), secondSecret);
        result.put(ObfuscatedStrings.decodeString(""), firstSecret);

        return result;
    }
    
    protected byte[] buildPacket(String ident, byte[] auth, byte[] payload) throws ProtocolException2 {
        if(auth == null) {
            throw new ProtocolException2("");
        }

        byte[] packet = new byte[payload.length + 45];

        byte[] command = ident.getBytes();

        packet[0] += command[0];
        packet[1] += command[1];

        packet[2] = (byte) (auth.length + 1 + payload.length >>> 8 & 255);
        packet[3] = (byte) (auth.length + 1 + payload.length & 255);

        System.arraycopy(auth, 0, packet, 4, auth.length);

        packet[44] = (byte) (payload.length & 255);

        System.arraycopy(payload, 0, packet, 45, payload.length);

        return packet;
    }

    protected byte[] getSessionKey(Hashtable map) {
        return (byte[]) map.get(ObfuscatedStrings.decodeString(""));
    }
	
	protected byte[] readLengthPrefixed(byte[] data) {
        int length = data[0] & 0xFF;
        byte[] array = new byte[length];

        System.arraycopy(data, 1, array, 0, array.length);

        return array;
    }

    protected byte[] decryptPayload(byte[] data, byte[] iv, byte[] key) throws ProtocolException2, ResultException {
        if(data == null) {
            throw new ProtocolException2("");
        }

        if(iv == null) {
            throw new ProtocolException2("");
        }

        if(key == null) {
            throw new ProtocolException2("");
        }

        BlockCipher cipher = new BlockCipher();
        byte[] decrypted = cipher.decrypt(data, iv, key);

        if(decrypted == null || decrypted.length == 0) {
            throw new ProtocolException2("");
        }

        byte paddingLength = decrypted[decrypted.length - 1];
        if(paddingLength > 16) {
        	System.out.println(ResultException.unscramble(""));
        }

        if(paddingLength < 1 || paddingLength > 16 || paddingLength > decrypted.length) {
            throw new ProtocolException2("");
        }

        byte[] unpadded = new byte[decrypted.length - paddingLength];

        System.arraycopy(decrypted, 0, unpadded, 0, decrypted.length - paddingLength);

        return unpadded;
    }
	
	protected String readMagic(byte[] data) {
        byte[] magic = new byte[2];

        for(int i = 0; i < 2; i++) {
            magic[i] = data[i];
        }
        
        return new String(magic);
    }
	
	protected String readName(byte[] data) {
        String name = new String(this.readMessageBody(data));
        return name;
    }

    protected byte[] readMessageBody(byte[] data) {
        int offset = this.readLengthPrefixed(data).length + 1;

        byte lengthHigh = data[offset];
        byte lengthLow = data[offset + 1];

        byte[] array = new byte[(lengthHigh & 0xff) * 256 + (lengthLow & 0xff)];

        System.arraycopy(data, offset + 2, array, 0, array.length);

        return array;
    }
    
    protected byte[] extractFourthBlock(byte[] data) {
        int offset = this.readLeadingBlock(data).length + 2;

        byte lengthHigh = data[offset];
        byte lengthLow = data[offset + 1];

        offset += 2;

        int skipLength = (lengthHigh & 0xff) * 256 + (lengthLow & 0xff);

        offset += skipLength;

        byte resultHigh = data[offset];
        byte resultLow = data[offset + 1];

        byte[] result = new byte[(resultHigh & 0xff) * 256 + (resultLow & 0xff)];

        offset += 2;

        System.arraycopy(data, offset, result, 0, result.length);

        return result;
    }
	
	protected byte[] decryptBlock(byte[] data, byte[] iv, byte[] key) throws ProtocolException2, ResultException {
        if(data == null) {
            throw new ProtocolException2("");
        }

        if(iv == null) {
            throw new ProtocolException2("");
        }

        if(key == null) {
            throw new ProtocolException2("");
        }

        int offset = this.readLengthPrefixed(data).length + 1;
        offset += this.readMessageBody(data).length;

        if(offset + 4 > data.length) {
            throw new ProtocolException2("");
        }

        byte lengthHigh = data[offset + 2];
        byte lengthLow = data[offset + 3];

        int blockLength = (lengthHigh & 0xff) * 256 + (lengthLow & 0xff);
        if(blockLength > data.length - (offset + 4)) {
            throw new ProtocolException2("");
        }

        byte[] result = new byte[blockLength];
        byte[] array = new byte[result.length];

        System.arraycopy(data, offset + 4, result, 0, result.length);

        return this.decryptPayload(result, iv, key);
    }
}

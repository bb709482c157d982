package app.crypto2;

import java.io.File;
import java.io.IOException;

public final class FileEnvelope extends SecureEnvelope {
    public EnvelopeData envelope;
    public static final String configValue = System.getProperty(ObfuscatedStrings.decodeString(""));

    private byte[] decryptEnvelope(byte[] data, byte[] pin, byte[] obfuscationValue) throws ResultException {
        EnvelopeData envData = this.parseEnvelope(data, pin);
        if (envData == null) {
            return null;
        } else {
            return this.encrypt(envData.getBody(), obfuscationValue, envData.getMac());
        }
    }

    /**
     * Returns 0 on success, the ResultException code on a parse or cipher error, -1001 when the
     * PIN does not decrypt, and -3003 when reading or rewriting the file fails.
     */
    public int decryptFileInPlace(String filename, byte[] pin, byte[] obfuscationValue) {
        byte[] decrypted;
        try {
            byte[] data = FileUtil.readFile(filename);
            decrypted = this.decryptEnvelope(data, pin, obfuscationValue);
        } catch (ResultException e) {
            return e.code;
        } catch (IOException e) {
            return -3003;
        }
        // A wrong password decrypts nothing: the key file is kept (-1001, key decryption failure)
        if (decrypted == null) {
            return -1001;
        }

        try {
            // The old file is deleted before the new content is written, so a failure in writeFile
            // returns -3003 with the original file already removed.
            File file = new File(filename);
            file.delete();
            FileUtil.writeFile(filename, decrypted, false);
        } catch (Exception e) {
            return -3003;
        }

        return 0;
    }

    /**
     * Stores the parsed record in envelope only when decryption succeeds; a null return leaves the
     * previous envelope untouched.
     */
    public byte[] parseAndStore(byte[] data, byte[] pin) throws ResultException {
        EnvelopeData envData = this.parseEnvelope(data, pin);
        if (envData == null) {
            return null;
        } else {
            this.envelope = envData;
            return this.envelope.getBody();
        }
    }

    public byte[] readFileBody(String filename, byte[] obfuscationValue) {
        try {
            byte[] data = FileUtil.readFile(filename);
            EnvelopeData envData = this.parseEnvelope(data, obfuscationValue);
            return envData == null ? null : envData.getMac();
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Builds and parses password-protected envelopes made of a BER algorithm identifier followed by an
 * encrypted octet string. Parsing walks the identifier with parseVersion and its helpers, which
 * store the scheme version, salt and iteration count in fields; for version 13 they also store a
 * key type and wrapped key. decryptBody then reads those fields, so on a given instance the parse
 * must come before decryption. Encryption goes the other way: encrypt first builds a header with a
 * fresh 8-byte salt, then encrypts the serialized EnvelopeData with that salt under version 15.
 */
package app.crypto2;

public abstract class SecureEnvelope {
    /**
     * Scheme selector, set by parseVersion to 4, 12, 13, 15 or 20, or forced to 15 by
     * buildHeaderPrefix; it picks the cipher path in decrypt and decryptBody.
     */
    private int version;
    private byte[] salt;
    /**
     * Iteration count for key derivation; stays 1024 until a parsed header overrides it.
     */
    private int rounds;
    private int keyType;
    private byte[] wrappedKey;

    public SecureEnvelope() {
        this.version = 15;
        this.rounds = 1024;
    }

    /**
     * Runs the encrypting direction with the stored salt and rounds. Versions 4 and 15 use
     * encryptPadded, version 13 uses the wrapped key with encryptPaddedKdf, and any other version
     * returns null. The ciphertext comes back wrapped as an octet string.
     */
    public byte[] decrypt(byte[] data, byte[] pin) throws ResultException {
        byte[] encrypted = null;
        byte[] result = null;
        if (this.version == 4 || this.version == 15) {
            SymmetricCipher cipher = new SymmetricCipher();
            encrypted = cipher.encryptPadded(data, pin, this.salt, this.rounds);
        } else if (this.version == 13) {
            SymmetricCipher cipher = new SymmetricCipher(this.wrappedKey);
            encrypted = cipher.encryptPaddedKdf(data, pin, this.salt, this.rounds);
        } else {
            return null;
        }

        result = BerCodec.encodeOctetString(encrypted);
        return result;
    }

    public byte[] encrypt(byte[] data, byte[] pin, byte[] obfuscationValue) throws ResultException {
        // The header must be built first, because buildSaltHeader stores the fresh salt and
        // version is set to 15, and the encryption call below reads both.
        byte[] overhead = this.buildHeaderPrefix();
        byte[] plainText = new EnvelopeData().serialize(data, obfuscationValue);
        byte[] cipherText = this.decrypt(plainText, pin);
        byte[] encryptedData = new byte[overhead.length + cipherText.length];
        System.arraycopy(overhead, 0, encryptedData, 0, overhead.length);
        System.arraycopy(cipherText, 0, encryptedData, overhead.length, cipherText.length);
        return BerCodec.encodeSequence(encryptedData);
    }

    /**
     * Emits a fixed ByteConstants block followed by the salt-and-rounds sequence, all inside one
     * sequence. parseVersion reads back this layout and recognises the same constant as version
     * 15.
     */
    public byte[] buildHeaderPrefix() {
        byte[] tempResult = ByteConstants.emptyBytes65;
        this.version = 15;
        byte[] keyInfo = this.buildSaltHeader();
        byte[] overhead = new byte[tempResult.length + keyInfo.length];
        System.arraycopy(tempResult, 0, overhead, 0, tempResult.length);
        System.arraycopy(keyInfo, 0, overhead, tempResult.length, keyInfo.length);
        return BerCodec.encodeSequence(overhead);
    }

    public byte[] buildSaltHeader() {
        // Each call draws a new 8-byte salt and overwrites the stored one, replacing whatever an
        // earlier parse or encryption left here.
        byte[] rndBytes = new RandomBytes().generateBytes(8);
        this.salt = rndBytes;
        byte[] encodedSalt = BerCodec.encodeOctetString(rndBytes);
        byte[] encodedRounds = BerCodec.encodeInteger(this.rounds);
        byte[] kdfParms = new byte[encodedSalt.length + encodedRounds.length];
        System.arraycopy(encodedSalt, 0, kdfParms, 0, encodedSalt.length);
        System.arraycopy(encodedRounds, 0, kdfParms, encodedSalt.length, encodedRounds.length);
        return BerCodec.encodeSequence(kdfParms);
    }

    /**
     * Reads the encrypted octet string at offset and decrypts it with the scheme parseVersion
     * chose. Versions 4, 15, 20 and 12 go through decryptPadded with the version as cipher mode.
     * Version 13 goes through decryptPaddedKdf, with the wrapped key and the parsed key type as
     * mode. Any other version throws. A null result means the padding check failed, which callers
     * treat as a wrong PIN.
     */
    public byte[] decryptBody(byte[] buffer, int offset, byte[] pin) throws ResultException {
        TlvNode node = BerCodec.decodeOctetString(buffer, offset);
        byte[] encData = node.content;
        byte[] tempResult = null;
        if (this.version != 4 && this.version != 15 && this.version != 20) {
            if (this.version == 13) {
                SymmetricCipher cipher = new SymmetricCipher(this.wrappedKey);
                cipher.setMode(this.keyType);
                tempResult = cipher.decryptPaddedKdf(encData, pin, this.salt, this.rounds);
            } else {
                if (this.version == 12) {
                    SymmetricCipher cipher = new SymmetricCipher();
                    cipher.setMode(this.version);
                    tempResult = cipher.decryptPadded(encData, pin, this.salt, this.rounds);
                } else {
                    throw new ResultException(ParsedRecord.decodeString(""));
                }
            }
        } else {
            SymmetricCipher cipher = new SymmetricCipher();
            cipher.setMode(this.version);
            tempResult = cipher.decryptPadded(encData, pin, this.salt, this.rounds);
        }
        return tempResult;
    }

    /**
     * Skips the outer sequence header and parses the algorithm identifier, which sets the fields
     * decryptBody needs. It then decrypts what follows, passing null through when the PIN does not
     * decrypt.
     */
    public EnvelopeData parseEnvelope(byte[] data, byte[] pin) throws ResultException {
        int offset = 0;
        TlvNode node = BerCodec.decodeSequence(data, offset);
        offset += node.consumed;
        offset += this.parseVersion(data, offset);
        byte[] plainData = this.decryptBody(data, offset, pin);
        if (plainData == null) {
            return null;
        } else {
            return new EnvelopeData(plainData);
        }
    }

    /**
     * Matches the identifier's OID against five constants, each compared from its third byte
     * (pbeSchemeLen skips two leading bytes); a zero regionMismatch result counts as a match. The
     * match sets version and chooses how the parameters are read: salt and rounds directly, or for
     * version 13 the nested structure handled by parseSecondary. The return value is the number of
     * bytes consumed from offset, which the caller adds to its own offset. An unknown OID throws.
     */
    public int parseVersion(byte[] data, int offset) throws ResultException {
        int offsetStart = offset;
        TlvNode node = BerCodec.decodeSequence(data, offsetStart);
        offsetStart += node.consumed;
        node = BerCodec.decodeOid(data, offsetStart);
        byte[] oid = node.content;
        offsetStart += node.consumed;
        int pbeSchemeLen = 2;
        if (BerCodec.regionMismatch(oid, 0, ByteConstants.emptyBytes78, pbeSchemeLen, oid.length) == 0) {
            this.version = 20;
            offsetStart += this.parseSaltAndRounds(data, offsetStart);
        } else if (oid.length == ByteConstants.emptyBytes75.length - pbeSchemeLen &&
                BerCodec.regionMismatch(oid, 0, ByteConstants.emptyBytes75, pbeSchemeLen, oid.length) == 0) {
            // Only this branch also requires the OID length to equal the constant's length minus
            // two, so an OID that is merely a shorter prefix of that constant is not taken as
            // version 12.
            this.version = 12;
            offsetStart += this.parseSaltAndRounds(data, offsetStart);
        } else if (BerCodec.regionMismatch(oid, 0, ByteConstants.emptyBytes67, pbeSchemeLen, oid.length) == 0) {
            this.version = 13;
            offsetStart += this.parseSecondary(data, offsetStart);
        } else if (BerCodec.regionMismatch(oid, 0, ByteConstants.emptyBytes64, pbeSchemeLen, oid.length) == 0) {
            this.version = 4;
            offsetStart += this.parseSaltAndRounds(data, offsetStart);
        } else if (BerCodec.regionMismatch(oid, 0, ByteConstants.emptyBytes65, pbeSchemeLen, oid.length) == 0) {
            this.version = 15;
            offsetStart += this.parseSaltAndRounds(data, offsetStart);
        } else {
            throw new ResultException(ErrorMessages.decodeString(""));
        }
        return offsetStart - offset;
    }

    /**
     * Maps the key-type OID to 20, 4, 15 or 3, which decryptBody later passes to
     * SymmetricCipher.setMode. It then stores the following octet string as the wrapped key.
     * Unknown OIDs throw.
     */
    public int parseKeyType(byte[] data, int offset) throws ResultException {
        int offsetStart = offset;
        TlvNode node = BerCodec.decodeSequence(data, offsetStart);
        offsetStart += node.consumed;
        node = BerCodec.decodeOid(data, offsetStart);
        byte[] oid = node.content;
        offsetStart += node.consumed;
        int pbeSchemeLen = 2;
        if (BerCodec.regionMismatch(oid, 0, ByteConstants.emptyBytes76, pbeSchemeLen, oid.length) == 0) {
            this.keyType = 20;
        } else if (BerCodec.regionMismatch(oid, 0, ByteConstants.emptyBytes64, pbeSchemeLen, oid.length) == 0) {
            this.keyType = 4;
        } else if (BerCodec.regionMismatch(oid, 0, ByteConstants.emptyBytes65, pbeSchemeLen, oid.length) == 0) {
            this.keyType = 15;
        } else if (BerCodec.regionMismatch(oid, 0, ByteConstants.emptyBytes82, pbeSchemeLen, oid.length) == 0) {
            this.keyType = 3;
        } else {
            throw new ResultException(ErrorMessages.decodeString(""));
        }
        node = BerCodec.decodeOctetString(data, offsetStart);
        offsetStart += node.consumed;
        this.wrappedKey = node.content;
        return offsetStart - offset;
    }

    /**
     * Accepts a single OID, whose content is held in padLen, and then reads the salt and rounds
     * that follow it.
     */
    public int parseCipherInfo(byte[] data, int offset) throws ResultException {
        int offsetStart = offset;
        TlvNode node = BerCodec.decodeSequence(data, offsetStart);
        offsetStart += node.consumed;
        node = BerCodec.decodeOid(data, offsetStart);
        byte[] padLen = node.content;
        offsetStart += node.consumed;
        int pbeSchemeLen = 2;
        if (BerCodec.regionMismatch(padLen, 0, ByteConstants.emptyBytes66, pbeSchemeLen, padLen.length) == 0) {
            offsetStart += this.parseSaltAndRounds(data, offsetStart);
        } else {
            throw new ResultException(ParsedRecord.decodeString(""));
        }
        return offsetStart - offset;
    }

    /**
     * Version 13 parameters: a sequence holding the cipher-info part (salt and rounds) followed by
     * the key-type part (key type and wrapped key). The order matters because each helper starts
     * where the previous one stopped.
     */
    public int parseSecondary(byte[] data, int offset) throws ResultException {
        int offsetStart = offset;
        TlvNode node = BerCodec.decodeSequence(data, offsetStart);
        offsetStart += node.consumed;
        offsetStart += this.parseCipherInfo(data, offsetStart);
        offsetStart += this.parseKeyType(data, offsetStart);
        return offsetStart - offset;
    }

    /**
     * Reads a sequence holding a salt octet string and a rounds integer into the fields. offsetEnd
     * marks the end of the sequence content, so a third integer is read and skipped only when
     * bytes remain inside it.
     */
    public int parseSaltAndRounds(byte[] data, int offset) throws ResultException {
        int offsetStart = offset;
        TlvNode node = BerCodec.decodeSequence(data, offsetStart);
        offsetStart += node.consumed;
        int offsetEnd = offsetStart + node.length;
        node = BerCodec.decodeOctetString(data, offsetStart);
        this.salt = node.content;
        offsetStart += node.consumed;
        node = BerCodec.decodeInteger(data, offsetStart);
        this.rounds = node.value;
        offsetStart += node.consumed;
        if (offsetEnd > offsetStart) {
            // skip an optional trailing integer
            node = BerCodec.decodeInteger(data, offsetStart);
            offsetStart += node.consumed;
        }
        return offsetStart - offset;
    }
}

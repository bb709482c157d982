/*
 * Builds one handshake's key material in the constructor. A 48-digit random value is encrypted
 * with an RSA public key given as hex to form E. A 60-byte value is derived from that random value
 * by chained SHA-1; its first 16 bytes become the key and the next 16 the IV, and userText
 * encrypted under them with CryptoUtil.encryptSeed forms M. getPlainUsim, getEmUsim and
 * getEmUsimInApp then reuse that key and IV for later messages.
 */
package com.dalleria.common;

import app.cert.CryptoUtil;
import app.crash.DebugLog;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import app.security.Sha1Digest;
import app.crypto2.ResultException;
import app.crypto2.HexCodec;
import app.crypto2.RsaEngine;
import app.crypto2.RsaPublicKey;

// 메세지 암호화에 필요한 값들을 생성하는 클래스
public class MessageEncryptor {

    private String userText;
    /**
     * M value: userText encrypted with the derived key and IV.
     */
    private byte[] message = null;
    /**
     * E value: the random seed encrypted with the public key.
     */
    private byte[] eValue = null;
    /**
     * The plain random seed, kept so that getRValue can return it.
     */
    private byte[] rValue = null;
    private byte[] iv = null;
    private byte[] key = null;

    // 전달받은 userText 로 메세지 암호화, 공개키로 RND암호화
    public MessageEncryptor(String publicKeyXYHex, String userText) {

        DebugLog.logCert("HandShake HandShake");

        this.userText = userText;

        // All key material is produced here. A ResultException from the RSA step surfaces as an
        // IllegalStateException, so no half-built object is returned.
        generateKeys(publicKeyXYHex);
    }

    // 암호화에 필요한 키들 생성
    private void generateKeys(String publicKeyXYHex) {
        byte[] byteRND = generateRandomSeed();
        byte[] makeEresult = {0};
        try {
            makeEresult = encryptRandom(byteRND, publicKeyXYHex);
        } catch (ResultException kse) {
            DebugLog.logCert("HandShake makeKey KSException : " + kse.getMessage());
            throw new IllegalStateException("HandShake makeKey failed", kse);
        }
        // The KDF and message step run only after the RSA step succeeds, and both use the same
        // byteRND as E.
        byte[] makeMresult = encryptMessage(makeKdf(byteRND), userText);
        DebugLog.logBytes("setbyteE_Value", makeEresult);
        DebugLog.logBytes("setbyteM_Value", makeMresult);

        eValue = makeEresult;
        message = makeMresult;
        rValue = byteRND;
    }

    // 공개키로 RND암호화
    private byte[] encryptRandom(byte[] byteRND, String publicKeyXYHex) throws ResultException {
        // 비대칭키를 생성하기 위해 전달받은 HEX값을 byte Array 형태로 변환
        byte[] keyArr = HexCodec.hexBytesToBytes(publicKeyXYHex.getBytes());
        // 암호화 엔진 생성
        RsaEngine rsaEngin = new RsaEngine();
        // 비대칭 키 정의
        RsaPublicKey publicKey = new RsaPublicKey(keyArr);
        // RND암호화
        byte[] encBytes = rsaEngin.encrypt(publicKey, byteRND);
        return encBytes;
    }

    // 전달받은 userText 로 메세지 암호화
    private byte[] encryptMessage(byte[] bytKdf, String userText) {
        DebugLog.logCert("HandShake makeM");
        // Converted with the platform default charset.
        byte[] byteUser = userText.getBytes();

        // 세션키(앞 16자리)
        byte[] KEY = new byte[16];
        // Takes bytes 0 to 15 of the 60-byte KDF output. Bytes 16 to 31 become the IV, and bytes
        // 32 to 59 are not used.
        System.arraycopy(bytKdf, 0, KEY, 0, 16);

        // IV값(다음 16자리)
        byte[] IV = new byte[16];
        System.arraycopy(bytKdf, 16, IV, 0, 16);

        // Stored so that the later getEmUsim, getEmUsimInApp and getPlainUsim calls reuse exactly
        // this key and IV.
        setIv(IV);
        setKey(KEY);

        // 전달받은 userText 값을 KEY,IV 값을 통해 암호화 - makeM 값을 생성
        byte[] encryptedMsg = CryptoUtil.encryptSeed(byteUser, IV, KEY);
        DebugLog.logBytes("makeM encryptedMsg", encryptedMsg);

        return encryptedMsg;
    }

    // RND 값을 SHA1 으로 세 번 연쇄 해시하여 60바이트 KDF 값 생성
    private byte[] makeKdf(byte[] byteRND) {
        DebugLog.logCert("HandShake makeKDF");
        // Sized for exactly three 20-byte SHA-1 digests.
        byte[] totalHashHex = new byte[60];
        // SHA1 알고리즘 사용
        Sha1Digest testsha = new Sha1Digest();
        // SHA1 해시 연쇄 계산
        byte[] testhash = testsha.digest(byteRND);
        byte[] testhash2 = testsha.digest(testhash);
        byte[] testhash3 = testsha.digest(testhash2);
        // 해시값 20바이트씩 이어붙임
        System.arraycopy(testhash, 0, totalHashHex, 0, 20);
        System.arraycopy(testhash2, 0, totalHashHex, 20, 20);
        System.arraycopy(testhash3, 0, totalHashHex, 40, 20);

        return totalHashHex;
    }

    // 랜덤 SEED 생성
    private byte[] generateRandomSeed() {
        SecureRandom random;
        try {
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            DebugLog.logDebug("HandShake NoSuchAlgorithmException");
            return null;
        }
        // Each byte is reduced to 0–9 and shifted to an ASCII digit. For example, 0xF3 (243) gives
        // 243 % 10 = 3, then 0x33, which is '3'. The seed is therefore 48 ASCII digits.
        byte[] randNum = random.generateSeed(48);
        for (int i = 0; i < randNum.length; i++) {
            randNum[i] = (byte) ((randNum[i] & 0xff) % 10 + 0x30);
        }
        return randNum;
    }

    private void setIv(byte[] iv) {
        this.iv = iv;
    }

    private void setKey(byte[] key) {
        this.key = key;
    }

    /**
     * Decrypts a reply with the stored key and IV, then drops as many trailing bytes as the last
     * byte's value. For example, a 32-byte plaintext ending in 5 yields its first 27 bytes.
     */
    public byte[] getEmUsim(byte[] encryptedIn) {
        int xorLength, decryptedLength;
        byte[] decrypted, encryptedMsg2;

        DebugLog.logCert("HandShake getEM_USIM");

        byte[] iv = this.getIv();
        byte[] key = this.getKey();

        DebugLog.logCert("HandShake getEM_USIM IV. Length : " + iv.length);
        DebugLog.logCert("HandShake getEM_USIM KEY. Length : " + key.length);

        decrypted = CryptoUtil.decryptSeed(encryptedIn, iv, key);

        DebugLog.logBytes("encryptedMsg", decrypted);
        DebugLog.logCert("encryptedMsg[encryptedMsg.length-1] : " + decrypted[decrypted.length - 1]);
        xorLength = decrypted[decrypted.length - 1];
        decryptedLength = decrypted.length - xorLength;
        encryptedMsg2 = new byte[decryptedLength];

        DebugLog.logCert("encryptedMsg Length : " + decrypted.length);
        DebugLog.logCert("encryptedMsg2 Length : " + encryptedMsg2.length);
        System.arraycopy(decrypted, 0, encryptedMsg2, 0, encryptedMsg2.length);

        DebugLog.logBytes("getEM_USIM encryptedMsg2", encryptedMsg2);

        return encryptedMsg2;
    }

    /**
     * Like getEmUsim, but it also skips a 19-byte header. With 48 decrypted bytes ending in 3,
     * xorLength is 22, and bytes 19 through 44 (26 bytes) are returned.
     */
    public byte[] getEmUsimInApp(byte[] encryptedIn) {
        int xorLength, decryptedLength;
        byte[] decrypted, encryptedMsg2;

        DebugLog.logCert("HandShake getEM_USIM");

        byte[] iv = this.getIv();
        byte[] key = this.getKey();

        DebugLog.logCert("HandShake getEM_USIM_InApp IV. Length : " + iv.length);
        DebugLog.logCert("HandShake getEM_USIM_InApp KEY. Length : " + key.length);

        decrypted = CryptoUtil.decryptSeed(encryptedIn, iv, key);
        DebugLog.logBytes("getEM_USIM_InApp encryptedMsg", decrypted);

        DebugLog.logCert("getEM_USIM_InApp encryptedMsg[encryptedMsg.length-1] : " + decrypted[decrypted.length - 1]);
        xorLength = 19 + decrypted[decrypted.length - 1];
        decryptedLength = decrypted.length - xorLength;
        encryptedMsg2 = new byte[decryptedLength];

        DebugLog.logCert("getEM_USIM_InApp encryptedMsg Length : " + decrypted.length);
        DebugLog.logCert("getEM_USIM_InApp encryptedMsg2 Length : " + encryptedMsg2.length);

        System.arraycopy(decrypted, 19, encryptedMsg2, 0, encryptedMsg2.length);

        DebugLog.logBytes("getEM_USIM_InApp encryptedMsg2", encryptedMsg2);

        return encryptedMsg2;
    }

    /**
     * Encrypts outgoing data under the constructor's key and IV, the opposite direction of
     * getEmUsim.
     */
    public byte[] getPlainUsim(byte[] plainIn) {
        byte[] encrypted;

        DebugLog.logCert("HandShake getPlain_USIM");

        byte[] iv = this.getIv();
        byte[] key = this.getKey();

        DebugLog.logCert("HandShake getPlain_USIM IV. Length : " + iv.length);
        DebugLog.logCert("HandShake getPlain_USIM KEY. Length : " + key.length);

        encrypted = CryptoUtil.encryptSeed(plainIn, iv, key);
        DebugLog.logBytes("getPlain_Usim encryptedMsg", encrypted);

        return encrypted;

    }

    // Getter Section ====================================
    public byte[] getEValue() {
        // These getters return the stored arrays themselves, not copies, so changes made by a
        // caller affect later calls.
        DebugLog.logCert("getbyteE_Value");
        DebugLog.logBytes("getbyteE_Value", eValue);
        return eValue;
    }

    public byte[] getMValue() {
        DebugLog.logCert("getbyteM_Value");
        DebugLog.logBytes("getbyteM_Value", message);
        return message;
    }

    public byte[] getRValue() {
        DebugLog.logCert("getbyteR_Value");
        return rValue;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getKey() {
        return key;
    }

}

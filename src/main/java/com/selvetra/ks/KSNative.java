/*
 * Java front end to a native signing library: it loads the library when the class initializes,
 * then offers signing operations that read a certificate file and an encrypted key, decrypt the
 * key with a PIN, pick a type code from the certificate bytes and pass everything to a native
 * call. Each path-based signing method has a Raw twin that takes bytes already in memory. Failures
 * come back as int codes, not exceptions: negative native results collapse into one code, and
 * exceptions thrown around a native call into another. One instance is created lazily by
 * getInstance.
 */
package com.selvetra.ks;

import java.io.IOException;

import app.crypto2.BerCodec;
import app.crypto2.ByteConstants;
import app.crypto2.CertManager;
import app.crypto2.DeviceInfo;
import app.crypto2.FileEnvelope;
import app.crypto2.FileUtil;
import app.crypto2.ResultException;

public final class KSNative {

    private static KSNative instance = null;

    static {
        // A non-empty basePath is used as a full file path for System.load; otherwise the library
        // is loaded by name with loadLibrary. This runs once, before any native method can be
        // called.
        String basePath = CertManager.basePath;
        if (basePath == null || basePath.equals("")) {
            System.loadLibrary(ResultException.unscramble(""));
        } else {
            System.load(basePath);
        }
    }

    private KSNative() {
    }


    /**
     * Returns -1102 when the bytes don't parse as DeviceInfo or no label comparison matches,
     * otherwise 0x02 or 0x14; the result is the type argument of the Koscom signatures.
     */
    private int parseStatus(byte[] in) {
        int ret = -1102;
        try {
            DeviceInfo deviceInfo = new DeviceInfo(in);
            if (deviceInfo.label.equals("")) {
                ret = 0x02;
            } else if (deviceInfo.label.equals("")) {
                ret = 0x14;
            }
        } catch (ResultException e) {
            // unparsable data keeps the default status
        }
        return ret;
    }

    /**
     * These native calls return a negative value on failure; the wrappers below replace any
     * negative result with 0xFFFFFBB3.
     */
    public native int KoscomBriefSign(byte[] msg, byte[] cert, int certLen, byte[] key, int keyLen, int koscomType);
    public native int KoscomSign(byte[] msg, byte[] cert, int certLen, byte[] signedData, int signLen, byte[] key, int keyLen, int koscomType);
    public native int CmsSign(byte[] msg, byte[] cert, int certLen, byte[] signedData, int signLen, byte[] key, int keyLen, int koscomType);
    public native int TDESCBCdecrypt(byte[] key, byte[] IV, int IVlength, byte[] input, int length, byte[] output, int outputLength);
    public native int CmsSignWithSigningTime(byte[] msg, byte[] cert, int certLen, byte[] signedData, int signLen, byte[] key, int keyLen, byte[] time, int len, int koscomType);
    public native int qrdecrypt(byte[] data, byte[] PIN, int length);

    /**
     * Created on first call and reused afterwards; the private constructor makes this the only way
     * to get an instance.
     */
    public static KSNative getInstance() {
        if (instance == null)
            instance = new KSNative();
        return instance;
    }

    public int koscomBriefSign(byte[] SignData, byte[] SignKeyPath, String SignCertPath, byte[] SignPin) {
        byte[] cert = null;
        byte[] key = null;
        try {
            // Certificate and key bytes are both located from SignCertPath; an IOException maps to
            // 0xFFFFF445 and a ResultException returns its own code.
            cert = FileUtil.readFile(FileUtil.getPrimaryPath(SignCertPath));
            key = FileUtil.keyBytesOf(SignCertPath);
        } catch (IOException e2) {
            return 0xFFFFF445;
        } catch (ResultException e) {
            return e.code;
        }
        // The certificate is passed as signRandom, so parseStatus reads the type from it; a wrong
        // PIN makes tdesDecrypt return null, which the Raw method reports as 0xFFFFFC17.
        return koscomBriefSignRaw(SignData, SignKeyPath, cert, tdesDecrypt(key, SignPin));
    }

    public int koscomBriefSignRaw(byte[] hashCode, byte[] text, byte[] signRandom, byte[] key) {
        int ret = 0;

        if (key == null)
            return 0xFFFFFC17;    //키 복호화 실패

        try {
            // Lengths are read from the arrays inside the try, so a null text throws here and
            // returns 0xFFFFF444 instead of propagating.
            ret = KoscomBriefSign(hashCode, text, text.length, key, key.length, parseStatus(signRandom));
        } catch (Exception e) {
            return 0xFFFFF444;
        }

        if (ret < 0) {
            ret = 0xFFFFFBB3;    //서명생성 실패
        }

        return ret;
    }

    public int koscomSign(byte[] SignData, byte[] SignKeyPath, String SignCertPath, byte[] SignPin) {
        byte[] cert = null;
        byte[] key = null;
        try {
            cert = FileUtil.readFile(FileUtil.getPrimaryPath(SignCertPath));
            key = FileUtil.keyBytesOf(SignCertPath);
        } catch (IOException e2) {
            return 0xFFFFF445;
        } catch (ResultException e) {
            return e.code;
        }
        return koscomSignRaw(SignData, SignKeyPath, cert, tdesDecrypt(key, SignPin));
    }

    public int koscomSignRaw(byte[] SignData, byte[] SignKeyPath, byte[] signRandom, byte[] key) {
        int ret = 0;

        if (key == null)
            return 0xFFFFFC17;    //키 복호화 실패

        try {
            // signRandom serves both as the certificate buffer and as input to parseStatus, so it
            // must hold certificate bytes.
            ret = KoscomSign(SignData, SignKeyPath, SignKeyPath.length, signRandom, signRandom.length, key, key.length, parseStatus(signRandom));
        } catch (Exception e) {
            return 0xFFFFF444;
        }

        if (ret < 0) {
            ret = 0xFFFFFBB3;    //서명생성 실패
        }

        return ret;
    }

    public int cmsSign(byte[] SignData, byte[] signRandom, String certPath, byte[] password) {
        byte[] cert = null;
        byte[] key = null;
        try {
            cert = FileUtil.readFile(FileUtil.getPrimaryPath(certPath));
            key = FileUtil.keyBytesOf(certPath);
        } catch (IOException e2) {
            return 0xFFFFF445;
        } catch (ResultException e) {
            return e.code;
        }
        return cmsSignRaw(SignData, signRandom, cert, tdesDecrypt(key, password));
    }

    public int cmsSignWithSigningTime(byte[] SignData, byte[] signRandom, String certPath, byte[] password, byte[] signing_time) {
        byte[] cert = null;
        byte[] key = null;
        try {
            cert = FileUtil.readFile(FileUtil.getPrimaryPath(certPath));
            key = FileUtil.keyBytesOf(certPath);
        } catch (IOException e2) {
            return 0xFFFFF445;
        } catch (ResultException e) {
            return e.code;
        }
        return cmsSignWithSigningTimeRaw(SignData, signRandom, cert, tdesDecrypt(key, password), signing_time);
    }

    public int cmsSignRaw(byte[] SignData, byte[] signRandom, byte[] cert, byte[] key) {
        int ret = 0;

        if (key == null)
            return 0xFFFFFC17;    //키 복호화 실패

        try {
            // Here the type comes from parseType rather than parseStatus; cert is not checked
            // first, so a null cert throws inside the try and comes back as 0xFFFFF444.
            ret = CmsSign(SignData, signRandom, signRandom.length, cert, cert.length, key, key.length, parseType(cert));
        } catch (Exception e) {
            return 0xFFFFF444;
        }

        if (ret < 0) {
            ret = 0xFFFFFBB3;    //서명생성 실패
        }

        return ret;
    }


    public int cmsSignWithSigningTimeRaw(byte[] SignData, byte[] signRandom, byte[] cert, byte[] key, byte[] signing_time) {
        int ret = 0;

        // Each missing input gets its own code, checked in this order before the native call.
        if (cert == null) {
            return 0xFFFFF442;
        } else if (key == null) {
            return 0xFFFFF1E9;    //키 복호화 실패
        } else if (signing_time == null) {
            return 0xFFFFF1E8;
        }

        try {
            ret = CmsSignWithSigningTime(SignData, signRandom, signRandom.length, cert, cert.length, key, key.length, signing_time, signing_time.length, parseType(cert));
        } catch (Exception e) {
            return 0xFFFFF444;
        }

        if (ret < 0) {
            ret = 0xFFFFFBB3;    //서명생성 실패
        }

        return ret;
    }

    /**
     * Returns the decrypted key, or null after printing the stack trace when the envelope can't be
     * parsed or opened with the PIN; each Raw signing method turns null into a key failure code.
     */
    public byte[] tdesDecrypt(byte[] key, byte[] Pin) {
        FileEnvelope fe = new FileEnvelope();
        try {
            return fe.parseAndStore(key, Pin);
        } catch (ResultException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int parseType(byte[] in) {
        int ret = -1102;
        try {
            DeviceInfo deviceInfo = new DeviceInfo(in);
            byte[] header = deviceInfo.header;
            byte[] prefix = ByteConstants.emptyBytes77;
            // When the header begins with the emptyBytes77 prefix, the type depends on the length
            // of the integer decoded from encoded: 0x100 or 0x101 gives 9 and any other length 6,
            // so 257 yields 9 and 128 yields 6. Otherwise the label comparisons apply, and -1102
            // stays if none match.
            if (BerCodec.regionMismatch(header, 0, prefix, 0, prefix.length) == 0) {
                int tag = BerCodec.decodeInteger(deviceInfo.encoded, 0).length;
                ret = tag != 0x101 && tag != 0x100 ? 6 : 9;
            } else if (deviceInfo.label.equals("")) {
                ret = 0x02;
            } else if (deviceInfo.label.equals("")) {
                ret = 0x14;
            }
        } catch (ResultException e) {
            // unparsable data keeps the default type
        }
        return ret;
    }

    /**
     * Called directly on the instance, so callers get the raw native result without the error
     * mapping the signing wrappers add.
     */
    public native int icrpcore(byte[] rand, byte[] enc, byte[] name, byte[] pass, int type);
    public native int icrpcore2(byte[] rand, byte[] enc, byte[] name, byte[] pass, int type);
}

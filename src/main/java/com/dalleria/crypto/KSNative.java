/*
 * Exposes two native signing entry points through one lazily created shared instance. The static
 * block loads both native libraries when the class is first initialised, so they are present
 * before any native method can run.
 */
package com.dalleria.crypto;

public final class KSNative {
    private final int mode;
    private final int keySize;
    private final int bufferSize;

    public static KSNative getInstance() {
        if(instance==null)
            instance  = new KSNative();
        return  instance;
    }

    private static KSNative instance=null;

    private KSNative() {
        this.mode = 3;
        this.keySize = 2048;
        this.bufferSize = 6*1024;

    }

    public native int  BriefSign(byte[] dn, byte[]  prvKey,int size, byte[] signVc, int keyType, int  b64);
    public native int  BriefSign_withHash(byte[]  dn, byte[]  prvKey, int size, byte[]  signVc, int keyType, int  b64);

    static {
        System.loadLibrary("KeySharpCryptoV1_4");
        System.loadLibrary("RSKSW_Android_Core");
    }

}

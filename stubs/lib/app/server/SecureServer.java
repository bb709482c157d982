/*
 * Stand-in for the issuance CA client library (app.server.SecureServer), which is not available.
 * It plays the CA and the licence server locally: requestIssuance issues a real RSA certificate
 * signed by a test CA and stores it with its password-encrypted private key (NPKI layout,
 * PBES1 seedCBCWithSHA1), and verifyLicense, as a
 * licence server stand-in, refuses every licence.
 */
package app.server;

import android.content.Context;

import app.error.LicenseException;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.spongycastle.asn1.pkcs.PBEParameter;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Date;

public class SecureServer {

    private static final ASN1ObjectIdentifier SEED_CBC_WITH_SHA1 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
    private static final int ITERATIONS = 2048;

    private static SecureServer instance;

    private final SecureRandom random = new SecureRandom();
    private final X500Name caName = new X500Name("CN=Test CA,O=Test,C=KR");
    private KeyPair caKeys;

    public static synchronized SecureServer getInstance() {
        if (instance == null) instance = new SecureServer();
        return instance;
    }

    /** The licence server stand-in refuses every licence: the real check can't be had. */
    public static boolean verifyLicense(Context context, String licenceKey) throws LicenseException {
        throw new LicenseException("등록되지 않은 라이센스입니다.");
    }

    /**
     * Issues a certificate for requestId and writes signCert.der and signPri.key (encrypted with
     * certPassword) under appDataPath/NPKI/TestCA/USER/requestId. Returns "" on success, else the
     * message to show.
     */
    public synchronized String requestIssuance(String addr, int port, String appDataPath, String requestId,
                                               String serverCert, String certPassword) {
        if (appDataPath == null || requestId == null || requestId.isEmpty()
                || certPassword == null || certPassword.isEmpty()) {
            return "발급 요청 정보가 올바르지 않습니다.";
        }
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048, random);
            if (caKeys == null) caKeys = kpg.generateKeyPair();
            KeyPair userKeys = kpg.generateKeyPair();

            AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
            long now = System.currentTimeMillis();
            V3TBSCertificateGenerator tbsGen = new V3TBSCertificateGenerator();
            tbsGen.setSerialNumber(new ASN1Integer(new BigInteger(63, random)));
            tbsGen.setIssuer(caName);
            tbsGen.setSubject(new X500Name("CN=" + requestId + ",OU=USER,O=TestCA,C=KR"));
            tbsGen.setStartDate(new Time(new Date(now - 60_000L)));
            tbsGen.setEndDate(new Time(new Date(now + 365L * 24 * 3600 * 1000)));
            tbsGen.setSignature(sigAlg);
            tbsGen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(userKeys.getPublic().getEncoded()));
            TBSCertificate tbs = tbsGen.generateTBSCertificate();

            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(caKeys.getPrivate());
            signer.update(tbs.getEncoded());
            ASN1EncodableVector cert = new ASN1EncodableVector();
            cert.add(tbs);
            cert.add(sigAlg);
            cert.add(new DERBitString(signer.sign()));
            byte[] certDer = new DERSequence(cert).getEncoded();

            byte[] keyDer = encryptPrivateKey(userKeys.getPrivate().getEncoded(),
                    certPassword.getBytes(StandardCharsets.UTF_8));

            File dir = new File(appDataPath + "/NPKI/TestCA/USER/" + requestId);
            if (!dir.isDirectory() && !dir.mkdirs()) return "인증서 저장에 실패하였습니다.";
            write(new File(dir, "signCert.der"), certDer);
            write(new File(dir, "signPri.key"), keyDer);
            return "";
        } catch (Exception e) {
            return "인증서 발급에 실패하였습니다. (" + e.getMessage() + ")";
        }
    }

    // PBES1 seedCBCWithSHA1: DK = SHA1^c(password || salt); key = DK[0..16], IV = SHA1(DK[16..20])[0..16].
    private byte[] encryptPrivateKey(byte[] pkcs8, byte[] password) throws Exception {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(password);
        byte[] dk = sha1.digest(salt);
        for (int i = 1; i < ITERATIONS; i++) dk = sha1.digest(dk);
        byte[] key = new byte[16];
        System.arraycopy(dk, 0, key, 0, 16);
        byte[] ivSrc = new byte[4];
        System.arraycopy(dk, 16, ivSrc, 0, 4);
        byte[] iv = new byte[16];
        System.arraycopy(sha1.digest(ivSrc), 0, iv, 0, 16);

        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()));
        cipher.init(true, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[cipher.getOutputSize(pkcs8.length)];
        int len = cipher.processBytes(pkcs8, 0, pkcs8.length, out, 0);
        len += cipher.doFinal(out, len);
        byte[] enc = new byte[len];
        System.arraycopy(out, 0, enc, 0, len);

        AlgorithmIdentifier alg = new AlgorithmIdentifier(SEED_CBC_WITH_SHA1, new PBEParameter(salt, ITERATIONS));
        return new EncryptedPrivateKeyInfo(alg, enc).getEncoded();
    }

    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}

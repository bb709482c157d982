/*
 * Test helpers that put a Robolectric app into the state the card code expects, plus a
 * per-instance certificate and encrypted key. The static methods do four jobs: they register a
 * service binder and an enabled package with the shadow application and package manager; they
 * reset the card library's static singletons, register the app's service id and set the SIM
 * serial; they start a local server whose URLs go into system properties; and they bind a card
 * client before setting up an applet library over it. A constructed fixture makes an RSA key pair
 * and 20 random bytes. From these it builds, DER-encoded by hand with der and oid, a certificate
 * whose subject alternative name carries a double SHA-256 of the id and random, and a
 * password-encrypted private key that embeds the same random.
 */
package app.apdu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;

import app.AppConfig;
import app.crypto.CardResultListener;
import app.crypto.OtaCardClient;

import com.cysanix.seio.UCPService;
import com.cysanix.smarttouch.sem.SEMGlobalRepository;
import com.cysanix.smarttouch.sem.applet.Info;
import com.cysanix.smarttouch.sem.applet.Perso;
import com.cysanix.smarttouch.sem.applet.SEIO;
import com.cysanix.smarttouch.sem.manage.Applet;
import com.cysanix.smarttouch.sem.manage.CertiUSIM;
import com.cysanix.smarttouch.sem.manage.USIM;
import com.cysanix.smarttouch.sem.std.Credit;
import com.cysanix.smarttouch.sem.std.MoblieCredit;
import com.cysanix.smarttouch.sem.std.Transportation;
import com.cysanix.smarttouch.sem.telco.Auth;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.network.usp.USPManager;
import com.kt.ollehusimmanager.KTClientService;
import com.priralio.tsmproxy.TsmClientService;

import org.robolectric.Robolectric;
import org.spongycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import semserver.SemServer;
import usim.card.UsimCard;
import util.SettingsFlags;

/**
 * Test material: the KT USIM manager and LG U+ TSM proxy stand-ins made reachable, and an
 * NPKI-style certificate with its encrypted private key (PBES2, PBKDF2, DES-EDE3-CBC) carrying a
 * random value and a VID.
 */
public class CardFixture {

    /**
     * Package of the manager service; installKtManager appends the service class name to it, and
     * install gets this package back by cutting at the last dot.
     */
    public static final String KT_PACKAGE = "com.kt.ollehusimmanager";

    /** Installs the KT USIM manager app and its service. */
    public static void installKtManager(Application app) {
        // setupService runs the service's creation lifecycle so onBind can hand back a live
        // binder; the package is recorded with version code 0.
        install(app, KT_PACKAGE + ".KTClientService", Robolectric.setupService(KTClientService.class).onBind(new Intent()), 0);
    }

    /** Installs the LG U+ TSM proxy app and its service. */
    public static void installTsmProxy(Application app) {
        install(app, "com.priralio.tsmproxy.TsmClientService", Robolectric.setupService(TsmClientService.class).onBind(new Intent()), 0);
    }

    /**
     * Makes bindService to this component return the given binder, and makes the package visible
     * and enabled in the package manager. The package is everything before the last dot, so
     * "a.b.Svc" gives "a.b"; a name with no dot makes lastIndexOf return -1 and substring throw.
     */
    private static void install(Application app, String service, IBinder binder, int versionCode) {
        String pkg = service.substring(0, service.lastIndexOf('.'));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(pkg, service), binder);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    public static final String SEIO_PACKAGE = "com.cysanix.seio";
    /**
     * This AID is both registered with the agent in installSeioAgent and offered as a product by
     * startSemServer, as is D4106509900050, so the registration and the server catalogue must be
     * changed together.
     */
    public static final String SKT_AID = "A0000003212E4E412E00009800";
    /** The service id and key the app registers with (AppletInstaller). */
    public static final String ST_ID = "YOUR_APP_ID";

    /**
     * Installs the SKT SEIO agent app (version 14) with the app's service id registered for the
     * named components and the two certificate applets, and gives the phone the card's ICCID.
     */
    public static void installSeioAgent(Application app) throws ReflectiveOperationException {
        // a new process: the library's singletons start afresh with this application
        for (Class<?> c : new Class<?>[] {Perso.class, SEIO.class, Info.class, Applet.class, USIM.class, CertiUSIM.class, Credit.class,
                MoblieCredit.class, Transportation.class, Auth.class, SEMGlobalRepository.class, USPManager.class, OTAManager.class}) {
            // The code expects each listed class to hold its singleton in a static field named
            // instance, except Transportation, which uses sInstance; a missing field makes
            // getDeclaredField throw, which stops the install before any service is registered.
            Field f = c.getDeclaredField(c == Transportation.class ? "sInstance" : "instance");
            f.setAccessible(true);
            // A static field takes null as its receiver; setAccessible lets the write through even
            // if the field is not public.
            f.set(null, null);
        }
        // The agent package gets version code 14, unlike the other two installs, which use 0.
        install(app, SEIO_PACKAGE + ".UCPService", Robolectric.setupService(UCPService.class).onBind(new Intent()), 14);
        // Registers the service id with the app's own package name, the component names it may use
        // and the two applet AIDs.
        UCPService.register(ST_ID, "ODt0OSL8Cvc5JpE7OAQ0", app.getPackageName(),
                new String[] {"APPLET_PERSO", "APPLET_SEIO", "APPLET_INFO", "MGR_APPLET", "MGR_USIM", "MGR_CERTI_USIM", "TELCO_AUTH"},
                SKT_AID, "D4106509900050");
        String iccid = UsimCard.get().getIccid();
        // The phone's SIM serial is the card's ICCID without its last character, e.g. a
        // 20-character ICCID gives 19 characters.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSimSerialNumber(iccid.substring(0, iccid.length() - 1));
    }

    /** Starts the USP and OTA servers with the two certificate applets on offer; the settings point at them. */
    public static SemServer startSemServer() throws java.io.IOException {
        // Each product pairs an AID with a name, a version, the same service id that
        // installSeioAgent registers and a certificate type, so the server offers the two applets
        // registered there.
        SemServer server = new SemServer();
        server.product(SKT_AID, "mobile token", "1.3", ST_ID, "CERT", "1.3.0");
        server.product("D4106509900050", "mobile token (old)", "1.0", ST_ID, "CERT", "1.0.0");
        server.start();
        // The URLs are read only after start; the settings code finds the servers through these
        // system properties, which stay set for the rest of the JVM unless cleared.
        System.setProperty(SettingsFlags.USP_URL_PROPERTY, server.uspUrl());
        System.setProperty(SettingsFlags.OTA_URL_PROPERTY, server.otaUrl());
        return server;
    }

    /** The KT card library set up over a client bound to the manager stand-in. */
    public static AppletLib ktLibrary(Application app) throws ApduException {
        installKtManager(app);
        OtaCardClient client = new OtaCardClient();
        // A one-element array lets the anonymous listener store a result that the method reads
        // afterwards, since a local captured by an inner class must be effectively final.
        String[] result = new String[1];
        client.bind(app, "card-id", true, new CardResultListener() {
            @Override
            public void onSuccess() {
                result[0] = "connected";
            }

            @Override
            public void onError(String errorCode) {
                result[0] = errorCode;
            }
        });
        // Idling the main looper runs work posted there, where the listener result is expected to
        // arrive; if neither callback ran, result[0] stays null and the error reads "bind: null".
        shadowOf(Looper.getMainLooper()).idle();
        if (!"connected".equals(result[0])) throw new AssertionError("bind: " + result[0]);
        AppletLib lib = AppletLib.getInstance(2);
        // The applet is set up with the app's AID and a fixed key over the client bound above, so
        // binding has to succeed first.
        lib.setupApplet(AppConfig.appAid, "applet-key".getBytes(), client);
        return lib;
    }

    public final KeyPair keys;
    /**
     * Filled once in the constructor; the certificate's VID and the encrypted key both embed this
     * same value, so the two match each other.
     */
    public final byte[] random = new byte[20];
    public final X509Certificate cert;
    public final byte[] encryptedKey;

    /**
     * The order matters: keys and random must exist before certificate, which signs with the key
     * and hashes random into the VID, and before encryptKey, which encodes both.
     */
    public CardFixture(String idn, String keyPassword) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        new SecureRandom().nextBytes(random);
        cert = certificate(idn);
        encryptedKey = encryptKey(keyPassword);
    }

    /**
     * Wraps the concatenated parts in one DER tag-length-value. Lengths below 0x80 use the short
     * form, lengths below 0x100 use 0x81 plus one byte, and all others use 0x82 plus two bytes,
     * which reaches 65535. For example, 200 bytes give 81 C8 and 300 give 82 01 2C. write(int)
     * keeps only the low eight bits, so length >> 8 and length give the high and low bytes.
     */
    static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] part : parts) value.write(part, 0, part.length);
        int length = value.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 0x80) {
            out.write(length);
        } else if (length < 0x100) {
            out.write(0x81);
            out.write(length);
        } else {
            out.write(0x82);
            out.write(length >> 8);
            out.write(length);
        }
        out.write(value.toByteArray(), 0, length);
        return out.toByteArray();
    }

    /**
     * Takes the already encoded content bytes of an object identifier, not its dotted arcs; values
     * above 0x7F keep their bits when cast, so 0x86 is written as the byte 0x86.
     */
    static byte[] oid(int... bytes) {
        byte[] content = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) content[i] = (byte) bytes[i];
        return der(0x06, content);
    }

    /** SEQUENCE { idn PrintableString, randomNum BIT STRING } hashed twice with SHA-256. */
    public byte[] vid(String idn) throws Exception {
        // The leading 0 of the BIT STRING marks no unused bits in its last byte; getBytes uses the
        // platform charset, so a non-ASCII idn depends on it.
        byte[] input = der(0x30, der(0x13, idn.getBytes()), der(0x03, new byte[] {0}, random));
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // The 32-byte inner digest is hashed again, so the VID is 32 bytes.
        return sha256.digest(sha256.digest(input));
    }

    /**
     * Builds the subject alternative name with the VID nested inside, then a certificate over the
     * fixture's public key signed with its own private key.
     */
    private X509Certificate certificate(String idn) throws Exception {
        // otherName identifyData (1.2.410.200004.10.1.1) holding the virtual ID
        byte[] sha256 = der(0x30, oid(0x60, 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01), new byte[] {0x05, 0x00});
        // identifyData is SEQUENCE { UTF8String name, SEQUENCE { SEQUENCE { oid, SEQUENCE {
        // SEQUENCE { hash algorithm, [0] OCTET STRING vid } } } } }; calling vid(idn) here is why
        // random must already be filled.
        byte[] identifyData = der(0x30, der(0x0C, "Tester".getBytes("UTF-8")),
                der(0x30, der(0x30, oid(0x2A, 0x83, 0x1A, 0x8C, 0x9A, 0x44, 0x0A, 0x01, 0x01, 0x01),
                        der(0x30, der(0x30, sha256, der(0xA0, der(0x04, vid(idn))))))));
        // GeneralNames holding one [0] otherName: its type identifier, then [0] wrapping
        // identifyData.
        byte[] altNames = der(0x30, der(0xA0, oid(0x2A, 0x83, 0x1A, 0x8C, 0x9A, 0x44, 0x0A, 0x01, 0x01), der(0xA0, identifyData)));
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // A nanoTime serial differs between fixtures made one after another.
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setIssuerDN(new X500Principal("CN=Test CA,O=Test,C=KR"));
        generator.setSubjectDN(new X500Principal("CN=Tester,OU=Personal,O=Test,C=KR"));
        // Valid from one day before now to 365 days after, so the certificate is current when the
        // test runs.
        generator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 365 * 86400000L));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256WithRSA");
        generator.addExtension("2.5.29.17", false, altNames);
        // Signed with the subject's own key even though the issuer name differs, so the signature
        // verifies against this certificate's key.
        return generator.generate(keys.getPrivate());
    }

    /** EncryptedPrivateKeyInfo of the PKCS#8 key with the random as its last attribute. */
    private byte[] encryptKey(String password) throws Exception {
        // The outer PKCS#8 header is skipped so its contents can be spliced into a new SEQUENCE
        // ahead of the attributes. header is 2 for a short-form length, else 2 plus the number of
        // length bytes; a 2048-bit key's encoding starts 30 82, giving 4.
        byte[] pkcs8 = keys.getPrivate().getEncoded();
        int header = (pkcs8[1] & 0x80) == 0 ? 2 : 2 + (pkcs8[1] & 0x7F);
        // The attributes are [0] { SEQUENCE { oid, SET { BIT STRING random } } }, placed after the
        // key contents.
        byte[] attributes = der(0xA0, der(0x30, oid(0x2A, 0x83, 0x1A, 0x8C, 0x9A, 0x44, 0x0A, 0x01, 0x01, 0x03),
                der(0x31, der(0x03, new byte[] {0}, random))));
        byte[] plain = der(0x30, Arrays.copyOfRange(pkcs8, header, pkcs8.length), attributes);

        // Salt and IV are both 8 bytes; the IV has to match the 8-byte block size of DESede in CBC
        // mode.
        byte[] salt = new byte[8];
        byte[] iv = new byte[8];
        new SecureRandom().nextBytes(salt);
        new SecureRandom().nextBytes(iv);
        int iterations = 2048;
        // PBEKeySpec takes the key length in bits: 192 bits give the 24 bytes that a three-key
        // DESede key needs.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 192)).getEncoded();
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain);

        // The key-derivation parameters are SEQUENCE { OCTET STRING salt, INTEGER iterations };
        // toByteArray of 2048 gives 08 00, the minimal two's-complement content DER expects.
        byte[] pbkdf2 = der(0x30, oid(0x2A, 0x86, 0x48, 0x86, 0xF7, 0x0D, 0x01, 0x05, 0x0C),
                der(0x30, der(0x04, salt), der(0x02, BigInteger.valueOf(iterations).toByteArray())));
        byte[] desEde3 = der(0x30, oid(0x2A, 0x86, 0x48, 0x86, 0xF7, 0x0D, 0x03, 0x07), der(0x04, iv));
        byte[] pbes2 = der(0x30, oid(0x2A, 0x86, 0x48, 0x86, 0xF7, 0x0D, 0x01, 0x05, 0x0D), der(0x30, pbkdf2, desEde3));
        // The result is SEQUENCE { algorithm, OCTET STRING ciphertext }; decrypting needs the same
        // password to derive the key again from this salt and iteration count.
        return der(0x30, pbes2, der(0x04, encrypted));
    }
}

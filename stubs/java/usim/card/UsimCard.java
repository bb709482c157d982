/*
 * Stand-in for the USIM card and its certificate applet (replaces the physical SIM that the
 * carrier agents reach: KT USIM manager, SKT SEIO, LG U+ TSM). It answers the APDUs of
 * app.apdu.AppletLib for real: SELECT of an installed applet (6A82 when absent), version, PIN of
 * 8 bytes with 10 tries (63Cx, 6984 blocked), rooms each holding a certificate, its private key
 * (PKCS#1 RSAPrivateKey) and the key's random value, duplicate certificates refused (6A89),
 * RSA PKCS#1 v1.5 signing with the stored key, VID random and VID check, reset.
 * Long answers go out in 128-byte parts (61xx + GET RESPONSE); long commands come in chained
 * (CLA 0x90). Install/delete of applets is driven by the carrier agent stand-ins, or by OTA
 * scripts through the issuer security domain (GlobalPlatform INSTALL, DELETE, SET STATUS to lock or
 * unlock an applet on a channel with no applet selected). State lives in memory.
 */
package usim.card;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UsimCard {

    public static final String DEFAULT_PIN = "00000000";
    /** AID of the issuer security domain (card manager). */
    public static final String ISD_AID = "A000000151000000";

    /** One room of the applet. */
    static class Room {
        byte[] cert;
        byte[] key;
        byte[] random;
    }

    /** One installed applet: version, PIN and rooms. */
    static class Applet {
        String version;
        byte[] pin = DEFAULT_PIN.getBytes();
        int triesLeft = 10;
        Room[] rooms;
        boolean locked;
    }

    private static UsimCard instance = new UsimCard();

    private final Map<String, Applet> applets = new HashMap<>();
    private int roomCount = 3;
    private String iccid = "8982300000000000001F";

    /** Per channel: selected applet, PIN verified, pending answer and chained command data. */
    private final Map<Integer, Applet> selected = new HashMap<>();
    private final Map<Integer, Boolean> verified = new HashMap<>();
    private final Map<Integer, byte[]> pending = new HashMap<>();
    private final Map<Integer, ByteArrayOutputStream> chained = new HashMap<>();

    public static UsimCard get() {
        return instance;
    }

    /** A fresh card (no applet), e.g. for each test. */
    public static UsimCard reset() {
        instance = new UsimCard();
        return instance;
    }

    public synchronized String getIccid() {
        return iccid;
    }

    public synchronized void installApplet(byte[] aid, String version) {
        installApplet(aid, version, roomCount);
    }

    /** An applet with its own number of certificate rooms (6 as LG U+ issues it). */
    public synchronized void installApplet(byte[] aid, String version, int rooms) {
        Applet applet = new Applet();
        applet.version = version;
        applet.rooms = new Room[rooms];
        applets.put(hex(aid), applet);
    }

    public synchronized boolean deleteApplet(byte[] aid) {
        Applet removed = applets.remove(hex(aid));
        selected.values().removeIf(a -> a == removed);
        return removed != null;
    }

    public synchronized boolean isInstalled(byte[] aid) {
        return applets.containsKey(hex(aid));
    }

    /** Sends one command APDU on a logical channel; returns data + SW. */
    public synchronized byte[] transmit(int channel, byte[] apdu) {
        if (apdu == null || apdu.length < 4) return sw(0x6700);
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];

        if (ins == 0xC0) return nextPart(channel);
        pending.remove(channel);
        if (ins == 0xA4) {
            Applet applet = applets.get(hex(data));
            verified.put(channel, false);
            if (applet == null) {
                selected.remove(channel);
                return hex(data).equals(ISD_AID) ? sw(0x9000) : sw(0x6A82);
            }
            if (applet.locked) return sw(0x6999);
            selected.put(channel, applet);
            return sw(0x9000);
        }
        Applet applet = selected.get(channel);
        if (applet == null) return securityDomain(ins, p2, data);

        switch (ins) {
            case 0x20:
                return checkPin(channel, applet, data);
            case 0x24:
                if (data.length != 16) return sw(0x6700);
                byte[] answer = checkPin(channel, applet, Arrays.copyOf(data, 8));
                if (answer.length == 2 && answer[0] == (byte) 0x90) applet.pin = Arrays.copyOfRange(data, 8, 16);
                return answer;
            case 0xCA:
                return answer(channel, applet.version.getBytes());
            case 0xE0:
                applet.rooms = new Room[applet.rooms.length];
                applet.pin = DEFAULT_PIN.getBytes();
                applet.triesLeft = 10;
                return sw(0x9000);
            case 0x10: {
                byte[] flags = new byte[applet.rooms.length];
                for (int i = 0; i < flags.length; i++) flags[i] = (byte) (applet.rooms[i] == null ? 0 : 1);
                return answer(channel, flags);
            }
            case 0x12: {
                Room room = room(applet, p1);
                return room == null ? sw(0x6A83) : answer(channel, room.cert);
            }
            default:
                break;
        }

        // The rest needs the PIN verified in this selection.
        if (!Boolean.TRUE.equals(verified.get(channel))) {
            if (ins == 0x14 || ins == 0x16 || ins == 0x18 || ins == 0x2A) return sw(0x6982);
        }
        switch (ins) {
            case 0x14:
                return store(channel, applet, cla, data);
            case 0x16: {
                if (room(applet, p1) == null) return sw(0x6A83);
                applet.rooms[p1] = null;
                return sw(0x9000);
            }
            case 0x18: {
                Room room = room(applet, p1);
                return room == null ? sw(0x6A83) : answer(channel, room.random);
            }
            case 0x2A: {
                Room room = room(applet, p1);
                if (room == null) return sw(0x6A83);
                try {
                    return answer(channel, sign(room.key, data));
                } catch (Exception e) {
                    return sw(0x6F00);
                }
            }
            case 0x1A: {
                Room room = room(applet, p1);
                if (room == null) return sw(0x6A83);
                Map<Integer, byte[]> tlv = parseTlv(data);
                return verifyVid(room, tlv.get(1), tlv.get(2)) ? sw(0x9000) : sw(0x6300);
            }
            default:
                return sw(0x6D00);
        }
    }

    /** The issuer security domain, answering where no applet is selected. */
    private byte[] securityDomain(int ins, int p2, byte[] data) {
        switch (ins) {
            case 0xE6: {
                // INSTALL: LV load file, module, applet AID, privileges, parameters (C9 version), token
                byte[][] fields = new byte[6][];
                int offset = 0;
                for (int i = 0; i < fields.length; i++) {
                    if (offset >= data.length || offset + 1 + (data[offset] & 0xFF) > data.length) return sw(0x6A80);
                    fields[i] = Arrays.copyOfRange(data, offset + 1, offset + 1 + (data[offset] & 0xFF));
                    offset += 1 + fields[i].length;
                }
                byte[] params = fields[4];
                if (applets.containsKey(hex(fields[2])) || params.length < 2 || (params[0] & 0xFF) != 0xC9) return sw(0x6A80);
                installApplet(fields[2], new String(params, 2, Math.min(params[1] & 0xFF, params.length - 2)));
                return sw(0x9000);
            }
            case 0xE4:
                // DELETE: 4F len AID
                if (data.length < 2 || (data[0] & 0xFF) != 0x4F) return sw(0x6A80);
                return deleteApplet(Arrays.copyOfRange(data, 2, Math.min(data.length, 2 + (data[1] & 0xFF)))) ? sw(0x9000) : sw(0x6A88);
            case 0xF0: {
                // SET STATUS of an application: life cycle in P2, bit 8 = locked
                Applet applet = applets.get(hex(data));
                if (applet == null) return sw(0x6A88);
                applet.locked = (p2 & 0x80) != 0;
                return sw(0x9000);
            }
            default:
                return sw(0x6985);
        }
    }

    private static Room room(Applet applet, int index) {
        return index < applet.rooms.length ? applet.rooms[index] : null;
    }

    private byte[] checkPin(int channel, Applet applet, byte[] pin) {
        if (applet.triesLeft == 0) return sw(0x6984);
        if (MessageDigest.isEqual(pin, applet.pin)) {
            applet.triesLeft = 10;
            verified.put(channel, true);
            return sw(0x9000);
        }
        applet.triesLeft--;
        verified.put(channel, false);
        return sw(0x63C0 + applet.triesLeft);
    }

    private byte[] store(int channel, Applet applet, int cla, byte[] data) {
        ByteArrayOutputStream buffer = chained.computeIfAbsent(channel, c -> new ByteArrayOutputStream());
        buffer.write(data, 0, data.length);
        if ((cla & 0x10) != 0) return sw(0x9000);
        chained.remove(channel);
        Map<Integer, byte[]> tlv = parseTlv(buffer.toByteArray());
        Room room = new Room();
        room.cert = tlv.get(1);
        room.key = tlv.get(2);
        room.random = tlv.get(3);
        if (room.cert == null || room.key == null || room.random == null) return sw(0x6A80);
        int free = -1;
        for (int i = applet.rooms.length - 1; i >= 0; i--) {
            if (applet.rooms[i] == null) free = i;
            else if (Arrays.equals(applet.rooms[i].cert, room.cert)) return sw(0x6A89);
        }
        if (free < 0) return sw(0x6A84);
        applet.rooms[free] = room;
        return new byte[] {(byte) free, (byte) 0x90, 0x00};
    }

    /** PKCS#1 v1.5 signature (block type 1) of the DigestInfo with the room's key. */
    private static byte[] sign(byte[] rsaKey, byte[] digestInfo) throws Exception {
        Signature signature = Signature.getInstance("NONEwithRSA");
        signature.initSign(privateKey(rsaKey));
        signature.update(digestInfo);
        return signature.sign();
    }

    /** Wraps a PKCS#1 RSAPrivateKey into PKCS#8 for the JDK. */
    static PrivateKey privateKey(byte[] rsaKey) throws Exception {
        byte[] algorithm = {0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x01, 0x05, 0x00};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(new byte[] {0x02, 0x01, 0x00});
        body.write(algorithm);
        body.write(der(0x04, rsaKey));
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der(0x30, body.toByteArray())));
    }

    /**
     * True when vidrandom is the room's random and h(h(SEQUENCE{idn, randomNum})) with SHA-256
     * is the virtual ID found in the certificate.
     */
    private static boolean verifyVid(Room room, byte[] idn, byte[] vidrandom) {
        if (idn == null || vidrandom == null || !MessageDigest.isEqual(vidrandom, room.random)) return false;
        try {
            ByteArrayOutputStream input = new ByteArrayOutputStream();
            input.write(der(0x13, idn));
            byte[] bits = new byte[room.random.length + 1];
            System.arraycopy(room.random, 0, bits, 1, room.random.length);
            input.write(der(0x03, bits));
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] vid = sha256.digest(sha256.digest(der(0x30, input.toByteArray())));
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new java.io.ByteArrayInputStream(room.cert));
            byte[] altNames = cert.getExtensionValue("2.5.29.17");
            return altNames != null && indexOf(altNames, vid) >= 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) return i;
        }
        return -1;
    }

    static byte[] der(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = value.length;
        if (length < 0x80) {
            out.write(length);
        } else {
            byte[] len = BigInteger.valueOf(length).toByteArray();
            int start = len[0] == 0 ? 1 : 0;
            out.write(0x80 | (len.length - start));
            out.write(len, start, len.length - start);
        }
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static Map<Integer, byte[]> parseTlv(byte[] data) {
        Map<Integer, byte[]> values = new HashMap<>();
        int offset = 0;
        while (offset + 3 <= data.length) {
            int tag = data[offset] & 0xFF;
            int length = ((data[offset + 1] & 0xFF) << 8) | (data[offset + 2] & 0xFF);
            offset += 3;
            if (offset + length > data.length) break;
            values.put(tag, Arrays.copyOfRange(data, offset, offset + length));
            offset += length;
        }
        return values;
    }

    /** Data up to 128 bytes at once; the rest waits for GET RESPONSE (61xx). */
    private byte[] answer(int channel, byte[] data) {
        pending.put(channel, data);
        return nextPart(channel);
    }

    private byte[] nextPart(int channel) {
        byte[] data = pending.remove(channel);
        if (data == null) return sw(0x6985);
        int part = Math.min(128, data.length);
        int rest = data.length - part;
        byte[] response = Arrays.copyOf(data, part + 2);
        if (rest > 0) {
            pending.put(channel, Arrays.copyOfRange(data, part, data.length));
            response[part] = 0x61;
            response[part + 1] = (byte) Math.min(rest, 0xFF);
        } else {
            response[part] = (byte) 0x90;
        }
        return response;
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    private static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) text.append(String.format("%02X", b & 0xFF));
        return text.toString();
    }
}

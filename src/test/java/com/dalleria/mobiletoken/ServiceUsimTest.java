package com.dalleria.mobiletoken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.AppConfig;
import app.apdu.CardFixture;
import app.cert.KeyStoreHandler;
import app.crypto2.HexCodec;
import appserver.AppServer;
import storage.AuthTypeStore;
import usim.card.UsimCard;


import com.dalleria.common.UsimHttpClient;
import com.dalleria.service.GetCertList;
import com.dalleria.service.IRemoteInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.security.Signature;
import java.util.Base64;
import java.util.Map;

/**
 * The remote certificate service as another app uses it: bound like the caller binds it, on a KT
 * line (USIM manager and card stand-ins) against the app-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)

public class ServiceUsimTest {
    static final String CALLER = "com.example.bank";
    static final int CALLER_UID = 10555;
    static final String PIN = "00000000";
    static CardFixture fixture;

    AppServer server;
    ServiceController<Service_Usim> controller;
    IRemoteInterface remote;

    @BeforeClass
    public static void makeCertificate() throws Exception {
        fixture = new CardFixture("8001011234567", "keypass1!");
    }

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        server.start();
        server.permitList = CALLER;
        server.subscriber("01012345678").registered = true;
        System.setProperty(UsimHttpClient.SERVER_URL_PROPERTY, server.baseUrl() + AppServer.SERVICE_PATH);
        AppConfig.whiteListChecked = false;
        AppConfig.certTypeStore = null;

        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimOperator("45008");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setLine1Number("+821012345678");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        UsimCard.reset().installApplet(AppConfig.appAid, "1.3");
        CardFixture.installKtManager(app);

        // The other app binds the service and calls it with its own uid
        shadowOf(app.getPackageManager()).setNameForUid(CALLER_UID, CALLER);
        ShadowBinder.setCallingUid(CALLER_UID);
        controller = Robolectric.buildService(Service_Usim.class).create();
        remote = IRemoteInterface.Stub.asInterface(controller.get().onBind(new Intent("com.dalleria.service.IRemoteInterface")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.get().onUnbind(new Intent());
        server.stop();
        ShadowBinder.reset();
    }

    static int code(Map map) {
        return (Integer) map.get("code");
    }

    // the version check stores the server's caller allow-list; before it every call is refused
    @Test
    public void versionCheckOpensTheServiceToAllowedCallers() throws Exception {
        assertEquals(3, AppConfig.telType);
        assertEquals(-101, code(remote.getCertCount_map()));

        Map version = remote.Check_App_Version();
        assertEquals(1, code(version));
        assertEquals(0, version.get("check_version"));

        Map count = remote.getCertCount_map();
        assertEquals(1, code(count));
        assertEquals(0, count.get("cert_count"));
    }

    // An allowed caller on a line that is not a subscriber is refused
    @Test
    public void callerOnALineWithoutServiceIsRefused() throws Exception {
        server.subscriber("01012345678").registered = false;
        remote.Check_App_Version();
        assertEquals(-102, code(remote.getCertCount_map()));
    }

    /** Lets the caller in and stores the fixture's certificate and key in room 0. */
    void allowAndImport() throws Exception {
        remote.Check_App_Version();
        Map put = remote.putcert_map(HexCodec.toUpperHex(fixture.cert.getEncoded()), HexCodec.toUpperHex(fixture.encryptedKey), "keypass1!", PIN);
        assertEquals(1, code(put));
    }

    // a caller whose line is a subscriber is a user
    @Test
    public void checkUserAsksTheServerAboutTheLine() throws Exception {
        remote.Check_App_Version();
        Map user = remote.Check_User();
        assertEquals(1, code(user));
        assertEquals(Boolean.TRUE, user.get("user_yn"));

        // an hour later the server is gone: the earlier answer is not taken for this one
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putString("permit_date", "2000010101010000").commit();
        server.stop();
        assertNotEquals(Boolean.TRUE, remote.Check_User().get("user_yn"));
    }

    // in app storage a user still on the default PIN is told to initialise, one who changed it is not
    @Test
    public void checkUserInAppStorageAsksForInitOnlyWithTheDefaultPin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        remote.Check_App_Version();
        AppConfig.certType = 1;
        AppConfig.authTypeStore = new AuthTypeStore(app);
        AppConfig.keyStoreHandler = new KeyStoreHandler(app);
        try {
            AppConfig.authTypeStore.savePin(AppConfig.keyStoreHandler.encryptString(app, PIN).getBytes());
            assertEquals(-230, code(remote.Check_User()));
            AppConfig.authTypeStore.savePin(AppConfig.keyStoreHandler.encryptString(app, "13572468").getBytes());
            assertEquals(1, code(remote.Check_User()));
        } finally {
            AppConfig.certType = 0;
        }
    }

    // the key is opened with its password on the card; a second copy is refused (no code)
    @Test
    public void importStoresOnceAndRefusesADuplicate() throws Exception {
        allowAndImport();
        Map again = remote.putcert_map(HexCodec.toUpperHex(fixture.cert.getEncoded()), HexCodec.toUpperHex(fixture.encryptedKey), "keypass1!", PIN);
        assertNull(again.get("code"));
        assertEquals(1, remote.getCertCount_map().get("cert_count"));
    }

    // the list gives each certificate with its room, a filtered list only those that match
    @Test
    public void listGivesTheStoredCertificate() throws Exception {
        allowAndImport();
        Map list = remote.getCertList_map();
        assertEquals(1, code(list));
        GetCertList certs = (GetCertList) list.get("");
        assertEquals(1, certs.certlist.size());
        assertArrayEquals(fixture.cert.getEncoded(), certs.certlist.get(0).cert);
        assertEquals("0", certs.certlist.get(0).certpath);

        // a filter that no stored certificate matches hands none back
        assertEquals(-213, code(remote.getCertList_Filter_SubjectDn("CN=nobody")));
        assertEquals(-213, code(remote.getCertList_Filter_map("1", "v1", "CN=nobody")));
    }

    // a PKCS#1 signature with the room's key verifies with its certificate; a wrong PIN signs nothing
    @Test
    public void signVerifiesWithTheCertificate() throws Exception {
        allowAndImport();
        byte[] data = "transfer 100000".getBytes("UTF-8");
        Map signed = remote.Usim_Sign_map(HexCodec.toUpperHex(data), 0, PIN);
        assertEquals(1, code(signed));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(fixture.cert.getPublicKey());
        verifier.update(data);
        assertTrue(verifier.verify(HexCodec.fromHexString((String) signed.get("signed"))));

        // a wrong PIN is answered with the PIN error, not with a signature
        assertEquals(-206, code(remote.Usim_Sign(HexCodec.toUpperHex(data), 0, "99999999".getBytes())));
    }

    // a wrong PIN tells the tries left; the right one is kept for the VID call
    @Test
    public void pinCheckCountsTriesAndUnlocksVidRandom() throws Exception {
        allowAndImport();
        assertEquals(-211, code(remote.getVidRandom_map(0)));
        Map wrong = remote.check_pin_map("11111111");
        assertEquals(-206, code(wrong));
        assertEquals("tries used", 1, wrong.get(""));
        assertEquals(1, code(remote.check_pin_map(PIN)));

        Map vid = remote.getVidRandom_map(0);
        assertEquals(1, code(vid));
        assertArrayEquals(fixture.random, Base64.getDecoder().decode((String) vid.get("vidrandom")));

        // the caller's own wrong PIN is answered with the PIN error, not with an empty random
        assertEquals(-206, code(remote.Usim_GetVidRandom(0, "99999999".getBytes())));
    }

    // a card whose applet no longer answers is neither counted nor listed as empty
    @Test
    public void cardFailureIsNotAnsweredAsSuccess() throws Exception {
        remote.Check_App_Version();
        UsimCard.get().deleteApplet(AppConfig.appAid);
        assertNull(remote.getCertCount_map().get("code"));
        assertNull(remote.getCertList_Filter_Oid("1.2.410.200004.5.2.1.1").get("code"));
    }

    // deleting a room needs the PIN (a wrong one answers no code) and empties it
    @Test
    public void deleteEmptiesTheRoom() throws Exception {
        allowAndImport();
        assertNull(remote.Delete_Cert_map(0, "99999999").get("code"));
        assertEquals(1, remote.getCertCount_map().get("cert_count"));
        assertEquals(1, code(remote.Delete_Cert_map(0, PIN)));
        assertEquals(0, remote.getCertCount_map().get("cert_count"));
    }
}

/*
 * Drives the SE manager components under Robolectric with the Open Mobile API shadows, a card
 * reset per test, the SEIO agent installed by CardFixture and a SemServer started per test. Every
 * component is initialised with a service id and one shared SEManagerConnection that appends
 * connection states and API results to two lists. connect and result run the main looper until a
 * new entry appears, turning each asynchronous call into a synchronous check. Tests first walk a
 * component through its refusals, then make successful calls and inspect the card and server
 * afterwards.
 */
package com.cysanix.smarttouch.sem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.apdu.CardFixture;
import app.util2.HexCodec;
import com.cysanix.seio.UCPService;
import omapi.ShadowChannel;
import omapi.ShadowReader;
import omapi.ShadowSEService;
import omapi.ShadowSession;

import com.cysanix.smarttouch.sem.applet.Info;
import com.cysanix.smarttouch.sem.applet.Perso;
import com.cysanix.smarttouch.sem.applet.SEIO;
import com.cysanix.smarttouch.sem.manage.Applet;
import com.cysanix.smarttouch.sem.manage.CertiUSIM;
import com.cysanix.smarttouch.sem.manage.USIM;
import com.cysanix.smarttouch.sem.std.Credit;
import com.cysanix.smarttouch.sem.std.Transportation;
import com.cysanix.smarttouch.sem.telco.Auth;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;

import semserver.SemServer;
import usim.card.UsimCard;

/**
 * The SE manager library's components (job 2 of the SKT path) against the SEIO agent, USP/OTA
 * server and card stand-ins: one test per component group, each with its refusals in the order
 * the components check them (parameter, stId, state, permission).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSEService.class, ShadowReader.class, ShadowSession.class, ShadowChannel.class})
public class SemComponentsTest {
    static final String AID = CardFixture.SKT_AID;
    // An AID used where a call must be refused because of the AID itself.
    static final String FOREIGN_AID = "A0000000041010";
    Application app;
    UsimCard card;
    SemServer server;
    // Each entry is {result code, data} from onResultAPI in arrival order; entries are never
    // removed because result() reads them by index.
    final List<Object[]> results = new ArrayList<>();
    // Holds 50 for each connect and the status passed to onServiceDisconnected otherwise;
    // connect() returns the last entry.
    final List<Integer> states = new ArrayList<>();

    final SEManagerConnection connection = new SEManagerConnection() {
        @Override
        public void onServiceConnected(String compId) {
            states.add(50);
        }

        @Override
        public void onServiceDisconnected(String compId, int status) {
            states.add(status);
        }

        // Dispatch callbacks are not checked in these tests.
        @Override
        public void onDispatchAPI(SEMDispatchData data) {
        }

        @Override
        public void onResultAPI(SEMResultData data) {
            results.add(new Object[] {data.getResultCode(), data.getData()});
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        card = UsimCard.reset();
        CardFixture.installSeioAgent(app);
        server = CardFixture.startSemServer();
    }

    @After
    public void tearDown() {
        // Stops this test's server so the next setUp can start its own.
        server.stop();
    }

    void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds, idling the main looper 20 ms per round so posted
        // callbacks run; on timeout it just returns, and the caller's read or assertion then
        // fails.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Connects the component with stId and returns the state the agent answered. */
    int connect(AbstractSEM component, String stId) throws InterruptedException {
        // The list size before the call marks where the answer will land; waiting for growth
        // rather than a value lets a disconnect status count as an answer too.
        int before = states.size();
        component.initialize(stId, "ODt0OSL8Cvc5JpE7OAQ0", connection);
        idleUntil(() -> states.size() > before);
        return states.get(states.size() - 1);
    }

    /** Makes one asynchronous call and returns its result: {APIResultCode, data}. */
    Object[] result(Runnable call) throws InterruptedException {
        // results.get(before) returns the first result after the mark, so if a call yields several
        // only the first one counts.
        int before = results.size();
        call.run();
        idleUntil(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void seioChannelReachesTheCardOnceConnected() throws Exception {
        SEIO seio = SEIO.getInstance(app);
        card.installApplet(HexCodec.hexToBytes(AID), "1.3");
        byte[] rsp = new byte[260];
        // An unknown service id is answered with -2, and the channel's connect then fails with -1.
        assertEquals(-2, connect(seio, "UNKNOWN_ID"));
        assertEquals(-1, seio.connect());

        assertEquals(50, connect(seio, CardFixture.ST_ID));
        assertTrue(seio.connect() > 0);
        byte[] atr = new byte[64];
        assertTrue(seio.getATR(atr) > 0);
        // transmit returns the response length: a SELECT header 00 A4 04 00 with length 0D
        // followed by the AID yields just the 2-byte status 90 00 at the start of rsp.
        assertEquals(2, seio.transmit(HexCodec.hexToBytes("00A404000D" + AID), rsp));
        assertArrayEquals(new byte[] {(byte) 0x90, 0}, new byte[] {rsp[0], rsp[1]});
        // A 3-byte command, shorter than a 4-byte APDU header, is answered with -1.
        assertEquals(-1, seio.transmit(new byte[3], rsp));
    }

    @Test
    public void persoIssuesInfoReadsAndAppletLocksOverTheServers() throws Exception {
        Perso perso = Perso.getInstance(app);
        assertEquals(-2, connect(perso, ""));
        // Refusals come in order: a null AID fails the parameter check even unconnected, an empty
        // stId fails the stId check, an unknown stId fails the state check, and only once
        // connected with the fixture's id does the AID permission matter.
        assertEquals(APIResultCode.ERROR_INVALID_PARAM, result(() -> perso.requestIssueApplet(null, "1.3"))[0]);
        assertEquals(APIResultCode.ERROR_INVALID_STID, result(() -> perso.requestIssueApplet(AID, "1.3"))[0]);
        assertEquals(-2, connect(perso, "UNKNOWN_ID"));
        assertEquals(APIResultCode.ERROR_INVALID_COMPONENT_STATE, result(() -> perso.requestIssueApplet(AID, "1.3"))[0]);
        assertEquals(50, connect(perso, CardFixture.ST_ID));
        assertEquals(APIResultCode.ERROR_AID_PERMISSION_FAIL, result(() -> perso.requestIssueApplet(FOREIGN_AID, "1.3"))[0]);

        // A successful issue installs the applet and returns as data the tid the server recorded
        // under this card's ICCID and AID.
        Object[] issued = result(() -> perso.requestIssueApplet(AID, "1.3"));
        assertEquals(APIResultCode.SUCCESS, issued[0]);
        assertTrue(card.isInstalled(HexCodec.hexToBytes(AID)));
        assertEquals(server.card(card.getIccid()).get(AID).tid, issued[1]);
        assertEquals("INSTALLED", result(() -> perso.getFirstPersoStatus(AID))[1]);

        Applet applet = Applet.getInstance(app);
        Info info = Info.getInstance(app);
        connect(applet, CardFixture.ST_ID);
        connect(info, CardFixture.ST_ID);
        // The lock made through Applet shows in Info's life cycle, and a second issue of the
        // locked applet fails at the OTA step.
        assertEquals(APIResultCode.SUCCESS, result(() -> applet.requestLockApplet(AID, "1.3"))[0]);
        assertEquals("LOCKED", ((STAppletStatus) result(() -> info.getAppletLifeCycle(AID))[1]).getAppletLifeCycle());
        assertEquals(APIResultCode.ERROR_OTA_INTERACTION_FAIL, result(() -> perso.requestIssueApplet(AID, "1.3"))[0]);
        // Delete still works on the locked applet and removes it from the card.
        assertEquals(APIResultCode.SUCCESS, result(() -> perso.requestDeleteApplet(AID, "1.3"))[0]);
        assertFalse(card.isInstalled(HexCodec.hexToBytes(AID)));
    }

    @Test
    public void usimListsTheCardsAppletsAndCertiUsimReadsItsIccid() throws Exception {
        USIM usim = USIM.getInstance(app);
        assertEquals(-2, connect(usim, ""));
        assertEquals(APIResultCode.ERROR_INVALID_STID, result(usim::getAppletListByAll)[0]);
        assertEquals(-2, connect(usim, "UNKNOWN_ID"));
        assertEquals(APIResultCode.ERROR_INVALID_COMPONENT_STATE, result(usim::getAppletListByAll)[0]);
        Perso perso = Perso.getInstance(app);
        // Both components are connected, and two applets are issued so the list has known content.
        connect(perso, CardFixture.ST_ID);
        connect(usim, CardFixture.ST_ID);
        result(() -> perso.requestIssueApplet(AID, "1.3"));
        result(() -> perso.requestIssueApplet("D4106509900050", "1.0"));

        // The list size must be 2, matching the two issues.
        assertEquals(2, ((List<?>) result(usim::getAppletListByAll)[1]).size());
        assertTrue(String.valueOf(result(usim::getUsimInfo)[1]).contains(card.getIccid()));
        CertiUSIM certi = CertiUSIM.getInstance(app);
        connect(certi, CardFixture.ST_ID);
        // CertiUSIM answers the ICCID synchronously once connected.
        assertEquals(card.getIccid(), certi.getIccid());
    }

    @Test
    public void anAidTheAgentNoLongerGrantsIsRefused() throws Exception {
        Perso perso = Perso.getInstance(app);
        assertEquals(50, connect(perso, CardFixture.ST_ID));
        // Registering the stId again with only the other AID narrows what the agent grants; the
        // reconnect picks this up, so the app's AID is refused and nothing is installed.
        UCPService.register(CardFixture.ST_ID, "ODt0OSL8Cvc5JpE7OAQ0", app.getPackageName(), new String[] {"APPLET_PERSO"}, "D4106509900050");
        assertEquals(50, connect(perso, CardFixture.ST_ID));

        assertEquals(APIResultCode.ERROR_AID_PERMISSION_FAIL, result(() -> perso.requestIssueApplet(AID, "1.3"))[0]);
        assertFalse(card.isInstalled(HexCodec.hexToBytes(AID)));
    }

    @Test
    public void paymentAndTransitComponentsAreNotGrantedByTheAgent() throws Exception {
        Credit credit = Credit.getInstance(app);
        Transportation trans = Transportation.getInstance(app);
        // their component id is empty (Credit.COMPONENT_ID), which the agent does not grant
        assertEquals(-20, connect(credit, CardFixture.ST_ID));
        assertEquals(-20, connect(trans, CardFixture.ST_ID));

        // Unconnected at -20, a null argument still fails the parameter check first, and a
        // non-null one fails the state check; the synchronous getters answer null and -1 instead.
        assertEquals(APIResultCode.ERROR_INVALID_PARAM, result(() -> credit.requestIssueMCard(null, "1.0"))[0]);
        assertEquals(APIResultCode.ERROR_INVALID_COMPONENT_STATE, result(() -> credit.requestIssueMCard(FOREIGN_AID, "1.0"))[0]);
        assertNull(credit.getCreditCards());
        assertEquals(APIResultCode.ERROR_INVALID_PARAM, result(() -> trans.requestIssueTransportation(null))[0]);
        assertEquals(APIResultCode.ERROR_INVALID_COMPONENT_STATE, result(trans::requestTransportationList)[0]);
        assertEquals(-1, trans.getBalance(Transportation.TYPE_OF_TMONEY));
    }

    @Test
    public void authChecksTheLineHoldersIdNumber() throws Exception {
        Auth auth = Auth.getInstance(app);
        // The line number on TelephonyManager and the server's subscriber record link this number
        // to the ID number the call is checked against.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("01012345678");
        server.subscriber("01012345678", "9001011234567");
        assertEquals(-2, connect(auth, ""));
        // An empty ID number fails the parameter check before any stId check.
        assertEquals(APIResultCode.ERROR_INVALID_PARAM, result(() -> auth.authTelcoUser(""))[0]);
        assertEquals(APIResultCode.ERROR_INVALID_STID, result(() -> auth.authTelcoUser("9001011234567"))[0]);
        assertEquals(-2, connect(auth, "UNKNOWN_ID"));
        assertEquals(APIResultCode.ERROR_INVALID_COMPONENT_STATE, result(() -> auth.authTelcoUser("9001011234567"))[0]);
        assertEquals(50, connect(auth, CardFixture.ST_ID));

        // On success the data is JSON text with auth_yn set to Y.
        assertTrue(String.valueOf(result(() -> auth.authTelcoUser("9001011234567"))[1]).contains("\"auth_yn\":\"Y\""));
    }
}

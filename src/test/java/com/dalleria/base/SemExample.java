package com.dalleria.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import app.apdu.CardFixture;
import app.util2.HexCodec;
import omapi.ShadowChannel;
import omapi.ShadowReader;
import omapi.ShadowSEService;
import omapi.ShadowSession;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.SEManagerConnection;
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
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;

import semserver.SemServer;
import usim.card.UsimCard;

/**
 * Example of the SE manager library's own calls (not a unit test): it does the host app's part
 * for the components the app never calls. With the stand-ins running (SEIO agent app, USP and OTA
 * servers, card), it creates each component, connects it, makes each call of the library once
 * (and once with a mistake its code checks for) and prints what comes back.
 * Run: mvn -q test -Dtest=SemExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSEService.class, ShadowReader.class, ShadowSession.class, ShadowChannel.class})
public class SemExample {
    // Each initialize call passes this key along with the stId.
    static final String KEY = "ODt0OSL8Cvc5JpE7OAQ0";
    static final String AID = CardFixture.SKT_AID;
    // A second applet that is issued, deleted and issued again over the air.
    static final String AID2 = "D4106509900050";
    // onResultAPI raises this count, and call watches it to know that its result has come.
    private int results;

    // This one callback is shared by every component, so each printed line carries the component
    // id or the API's method name.
    private final SEManagerConnection connection = new SEManagerConnection() {
        @Override
        public void onServiceConnected(String compId) {
            System.out.println("    connected [" + compId + "]");
        }

        @Override
        public void onServiceDisconnected(String compId, int status) {
            System.out.println("    disconnected [" + compId + "] status " + status);
        }

        @Override
        public void onDispatchAPI(SEMDispatchData d) {
            System.out.println("    dispatch " + d.getType().getMethodName() + " " + d.getStatus() + " " + d.getMessage());
        }

        @Override
        public void onResultAPI(SEMResultData r) {
            results++;
            Object data = r.getData();
            // The two known payload types are unpacked into readable fields, and any other data
            // prints through its own toString.
            if (data instanceof STAppletStatus) {
                data = "tid " + ((STAppletStatus) data).getTid() + ", " + ((STAppletStatus) data).getAppletLifeCycle();
            } else if (data instanceof STAppletDetailInfo) {
                STAppletDetailInfo d = (STAppletDetailInfo) data;
                data = d.getAppletAid() + " " + d.getAppletname() + " " + d.getAppletVersion() + ", bp " + d.getBpId() + ", shared " + d.getSharedTargetYn();
            }
            System.out.println("    result " + r.getType().getMethodName() + " " + r.getResultCode() + " (" + r.getResultCode().getCode() + ") " + data);
        }
    };

    private void idle(long ms) throws InterruptedException {
        // Each round sleeps 20 ms of real time and also advances the main looper by 20 ms, so both
        // background threads and posted main-thread work progress; 300 ms gives about 15 rounds.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** An asynchronous call: waits for its one result. */
    private void call(String what, Runnable call) throws InterruptedException {
        System.out.println(what);
        // The wait ends at the first new result or after 10 seconds; a call that yields no result
        // just times out, and a result arriving after that is counted toward the next call.
        int before = results;
        call.run();
        for (long end = System.currentTimeMillis() + 10000; results == before && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void show(String what, Object value) {
        // Arrays are expanded with Arrays.toString, and every other value prints as is.
        System.out.println(what + "\n    -> " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
    }

    private void connect(String stId, AbstractSEM... components) throws InterruptedException {
        for (AbstractSEM c : components) {
            System.out.println(c.getClass().getSimpleName() + ".initialize(" + stId + ")");
            c.initialize(stId, KEY, connection);
        }
        // The 300 ms pause lets the connection callbacks print before the next group starts.
        idle(300);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsimCard.reset();
        CardFixture.installSeioAgent(app);
        SemServer server = CardFixture.startSemServer();
        String mdn = "01012345678";
        // The same number is registered with the server below, together with the holder's
        // identifier that authTelcoUser later uses.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setLine1Number(mdn);
        server.subscriber(mdn, "9001011234567");
        System.out.println("[stand-in] SEIO agent app; USP server " + server.uspUrl() + ", OTA server " + server.otaUrl());

        Perso perso = Perso.getInstance(app);
        SEIO seio = SEIO.getInstance(app);
        Info info = Info.getInstance(app);
        Applet applet = Applet.getInstance(app);
        USIM usim = USIM.getInstance(app);
        CertiUSIM certi = CertiUSIM.getInstance(app);
        Credit credit = Credit.getInstance(app);
        MoblieCredit mobileCredit = MoblieCredit.getInstance(app);
        Transportation trans = Transportation.getInstance(app);
        Auth auth = Auth.getInstance(app);

        System.out.println("== connect / release");
        // Perso alone is first initialized with an unknown id, to show a refused request, and then
        // again with the valid id along with the rest.
        connect("UNKNOWN_ID", perso);
        call("Perso.getFirstPersoStatus while refused", () -> perso.getFirstPersoStatus(AID));
        connect(CardFixture.ST_ID, perso, seio, info, applet, usim, certi, credit, mobileCredit, trans, auth);

        System.out.println("== raw APDU channel");
        show("SEIO.connect()", seio.connect());
        byte[] atr = new byte[64];
        // getATR returns the length it wrote, or a negative value, which is printed as the number
        // itself.
        int n = seio.getATR(atr);
        show("SEIO.getATR()", n < 0 ? n : HexCodec.bytesToHex(Arrays.copyOf(atr, n)));
        show("SEIO.getChannel()", seio.getChannel());
        byte[] rsp = new byte[260];
        // The header 00 A4 04 00 selects by name, with the length byte fixed at 0D (13).
        n = seio.transmit(HexCodec.hexToBytes("00A404000D" + AID), rsp);
        show("SEIO.transmit(SELECT " + AID + ")", n < 0 ? n : HexCodec.bytesToHex(Arrays.copyOf(rsp, n)));
        // Three bytes are fewer than the four-byte APDU header, which is the mistake this call
        // checks.
        show("SEIO.transmit(3-byte APDU)", seio.transmit(new byte[3], rsp));
        show("SEIO.disconnect()", seio.disconnect());

        System.out.println("== issue / delete over the air");
        call("Perso.requestIssueApplet(" + AID + ", 1.3)", () -> perso.requestIssueApplet(AID, "1.3"));
        // transmit runs while the issue request is still being handled, to show how the two
        // interact.
        call("Perso.requestIssueApplet(" + AID2 + ", 1.0), SEIO.transmit while the worker runs", () -> {
            perso.requestIssueApplet(AID2, "1.0");
            show("SEIO.transmit", seio.transmit(HexCodec.hexToBytes("00A404000D" + AID), rsp));
        });
        call("Perso.requestDeleteApplet(" + AID2 + ", 1.0)", () -> perso.requestDeleteApplet(AID2, "1.0"));
        call("Perso.requestIssueApplet(A0000000041010, 1.0): no permission", () -> perso.requestIssueApplet("A0000000041010", "1.0"));

        System.out.println("== perso status");
        call("Perso.getFirstPersoStatus(" + AID + ")", () -> perso.getFirstPersoStatus(AID));
        call("Perso.postSecondPersoResult(" + AID + ")", () -> perso.postSecondPersoResult(AID));
        // An empty AID is the checked mistake here.
        call("Perso.postSecondPersoResult(\"\")", () -> perso.postSecondPersoResult(""));

        System.out.println("== applet info");
        call("Info.getAppletInfo", () -> info.getAppletInfo(AID));
        call("Info.getAppletLifeCycle", () -> info.getAppletLifeCycle(AID));
        call("Info.getAppletVersion", () -> info.getAppletVersion(AID));
        call("Info.getAppletCapVersion", () -> info.getAppletCapVersion(AID));
        call("Info.getAppletVersion(A0000000041010): not issued", () -> info.getAppletVersion("A0000000041010"));

        System.out.println("== lock / unlock");
        call("Applet.requestLockApplet", () -> applet.requestLockApplet(AID, "1.3"));
        call("Applet.requestUnLockApplet", () -> applet.requestUnLockApplet(AID, "1.3"));
        // A null AID is the checked mistake here.
        call("Applet.requestLockApplet(null)", () -> applet.requestLockApplet(null, "1.3"));

        System.out.println("== USIM info / all applets");
        // AID2 was deleted above, so it is issued again to appear among the applets listed next.
        call("Perso.requestIssueApplet(" + AID2 + ", 1.0)", () -> perso.requestIssueApplet(AID2, "1.0"));
        call("USIM.getUsimInfo", usim::getUsimInfo);
        call("USIM.getAppletListByAll", usim::getAppletListByAll);

        System.out.println("== ICCID / IMSI");
        show("CertiUSIM.getIccid()", certi.getIccid());
        show("CertiUSIM.getImsi()", certi.getImsi());

        System.out.println("== credit card slots");
        show("Credit.getCreditCards()", credit.getCreditCards());
        show("Credit.getMainCard()", credit.getMainCard());
        show("Credit.setMainCard(A0000000041010)", credit.setMainCard("A0000000041010"));
        show("Credit.isAvailableRecord()", credit.isAvailableRecord());
        show("MoblieCredit.getCreditCards()", mobileCredit.getCreditCards());
        show("MoblieCredit.getMainCard()", mobileCredit.getMainCard());
        show("MoblieCredit.setMainCard(A0000000041010)", mobileCredit.setMainCard("A0000000041010"));

        System.out.println("== credit card lifecycle");
        call("Credit.getCreditCardList", credit::getCreditCardList);
        call("Credit.requestIssueMCard", () -> credit.requestIssueMCard("A0000000041010", "1.0"));
        call("Credit.requestSetPPSE", () -> credit.requestSetPPSE("A0000000041010", "1.0"));
        call("Credit.requestBlockingApplet", () -> credit.requestBlockingApplet("A0000000041010", "1.0"));
        // A null AID is the checked mistake for the credit lifecycle.
        call("Credit.requestIssueMCard(null)", () -> credit.requestIssueMCard(null, "1.0"));

        System.out.println("== transit on the card");
        show("Transportation.getBalance(TMONEY)", trans.getBalance(Transportation.TYPE_OF_TMONEY));
        show("Transportation.getTranitpassYn()", trans.getTranitpassYn());
        show("Transportation.getMainPostPayTrans()", trans.getMainPostPayTrans());
        show("Transportation.getPostPayTransList()", trans.getPostPayTransList());
        show("Transportation.setPostPayTransportation(D4100000140001)", trans.setPostPayTransportation("D4100000140001"));

        System.out.println("== transit lifecycle");
        call("Transportation.requestTransportationList", trans::requestTransportationList);
        call("Transportation.requestIsTransIssued", () -> trans.requestIsTransIssued("D4100000140001"));
        call("Transportation.requestIssueTransportation", () -> trans.requestIssueTransportation("D4100000140001"));
        call("Transportation.requestEnableTransportation", () -> trans.requestEnableTransportation("D4100000140001"));
        call("Transportation.requestTransportationEnable(TMONEY)", () -> trans.requestTransportationEnable(Transportation.TYPE_OF_TMONEY));
        call("Transportation.requestLockTmoney", trans::requestLockTmoney);
        call("Transportation.requestLockTransportation", () -> trans.requestLockTransportation("D4100000140001"));
        call("Transportation.requestDeletePostPay", () -> trans.requestDeletePostPay("D4100000140001"));
        // The config parameters are built for the same transit AID as the requests before.
        call("Transportation.requestSetConfigDF", () -> trans.requestSetConfigDF(new ConfigDFParamData("D4100000140001")));
        call("Transportation.requestIssueTransportation(null)", () -> trans.requestIssueTransportation(null));

        System.out.println("== telco user authentication");
        // This identifier matches the subscriber registered above, while the next two calls use a
        // different one and an empty one.
        call("Auth.authTelcoUser(holder's number)", () -> auth.authTelcoUser("9001011234567"));
        call("Auth.authTelcoUser(another number)", () -> auth.authTelcoUser("8001011234567"));
        call("Auth.authTelcoUser(\"\")", () -> auth.authTelcoUser(""));

        System.out.println("== release");
        for (AbstractSEM c : new AbstractSEM[] {perso, seio, info, applet, usim, certi, credit, mobileCredit, trans, auth}) {
            // finalize is called directly to release each component before the call after release.
            c.finalize();
        }
        // If no result arrives after release, this call only returns once the 10-second wait runs
        // out.
        call("Perso.getFirstPersoStatus after release", () -> perso.getFirstPersoStatus(AID));
        server.stop();
    }
}

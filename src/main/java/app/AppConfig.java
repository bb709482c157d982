package app;

import java.util.ArrayList;
import java.util.Map;

import app.cert.KeyStoreHandler;
import storage.AuthStateStore;
import storage.AuthTypeStore;
import storage.CertTypeStore;
import storage.KeyManager;
import storage.LogAgreeDb;

/**
 * Process-wide settings and shared objects. Values come from the start flow, the server
 * responses (9001/1003/1004) and the carrier set-up; the stores are created on first use.
 */
public class AppConfig {

    // Certificate storage: 0 = USIM applet, 1 = in-app storage (CertListFactory type)
    public static int certType = 0;
    // Storage mode asked for at start; -1 = not set yet, the stored cert type is used instead
    public static int certStorageMode = -1;
    public static final int appStorageMode = 1;
    public static final int STATE_PENDING = 0;
    public static final int STATE_DONE = 1;

    // Carrier: 1 = LG U+, 2 = SKT, 3 = KT
    public static int telType = 0;
    public static int appletType = 0;
    public static int maxCardCount = 3;
    public static String packageName = "com.dalleria.mobiletoken";
    public static String packageNameAlt1 = "com.dalleria.ktmobiletoken";
    public static String packageNameAlt2 = "com.priralio.mobiletoken";

    // Device and user
    public static String ctn;
    public static String appVersion;
    public static String modelName;
    public static String osVersion;

    // 9001 / 1003 / 1004 results
    public static int serviceType = 1003;
    public static int updateState = 0;
    public static String appletFinalVersion;
    public static boolean changeOs = false;
    public static int svcAuth = 0;
    public static int sessionState = 0;
    public static int usimType = 0;
    public static String usimSerial;
    public static String relayUrl;
    public static String transKey;
    public static char charFormat;
    public static String displayPin;
    public static boolean splitPinRequired = false;
    public static String keyValue;
    public static String delimiter;
    public static String reserved1;
    public static String reserved2;
    public static String reserved3;
    public static String promoYn = "N";
    public static String promoSeq;
    public static String promoUrl;
    public static String promoAccessUrl;
    public static String vaccineOperator;
    public static String vaccineId;

    // Applet set-up
    public static byte[] appAid = {(byte) 0xD4, 0x10, 0x65, 0x09, (byte) 0x90, 0x00, 0x50};
    public static String appletAid;
    public static String appletVersion;
    public static String cardSerial;
    public static String issuerCode;
    public static String appletStatus;
    public static int retryCount = 0;
    public static boolean appletOpened = false;
    public static String pinFlags;
    public static Object appletSession;
    // tid of the 9501 report: the fallback AppletInstaller sends when the OTA gives none
    public static Object terminalId = "ODt0OSL8Cvc5JpE7OAQ0";
    public static String minVersion;
    public static int state = 0;
    public static int keepSeServices = 0;
    public static boolean debugMode = false;
    public static boolean TEST_UPDATE_FLAG = false;

    // Stores
    public static CertTypeStore certTypeStore;
    public static AuthTypeStore authTypeStore;
    public static KeyStoreHandler keyStoreHandler;
    public static KeyManager keyManager;
    public static AuthStateStore keyStore;
    public static LogAgreeDb logAgreeDb;

    // Biometric authentication: 1 = on
    public static int authType = 0;
    public static int failCount = 0;

    // Caches
    public static ArrayList cachedCerts;
    public static ArrayList<Map<String, String>> keyList;

    // Screens
    public static boolean mainVisible = false;
    public static boolean tamperDetected = false;
    public static int cardIndex = 0;
    public static boolean directSign = false;
    public static boolean lifecycleFlag = false;
    public static String joinSuccessMessage = "joinSuccess";
    public static int registerState = 0;
    public static int permissionType = 0;
    public static boolean logAgreed = false;
    public static int mode = 0;
    public static int iconStyle = 0;
    public static Object pendingRequest;
    public static boolean refreshFlag = false;
    public static boolean terminated = false;

    // Remote service
    public static boolean whiteListChecked = false;
    public static String callerPackage;

    // Certificate issuance
    // Issuance web page: setting "issue.cert.url"
    public static String ISSUE_CERT_URL = System.getProperty("issue.cert.url", "http://127.0.0.1:9080/m/app/issuecert.php");
    public static String ISSUE_SERVER_ADDR;
    public static int ISSUE_SERVER_PORT;
    public static String BD_KEY_SUFFIX;
    public static byte[] ENC_DATA_CIPHER_PARAM;
}

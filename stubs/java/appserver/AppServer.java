/*
 * Stand-in for the app server (replaces the operator's JSONService.do server that
 * com.dalleria.common.UsimHttpClient talks to, and its sign-up page join.php).
 * A small HTTP server on the loopback address. It keeps its own state (subscribers, their
 * sign-up, open PC sessions, the notice and the app versions) and computes every answer from the
 * request: 9001 config/version/notice, 1003/1004 service check, 4018 PC session end, 9501 applet
 * install report, GET /m/app/join.php (sign-up, answering the page that calls the app's JS
 * bridge) and GET /m/app/issuecert.php (the certificate issuance page: a new request whose
 * reference number the page shows, and the usimsmartauth://issuecert link that hands it to the
 * app; encData carries the request id in Base64, not encrypted: the key is app material kept
 * hidden).
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppServer {
    public static final String SERVICE_PATH = "/priralio/mobile/JSONService.do";
    public static final String JOIN_PATH = "/m/app/join.php";
    public static final String ISSUE_PATH = "/m/app/issuecert.php";

    /** One subscriber (ctn). refusal is a retcode the service check answers instead (004, 021, 010). */
    public static class Subscriber {
        public boolean registered;
        public int telType;
        public String refusal;
        public String sessionKey;
        public boolean storageSwitch;
        public final List<Map<String, String>> installs = new ArrayList<>();
    }

    // Version policy and notice (null = none)
    public String latestVersion;
    public String minimumVersion;
    public String appUrl = "market://details?id=com.priralio.mobiletoken";
    public String notice;
    public int noticeSeq = 1;
    public String serviceType = "1003";
    public String appletFinalVersion = "1.0.0";
    public String permitList = "com.dalleria.service_use";
    public String joinSuccessMessage = "joinSuccess";
    // Birth date (yyMMdd) of the customer on the issuance page
    public String birthDate = "900101";

    private final Map<String, Subscriber> subscribers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(SERVICE_PATH, this::handleService);
        http.createContext(JOIN_PATH, this::handleJoin);
        http.createContext(ISSUE_PATH, this::handleIssue);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized Subscriber subscriber(String ctn) {
        return subscribers.computeIfAbsent(ctn, k -> new Subscriber());
    }

    /** The PC side opens a session for ctn; its key is what the PC screen shows. */
    public synchronized String openPcSession(String ctn) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(Integer.toHexString(random.nextInt(16)).toUpperCase());
        }
        subscriber(ctn).sessionKey = key.toString();
        return subscriber(ctn).sessionKey;
    }

    private void handleService(HttpExchange ex) throws IOException {
        String reply;
        try {
            reply = answer(new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8))).toString();
        } catch (JSONException e) {
            reply = "{\"retcode\":\"999\",\"retmsg\":" + JSONObject.quote("bad request: " + e.getMessage()) + "}";
        }
        send(ex, "application/json; charset=UTF-8", reply);
    }

    synchronized JSONObject answer(JSONObject req) throws JSONException {
        String code = req.optString("code");
        String ctn = req.isNull("ctn") ? "" : req.optString("ctn");
        JSONObject r = new JSONObject();
        switch (code) {
            case "9001":
                return config(req);
            case "1003":
            case "1004":
                return service(code, ctn, req.optString("cert_storage", "0"));
            case "4018": {
                Subscriber s = subscribers.get(ctn);
                if (s != null && s.sessionKey != null) {
                    s.sessionKey = null;
                    return r.put("retcode", "000").put("retmsg", "session closed");
                }
                return r.put("retcode", "001").put("retmsg", "no open session");
            }
            case "9501": {
                Map<String, String> install = new HashMap<>();
                for (String key : new String[]{"tr_tp", "tr_dttm", "tid", "bp_id", "api_name", "auth_yn", "aid"}) {
                    install.put(key, req.optString(key));
                }
                subscriber(ctn).installs.add(install);
                return r.put("retcode", "000").put("retmsg", "recorded " + subscriber(ctn).installs.size());
            }
            default:
                return r.put("retcode", "998").put("retmsg", "unknown code " + code);
        }
    }

    private JSONObject config(JSONObject req) throws JSONException {
        String version = req.isNull("app_version") ? "" : req.optString("app_version");
        String retcode = "000";
        if (minimumVersion != null && compareVersions(version, minimumVersion) < 0) {
            retcode = "002";
        } else if (latestVersion != null && compareVersions(version, latestVersion) < 0) {
            retcode = "001";
        }
        JSONObject r = new JSONObject()
                .put("retcode", retcode)
                .put("retmsg", retcode.equals("000") ? "latest" : "update " + version + " -> " + latestVersion)
                .put("notiYn", notice != null ? "Y" : "N")
                .put("service_tp", serviceType)
                .put("applet_final_version", appletFinalVersion)
                .put("app_permit_list", permitList)
                .put("debug_flag", "N")
                .put("changeOS", "N");
        if (!retcode.equals("000")) {
            r.put("app_url", appUrl);
        }
        if (notice != null) {
            r.put("noti_seq", String.valueOf(noticeSeq)).put("noti_contents", notice);
        }
        return r;
    }

    private JSONObject service(String code, String ctn, String certStorage) throws JSONException {
        Subscriber s = subscriber(ctn);
        JSONObject r = new JSONObject().put("service_tp", code);
        if (s.refusal != null) {
            String msg = s.refusal.equals("021") ? "minor: sign-up refused for " + ctn
                    : s.refusal.equals("010") ? "MVNO line " + ctn + " not served" : "duplicate service for " + ctn;
            return r.put("retcode", s.refusal).put("retmsg", msg);
        }
        if (s.storageSwitch && certStorage.equals("1")) {
            // Told once: the in-app storage of this line is now on record.
            s.storageSwitch = false;
            return r.put("retcode", "008").put("retmsg", "in-app storage");
        }
        boolean session = s.registered && s.sessionKey != null;
        r.put("retcode", "000").put("retmsg", s.registered ? "subscriber" : "not subscribed")
                .put("svc_auth", s.registered ? "1" : "0")
                .put("sessionYn", session ? "1" : "0")
                .put("usim_type", "1")
                .put("agreement_yn", s.registered ? "Y" : "N");
        if (code.equals("1004") && s.registered) {
            String digits = ctn.replaceAll("\\D", "");
            r.put("relay", "127.0.0.1:" + http.getAddress().getPort())
                    .put("usim_serial", "8982" + digits)
                    .put("key_val", Integer.toHexString(digits.hashCode()))
                    .put("deli", "|");
            if (session) {
                // policy '1' = show the first 8 key characters for matching with the PC screen
                r.put("trankey", s.sessionKey).put("sitePolicySet", "1001");
            }
        }
        return r;
    }

    private void handleJoin(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String ctn = query.get("ctn");
        String message;
        synchronized (this) {
            if (ctn == null || ctn.isEmpty() || ctn.equals("null")) {
                message = "joinFail:no number";
            } else {
                Subscriber s = subscriber(ctn);
                s.registered = true;
                s.telType = Integer.parseInt(query.getOrDefault("tel_type", "0"));
                message = joinSuccessMessage;
            }
        }
        send(ex, "text/html; charset=UTF-8",
                "<html><body><script>Android.receiveMessageFromWebView('" + message + "');</script></body></html>");
    }

    private void handleIssue(HttpExchange ex) throws IOException {
        String requestId = Long.toHexString(random.nextLong());
        String refNo = String.format("%04d", random.nextInt(10000));
        String encData = Base64.getEncoder().encodeToString(requestId.getBytes(StandardCharsets.UTF_8));
        String link;
        try {
            link = "usimsmartauth://issuecert?encData=" + URLEncoder.encode(encData, "UTF-8") + "&bd=" + birthDate
                    + "&hashData=" + String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(encData.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        send(ex, "text/html; charset=UTF-8", "<html><body><p>참조번호 " + refNo + "</p><a href=\"" + link + "\">인증서 발급</a></body></html>");
    }

    /** Dotted numeric versions; a missing part counts as 0, an empty version as lowest. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length && !pa[i].isEmpty() ? Integer.parseInt(pa[i].replaceAll("\\D", "0")) : 0;
            int y = i < pb.length && !pb[i].isEmpty() ? Integer.parseInt(pb[i].replaceAll("\\D", "0")) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}

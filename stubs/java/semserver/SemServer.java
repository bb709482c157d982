/*
 * Stand-in for the SKT USP server and OTA server that the SE manager library
 * (com.cysanix.smarttouch.sem.tools.network.usp.USPManager / ota.OTAManager) talks to: two small
 * HTTP servers on the loopback address sharing one registry. Each request is {header, body} and
 * each answer {header: {result_code, result_msg}, body}; "0000" is success.
 * The registry holds a catalogue of applets the operator can issue (aid -> name, version, bp_id,
 * category, cap version), the cards (ICCID -> issued applets with life cycle, version, last tid)
 * and the subscribers' id numbers (MDN -> jumin) for the telco authentication.
 * OTA: POST /request {op, aid, ...} answers a tid and the APDU script (GlobalPlatform commands
 * for the card's issuer security domain: INSTALL, DELETE, SET STATUS); POST /result {tid,
 * card_result} records the outcome in the registry when the card ran the script.
 */
package semserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import usim.card.UsimCard;

public class SemServer {

    /** An applet the operator can issue. category: CERT, CREDIT or TRANSIT. */
    public static class Product {
        String name, version, bpId, category, capVersion;
    }

    /** An applet issued on one card. */
    public static class Issued {
        public String lifeCycle = "INSTALLED";
        public String version;
        public String tid;
    }

    private final Map<String, Product> catalogue = new LinkedHashMap<>();
    private final Map<String, Map<String, Issued>> cards = new HashMap<>();
    private final Map<String, String> jumins = new HashMap<>();
    private final Map<String, JSONObject> pending = new HashMap<>();
    private int tids;
    private HttpServer usp, ota;

    public synchronized void product(String aid, String name, String version, String bpId, String category, String capVersion) {
        Product p = new Product();
        p.name = name;
        p.version = version;
        p.bpId = bpId;
        p.category = category;
        p.capVersion = capVersion;
        catalogue.put(aid, p);
    }

    public synchronized void subscriber(String mdn, String jumin) {
        jumins.put(mdn, jumin);
    }

    /** The applets issued on the card with this ICCID (aid -> record). */
    public synchronized Map<String, Issued> card(String iccid) {
        return cards.computeIfAbsent(iccid, k -> new LinkedHashMap<>());
    }

    /** How many OTA transactions were opened. */
    public synchronized int transactions() {
        return tids;
    }

    public void start() throws IOException {
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        usp = HttpServer.create(loopback, 0);
        usp.createContext("/", ex -> handle(ex, true));
        usp.start();
        ota = HttpServer.create(loopback, 0);
        ota.createContext("/", ex -> handle(ex, false));
        ota.start();
    }

    public void stop() {
        usp.stop(0);
        ota.stop(0);
    }

    public String uspUrl() {
        return "http://127.0.0.1:" + usp.getAddress().getPort();
    }

    public String otaUrl() {
        return "http://127.0.0.1:" + ota.getAddress().getPort();
    }

    private void handle(HttpExchange ex, boolean isUsp) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String reply;
        try {
            JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject body = new JSONObject();
            String code;
            synchronized (this) {
                code = isUsp ? usp(path, req.getJSONObject("header"), req.getJSONObject("body"), body) : ota(path, req.getJSONObject("body"), body);
            }
            reply = new JSONObject().put("header", new JSONObject().put("result_code", code)
                    .put("result_msg", code.equals("0000") ? "success" : "refused " + path)).put("body", body).toString();
        } catch (JSONException e) {
            reply = "{\"header\":{\"result_code\":\"9999\",\"result_msg\":" + JSONObject.quote(String.valueOf(e)) + "}}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String usp(String api, JSONObject header, JSONObject req, JSONObject body) throws JSONException {
        String aid = req.optString("aid");
        Map<String, Issued> card = card(req.optString("iccid"));
        Issued issued = card.get(aid);
        Product product = catalogue.get(aid);
        switch (api) {
            case "getAppletLifeCycle":
                if (product == null) return "4004";
                body.put("applet_life_cycle", issued == null ? "NOT_INSTALLED" : issued.lifeCycle);
                if (issued != null) body.put("tid", issued.tid);
                return "0000";
            case "getAppletVersion":
                if (issued == null) return "4005";
                body.put("installed_applet_version", issued.version);
                return "0000";
            case "getAppletInfo":
                if (product == null) return "4004";
                body.put("bp_id", product.bpId).put("applet_aid", aid).put("applet_name", product.name)
                        .put("applet_version", product.version).put("shared_target_yn", "N");
                return "0000";
            case "getAppletCapVersion":
                if (product == null) return "4004";
                body.put("applet_aid", aid).put("cap_version", product.capVersion);
                return "0000";
            case "postSecondPersoResult":
                if (issued == null) return "4005";
                return "0000";
            case "getUsimInfo":
                for (String iccid : cards.keySet()) {
                    if (iccid.length() > 11 && iccid.substring(6, 11).equals(req.optString("usim_id"))) {
                        body.put("usim_id", req.optString("usim_id")).put("iccid", iccid).put("applet_count", cards.get(iccid).size());
                        return "0000";
                    }
                }
                return "4006";
            case "getCreditCardList":
                return list(card, "CREDIT", body);
            case "requestTransportationList":
                return list(card, "TRANSIT", body);
            case "getAppletListByAll":
                return list(card, null, body);
            case "authTelcoUser": {
                String jumin = jumins.get(header.optString("client_id"));
                if (jumin == null) return "4007";
                body.put("mdn", header.optString("client_id")).put("auth_yn", jumin.equals(req.optString("jumin")) ? "Y" : "N");
                return "0000";
            }
            default:
                return "9404";
        }
    }

    private String list(Map<String, Issued> card, String category, JSONObject body) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Issued> e : card.entrySet()) {
            Product p = catalogue.get(e.getKey());
            if (category == null || (p != null && category.equals(p.category))) {
                list.put(new JSONObject().put("applet_aid", e.getKey()).put("applet_name", p == null ? null : p.name)
                        .put("applet_version", e.getValue().version).put("applet_life_cycle", e.getValue().lifeCycle));
            }
        }
        body.put("list", list);
        return "0000";
    }

    private String ota(String path, JSONObject req, JSONObject body) throws JSONException {
        if (path.equals("result")) {
            JSONObject job = pending.remove(req.optString("tid"));
            if (job == null) return "5001";
            if ("SUCCESS".equals(req.optString("card_result"))) {
                Map<String, Issued> card = card(job.optString("iccid"));
                String aid = job.optString("aid");
                switch (job.optString("op")) {
                    case "ISSUE_APPLET":
                        Issued issued = new Issued();
                        issued.version = job.optString("version");
                        card.put(aid, issued);
                        break;
                    case "DELETE_APPLET":
                        card.remove(aid);
                        break;
                    default:
                        if (card.containsKey(aid)) card.get(aid).lifeCycle = job.optString("life_cycle");
                }
                if (card.containsKey(aid)) card.get(aid).tid = req.optString("tid");
            }
            return "0000";
        }
        String aid = req.optString("aid");
        Product product = catalogue.get(aid);
        if (product == null) return "5004";
        String select = "00A40400" + lv(UsimCard.ISD_AID);
        String command;
        switch (req.optString("op")) {
            case "ISSUE_APPLET": {
                String version = req.optString("extra", product.version);
                req.put("version", version);
                // INSTALL [for install and make selectable]: load file, module, applet AID, privileges, C9 parameters, token
                String data = lv(aid) + lv(aid) + lv(aid) + "0100" + lv("C9" + lv(hex(version))) + "00";
                command = "80E60C00" + lv(data);
                break;
            }
            case "DELETE_APPLET":
                command = "80E40000" + lv("4F" + lv(aid));
                break;
            case "LOCK_APPLET":
            case "BLOCKING_APPLET":
                req.put("life_cycle", "LOCKED");
                command = "80F04083" + lv(aid);
                break;
            case "UNLOCK_APPLET":
            case "ENABLE_APPLET":
                req.put("life_cycle", "INSTALLED");
                command = "80F04007" + lv(aid);
                break;
            default:
                return "5005";
        }
        String tid = String.format("T%08d", ++tids);
        pending.put(tid, req);
        body.put("tid", tid).put("apdus", new JSONArray().put(select).put(command));
        return "0000";
    }

    /** Hex length byte + hex value. */
    private static String lv(String hexValue) {
        return String.format("%02X", hexValue.length() / 2) + hexValue;
    }

    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}

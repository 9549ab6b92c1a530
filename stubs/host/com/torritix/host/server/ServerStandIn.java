/*
 * Stand-in for the app's backend server, which can't be had here (shared/notes/server.md). An HTTP
 * server on 127.0.0.1 (the JDK's HttpServer) that answers the Interfaces commands, the upgrade's
 * apk_update/apk_download, the file and picture downloads and the payment platform's notify_url.
 * It keeps its data in seed.json beside it (staff, cards, departments, companies, doors, authorities,
 * attendance, bills, offers, messages, the release) plus what requests change, and computes every
 * answer from them. Answers are GBK, as okio.OkHttpUtil reads them. A new booking notifies its
 * approver, an approval or refusal its booker, through the push service (JPushInterface.deliver).
 */
package com.torritix.host.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torritix.entranceguard.http.ServerAddress;

import cn.jpush.android.api.JPushInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

import org.robolectric.RuntimeEnvironment;

public final class ServerStandIn {
    private static final Charset GBK = Charset.forName("GBK");
    private static final Map<String, String> MEMO = Map.of("000", "OK", "002", "参数错误", "003", "没有记录",
            "004", "已预约或已拒绝", "005", "卡未登记", "006", "没有查询权限", "MMM", "服务器错误");

    private final HttpServer http;
    private final JsonObject data;
    private final PrivateKey privateKey;
    /** GDCA.getRand's sessions: sessionid -> cardno, publickey, challenge */
    private final Map<Integer, JsonObject> sessions = new HashMap<>();
    /** GDCA.verifySign's randnum -> cardno */
    private final Map<String, String> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    private ServerStandIn() throws Exception {
        try (InputStream in = ServerStandIn.class.getResourceAsStream("seed.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(data.get("privatekey").getAsString())));
        for (JsonElement e : data.getAsJsonArray("attendance")) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, e.getAsJsonObject().get("day").getAsInt());
            e.getAsJsonObject().addProperty("date", new SimpleDateFormat("yyyyMMdd").format(day.getTime()));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1 on a free port and points the app's server setting at it. */
    public static ServerStandIn start() throws Exception {
        ServerStandIn server = new ServerStandIn();
        server.http.start();
        System.setProperty(ServerAddress.PROPERTY, server.url());
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Stops answering; the setting still points here, so later calls fail as with a server that is down. */
    public void stop() {
        http.stop(0);
    }

    /** The live data: the seed's arrays plus orders, swipes and payments as requests changed them. */
    public JsonObject state() {
        return data;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] answer;
        try {
            if (path.startsWith("/files/")) {
                answer = file(path.substring(7));
            } else if (path.equals("/notify")) {
                answer = notifyPaid(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else {
                Map<String, String> form = form(body, ex.getRequestHeaders().getFirst("Content-Type"));
                answer = (path.startsWith("/door/index.php/Interfaces")
                        ? command(form.get("cmd"), JsonParser.parseString(form.get("prm")).getAsJsonObject())
                        : upgrade(form)).toString().getBytes(GBK);
            }
        } catch (Exception e) {
            answer = "EEE,SYSTEM ERROR!!!".getBytes(GBK);
        }
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        }
        ex.close();
    }

    private static Map<String, String> form(byte[] body, String type) throws IOException {
        String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "UTF-8";
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
        return form;
    }

    private byte[] file(String name) throws IOException {
        try (InputStream in = name.contains("/") ? null : ServerStandIn.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private JsonElement command(String cmd, JsonObject prm) throws Exception {
        if ("GDCA.getRand".equals(cmd)) {
            return getRand(prm);
        } else if ("GDCA.verifySign".equals(cmd)) {
            return verifySign(prm);
        }
        String cardno = tokens.get(str(prm, "randnum"));
        JsonObject staff = cardno != null && cardno.equals(str(prm, "casimid")) ? find("staff", "cardno", cardno) : null;
        if (staff == null) {
            return answer("002", null);
        }
        boolean manager = staff.get("jobtitle").getAsInt() >= 3;
        String staffid = str(staff, "staffid");
        JsonArray rows = new JsonArray();
        switch (cmd) {
            case "Authority.uploadRecord":
                return uploadRecord(cardno, prm.getAsJsonArray("record").get(0).getAsJsonObject().get("0").getAsString());
            case "Authority.getAuthorityList": {
                for (JsonObject a : all("authorities", "cardno", cardno)) {
                    JsonObject row = copy(a, "doorid", "starttime", "finaltime", "remainnum");
                    row.addProperty("doorintro", str(find("doors", "doorid", str(a, "doorid")), "doorintro"));
                    rows.add(row);
                }
                JsonObject answer = answer(rows.size() == 0 ? "003" : "000", rows);
                answer.addProperty("flag", "1");
                return answer;
            }
            case "Authority.updateAuthStatus":
                return answer("000", null);
            case "Company.getCompanyInfoN":
                for (JsonObject c : all("companies", null, null)) {
                    rows.add(copy(c, "companyid", "companyname"));
                }
                return page(rows, prm);
            case "Company.getCompanyInfoById": {
                JsonObject c = find("companies", "companyid", str(prm, "companyid"));
                if (c == null) {
                    return answer("003", rows);
                }
                JsonObject row = copy(c, "companyid", "companyname", "companytelno", "companyaddr", "companyintro");
                row.addProperty("logopath", host() + "/files/" + str(c, "logo"));
                rows.add(row);
                return answer("000", rows);
            }
            case "Department.getDepartmentInfoN":
                for (JsonObject d : all("departments", null, null)) {
                    rows.add(d);
                }
                return page(rows, prm);
            case "Order.outboundOrder":
                return order(staff, "2", "companyid", "companies", "companyname", prm);
            case "Order.internalOrder":
                return order(staff, "1", "departid", "departments", "departname", prm);
            case "Order.getOrderInfoN":
                for (JsonObject o : all("orders", "booker", staffid)) {
                    if (str(o, "orderflag").equals(str(prm, "orderflag")) && inDates(str(o, "ordertime"), prm)) {
                        JsonObject row = copy(o, "orderid", "destination", "orderflag", "companyid", "ordername", "ordertime");
                        row.addProperty("status", status(o));
                        rows.add(row);
                    }
                }
                return page(rows, prm);
            case "Order.getImpowerRecordN":
                if (!manager) {
                    return answer("006", null);
                }
                for (JsonObject o : all("orders", "approver", staffid)) {
                    String status = status(o);
                    if (str(o, "orderflag").equals(str(prm, "flag")) && inDates(str(o, "ordertime"), prm)
                            && ("%".equals(str(prm, "status")) || status.equals(str(prm, "status")))) {
                        JsonObject row = copy(o, "orderid", "ordername", "destination");
                        String t = str(o, "ordertime");
                        row.addProperty("status", status);
                        row.addProperty("date", t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8));
                        row.addProperty("time", t.substring(9, 11) + ":" + t.substring(11, 13));
                        rows.add(row);
                    }
                }
                return page(rows, prm);
            case "Order.getOrderInfoByid": {
                JsonObject o = find("orders", "orderid", str(prm, "orderid"));
                if (o == null) {
                    return answer("003", rows);
                } else if (!staffid.equals(str(o, "approver")) && !staffid.equals(str(o, "booker"))) {
                    return answer("006", null);
                }
                JsonObject row = copy(o, "orderid", "ordername", "ordersex", "ordertelno", "ordertime", "destination");
                row.addProperty("status", status(o));
                row.addProperty("staffpic", host() + "/files/" + str(find("staff", "staffid", str(o, "booker")), "pic"));
                rows.add(row);
                return answer("000", rows);
            }
            case "Order.Approve": {
                JsonObject o = find("orders", "orderid", str(prm, "orderid"));
                String flag = str(prm, "flag");
                if (o == null || !("Y".equals(flag) || "N".equals(flag))) {
                    return answer("002", null);
                } else if (!staffid.equals(str(o, "approver")) || !"0".equals(status(o))) {
                    return answer("004", null);
                }
                o.addProperty("status", "Y".equals(flag) ? "1" : "3");
                o.addProperty("time", str(prm, "time"));
                push(str(find("staff", "staffid", str(o, "booker")), "cardno"), "Y".equals(flag) ? "0" : "3", o);
                return answer("000", null);
            }
            case "Attendance.getPersonalRecord":
                return attendance(List.of(staff), prm, false);
            case "Attendance.getDepartRecord":
                return manager ? attendance(all("staff", "departid", str(prm, "departid")), prm, true) : answer("006", null);
            case "Activity.getActivityN":
                for (JsonObject a : all("activities", null, null)) {
                    JsonObject row = copy(a, "acID", "intro", "detail");
                    row.addProperty("logo", url() + "/files/" + str(a, "logo"));
                    rows.add(row);
                }
                return page(rows, prm);
            case "Activity.getActivityByID": {
                JsonObject a = find("activities", "acID", str(prm, "acID"));
                if (a == null) {
                    return answer("003", rows);
                }
                JsonObject row = copy(a, "acname", "detail");
                row.addProperty("picurl", url() + "/files/" + str(a, "picurl"));
                rows.add(row);
                return answer("000", rows);
            }
            case "CompanyMessage.getMessageN":
                for (JsonObject m : all("messages", "companyid", str(staff, "companyid"))) {
                    JsonObject row = copy(m, "cmID", "cmname", "cmintro", "companyid", "createtime");
                    row.addProperty("weburl", url() + "/files/" + str(m, "weburl"));
                    rows.add(row);
                }
                return page(rows, prm);
            case "Huafee.getBillList": {
                for (JsonObject b : all("bills", "cardno", cardno)) {
                    rows.add(copy(b, "billid", "callno", "yearmon", "amount", "status", "create_time", "oper_code", "pay_time", "detail"));
                }
                if (rows.size() > 0) {
                    return answer("000", rows);
                }
                JsonObject answer = answer("003", rows);
                JsonObject callno = new JsonObject();
                callno.add("callno", staff.get("stafftelno"));
                JsonArray addmsg = new JsonArray();
                addmsg.add(callno);
                answer.add("return_addmsg", addmsg);
                return answer;
            }
            case "Huafee.payBillRequest":
                return payBillRequest(staff, prm);
            case "Huafee.getLLUserid": {
                JsonObject row = new JsonObject();
                row.addProperty("user_id", staffid);
                rows.add(row);
                return answer("000", rows);
            }
            case "Safe.resetDomainPwd": {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                String old = new String(cipher.doFinal(Base64.getDecoder().decode(str(prm, "domainpwd"))), StandardCharsets.UTF_8);
                String now = new String(cipher.doFinal(Base64.getDecoder().decode(str(prm, "newdomainpwd"))), StandardCharsets.UTF_8);
                if (!old.equals(str(staff, "domainpwd"))) {
                    return answer("002", null);
                }
                staff.addProperty("domainpwd", now);
                return answer("000", null);
            }
            default:
                return answer("002", null);
        }
    }

    private JsonElement getRand(JsonObject prm) throws GeneralSecurityException {
        cardKey(str(prm, "publickey"));
        byte[] challenge = new byte[32];
        random.nextBytes(challenge);
        JsonObject session = copy(prm, "cardno", "publickey");
        session.addProperty("challenge", Base64.getEncoder().encodeToString(challenge));
        int sessionid = nextId++;
        sessions.put(sessionid, session);
        JsonObject row = new JsonObject();
        row.addProperty("random_string", str(session, "challenge"));
        row.addProperty("sessionid", sessionid);
        return answer("000", row);
    }

    /** The card signs with its private key over PKCS#1 type-1 padding: undone with the key the card sent. */
    private JsonElement verifySign(JsonObject prm) throws GeneralSecurityException {
        String cardno = str(prm, "cardno");
        JsonObject staff = find("staff", "cardno", cardno);
        if (staff == null) {
            return answer("005", null);
        }
        JsonObject session = sessions.remove(prm.get("sessionid").getAsInt());
        byte[] signed = null;
        if (session != null && cardno.equals(str(session, "cardno"))) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, cardKey(str(session, "publickey")));
            try {
                signed = cipher.doFinal(Base64.getDecoder().decode(str(prm, "ciphertext")));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                signed = null;
            }
        }
        if (signed == null || !Arrays.equals(signed, Base64.getDecoder().decode(str(session, "challenge")))) {
            return answer("MMM", null);
        }
        String randnum = new BigInteger(64, random).toString(16);
        tokens.put(randnum, cardno);
        JsonObject row = copy(staff, "staffid", "staffname", "staffsex", "stafftelno", "departid", "companyid", "jobtitle");
        row.addProperty("randnum", randnum);
        row.addProperty("casimid", cardno);
        row.addProperty("departname", str(find("departments", "departid", str(staff, "departid")), "departname"));
        row.addProperty("companyname", str(find("companies", "companyid", str(staff, "companyid")), "companyname"));
        row.addProperty("staffpic", host() + "/files/" + str(staff, "pic"));
        return answer("000", row);
    }

    /** The card's public key as it hands it over: hex of the modulus, then the exponent in 4 bytes. */
    private static PublicKey cardKey(String hex) throws GeneralSecurityException {
        int split = hex.length() - 8;
        return KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(hex.substring(0, split), 16), new BigInteger(hex.substring(split), 16)));
    }

    /**
     * Stores the 8-byte swipe records. The respond is what TaskFactory.UpdateResponse writes to the card's
     * swipe-count area: the 2-byte count of swipes still to upload, "0000" once all are stored here.
     */
    private JsonElement uploadRecord(String cardno, String hex) {
        if (hex.isEmpty() || hex.length() % 16 != 0 || !hex.matches("[0-9A-Fa-f]+")) {
            JsonObject answer = answer("002", null);
            answer.addProperty("return_addmsg", "开锁记录格式错误");
            return answer;
        }
        for (int i = 0; i < hex.length(); i += 16) {
            JsonObject swipe = new JsonObject();
            swipe.addProperty("cardno", cardno);
            swipe.addProperty("record", hex.substring(i, i + 16).toUpperCase());
            data.getAsJsonArray("swipes").add(swipe);
        }
        JsonArray rows = new JsonArray();
        JsonObject row = new JsonObject();
        row.addProperty("respond", "0000");
        rows.add(row);
        return answer("000", rows);
    }

    /** A booking: the target's manager (jobtitle >= 3) approves it; the same booking twice is 004. */
    private JsonElement order(JsonObject staff, String flag, String key, String targets, String nameKey, JsonObject prm) {
        JsonObject target = find(targets, key, str(prm, key));
        JsonObject approver = null;
        for (JsonObject s : all("staff", key, str(prm, key))) {
            if (s.get("jobtitle").getAsInt() >= 3) {
                approver = s;
            }
        }
        if (target == null || approver == null || str(prm, "ordername") == null || str(prm, "ordertime") == null) {
            return answer("002", null);
        }
        for (JsonObject o : all("orders", "booker", str(staff, "staffid"))) {
            if (flag.equals(str(o, "orderflag")) && str(prm, key).equals(str(o, key))
                    && str(prm, "ordername").equals(str(o, "ordername")) && str(prm, "ordertime").equals(str(o, "ordertime"))) {
                return answer("004", null);
            }
        }
        JsonObject o = copy(prm, key, "ordername", "ordersex", "ordercompany", "orderdepartid", "ordertelno", "ordertime");
        o.addProperty("orderid", String.valueOf(data.getAsJsonArray("orders").size() + 1));
        o.addProperty("orderflag", flag);
        o.addProperty("booker", str(staff, "staffid"));
        o.addProperty("approver", str(approver, "staffid"));
        o.addProperty("destination", str(target, nameKey));
        o.addProperty("status", "0");
        data.getAsJsonArray("orders").add(o);
        push(str(approver, "cardno"), "1", o);
        return answer("000", null);
    }

    /** A push notification to the card's alias, as MyReceiver reads it: 1 a booking to approve, 0 approved, 3 refused. */
    private static void push(String cardno, String type, JsonObject order) {
        JPushInterface.deliver(RuntimeEnvironment.getApplication(), cardno, JPushInterface.ACTION_NOTIFICATION_RECEIVED,
                "{\"type\":\"" + type + "\",\"txt\":{\"orderid\":\"" + str(order, "orderid") + "\"}}");
    }

    /** 0 waiting, 1 usable, 3 refused; a waiting or usable order whose day has passed is 2 (expired). */
    private static String status(JsonObject order) {
        String status = str(order, "status");
        boolean past = str(order, "ordertime").substring(0, 8).compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) < 0;
        return past && !"3".equals(status) ? "2" : status;
    }

    private JsonElement attendance(List<JsonObject> staff, JsonObject prm, boolean withName) {
        JsonArray rows = new JsonArray();
        for (JsonObject s : staff) {
            for (JsonObject a : all("attendance", "staffid", str(s, "staffid"))) {
                String date = str(a, "date");
                if (inDates(date, prm) && ("*".equals(str(prm, "status")) || str(a, "status").equals(str(prm, "status")))) {
                    JsonObject row = copy(a, "status", "time");
                    Calendar day = Calendar.getInstance();
                    day.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
                            Integer.parseInt(date.substring(6, 8)));
                    row.addProperty("date", date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8)
                            + "(周" + "日一二三四五六".charAt(day.get(Calendar.DAY_OF_WEEK) - 1) + ")");
                    if (withName) {
                        row.addProperty("staffname", str(s, "staffname"));
                    }
                    rows.add(row);
                }
            }
        }
        return page(rows, prm);
    }

    /** A payment order over the user's unpaid bills, signed (SHA1withRSA) with the server's key. */
    private JsonElement payBillRequest(JsonObject staff, JsonObject prm) throws GeneralSecurityException {
        List<JsonObject> bills = new ArrayList<>();
        double money = 0;
        for (JsonElement id : prm.getAsJsonArray("billid")) {
            JsonObject bill = find("bills", "billid", id.getAsString());
            if (bill == null || !str(bill, "cardno").equals(str(staff, "cardno")) || !"0".equals(str(bill, "status"))) {
                bills.clear();
                break;
            }
            bills.add(bill);
            money += Double.parseDouble(str(bill, "amount"));
        }
        if (bills.isEmpty()) {
            JsonObject answer = answer("002", null);
            answer.addProperty("flag", "002");
            return answer;
        }
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        Map<String, String> order = new TreeMap<>();
        order.put("oid_partner", str(data, "partner"));
        order.put("sign_type", "RSA");
        order.put("busi_partner", "101001");
        order.put("no_order", now + nextId++);
        order.put("dt_order", now);
        order.put("name_goods", "话费");
        order.put("info_order", "话费账单" + bills.size() + "笔");
        order.put("money_order", String.format("%.2f", money));
        order.put("notify_url", url() + "/notify");
        order.put("valid_order", "30");
        order.put("risk_item", "{\"user_info_mercht_userno\":\"" + str(staff, "staffid") + "\"}");
        order.put("user_id", str(staff, "staffid"));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : order.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(privateKey);
        signer.update(signed.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject row = new JsonObject();
        order.forEach(row::addProperty);
        row.addProperty("sign", Base64.getEncoder().encodeToString(signer.sign()));
        JsonObject payment = copy(row, "no_order", "money_order");
        JsonArray ids = new JsonArray();
        bills.forEach(b -> ids.add(b.get("billid")));
        payment.add("billid", ids);
        data.getAsJsonArray("payments").add(payment);
        JsonObject answer = answer("000", row);
        answer.addProperty("flag", "000");
        return answer;
    }

    /** The payment platform's call to notify_url: result_pay SUCCESS with the order's amount marks its bills paid. */
    private byte[] notifyPaid(JsonObject notice) {
        JsonObject payment = find("payments", "no_order", str(notice, "no_order"));
        boolean paid = payment != null && "SUCCESS".equals(str(notice, "result_pay"))
                && str(payment, "money_order").equals(str(notice, "money_order"));
        if (paid) {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            for (JsonElement id : payment.getAsJsonArray("billid")) {
                JsonObject bill = find("bills", "billid", id.getAsString());
                bill.addProperty("status", "1");
                bill.addProperty("pay_time", now);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ret_code", paid ? "0000" : "9999");
        answer.addProperty("ret_msg", paid ? "交易成功" : "交易失败");
        return answer.toString().getBytes(GBK);
    }

    /** The upgrade: apk_update offers the release if it is newer than the app's version; apk_download gives its file. */
    private JsonElement upgrade(Map<String, String> form) throws IOException {
        JsonObject release = data.getAsJsonObject("release");
        String file = str(release, "file");
        if ("apk_update".equals(form.get("act"))) {
            JsonObject app = JsonParser.parseString(form.get("value")).getAsJsonArray().get(0).getAsJsonObject();
            JsonArray offer = new JsonArray();
            if (str(release, "package_name").equals(str(app, "package_name"))
                    && release.get("version_code").getAsInt() > app.get("app_version_code").getAsInt()) {
                JsonObject row = copy(release, "id");
                row.addProperty("app_size", String.valueOf(file(file).length));
                offer.add(row);
            }
            return offer;
        }
        JsonObject answer = new JsonObject();
        if ("apk_download".equals(form.get("act")) && str(release, "id").equals(form.get("id"))) {
            answer.addProperty("spk_url", url() + "/files/" + file);
        }
        return answer;
    }

    private JsonObject answer(String code, JsonElement rows) {
        JsonObject result = new JsonObject();
        result.addProperty("result_code", code);
        result.addProperty("result_memo", MEMO.get(code));
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        if (rows != null) {
            answer.addProperty("countnum", rows.isJsonArray() ? rows.getAsJsonArray().size() : 1);
            answer.add("data", rows);
        }
        return answer;
    }

    /** startline/countline ("*" = all); 003 where nothing is left. */
    private JsonObject page(JsonArray rows, JsonObject prm) {
        String start = str(prm, "startline");
        String count = str(prm, "countline");
        int from = start == null || "*".equals(start) ? 0 : Integer.parseInt(start);
        int n = count == null || "*".equals(count) ? rows.size() : Integer.parseInt(count);
        JsonArray page = new JsonArray();
        for (int i = from; i < rows.size() && i < from + n; i++) {
            page.add(rows.get(i));
        }
        return answer(page.size() == 0 ? "003" : "000", page);
    }

    /** starttime/finaltime (yyyyMMdd) bound the day a value starts with; "*" or none leaves that end open. */
    private static boolean inDates(String value, JsonObject prm) {
        String day = value.substring(0, 8);
        String start = str(prm, "starttime");
        String end = str(prm, "finaltime");
        return (start == null || "*".equals(start) || day.compareTo(start) >= 0)
                && (end == null || "*".equals(end) || day.compareTo(end) <= 0);
    }

    private List<JsonObject> all(String array, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(array)) {
            if (key == null || (value != null && value.equals(str(e.getAsJsonObject(), key)))) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private JsonObject find(String array, String key, String value) {
        List<JsonObject> found = all(array, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
        return to;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private String host() {
        return "127.0.0.1:" + port();
    }
}

// Stand-in for the game's servers: the game API under GAME_URL (GameUtil's URLs), the fusion API
// (Constant.Api) and the account API (UserManager). One small HTTP server on a loopback port that
// works from what it is sent: it keeps the accounts registered with it, checks passwords, makes
// order ids and echoes order fields back. Tests and the example start it; nothing else calls it.
package com.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.beltaren.gp.utils.AesCipher;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {

    private final HttpServer server;
    /** The last fields each path was sent, by path (e.g. "upgrade.php"). */
    private final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /** What this game's server is set up with: its Play key, its current version, its switches. */
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    // game API: Google Play orders: the orders made, by ey_order_id; the Google orders credited
    private final Map<String, Map<String, String>> googleOrders = new ConcurrentHashMap<>();
    private final Map<String, String> googleCredited = new ConcurrentHashMap<>();

    private GameServer() throws IOException {
        settings.put("googlekey", "local-play-key");
        settings.put("version", "1.0");
        settings.put("urlBuildid", "vn.callevex.daichienthanma");
        settings.put("isUpdate", "0");
        settings.put("isShowBanner", "0");
        settings.put("isLoginBtn", "1");
        settings.put("is_fbbutton", "1");
        settings.put("isShowFloat", "0");
        settings.put("thirdPay", "1");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port. */
    public static GameServer start() throws IOException {
        return new GameServer();
    }

    /** The base URL, ending in "/", that GAME_URL points at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The fields of the last request to a path, or null if none came. */
    public Map<String, String> last(String path) {
        return received.get(path);
    }

    /** How many requests a path has had. */
    public int hits(String path) {
        Integer n = hits.get(path);
        return n == null ? 0 : n;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        received.put(path, params);
        hits.merge(path, 1, Integer::sum);
        String reply;
        try {
            reply = answer(path, params);
        } catch (JSONException e) {
            reply = null;
        }
        byte[] body = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(String path, Map<String, String> p) throws JSONException {
        JSONObject json = new JSONObject();
        switch (path) {
            // game API: initialization
            case "googlekey.php":
                json.put("Status", "1").put("googlekey", settings.get("googlekey"));
                break;
            case "upgrade.php":
                boolean old = !settings.get("version").equals(p.get("version"));
                json.put("Status", old ? "1" : "0").put("switch", old ? "1" : "0")
                        .put("uprDesc", "Version " + settings.get("version") + " is out")
                        .put("urlBuildid", settings.get("urlBuildid")).put("isUpdate", settings.get("isUpdate"))
                        .put("isShowBanner", settings.get("isShowBanner")).put("isLoginBtn", settings.get("isLoginBtn"))
                        .put("is_fbbutton", settings.get("is_fbbutton")).put("isShowFloat", settings.get("isShowFloat"))
                        .put("thirdPay", settings.get("thirdPay"));
                break;
            // game API: role activation, Facebook rewards, device info
            case "activeinfo.php":
                if (!hasAll(p, "gameid", "uid", "serverid", "roleid")) {
                    json.put("Status", "0").put("Code", "missing role");
                    break;
                }
                activeRoles.add(p.get("uid") + "/" + p.get("serverid") + "/" + p.get("roleid"));
                json.put("Status", "1");
                for (String flag : new String[] {"Share", "Invite", "Like", "cnpaymentflag", "rateflag", "paymentflag", "fbflag"}) {
                    json.put(flag, settings.getOrDefault(flag, "1"));
                }
                json.put("topup_limit", settings.getOrDefault("topup_limit", "0"));
                break;
            case "fbactiveinfo.php":
                if (!activeRoles.contains(p.get("uid") + "/" + p.get("serverid") + "/" + p.get("roleid"))) {
                    json.put("Status", "0").put("Code", "role not activated");
                    break;
                }
                json.put("Status", "1").put("Share", settings.getOrDefault("Share", "1"))
                        .put("Invite", settings.getOrDefault("Invite", "1")).put("Like", settings.getOrDefault("Like", "1"));
                break;
            case "pushHdInfo.php":
                if (!hasAll(p, "gameid", "devicetype")) {
                    json.put("Status", "0").put("Code", "missing device");
                    break;
                }
                json.put("Status", "1");
                break;

            // game API: login, registration, Facebook binding
            case "authorize.php":
            case "reg.php": {
                String name = p.getOrDefault("Username", "");
                String password = decrypt(p.get("Password"));
                String[] account = accounts.get(name);
                if (p.getOrDefault("Client_id", "").isEmpty()) {
                    json.put("Status", "0").put("Code", "102").put("message", "No game id");
                } else if (!name.matches("[A-Za-z0-9_]{4,20}")) {
                    json.put("Status", "0").put("Code", "101").put("message", "A user name has 4 to 20 letters, digits or _");
                } else if (password.length() < 6 || password.length() > 20) {
                    json.put("Status", "0").put("Code", "103").put("message", "A password has 6 to 20 characters");
                } else if (path.equals("reg.php") && account != null) {
                    json.put("Status", "0").put("Code", "105").put("message", "The user name " + name + " is taken");
                } else if (path.equals("authorize.php") && account == null) {
                    json.put("Status", "0").put("Code", "201").put("message", name + " is not registered");
                } else if (path.equals("authorize.php") && !account[0].equals(password)) {
                    json.put("Status", "0").put("Code", "202").put("message", "Wrong password");
                } else {
                    if (account == null) {
                        account = new String[] {password, String.valueOf(nextUid.incrementAndGet())};
                        accounts.put(name, account);
                    }
                    json.put("Status", "1").put("Code", "100").put("Uid", account[1])
                            .put("Access_token", UUID.randomUUID().toString());
                }
                break;
            }
            case "getmypwd.php":
                if (accounts.containsKey(p.getOrDefault("Username", ""))) {
                    json.put("Status", "1").put("Code", "100")
                            .put("message", "The password of " + p.get("Username") + " has been sent to the email bound to it");
                } else {
                    json.put("Status", "0").put("Code", "201").put("message", p.get("Username") + " is not registered");
                }
                break;
            case "bindfacebook.php": {
                String token = p.getOrDefault("Access_token", "");
                if (token.isEmpty()) {
                    json.put("Status", "0").put("Code", "101").put("message", "No Facebook token");
                } else {
                    String uid = facebookAccounts.get(token);
                    json.put("Status", "1").put("Code", "100").put("isregit", uid == null ? "1" : "0");
                    if (uid == null) {
                        uid = String.valueOf(nextUid.incrementAndGet());
                        facebookAccounts.put(token, uid);
                    }
                    json.put("Uid", uid);
                }
                break;
            }
            case "storefacebook.php":
                boolean stored = !p.getOrDefault("id", "").isEmpty();
                json.put("Status", stored ? "1" : "0").put("Code", stored ? "100" : "101");
                break;
            case "getlocallist.php":
                boolean known = !p.getOrDefault("gameid", "").isEmpty();
                json.put("Status", known ? "1" : "0").put("Local", settings.getOrDefault("local", "1"));
                break;
            case "getlocalcurrency.php":
                boolean game = !p.getOrDefault("gameid", "").isEmpty();
                json.put("Status", game ? "1" : "0").put("Code", settings.getOrDefault("localCurrency", "0"));
                break;

            // game API: Google Play orders
            case "v2/payment/google_order.php": {
                Map<String, String> order = orderInfo(p.get("order_info"));
                if (!hasAll(order, "game_id", "user_id", "server_id", "role_id", "cp_order_id", "sku", "amount")) {
                    json.put("status", "0").put("code", "400").put("message", "missing order fields");
                    break;
                }
                String eyOrderId = "EY" + System.currentTimeMillis() + "_" + (googleOrders.size() + 1);
                googleOrders.put(eyOrderId, order);
                json.put("status", "1").put("code", "100").put("message", "order created")
                        .put("data", new JSONObject().put("ey_order_id", eyOrderId).put("cp_order_id", order.get("cp_order_id"))
                                .put("sku", order.get("sku")).put("amount", order.get("amount")));
                break;
            }
            case "v2/payment/google_callback.php": {
                Map<String, String> paid = orderInfo(p.get("order_info"));
                Map<String, String> order = googleOrders.get(String.valueOf(paid.get("ey_order_id")));
                if (order == null || !order.get("sku").equals(paid.get("Sku"))) {
                    json.put("status", "0").put("code", "404").put("message", "no such order");
                } else if (googleCredited.putIfAbsent(String.valueOf(paid.get("Gorid")), order.get("cp_order_id")) != null) {
                    json.put("status", "0").put("code", "409").put("message", "order already credited");
                } else {
                    json.put("status", "1").put("code", "100").put("message", "credited")
                            .put("data", new JSONObject().put("cp_order_id", order.get("cp_order_id")).put("amount", order.get("amount")));
                }
                break;
            }
            case "googlePayNotify.php": {
                boolean complete = hasAll(p, "gameid", "serverid", "roleid", "uid", "p_orderid", "good_id", "receive_data");
                JSONObject purchase = complete ? new JSONObject(new AesCipher().decrypt(p.get("receive_data"))) : null;
                String sku = complete ? new AesCipher().decrypt(p.get("good_id")) : null;
                String code = !complete ? "401" : !sku.equals(purchase.optString("productId")) ? "402"
                        : purchase.optInt("purchaseState", -1) != 0 ? "403" : "100";
                json.put("Status", "100".equals(code) ? "1" : "0").put("Code", code).put("p_orderid", p.get("p_orderid"));
                if ("100".equals(code)) {
                    json.put("amount", settings.get("price." + sku)).put("Lnorderid", "LN" + purchase.optString("orderId"));
                }
                break;
            }

            // game API: pay lists
            case "paylimit.php": {
                // payload: the AES text of the fields' map ("{gameid=1618, userid=...}"), keyed as AesCipher keys it
                Map<String, String> payer = new HashMap<>();
                try {
                    javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
                    aes.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(java.security.MessageDigest
                            .getInstance("SHA-256").digest("YOUR_AES_PASSPHRASE".getBytes(StandardCharsets.UTF_8)), "AES"),
                            new javax.crypto.spec.IvParameterSpec(new byte[16]));
                    String fields = new String(aes.doFinal(java.util.Base64.getMimeDecoder().decode(p.get("payload"))), StandardCharsets.UTF_8);
                    for (String pair : fields.substring(1, fields.length() - 1).split(", ")) {
                        payer.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                    }
                } catch (Exception e) {
                    json.put("Code", "400").put("Tips", "bad payload");
                    break;
                }
                // a limit is set per user id: settings "paylimit.<userid>" holds its message
                String tips = settings.get("paylimit." + payer.get("userid"));
                json.put("Code", tips == null ? "200" : "300").put("Tips", tips == null ? "" : tips);
                break;
            }
            case "getMapped.php":
            case "getRechange.php": {
                // Google Play items for getMapped.php, the bank or wallet items for getRechange.php (channel)
                String channel = path.equals("getMapped.php") ? "google" : p.get("channel");
                String gameId = p.get("gameid");
                boolean listed = gameId != null && !gameId.isEmpty()
                        && ("google".equals(channel) || "bank".equals(channel) || "wallet".equals(channel));
                org.json.JSONArray items = new org.json.JSONArray();
                for (String money : settings.getOrDefault("prices." + channel, "22000,109000,219000").split(",")) {
                    items.put(new JSONObject().put("amount", Integer.parseInt(money) / 100 + " gems").put("money", money)
                            .put("currency", "VND").put("goodId", gameId + "." + channel + "." + money));
                }
                json.put("status", listed ? "1" : "0").put("isSwitch", settings.getOrDefault("isSwitch", "1"))
                        .put("list", listed ? items : new org.json.JSONArray()).put("banklabel", "Bank transfer");
                // the pay pages' addresses that the real server hands over (this stand-in serves no pages)
                for (String page : new String[] {"bank", "wallet", "card", "sms", "vimomo"}) {
                    json.put(page + "_url", url() + "pay/" + page + ".php");
                }
                break;
            }

            // game API: free purchase
            case "freepurchase.php": {
                // what this uid/roleid was granted ("1" a refund, "2" a gift pack) rules out the other
                String granted = settings.get("freepurchase/" + p.get("uid") + "/" + p.get("roleid"));
                json.put("Status", "1").put("pic", settings.get("freePurchasePic"))
                        .put("refund_status", granted == null ? "1" : "1".equals(granted) ? "2" : "0")
                        .put("giftpack_status", granted == null ? "1" : "2".equals(granted) ? "2" : "0");
                break;
            }
            case "freepurchaserefund.php": {
                String type = p.get("type");
                if (!"1".equals(type) && !"2".equals(type) || p.getOrDefault("uid", "").isEmpty() || p.getOrDefault("roleid", "").isEmpty()) {
                    json.put("Status", "0").put("Msg", "bad request");
                } else if (settings.putIfAbsent("freepurchase/" + p.get("uid") + "/" + p.get("roleid"), type) != null) {
                    json.put("Status", "0").put("Msg", "already granted");
                } else {
                    json.put("Status", "1").put("Msg", "1".equals(type) ? "refunded" : "gift pack sent");
                }
                break;
            }

            // game API: gifts
            case "fbshare.php": {
                // the share event; settings "shareEvent" = "0" means none runs now. sendpack and
                // shareid mark this role's gift sent; isend tells it.
                String role = p.get("uid") + "/" + p.get("serverid") + "/" + p.get("roleid");
                if (p.get("uid") == null || p.get("uid").isEmpty()) {
                    json.put("Status", "0").put("Code", "uid is empty");
                } else if ("0".equals(settings.get("shareEvent"))) {
                    json.put("Status", "1");
                } else if (p.containsKey("sendpack") && !"1".equals(p.get("shareid"))) {
                    json.put("Status", "0").put("Code", "no share event " + p.get("shareid"));
                } else {
                    if ("1".equals(p.get("sendpack"))) {
                        settings.put("shareSent:" + role, "1");
                    }
                    json.put("Status", "2").put("id", "1").put("title", "Share gift").put("atitle", "Share the game")
                            .put("comtent", "Share the game on Facebook for a gift pack")
                            .put("sharelink", url() + "event/share").put("sharepic", url() + "event/share.png")
                            .put("sharelogo", url() + "event/logo.png").put("iso", "0")
                            .put("isend", settings.containsKey("shareSent:" + role) ? "1" : "0")
                            .put("shareExplain", "One gift pack for each role that shares the game.");
                }
                break;
            }
            case "fblike.php":
                // the like gifts; settings "likeEvent" = "0" means none runs now
                if (p.get("uid") == null || p.get("uid").isEmpty()) {
                    json.put("Status", "0").put("Code", "uid is empty");
                    break;
                }
                json.put("Status", "0".equals(settings.get("likeEvent")) ? "1" : "2")
                        .put("Explain", "Like the fan page, then collect the gifts in the game mail.")
                        .put("Likelink", "https://www.facebook.com/" + settings.getOrDefault("fanPage", "game.fanpage"));
                org.json.JSONArray gifts = new org.json.JSONArray();
                String[] titles = {"Like gift", "Fan gift"};
                for (int i = 0; i < titles.length; i++) {
                    gifts.put(new JSONObject().put("id", String.valueOf(i + 1)).put("title", titles[i]).put("logo", "")
                            .put("comtent", "Gift pack " + (i + 1) + " for role " + p.get("roleid")).put("complete", "0"));
                }
                json.put("Data", gifts);
                break;

            // fusion API
            case "sdk/app/initialize":
            case "sdk/app/logo":
            case "sdk/user/login":
            case "sdk/pay/request":
            case "sdk/report/bug":
            case "sdk/check/compatupdate": {
                // the app is set up by settings fusion_app_id / fusion_app_key;
                // sign = md5(the other fields sorted by name as k=v joined by & + app key)
                StringBuilder signed = new StringBuilder();
                for (Map.Entry<String, String> e : new java.util.TreeMap<>(p).entrySet()) {
                    if (!e.getKey().equals("sign")) {
                        signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
                    }
                }
                String sign;
                try {
                    sign = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(
                            (signed + settings.getOrDefault("fusion_app_key", "local-fusion-key")).getBytes(StandardCharsets.UTF_8))));
                } catch (java.security.NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
                if (!settings.getOrDefault("fusion_app_id", "1001").equals(p.get("app_id")) || !sign.equals(p.get("sign"))) {
                    json.put("code", 1001).put("msg", "unknown app or bad sign");
                    break;
                }
                JSONObject data = new JSONObject();
                json.put("code", 0).put("msg", "").put("data", data);
                if (path.equals("sdk/app/initialize")) {
                    data.put("app_name", settings.getOrDefault("fusion_app_name", "Local Game"))
                            .put("notice", settings.getOrDefault("fusion_notice", ""));
                } else if (path.equals("sdk/user/login")) {
                    String uid = new JSONObject(p.getOrDefault("data", "{}")).optString("uid");
                    if (uid.isEmpty()) {
                        json.put("code", 1002).put("msg", "no channel uid").remove("data");
                    } else {
                        data.put("uid", p.get("app_id") + "_" + uid).put("token", java.util.UUID.randomUUID().toString());
                    }
                } else if (path.equals("sdk/pay/request")) {
                    if (p.getOrDefault("amount", "").isEmpty() || p.getOrDefault("product_id", "").isEmpty()) {
                        json.put("code", 1003).put("msg", "no amount or product").remove("data");
                    } else {
                        data.put("order_id", "F" + System.currentTimeMillis() + "_" + hits(path))
                                .put("order_name", p.getOrDefault("product_name", "")).put("gold", p.get("amount"))
                                .put("config", new JSONObject().put("ext", p.get("product_id")));
                    }
                } else if (path.equals("sdk/check/compatupdate")) {
                    int min = Integer.parseInt(settings.getOrDefault("fusion_min_version_code", "0"));
                    data.put("force", Integer.parseInt(p.getOrDefault("version_code", "0")) < min ? 1 : 0)
                            .put("url", settings.getOrDefault("fusion_update_url", "market://details?id=" + p.get("package")));
                }
                // sdk/app/logo and sdk/report/bug: what was sent stays in last(path) / hits(path)
                break;
            }

            // account API
            case "sdk/account/init":
                // whether an unbound guest / account is told to bind: settings account_show_guest_bind /
                // account_show_account_bind ("1" yes)
                json.put("code", 0).put("msg", "").put("data", new JSONObject()
                        .put("isShowGuestBind", "1".equals(settings.get("account_show_guest_bind")))
                        .put("isShowAccountBind", "1".equals(settings.get("account_show_account_bind"))));
                break;
            case "sdk/account/guest":
            case "sdk/account/login":
            case "sdk/account/register": {
                // accounts live in settings as "account/<name>" (a JSON object: password, union_uid,
                // login_token, type 12 guest / 11 account, is_bind); a device's guest as "guest/<uuid>"
                String name = p.getOrDefault("account", "");
                if (path.equals("sdk/account/guest")) {
                    if (p.getOrDefault("uuid", "").isEmpty()) {
                        json.put("code", 2001).put("msg", "no device uuid");
                        break;
                    }
                    synchronized (settings) {
                        name = settings.get("guest/" + p.get("uuid"));
                        if (name == null) {
                            name = "guest" + (100000 + hits(path));
                            settings.put("guest/" + p.get("uuid"), name);
                            settings.put("account/" + name, newAccount(java.util.UUID.randomUUID().toString().substring(0, 8), 12));
                        }
                    }
                } else if (path.equals("sdk/account/register")) {
                    String password = p.getOrDefault("password", "");
                    if (!name.matches("[A-Za-z0-9_]{4,20}") || password.length() < 6) {
                        json.put("code", 2002).put("msg", "account must be 4-20 letters or digits, password at least 6 characters");
                    } else if (settings.putIfAbsent("account/" + name, newAccount(password, 11)) != null) {
                        json.put("code", 2003).put("msg", "account already exists");
                    } else {
                        json.put("code", 0).put("msg", "registered");
                    }
                    break;
                } else {
                    String record = settings.get("account/" + name);
                    JSONObject user = record == null ? null : new JSONObject(record);
                    if (user == null) {
                        json.put("code", 2004).put("msg", "no such account");
                        break;
                    } else if (p.containsKey("login_token") ? p.get("login_token").isEmpty() || !user.getString("login_token").equals(p.get("login_token"))
                            : !user.getString("password").equals(p.get("password"))) {
                        json.put("code", 2005).put("msg", p.containsKey("login_token") ? "login expired" : "wrong password");
                        break;
                    }
                }
                // logged in: a fresh token; the password goes back only to a guest (the server made it)
                JSONObject user = new JSONObject(settings.get("account/" + name)).put("login_token", java.util.UUID.randomUUID().toString());
                settings.put("account/" + name, user.toString());
                JSONObject data = new JSONObject(user.toString()).put("account", name);
                if (user.getInt("type") != 12) {
                    data.remove("password");
                }
                json.put("code", 0).put("msg", "").put("data", data);
                break;
            }

            default:
                return null;
        }
        return json.toString();
    }

    // game API: role activation, Facebook rewards, device info (roles activated, as uid/serverid/roleid;
    // the role flags come from settings, "1" when not set)
    private final Set<String> activeRoles = ConcurrentHashMap.newKeySet();

    private static boolean hasAll(Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (p.get(key) == null || p.get(key).trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    // game API: login, registration, Facebook binding -- accounts by user name ({password, uid}),
    // game uids by Facebook token (a token stands for its Facebook user here)
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> facebookAccounts = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(100000);

    /** The client sends Password encrypted with the SDK's AesCipher; "" when it can't be read. */
    private static String decrypt(String password) {
        try {
            return new AesCipher().decrypt(password);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** An order_info value: the AES-encrypted "key=value&..." fields (game API: Google Play orders). */
    private static Map<String, String> orderInfo(String encrypted) {
        Map<String, String> fields = new HashMap<>();
        if (encrypted != null && !encrypted.isEmpty()) {
            for (String pair : new AesCipher().decrypt(encrypted).split("&")) {
                int eq = pair.indexOf('=');
                fields.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return fields;
    }

    // account API
    /** A new account of the account API (its login_token is set at login). */
    private String newAccount(String password, int type) throws JSONException {
        return new JSONObject().put("password", password).put("union_uid", "U" + (1000000 + settings.size()))
                .put("login_token", "").put("type", type).put("is_bind", false).toString();
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

// Stand-in for the game's servers: the game API under GAME_URL (GameUtil's URLs), the fusion API
// (Constant.Api) and the account API (UserManager). One small HTTP server on a loopback port that
// works from what it is sent: it keeps the accounts registered with it, checks passwords, makes
// order ids and echoes order fields back. Tests and the example start it; nothing else calls it.
package com.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {

    private final HttpServer server;
    /** The last fields each path was sent, by path (e.g. "upgrade.php"). */
    private final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /** What this game's server is set up with: its Play key, its current version, its switches. */
    public final Map<String, String> settings = new ConcurrentHashMap<>();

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

            // game API: login, registration, Facebook binding

            // game API: Google Play orders

            // game API: pay lists

            // game API: free purchase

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

            // account API

            default:
                return null;
        }
        return json.toString();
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

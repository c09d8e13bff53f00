// Stands in for every service the app calls, all on 127.0.0.1 and in this process: the backend
// (Backend, http://localhost:18080/), and on HTTPS at 443 (key from the keystore named by the system
// property standins.keystore) the SMS code service and WeChat OAuth (Sms, WeChat) and the OSS object
// reads (Oss). Users, codes and orders live in memory here.
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Where the real services each run apart and keep their data, every handler here shares the
 * in-memory maps below in one process, so all state is lost when it exits and reset() empties it
 * at once.
 */
public final class StandIns {
    static final Gson GSON = new Gson();

    /** A user as the app's User model reads it. */
    static final class User {
        String userId, username, nickName, password, loginType;
        int isVip;
        String vipType = "", vipEndTime = "";
    }

    static final Map<String, User> users = new LinkedHashMap<>();          // by username
    static final Map<String, Map<String, String>> orders = new HashMap<>(); // by orderId
    static final Map<String, Integer> unread = new HashMap<>();            // by userId
    public static final Map<String, String> smsCodes = new HashMap<>();    // by mobile
    static final Map<String, String> wxTokens = new HashMap<>();           // access_token -> openid
    static int nextId = 10001;
    /** The newest published version of the app; newer than the app's own offers an update. */
    public static int latestVersionCode = 158;
    private static boolean started;

    public static synchronized void start() {
        if (started) return;
        try {
            System.setProperty("java.awt.headless", "true");
            serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0), "/", Backend::handle);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/sms/", wrap(Sms::handle));
            https.createContext("/", wrap(Oss::handle));
            serve(https, "/sns/", WeChat::handle);
        } catch (Exception e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-ins running: http://localhost:18080/, https://api.netease.im, https://api.weixin.qq.com, https://*.aliyuncs.com");
        Thread.currentThread().join();
    }

    public static synchronized void markVip(String username, boolean vip) {
        User u = users.get(username);
        if (u == null) throw new IllegalArgumentException("no user " + username);
        u.isVip = vip ? 1 : 0;
        u.vipType = vip ? "0" : "";
        u.vipEndTime = vip ? LocalDate.now().plusYears(1).toString() : "";
    }

    public static synchronized void reset() {
        users.clear();
        orders.clear();
        unread.clear();
        smsCodes.clear();
        wxTokens.clear();
        nextId = 10001;
        latestVersionCode = 158;
    }

    private static SSLContext tls() throws Exception {
        char[] pass = System.getProperty("standins.keystorePassword", "standins").toCharArray();
        KeyStore ks = KeyStore.getInstance(new File(System.getProperty("standins.keystore", "target/standins.jks")), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    interface Handler { void handle(HttpExchange ex) throws Exception; }

    private static void serve(HttpServer server, String path, Handler handler) {
        server.createContext(path, wrap(handler));
        server.start();
    }

    private static HttpHandler wrap(Handler handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } catch (RuntimeException alreadySent) {
                    // the answer had begun: closing is all that is left
                }
            } finally {
                ex.close();
            }
        };
    }

    /** The query and the url-encoded form body, as one map. */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> m = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String str(Map<String, String> f, String key) {
        return f.getOrDefault(key, "");
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void json(HttpExchange ex, Object answer) {
        send(ex, 200, "application/json;charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON object from alternating keys and values. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String sha1Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}

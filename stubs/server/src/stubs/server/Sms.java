// Stands in for NetEase's SMS code service (https://api.netease.im/sms/sendcode.action): checks
// AppKey and CheckSum = sha1(AppSecret + Nonce + CurTime), then "sends" a random code it remembers.
package stubs.server;

import static stubs.server.StandIns.obj;
import static stubs.server.StandIns.str;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import java.security.SecureRandom;
import java.util.Map;

final class Sms {
    static final String APP_KEY = "placeholder-sms-appkey";
    static final String APP_SECRET = "placeholder-sms-secret";
    private static final SecureRandom RANDOM = new SecureRandom();

    static void handle(HttpExchange ex) throws Exception {
        Map<String, String> f = StandIns.form(ex);
        Headers headers = ex.getRequestHeaders();
        String checkSum = StandIns.sha1Hex(APP_SECRET + orEmpty(headers.getFirst("Nonce")) + orEmpty(headers.getFirst("CurTime")));
        if (!ex.getRequestURI().getPath().equals("/sms/sendcode.action")) {
            StandIns.send(ex, 404, "text/plain", new byte[0]);
        } else if (!APP_KEY.equals(headers.getFirst("AppKey")) || !checkSum.equals(headers.getFirst("CheckSum"))) {
            StandIns.json(ex, obj("code", 416, "msg", "checksum error"));
        } else if (!str(f, "mobile").matches("\\d{11}")) {
            StandIns.json(ex, obj("code", 414, "msg", "参数错误", "desc", "mobile is invalid"));
        } else {
            int len = str(f, "codeLen").matches("\\d{1,2}") ? Math.max(4, Math.min(10, Integer.parseInt(str(f, "codeLen")))) : 4;
            StringBuilder code = new StringBuilder();
            while (code.length() < len) code.append(RANDOM.nextInt(10));
            // No text message goes out: the code is only kept here by mobile and returned in obj,
            // where NetEase's service delivers it to the phone by SMS.
            synchronized (StandIns.class) {
                StandIns.smsCodes.put(str(f, "mobile"), code.toString());
            }
            StandIns.json(ex, obj("code", 200, "msg", String.valueOf(System.nanoTime() % 100000000), "obj", code.toString()));
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}

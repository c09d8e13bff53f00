// Stands in for WeChat OAuth (https://api.weixin.qq.com/sns/oauth2/access_token and /sns/userinfo):
// a code becomes a token for the openid "wx_" + sha1(code)[0..16]; the token then reads the user.
package stubs.server;

import static stubs.server.StandIns.obj;
import static stubs.server.StandIns.str;

import com.sun.net.httpserver.HttpExchange;
import java.util.Map;
import java.util.UUID;

final class WeChat {
    static void handle(HttpExchange ex) throws Exception {
        Map<String, String> f = StandIns.form(ex);
        String path = ex.getRequestURI().getPath();
        if (path.equals("/sns/oauth2/access_token")) {
            if (str(f, "code").isEmpty()) {
                StandIns.json(ex, obj("errcode", 40029, "errmsg", "invalid code"));
                return;
            }
            // appid and secret are ignored, and the same code can be exchanged again for the same
            // openid, whereas WeChat checks the app's credentials and accepts each code only once.
            String openid = "wx_" + StandIns.sha1Hex(str(f, "code")).substring(0, 16);
            String token = UUID.randomUUID().toString().replace("-", "");
            synchronized (StandIns.class) {
                StandIns.wxTokens.put(token, openid);
            }
            StandIns.json(ex, obj("access_token", token, "expires_in", 7200, "refresh_token",
                    UUID.randomUUID().toString().replace("-", ""), "openid", openid, "scope", "snsapi_userinfo"));
        } else if (path.equals("/sns/userinfo")) {
            String openid;
            synchronized (StandIns.class) {
                openid = StandIns.wxTokens.get(str(f, "access_token"));
            }
            if (openid == null || !openid.equals(str(f, "openid"))) {
                StandIns.json(ex, obj("errcode", "40001", "errmsg", "invalid credential"));
            } else {
                StandIns.json(ex, obj("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4),
                        "sex", 0, "headimgurl", ""));
            }
        } else {
            StandIns.send(ex, 404, "text/plain", new byte[0]);
        }
    }
}

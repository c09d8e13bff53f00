// Stands in for the app's backend (http://localhost:18080/, relative api/... paths): accounts and
// VIP state, policy page, update check, switches, VIP banner and prices, orders (always unpaid),
// message reminders, the cut-out (border colour made transparent) and OCR (Debian's tesseract).
package stubs.server;

import static stubs.server.StandIns.obj;
import static stubs.server.StandIns.str;

import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

final class Backend {
    static final String BASE = "http://localhost:18080/";

    /** The VIP products: id, name, price, original price, paperwork. */
    static final List<String[]> GOODS = Arrays.asList(
            new String[] {"1", "月度会员", "19.9", "39.9", "每月自动续费，可随时取消"},
            new String[] {"2", "季度会员", "39.9", "89.9", "每季仅需39.9元"},
            new String[] {"3", "永久会员", "68.0", "198.0", "一次购买，永久使用"});

    static void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> f = StandIns.form(ex);
        if (path.startsWith("m/")) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>隐私政策</title></head><body>"
                    + "<h1>隐私政策</h1><p>我们仅在提供证件照与图片工具服务所必需的范围内处理您的信息，"
                    + "不会向第三方出售您的个人信息。您可随时注销账号。</p></body></html>";
            StandIns.send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("static/vip_banner.png")) {
            StandIns.send(ex, 200, "image/png", banner());
        } else if (path.equals("api/photo/cutout")) {
            StandIns.json(ex, cutout(str(f, "image")));
        } else if (path.equals("api/ocr")) {
            StandIns.json(ex, ocr(str(f, "image")));
        } else {
            Object answer;
            synchronized (StandIns.class) {
                answer = answer(path, f);
            }
            if (answer == null) StandIns.send(ex, 404, "text/plain", new byte[0]);
            else StandIns.json(ex, answer);
        }
    }

    private static Object answer(String path, Map<String, String> f) {
        StandIns.User user = byId(str(f, "userId"));
        switch (path) {
            case "api/doRegisterOnNew": {
                String name = str(f, "username");
                if (name.isEmpty()) return obj("code", -1, "msg", "用户名不能为空");
                if (StandIns.users.containsKey(name)) return obj("code", 1, "msg", "用户已存在");
                StandIns.User u = new StandIns.User();
                u.userId = String.valueOf(StandIns.nextId++);
                u.username = name;
                u.password = str(f, "pwd");
                u.loginType = str(f, "loginType");
                u.nickName = str(f, "nickName").isEmpty() ? name : str(f, "nickName");
                StandIns.users.put(name, u);
                return obj("code", 200, "msg", "ok", "obj", u);
            }
            case "api/doLoginOnNew": {
                StandIns.User u = StandIns.users.get(str(f, "username"));
                if (u == null || !u.password.equals(str(f, "pwd"))) return obj("code", -1, "msg", "用户名或密码错误");
                return obj("code", 200, "msg", "ok", "obj", u);
            }
            case "api/getUserInfo":
            case "api/userIsVip":
                return user == null ? obj("code", -1, "msg", "用户不存在") : obj("code", 200, "msg", "ok", "obj", user);
            case "api/getPolicyInfo":
                return obj("code", 200, "msg", "ok", "obj", obj("pageUrl", "privacy.html"));
            case "api/appIsRenew": {
                int asked;
                try {
                    asked = Integer.parseInt(str(f, "versionCode").trim());
                } catch (NumberFormatException e) {
                    return obj("code", -1, "msg", "versionCode 无效");
                }
                if (asked >= StandIns.latestVersionCode) return obj("code", 201, "msg", "已是最新版本");
                return obj("code", 200, "msg", "ok", "obj", obj("apkUrl", BASE + "app.apk", "isRenew", 0,
                        "renewContent", "修复已知问题，提升稳定性", "appName", "证件照",
                        "versionName", "1.0." + StandIns.latestVersionCode));
            }
            case "api/switch/getSwitchValueByParam":
                return obj("code", 200, "msg", "ok", "data", obj("payReferer", BASE, "if_need_vip", true));
            case "api/vip/queryVipCardConfig":
                return obj("code", 200, "msg", "ok", "obj", obj("imageUrl", BASE + "static/vip_banner.png"));
            case "api/queryVipPriceByKey": {
                Object[] list = GOODS.stream().map(g -> obj("id", g[0], "accName", g[1], "productPrice", g[2],
                        "productOriginalPrice", g[3], "paperWork", g[4], "zPrice", g[2], "zPaperWork", g[4],
                        "isSelect", g[0].equals("3") ? 1 : 0)).toArray();
                return obj("code", 200, "msg", "ok", "obj", list);
            }
            case "api/order/create": {
                boolean goods = GOODS.stream().anyMatch(g -> g[0].equals(str(f, "goodsId")));
                if (user == null || !goods) return obj("code", -1, "msg", user == null ? "用户不存在" : "商品不存在");
                String id = UUID.randomUUID().toString().replace("-", "");
                StandIns.orders.put(id, Map.of("orderId", id, "status", "UNPAID", "userId", user.userId,
                        "goodsId", str(f, "goodsId"), "payType", str(f, "payType")));
                return obj("code", 200, "msg", "ok", "obj", obj("orderId", id, "status", "UNPAID"));
            }
            case "api/order/query": {
                Map<String, String> o = StandIns.orders.get(str(f, "orderId"));
                return o == null ? obj("code", -1, "msg", "订单不存在")
                        : obj("code", 200, "msg", "ok", "obj", obj("orderId", o.get("orderId"), "status", o.get("status")));
            }
            case "api/msg/sendReminder":
                if (user == null) return obj("code", -1, "msg", "用户不存在");
                return obj("code", 200, "msg", "ok", "obj", StandIns.unread.merge(user.userId, 1, Integer::sum));
            case "api/msg/unreadCount":
                if (user == null) return obj("code", -1, "msg", "用户不存在");
                return obj("code", 200, "msg", "ok", "obj", StandIns.unread.getOrDefault(user.userId, 0));
            default:
                return null;
        }
    }

    private static StandIns.User byId(String userId) {
        return StandIns.users.values().stream().filter(u -> u.userId.equals(userId)).findFirst().orElse(null);
    }

    private static byte[] banner() throws Exception {
        BufferedImage img = new BufferedImage(640, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE6B450));
        g.fillRect(0, 0, 640, 160);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 96));
        g.drawString("VIP", 230, 115);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static BufferedImage decode(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Every pixel within 40 per channel of the border's mean colour becomes transparent. */
    private static Object cutout(String base64) throws Exception {
        BufferedImage in = decode(base64);
        if (in == null) return obj("code", -1, "msg", "无法识别的图片");
        int w = in.getWidth(), h = in.getHeight();
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                    int p = in.getRGB(x, y);
                    r += p >> 16 & 255; g += p >> 8 & 255; b += p & 255; n++;
                }
            }
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = in.getRGB(x, y);
                boolean bg = Math.abs((p >> 16 & 255) - r / n) < 40 && Math.abs((p >> 8 & 255) - g / n) < 40
                        && Math.abs((p & 255) - b / n) < 40;
                out.setRGB(x, y, bg ? 0 : p);
            }
        }
        return obj("code", 200, "msg", "ok", "obj", Base64.getEncoder().encodeToString(png(out)));
    }

    private static Object ocr(String base64) {
        File file = null;
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            file = File.createTempFile("standins-ocr", ".img");
            Files.write(file.toPath(), bytes);
            String text;
            try {
                text = tesseract(file.getPath(), "stdout", "-l", "chi_sim+eng");
            } catch (IllegalStateException noChinese) {
                text = tesseract(file.getPath(), "stdout", "-l", "eng");
            }
            return obj("code", 200, "msg", "ok", "obj", text.trim());
        } catch (Exception e) {
            return obj("code", -1, "msg", "识别失败: " + e.getMessage());
        } finally {
            if (file != null) file.delete();
        }
    }

    private static String tesseract(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("tesseract"));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("tesseract exited with " + p.exitValue());
        return out;
    }
}

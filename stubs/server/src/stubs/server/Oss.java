// Stands in for Aliyun OSS object reads (https://example-bucket.oss-cn-shanghai.aliyuncs.com/<key>?...):
// a key ending in .ttf or .otf is served as a copy of a font this machine has; any other is NoSuchKey.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

final class Oss {
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    static void handle(HttpExchange ex) throws Exception {
        String key = ex.getRequestURI().getPath().substring(1);
        String lower = key.toLowerCase();
        if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
            StandIns.send(ex, 200, "application/octet-stream", Files.readAllBytes(Paths.get(FONT)));
        } else {
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><Key>" + key.replace("&", "&amp;").replace("<", "&lt;")
                    + "</Key></Error>";
            StandIns.send(ex, 404, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
        }
    }
}

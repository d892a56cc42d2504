/*
 * The backend stand-in's in-memory data: the seed file's lists (communities, houses, client codes, users,
 * fees, news, doors...), the sign-in tokens, and the helpers the method groups share.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

public class Store {
    /** A reply that ends a call early: a refusal or a sign-in failure. */
    public static class Refused extends RuntimeException {
        final JsonObject reply;

        Refused(JsonObject reply) {
            super(reply.toString());
            this.reply = reply;
        }
    }

    public static class File {
        final String type;
        final byte[] data;

        File(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** Everything the seed file holds, changed in place by the methods. */
    public final JsonObject data;
    /** token -> user id */
    private final Map<String, String> tokens = new HashMap<>();
    /** mall login token (GetLoginToken) -> user id */
    final Map<String, String> mallTokens = new HashMap<>();
    private int nextId = 10000;

    Store() throws IOException {
        String path = System.getProperty("backend.seed", "stubs/server/seed.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public JsonObject find(String list, String key, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    int newId() {
        return ++nextId;
    }

    /** The value of a parameter whatever the case of its name (callers send UserId, userid, UserID). */
    static String str(JsonObject p, String key) {
        for (Entry<String, JsonElement> e : p.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) {
                return e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
            }
        }
        return "";
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", true);
        o.addProperty("ErrorMessage", "");
        return o;
    }

    static Refused fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", false);
        o.addProperty("ErrorMessage", message);
        return new Refused(o);
    }

    String signIn(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("UserId").getAsString());
        return token;
    }

    void signOut(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    /** The signed-in user the call names by UserId and UserToken; a wrong pair is refused as the app expects. */
    JsonObject user(JsonObject p) {
        String id = str(p, "UserId");
        if (!id.isEmpty() && id.equals(tokens.get(str(p, "UserToken")))) {
            return find("users", "UserId", id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", false);
        o.addProperty("IsRightUser", "false");
        o.addProperty("ErrorMessage", "登录已失效，请重新登录");
        throw new Refused(o);
    }

    /** The files the stand-in serves under its base URL; query is the raw query of the address. */
    File file(String path, String query) {
        Map<String, String> q = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            q.put(pair.split("=", 2)[0], java.net.URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        }
        if (path.equals("/jump.html")) {
            // The web pages' sign-in with a login credit: on to the page it was asked for.
            return page("", q.get("returnurl"));
        }
        if (path.equals("/pay/pay.html") || path.equals("/allinpay.html")) {
            // Alipay web pay and Allinpay: the payer cancels, and the page returns to the cancel address.
            return page("支付已取消", "/pay/cancel.html?resultCode=cancel");
        }
        if (path.equals("/pay/cancel.html")) {
            return page("支付未完成", null);
        }
        if (path.equals("/")) {
            // The mall's one page: it shows its #/ route as the stand-in renders it, with that page's title.
            return page("<!-- Stand-in for the mall's web page (its #/ routes) -->"
                    + "<script>function show() { var x = new XMLHttpRequest(); x.open('GET', '/mall/' + location.hash.substring(2), false);"
                    + " x.send(); document.body.innerHTML = x.responseText; jzAndroid.SetTitle(document.querySelector('h3').textContent); }"
                    + " onhashchange = show; show();</script>", null);
        }
        if (path.startsWith("/mall/") && !path.startsWith("/mall/pay/")) {
            synchronized (this) {
                return page(FeeMethods.mallPage(this, path.substring("/mall/".length()), q), null);
            }
        }
        if (path.endsWith(".html")) {
            String html = "<html><head><meta charset=\"utf-8\"></head><body><p>" + path.substring(1) + "</p></body></html>";
            return new File("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/files/pic/") && path.endsWith(".png")) {
            // A small picture in a colour of its own name, as the picture server would hold.
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 9, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new java.awt.Color(path.hashCode() & 0xffffff));
            g.fillRect(0, 0, 16, 9);
            g.dispose();
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new File("image/png", png.toByteArray());
        }
        if (path.startsWith("/files/invoice/") && path.endsWith(".pdf")) {
            byte[] pdf = ParkMethods.invoicePdf(this, path.substring("/files/invoice/".length(), path.length() - 4));
            return pdf == null ? null : new File("application/pdf", pdf);
        }
        if (path.startsWith("/files/feeinvoice/") && path.endsWith(".pdf")) {
            byte[] pdf = FeeMethods.invoicePdf(this, path.substring("/files/feeinvoice/".length(), path.length() - 4));
            return pdf == null ? null : new File("application/pdf", pdf);
        }
        return null;
    }

    /** A page of the body, which goes on at once to next when there is one. */
    static File page(String body, String next) {
        String html = "<html><head><meta charset=\"utf-8\">" + (next == null ? "" : "<meta http-equiv=\"refresh\" content=\"0;url=" + next + "\">")
                + "</head><body>" + body + "</body></html>";
        return new File("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}

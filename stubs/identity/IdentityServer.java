/*
 * Stand-in for the identity server: a small HTTP or HTTPS server on loopback with its endpoints
 * "<stype>.php" (ocr, verify, appauth, and an index page). It answers from the cards that a run
 * registers; the card in front of the camera is the one registered last. Fields come as a form,
 * in the body or the query; answers are JSON with "errorcode" (0 for success) and "errormsg".
 */
package identity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class IdentityServer {

    public static class Card {
        final String idNumber, name, address, authority, validDate;

        public Card(String idNumber, String name, String address, String authority, String validDate) {
            this.idNumber = idNumber;
            this.name = name;
            this.address = address;
            this.authority = authority;
            this.validDate = validDate;
        }
    }

    private final List<Card> cards = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private volatile String signature;

    /** Starts on a free loopback port, over HTTPS with the given context, else over HTTP. */
    public IdentityServer(SSLContext sslContext) throws IOException {
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        if (sslContext == null) {
            server = HttpServer.create(loopback, 0);
        } else {
            HttpsServer httpsServer = HttpsServer.create(loopback, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            server = httpsServer;
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** The serverUrl that points the SDK at this server. */
    public String getUrl() {
        return (server instanceof HttpsServer ? "https" : "http") + "://localhost:" + server.getAddress().getPort() + "/";
    }

    public void addCard(Card card) {
        cards.add(card);
    }

    /** The app signature that appauth accepts. */
    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> form = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            switch (exchange.getRequestURI().getPath()) {
                case "/index.php":
                    body = "<html><body>identity server</body></html>";
                    break;
                case "/appauth.php":
                    String given = exchange.getRequestHeaders().getFirst("signature");
                    body = given != null && given.equals(signature)
                            ? answer(0, "").put("token", UUID.randomUUID().toString()).toString()
                            : answer(1003, "签名校验失败").toString();
                    break;
                case "/ocr.php":
                    body = ocr(form).toString();
                    break;
                case "/verify.php":
                    body = verify(form).toString();
                    break;
                default:
                    status = 404;
                    body = "not found";
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String encoded, Map<String, String> form) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static JSONObject answer(int code, String message) throws JSONException {
        return new JSONObject().put("errorcode", code).put("errormsg", message);
    }

    /** Side 0 is the portrait side, any other the emblem side; a post without an image fails. */
    private JSONObject ocr(Map<String, String> form) throws Exception {
        byte[] image = Base64.getDecoder().decode(form.get("image"));
        if (cards.isEmpty() || ImageIO.read(new ByteArrayInputStream(image)) == null) {
            return answer(1001, "图片无法识别，请重新拍摄");
        }
        Card card = cards.get(cards.size() - 1);
        if ("0".equals(form.get("side"))) {
            return answer(0, "").put("idcard", card.idNumber).put("name", card.name).put("address", card.address);
        }
        return answer(0, "").put("authority", card.authority).put("valid_date", card.validDate);
    }

    private JSONObject verify(Map<String, String> form) throws JSONException {
        for (Card card : cards) {
            if (card.name.equals(form.get("name")) && card.idNumber.equals(form.get("idcard"))) {
                return answer(0, "");
            }
        }
        return answer(1002, "姓名与身份证号码不一致");
    }
}

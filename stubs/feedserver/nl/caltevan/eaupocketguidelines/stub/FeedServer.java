/*
 * STAND-IN for the guideline feed server, which can't be had here: a plain HTTP server on
 * 127.0.0.1 that serves the files of a feed folder under their paths (JSON feeds, css, scripts,
 * images) and 404 for what the folder doesn't hold. In the JSON feeds, {{server}} stands for this
 * server's own base URL, so that image sources point back at it.
 * Its userAuthentication.json is a stand-in for the sign-in service: it answers 401 to everyone
 * unless a test's own call to addAccount has added the username and password that the POST's form
 * body carries.
 */
package nl.caltevan.eaupocketguidelines.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedServer {

    private final File mRoot;
    private final HttpServer mServer;
    private final Map<String, String> mAccounts = new ConcurrentHashMap<>();

    public FeedServer(File root) throws IOException {
        mRoot = root.getCanonicalFile();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void addAccount(String username, String password) {
        mAccounts.put(username, password);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals("userAuthentication.json")) {
            Map<String, String> form = parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String password = mAccounts.get(form.getOrDefault("username", ""));
            boolean known = password != null && password.equals(form.get("password"));
            respond(exchange, known ? 200 : 401, "application/json",
                    ("{\"authenticated\":" + known + "}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(mRoot, path).getCanonicalFile();
        if (!file.getPath().startsWith(mRoot.getPath() + File.separator) || !file.isFile()) {
            respond(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = contentType(file.getName());
        byte[] body = Files.readAllBytes(file.toPath());
        if (type.equals("application/json")) {
            body = new String(body, StandardCharsets.UTF_8).replace("{{server}}", getUrl()).getBytes(StandardCharsets.UTF_8);
        }
        respond(exchange, 200, type, body);
    }

    private static String contentType(String name) {
        if (name.endsWith(".css")) {
            return "text/css";
        } else if (name.endsWith(".js")) {
            return "application/javascript";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/json";
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

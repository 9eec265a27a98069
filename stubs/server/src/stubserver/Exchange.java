/*
 * Stand-in for the tenant's server (not part of the app): one HTTP request and its answer.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Request data (path, query, body, host) and the ways of answering it. */
final class Exchange {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final HttpExchange http;
    final String method;
    final String path;
    final Map<String, String> query = new LinkedHashMap<>();
    private byte[] body;
    boolean answered;

    Exchange(HttpExchange http) {
        this.http = http;
        this.method = http.getRequestMethod();
        this.path = http.getRequestURI().getRawPath();
        parseForm(http.getRequestURI().getRawQuery(), query);
    }

    /** Parses "a=1&b=2" into the map; values are URL-decoded, a key without '=' gets "". */
    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.putIfAbsent(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    String q(String name) {
        return query.get(name);
    }

    /** The query value, or "" when absent. */
    String qs(String name) {
        String v = query.get(name);
        return v == null ? "" : v.trim();
    }

    byte[] body() throws IOException {
        if (body == null) {
            try (InputStream in = http.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                body = out.toByteArray();
            }
        }
        return body;
    }

    String bodyText() throws IOException {
        return new String(body(), StandardCharsets.UTF_8);
    }

    /** The body as JSON, or null when it is empty or not JSON. */
    JsonElement bodyJson() throws IOException {
        String text = bodyText().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** Form fields of an application/x-www-form-urlencoded body. */
    Map<String, String> form() throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        parseForm(bodyText(), m);
        return m;
    }

    String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    /** host:port the client used to reach this server; the tenant's domain is answered with it. */
    String host() {
        String h = header("Host");
        if (h == null || h.isEmpty()) {
            h = "127.0.0.1:" + http.getLocalAddress().getPort();
        }
        return h;
    }

    String baseUrl() {
        return "http://" + host();
    }

    void json(int status, Object payload) throws IOException {
        String text = payload instanceof JsonElement ? GSON.toJson((JsonElement) payload) : GSON.toJson(payload);
        send(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void html(int status, String page) throws IOException {
        send(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String contentType, byte[] data) throws IOException {
        answered = true;
        http.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(method);
        http.sendResponseHeaders(status, head ? -1 : (data.length == 0 ? -1 : data.length));
        if (!head && data.length > 0) {
            try (OutputStream out = http.getResponseBody()) {
                out.write(data);
            }
        }
        http.close();
    }

    void redirect(int status, String location) throws IOException {
        answered = true;
        http.getResponseHeaders().set("Location", location);
        http.sendResponseHeaders(status, -1);
        http.close();
    }

    /**
     * Sends a file body with Content-Length and honours "Range: bytes=n-" (206 with the rest and
     * Content-Range); a start past the end answers 416, as ProductDownloadThread expects.
     */
    void sendRanged(String contentType, byte[] data) throws IOException {
        answered = true;
        http.getResponseHeaders().set("Content-Type", contentType);
        http.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = header("Range");
        int start = 0;
        int end = data.length - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                if (dash > 0) {
                    start = Integer.parseInt(spec.substring(0, dash).trim());
                    String e = spec.substring(dash + 1).trim();
                    if (!e.isEmpty()) {
                        end = Math.min(end, Integer.parseInt(e));
                    }
                } else if (dash == 0) {
                    start = Math.max(0, data.length - Integer.parseInt(spec.substring(1).trim()));
                }
                partial = true;
            } catch (NumberFormatException ignored) {
                partial = false;
                start = 0;
            }
            if (partial && (start >= data.length || start > end)) {
                http.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                http.sendResponseHeaders(416, -1);
                http.close();
                return;
            }
        }
        int length = end - start + 1;
        if (partial) {
            http.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        boolean head = "HEAD".equals(method);
        http.sendResponseHeaders(partial ? 206 : 200, head ? -1 : (length == 0 ? -1 : length));
        if (!head && length > 0) {
            try (OutputStream out = http.getResponseBody()) {
                out.write(data, start, length);
            }
        }
        http.close();
    }
}

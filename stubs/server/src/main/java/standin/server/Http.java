/*
 * Stand-in for the HTTP layer of the app's web services host: one parsed request (method, decoded
 * path segments, query, headers, body) and one reply (status, content type, bytes).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Http {

    private Http() {
    }

    static final class Request {
        final String method;
        /** Path segments, URL-decoded and trimmed (so "distritos%20" is "distritos"), empty ones dropped. */
        final List<String> path;
        final Map<String, String> query;
        final String body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase();
            this.path = new ArrayList<>();
            String rawPath = exchange.getRequestURI().getRawPath();
            for (String segment : rawPath.split("/")) {
                String decoded = decode(segment).trim();
                if (!decoded.isEmpty()) {
                    path.add(decoded);
                }
            }
            this.query = new LinkedHashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq)).trim();
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    query.put(key, value);
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                this.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        private static String decode(String s) {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        }
    }

    static final class Response {
        final int status;
        final String contentType;
        final byte[] bytes;

        Response(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        static Response json(int status, JsonElement element) {
            return new Response(status, "application/json; charset=utf-8",
                    Json.write(element).getBytes(StandardCharsets.UTF_8));
        }

        static Response xml(int status, String xml) {
            return new Response(status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response empty(int status) {
            return new Response(status, null, new byte[0]);
        }
    }
}

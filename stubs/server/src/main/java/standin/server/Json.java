/*
 * Stand-in for the JSON conventions of the app's web services: the {"codigo","result","msg"}
 * envelope, lenient reading of request keys (any case), and loading of the seed data files.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

final class Json {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    static String write(JsonElement element) {
        return GSON.toJson(element);
    }

    /** The body as a JSON object, or null when it is empty, malformed or not an object. */
    static JsonObject parseObject(String body) {
        try {
            JsonElement element = new JsonParser().parse(body);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Reads a seed file next to this class on the class path. */
    static JsonElement resource(String name) {
        try (InputStream in = Json.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("Missing seed file standin/server/" + name);
            }
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JsonObject envelope(int codigo, JsonElement result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("codigo", codigo);
        o.add("result", result == null ? JsonNull.INSTANCE : result);
        o.addProperty("msg", msg);
        return o;
    }

    static Http.Response ok(JsonElement result, String msg) {
        return Http.Response.json(200, envelope(200, result, msg));
    }

    static Http.Response error(int status, String msg) {
        return Http.Response.json(status, envelope(status, null, msg));
    }

    /** The first member whose name equals one of {@code keys}, ignoring case; null if none or JSON null. */
    static JsonElement member(JsonObject o, String... keys) {
        if (o == null) {
            return null;
        }
        for (String key : keys) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    static String str(JsonObject o, String... keys) {
        JsonElement e = member(o, keys);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    static Double num(JsonObject o, String... keys) {
        JsonElement e = member(o, keys);
        try {
            return e != null && e.isJsonPrimitive() ? Double.valueOf(e.getAsString().trim().replace(',', '.')) : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    static Integer integer(JsonObject o, String... keys) {
        Double d = num(o, keys);
        return d == null ? null : (int) Math.round(d);
    }

    /** Copies only the given keys of each row, in that order. */
    static JsonArray pick(List<JsonObject> rows, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject o = new JsonObject();
            for (String key : keys) {
                o.add(key, row.get(key));
            }
            out.add(o);
        }
        return out;
    }
}

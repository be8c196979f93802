/*
 * Stand-in for the three request services of the app's web services host, one per path prefix:
 * vs (safe summer home watch), eac (child locator) and eaa (adult locator). Each has POST {p}/token
 * and, behind that prefix's bearer token, GET distritos, concelhos/{districtId},
 * freguesias/{municipalityId}, esquadras/{municipalityId} (and eac/paises), and POST pedidos, which
 * stores the submitted request.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class LocatorApi {

    static final List<String> PREFIXES = List.of("vs", "eac", "eaa");

    private final ReferenceData data;
    private final Tokens tokens;
    /** Submitted requests in arrival order: {"id","prefix","time","body"}. */
    private final List<JsonObject> requests = new ArrayList<>();

    LocatorApi(ReferenceData data, Tokens tokens) {
        this.data = data;
        this.tokens = tokens;
    }

    List<JsonObject> requests() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject r : requests) {
            copy.add(r.deepCopy());
        }
        return copy;
    }

    /** {@code rest} is the path after the prefix. */
    Http.Response handle(String prefix, Http.Request req, List<String> rest) {
        String first = rest.isEmpty() ? "" : rest.get(0).toLowerCase(Locale.ROOT);
        if (first.equals("token") && rest.size() == 1) {
            // Any credentials are accepted and this never answers 401, as the app's authenticator
            // would otherwise loop on its own token call.
            return req.method.equals("POST") ? Http.Response.json(200, tokens.issue(prefix))
                    : Http.Response.empty(405);
        }
        if (!tokens.valid(req, prefix)) {
            return Http.Response.empty(401);
        }
        if (first.equals("pedidos") && rest.size() == 1) {
            return req.method.equals("POST") ? submit(prefix, req) : Http.Response.empty(405);
        }
        if (!req.method.equals("GET")) {
            return Http.Response.empty(405);
        }
        if (rest.size() == 1 && first.equals("distritos")) {
            return Json.ok(Json.pick(data.districts(), "id", "distrito"), "OK");
        }
        if (rest.size() == 1 && first.equals("paises") && prefix.equals("eac")) {
            return Json.ok(data.countries(), "OK");
        }
        if (rest.size() == 2) {
            long id;
            try {
                id = Long.parseLong(rest.get(1));
            } catch (NumberFormatException e) {
                return Json.error(400, "Identificador inválido");
            }
            switch (first) {
                case "concelhos":
                    return data.district(id) == null ? Json.error(404, "Distrito não encontrado")
                            : Json.ok(Json.pick(data.municipalitiesOf(id), "id", "concelho"), "OK");
                case "freguesias":
                    return data.municipality(id) == null ? Json.error(404, "Concelho não encontrado")
                            : Json.ok(Json.pick(data.parishesOf(id), "id", "freguesia"), "OK");
                case "esquadras":
                    return data.municipality(id) == null ? Json.error(404, "Concelho não encontrado")
                            : Json.ok(Json.pick(data.stationsOf(id), "id", "esquadra", "morada", "telefone"), "OK");
                default:
                    break;
            }
        }
        return Json.error(404, "Recurso não encontrado");
    }

    private Http.Response submit(String prefix, Http.Request req) {
        JsonObject body = Json.parseObject(req.body);
        if (body == null) {
            return Json.error(400, "Pedido inválido: é esperado um objeto JSON");
        }
        long sameService = requests.stream().filter(r -> r.get("prefix").getAsString().equals(prefix)).count();
        String id = prefix.toUpperCase(Locale.ROOT) + "-" + String.format("%05d", sameService + 1);
        JsonObject stored = new JsonObject();
        stored.addProperty("id", id);
        stored.addProperty("prefix", prefix);
        stored.addProperty("time", LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        stored.add("body", body);
        requests.add(stored);
        System.out.println("[stand-in] request " + id + " stored: " + Json.write(body));
        return Json.ok(new com.google.gson.JsonPrimitive(id), "Pedido registado");
    }
}

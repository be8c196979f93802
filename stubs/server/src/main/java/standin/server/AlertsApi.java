/*
 * Stand-in for the alerts part of the users API (maimobile/users/api/v1/...): alert
 * subscriptions ("notifications", scoped to the session user), the alerts list of a device and
 * user, mark-as-read, GenerateAlert (a device entered an active occurrence's geofence), the active
 * occurrences for geofencing, and the districts/municipalities lists of the subscription editor.
 * Listing a user's alerts first raises the day's fire-risk alert of each of the user's fire-risk
 * subscriptions (the level firerisk/{yyyyMMdd} gives the municipality); a general warning for a
 * municipality is raised with POST _debug/warning?concelho={id}&texto={text}.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AlertsApi {

    private static final class Subscription {
        int id;
        int userId;
        int type;
        String name;
        LocalDateTime modified;
        Double latitude;
        Double longitude;
        Integer radius;
        List<Long> municipalities;
    }

    private static final class Alert {
        int id;
        int type;
        int subscriptionId;
        int occurrenceId;
        int userId;
        String name;
        String typology;
        LocalDateTime time;
        boolean read;
        String district;
        String municipality;
        String parish;
        String deviceToken;
    }

    /** Fire-risk levels 1 to 5, as the app's legend names them. */
    private static final String[] RISK_LEVELS = {"reduzido", "moderado", "elevado", "muito elevado", "máximo"};

    private final ReferenceData data;
    private final UsersApi users;
    private final Map<Integer, Subscription> subscriptions = new LinkedHashMap<>();
    private final List<Alert> alerts = new ArrayList<>();
    private int nextSubscriptionId = 1;

    AlertsApi(ReferenceData data, UsersApi users) {
        this.data = data;
        this.users = users;
    }

    /** {@code path} is the path after v1/; {@code userId} is the session user or null. */
    Http.Response handle(Http.Request req, List<String> path, Integer userId) {
        String first = path.isEmpty() ? "" : path.get(0).toLowerCase(Locale.ROOT);
        String m = req.method;
        if (first.equals("generatealert") && path.size() == 1) {
            return m.equals("POST") ? generateAlert(req, userId) : notAllowed();
        }
        if (first.equals("occurrence") && path.size() == 2 && path.get(1).equalsIgnoreCase("active")) {
            return m.equals("GET") ? Json.ok(data.activeOccurrences(), "OK") : notAllowed();
        }
        if (first.equals("distritos") && path.size() == 1) {
            return m.equals("GET") ? Json.ok(Json.pick(data.districts(), "id", "distrito"), "OK") : notAllowed();
        }
        if (first.equals("concelhos") && path.size() == 2) {
            Long id = parseId(path.get(1));
            if (!m.equals("GET")) {
                return notAllowed();
            }
            return id == null || data.district(id) == null ? Json.error(404, "Distrito não encontrado")
                    : Json.ok(Json.pick(data.municipalitiesOf(id), "id", "concelho"), "OK");
        }
        if (!first.equals("notifications")) {
            return Json.error(404, "Recurso não encontrado");
        }
        if (path.size() >= 2 && path.get(1).equalsIgnoreCase("alerts")) {
            if (path.size() == 2) {
                return m.equals("GET") ? listAlerts(req, userId) : notAllowed();
            }
            if (path.size() == 3 && path.get(2).equalsIgnoreCase("markasread")) {
                return m.equals("POST") ? markAsRead(req) : notAllowed();
            }
            return Json.error(404, "Recurso não encontrado");
        }
        if (userId == null) {
            return UsersApi.invalidSession();
        }
        if (path.size() == 1) {
            switch (m) {
                case "GET": return listSubscriptions(userId);
                case "POST": return saveSubscription(req, userId, null);
                default: return notAllowed();
            }
        }
        if (path.size() == 2) {
            Long id = parseId(path.get(1));
            Subscription s = id == null ? null : subscriptions.get(id.intValue());
            if (s == null || s.userId != userId) {
                return Json.error(404, "Preferência não encontrada");
            }
            switch (m) {
                case "PUT": return saveSubscription(req, userId, s);
                case "DELETE":
                    subscriptions.remove(s.id);
                    return Json.ok(new JsonPrimitive(String.valueOf(s.id)), "Preferência eliminada");
                default: return notAllowed();
            }
        }
        return Json.error(404, "Recurso não encontrado");
    }

    // ---------------------------------------------------------------- subscriptions

    private Http.Response listSubscriptions(int userId) {
        JsonArray out = new JsonArray();
        for (Subscription s : subscriptions.values()) {
            if (s.userId == userId) {
                out.add(toJson(s));
            }
        }
        return Json.ok(out, "OK");
    }

    /** Creates (existing == null) or updates a subscription from an AlertSubscriptionRequestObj body. */
    private Http.Response saveSubscription(Http.Request req, int userId, Subscription existing) {
        JsonObject body = Json.parseObject(req.body);
        if (body == null) {
            return Json.error(400, "Pedido inválido");
        }
        String name = Json.str(body, "Nome", "name");
        Integer type = Json.integer(body, "TipoPreferenciaID", "tipoPreferenciaID");
        Double lat = Json.num(body, "Latitude");
        Double lon = Json.num(body, "Longitude");
        Integer radius = Json.integer(body, "Raio");
        List<Long> municipalities = new ArrayList<>();
        JsonElement list = Json.member(body, "Concelhos");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                Long id = e.isJsonPrimitive() ? parseId(e.getAsString()) : null;
                if (id == null || data.municipality(id) == null) {
                    return Json.error(404, "Concelho não encontrado: " + e);
                }
                municipalities.add(id);
            }
        }
        if (name == null || name.isBlank()) {
            return Json.error(400, "O nome da preferência é obrigatório");
        }
        if (type == null || type < 1 || type > 3) {
            return Json.error(400, "Tipo de alerta inválido");
        }
        boolean byPlace = !municipalities.isEmpty();
        boolean byPosition = lat != null && lon != null && radius != null;
        if (!byPlace && !byPosition) {
            return Json.error(400, "Indique um concelho ou uma localização com raio");
        }
        if (byPosition && (Math.abs(lat) > 90 || Math.abs(lon) > 180 || radius <= 0)) {
            return Json.error(400, "Localização ou raio inválidos");
        }
        Subscription s = existing != null ? existing : new Subscription();
        if (existing == null) {
            s.id = nextSubscriptionId++;
            s.userId = userId;
            subscriptions.put(s.id, s);
        }
        s.type = type;
        s.name = name.trim();
        s.modified = LocalDateTime.now().withNano(0);
        s.latitude = byPlace ? null : lat;
        s.longitude = byPlace ? null : lon;
        s.radius = byPlace ? null : radius;
        s.municipalities = byPlace ? municipalities : null;
        return Json.ok(one(s), existing == null ? "Preferência criada" : "Preferência atualizada");
    }

    private JsonArray one(Subscription s) {
        JsonArray a = new JsonArray();
        a.add(toJson(s));
        return a;
    }

    private JsonObject toJson(Subscription s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("userID", s.userId);
        o.addProperty("tipoPreferenciaID", s.type);
        o.addProperty("nome", s.name);
        o.addProperty("dataModificacao", s.modified.format(UsersApi.TIME));
        o.addProperty("latitude", s.latitude);
        o.addProperty("longitude", s.longitude);
        o.addProperty("raio", s.radius);
        if (s.municipalities == null) {
            o.add("concelhos", null);
        } else {
            JsonArray list = new JsonArray();
            for (long id : s.municipalities) {
                JsonObject mun = data.municipality(id);
                JsonObject district = data.district(mun.get("distritoID").getAsLong());
                JsonObject c = new JsonObject();
                c.addProperty("id", id);
                c.addProperty("concelho", mun.get("concelho").getAsString());
                c.addProperty("distritoID", mun.get("distritoID").getAsLong());
                c.addProperty("distrito", district.get("distrito").getAsString());
                list.add(c);
            }
            o.add("concelhos", list);
        }
        return o;
    }

    // ---------------------------------------------------------------- alerts

    /** Alerts of the device token in the query, together with those of the session user, newest first. */
    private Http.Response listAlerts(Http.Request req, Integer userId) {
        if (userId != null) {
            raiseFireRisk(userId);
        }
        String token = req.query.get("token");
        List<Alert> found = new ArrayList<>();
        for (Alert a : alerts) {
            boolean ofDevice = token != null && !token.isEmpty() && token.equals(a.deviceToken);
            boolean ofUser = userId != null && a.userId == userId;
            if (ofDevice || ofUser) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparing((Alert a) -> a.time).thenComparingInt(a -> a.id).reversed());
        JsonArray out = new JsonArray();
        for (Alert a : found) {
            JsonObject o = new JsonObject();
            o.addProperty("alertaID", a.id);
            o.addProperty("tipoPreferenciaID", a.type);
            o.addProperty("preferenciaID", a.subscriptionId);
            o.addProperty("ocorrenciaID", a.occurrenceId);
            o.addProperty("userID", a.userId);
            o.addProperty("nomePreferencia", a.name);
            o.addProperty("tipologiaOcorrencia", a.typology);
            o.addProperty("dataAlerta", a.time.format(UsersApi.TIME));
            o.addProperty("alertaLido", a.read);
            o.addProperty("distrito", a.district);
            o.addProperty("concelho", a.municipality);
            o.addProperty("freguesia", a.parish);
            out.add(o);
        }
        return Json.ok(out, "OK");
    }

    /** Body {"preferenciaID":[alert ids]}: those alerts become read. */
    private Http.Response markAsRead(Http.Request req) {
        JsonObject body = Json.parseObject(req.body);
        JsonElement ids = Json.member(body, "preferenciaID");
        if (ids == null || !ids.isJsonArray()) {
            return Json.error(400, "Lista de notificações em falta");
        }
        int marked = 0;
        for (JsonElement e : ids.getAsJsonArray()) {
            Long id = e.isJsonPrimitive() ? parseId(e.getAsString()) : null;
            for (Alert a : alerts) {
                if (id != null && a.id == id && !a.read) {
                    a.read = true;
                    marked++;
                }
            }
        }
        return Json.ok(new JsonPrimitive(marked), marked + " notificação(ões) marcada(s) como lida(s)");
    }

    /** Body ActiveOccurrenceRequestObj: an occurrence alert for the device, once per occurrence. */
    private Http.Response generateAlert(Http.Request req, Integer userId) {
        JsonObject body = Json.parseObject(req.body);
        if (body == null) {
            return Json.error(400, "Pedido inválido");
        }
        String token = Json.str(body, "token");
        Double lat = Json.num(body, "latitude");
        Double lon = Json.num(body, "longitude");
        String typology = Json.str(body, "tipologia");
        if (token == null || token.isBlank() || lat == null || lon == null || typology == null) {
            return Json.error(400, "Token, latitude, longitude e tipologia são obrigatórios");
        }
        JsonObject occurrence = null;
        for (JsonElement e : data.activeOccurrences()) {
            JsonObject o = e.getAsJsonObject();
            if (Math.abs(o.get("latitude").getAsDouble() - lat) < 1e-6
                    && Math.abs(o.get("longitude").getAsDouble() - lon) < 1e-6
                    && o.get("tipologia").getAsString().equalsIgnoreCase(typology.trim())) {
                occurrence = o;
            }
        }
        if (occurrence == null) {
            return Json.error(404, "Ocorrência ativa não encontrada");
        }
        UsersApi.Device device = users.device(token);
        if (device == null) {
            device = users.registerDevice(token, Json.str(body, "devicetype"), null, userId);
        }
        int occurrenceId = occurrence.get("id").getAsInt();
        for (Alert a : alerts) {
            if (a.occurrenceId == occurrenceId && token.equals(a.deviceToken)) {
                return Json.ok(null, "Alerta já registado");
            }
        }
        Integer parishId = Json.integer(body, "FreguesiaID");
        JsonObject place = data.placeOfParish(parishId != null && data.parish(parishId) != null
                ? parishId : occurrence.get("freguesiaID").getAsLong());
        Alert a = addAlert(3, device.userId != null ? device.userId : 0, occurrence.get("descricao").getAsString(),
                occurrence.get("tipologia").getAsString(), place);
        a.occurrenceId = occurrenceId;
        a.deviceToken = token;
        System.out.println("[stand-in] alert " + a.id + " for device " + token + ": " + a.name);
        return Json.ok(null, "Alerta registado");
    }

    /** Today's fire-risk alert for each municipality of the user's fire-risk subscriptions, once a day. */
    private void raiseFireRisk(int userId) {
        LocalDate today = LocalDate.now();
        for (Subscription s : subscriptions.values()) {
            if (s.userId != userId || s.type != 2 || s.municipalities == null) {
                continue;
            }
            for (long id : s.municipalities) {
                JsonObject mun = data.municipality(id);
                int level = ReferenceData.riskLevel(today, mun.get("dico").getAsString(), mun.get("latitude").getAsDouble());
                String text = "Risco de incêndio " + RISK_LEVELS[level - 1] + " em " + mun.get("concelho").getAsString();
                boolean raised = alerts.stream().anyMatch(a -> a.subscriptionId == s.id
                        && a.typology.equals(text) && a.time.toLocalDate().equals(today));
                if (!raised) {
                    addAlert(2, userId, s.name, text, placeOfMunicipality(mun)).subscriptionId = s.id;
                }
            }
        }
    }

    /** POST _debug/warning?concelho={id}&texto={text}: a general warning for each subscription of that type to it. */
    Http.Response raiseWarning(Http.Request req) {
        Long id = parseId(String.valueOf(req.query.get("concelho")));
        String text = req.query.get("texto");
        if (id == null || data.municipality(id) == null) {
            return Json.error(404, "Concelho não encontrado");
        }
        if (text == null || text.isBlank()) {
            return Json.error(400, "Texto do aviso em falta");
        }
        int raised = 0;
        for (Subscription s : subscriptions.values()) {
            if (s.type == 1 && s.municipalities != null && s.municipalities.contains(id)) {
                addAlert(1, s.userId, s.name, text.trim(), placeOfMunicipality(data.municipality(id))).subscriptionId = s.id;
                raised++;
            }
        }
        return Json.ok(new JsonPrimitive(raised), raised + " aviso(s) gerado(s)");
    }

    private JsonObject placeOfMunicipality(JsonObject mun) {
        JsonObject place = new JsonObject();
        place.addProperty("concelho", mun.get("concelho").getAsString());
        place.add("distrito", data.district(mun.get("distritoID").getAsLong()).get("distrito"));
        return place;
    }

    /** A new unread alert, now, at the place's district, municipality and parish. */
    private Alert addAlert(int type, int userId, String name, String typology, JsonObject place) {
        Alert a = new Alert();
        a.id = alerts.size() + 1;
        a.type = type;
        a.userId = userId;
        a.name = name;
        a.typology = typology;
        a.time = LocalDateTime.now().withNano(0);
        a.district = place.has("distrito") ? place.get("distrito").getAsString() : null;
        a.municipality = place.has("concelho") ? place.get("concelho").getAsString() : null;
        a.parish = place.has("freguesia") ? place.get("freguesia").getAsString() : null;
        alerts.add(a);
        return a;
    }

    // ---------------------------------------------------------------- helpers

    private static Long parseId(String s) {
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Http.Response notAllowed() {
        return Json.error(405, "Método não suportado");
    }
}

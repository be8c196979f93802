/*
 * Stand-in for the public reference data of the app's web services host (no auth):
 * maimobile/api/v1/gnr, psp, firestations, radars, services, occurrences, firerisk/{yyyyMMdd},
 * localities/geojson, plus the service icons under img/{n}.png. Also holds the shared geography
 * (districts, municipalities, parishes, police stations, countries) read from the seed files.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ReferenceData {

    private static final DateTimeFormatter RISK_DATE =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter OCCURRENCE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** Seasonal base of the fire risk per month (January first). */
    private static final int[] MONTH_RISK = {0, 0, 0, 1, 1, 2, 3, 3, 2, 1, 0, 0};

    private final JsonArray districts;
    private final JsonArray municipalities;
    private final JsonArray parishes;
    private final JsonArray stations;
    private final JsonObject polygons;
    private final JsonObject countries;
    private final JsonArray gnr;
    private final JsonArray psp;
    private final JsonArray firestations;
    private final JsonArray radars;
    private final JsonArray services;
    private final JsonArray occurrences;
    /** Occurrence times are relative to this, so the list stays the same for the whole run. */
    private final LocalDateTime startTime = LocalDateTime.now().withSecond(0).withNano(0);

    ReferenceData() {
        JsonObject geography = Json.resource("geography.json").getAsJsonObject();
        districts = geography.getAsJsonArray("distritos");
        municipalities = geography.getAsJsonArray("concelhos");
        parishes = geography.getAsJsonArray("freguesias");
        stations = geography.getAsJsonArray("esquadras");
        polygons = Json.resource("polygons.json").getAsJsonObject();
        countries = Json.resource("countries.json").getAsJsonObject();
        gnr = Json.resource("gnr.json").getAsJsonArray();
        psp = Json.resource("psp.json").getAsJsonArray();
        firestations = Json.resource("firestations.json").getAsJsonArray();
        radars = Json.resource("radars.json").getAsJsonArray();
        services = Json.resource("services.json").getAsJsonArray();
        occurrences = Json.resource("occurrences.json").getAsJsonArray();
    }

    // ---------------------------------------------------------------- geography

    JsonObject district(long id) {
        return find(districts, "id", id);
    }

    JsonObject municipality(long id) {
        return find(municipalities, "id", id);
    }

    JsonObject parish(long id) {
        return find(parishes, "id", id);
    }

    List<JsonObject> districts() {
        return all(districts, null, 0);
    }

    List<JsonObject> municipalitiesOf(long districtId) {
        return all(municipalities, "distritoID", districtId);
    }

    List<JsonObject> parishesOf(long municipalityId) {
        return all(parishes, "concelhoID", municipalityId);
    }

    List<JsonObject> stationsOf(long municipalityId) {
        return all(stations, "concelhoID", municipalityId);
    }

    /** Countries by id from 1 to "total"; named ones from the seed, the rest from the pattern. */
    JsonArray countries() {
        int total = countries.get("total").getAsInt();
        JsonObject named = countries.getAsJsonObject("named");
        String pattern = countries.get("otherPattern").getAsString();
        JsonArray out = new JsonArray();
        for (int id = 1; id <= total; id++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            JsonElement name = named.get(String.valueOf(id));
            c.addProperty("pais", name != null ? name.getAsString() : String.format(pattern, id));
            out.add(c);
        }
        return out;
    }

    /** {"distrito","concelho","freguesia"} names for a parish id; missing levels are absent. */
    JsonObject placeOfParish(long parishId) {
        JsonObject place = new JsonObject();
        JsonObject parish = parish(parishId);
        if (parish == null) {
            return place;
        }
        place.addProperty("freguesia", parish.get("freguesia").getAsString());
        JsonObject mun = municipality(parish.get("concelhoID").getAsLong());
        if (mun != null) {
            place.addProperty("concelho", mun.get("concelho").getAsString());
            JsonObject district = district(mun.get("distritoID").getAsLong());
            if (district != null) {
                place.addProperty("distrito", district.get("distrito").getAsString());
            }
        }
        return place;
    }

    private static JsonObject find(JsonArray array, String key, long id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> all(JsonArray array, String key, long id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            if (key == null || e.getAsJsonObject().get(key).getAsLong() == id) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- occurrences

    /** The occurrences (keys of the app's Occurrence), with place names taken from the parish. */
    JsonArray occurrences() {
        JsonArray out = new JsonArray();
        for (JsonElement e : occurrences) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject place = placeOfParish(seed.get("FreguesiaID").getAsLong());
            JsonObject o = new JsonObject();
            for (String key : new String[]{"Id", "Lat", "Long", "NumeroOcorrencia", "Tipologia", "Categoria", "Estado"}) {
                o.add(key, seed.get(key));
            }
            o.add("Distrito", place.get("distrito"));
            o.add("Concelho", place.get("concelho"));
            o.add("Freguesia", place.get("freguesia"));
            o.addProperty("DataHora", startTime.minusMinutes(seed.get("minutosAtras").getAsLong()).format(OCCURRENCE_TIME));
            out.add(o);
        }
        return out;
    }

    /**
     * Occurrences that still need geofencing (Alerta, Em Curso, Em Resolução), as the alerts
     * API's ActiveOccurrence: radius in km by category (rural fire 5, adverse weather 10, other 2).
     */
    JsonArray activeOccurrences() {
        JsonArray out = new JsonArray();
        for (JsonElement e : occurrences) {
            JsonObject seed = e.getAsJsonObject();
            String state = seed.get("Estado").getAsString();
            if (!state.equals("Alerta") && !state.equals("Em Curso") && !state.equals("Em Resolução")) {
                continue;
            }
            int category = seed.get("Categoria").getAsInt();
            JsonObject place = placeOfParish(seed.get("FreguesiaID").getAsLong());
            JsonObject a = new JsonObject();
            a.addProperty("id", seed.get("Id").getAsInt());
            a.addProperty("latitude", Double.parseDouble(seed.get("Lat").getAsString()));
            a.addProperty("longitude", Double.parseDouble(seed.get("Long").getAsString()));
            a.addProperty("raio", category == 2 ? 5 : category == 3 ? 10 : 2);
            a.addProperty("tipologia", seed.get("Tipologia").getAsString());
            a.addProperty("descricao", seed.get("Tipologia").getAsString() + " - "
                    + (place.has("freguesia") ? place.get("freguesia").getAsString() + ", " : "")
                    + (place.has("concelho") ? place.get("concelho").getAsString() : ""));
            a.addProperty("freguesiaID", seed.get("FreguesiaID").getAsInt());
            out.add(a);
        }
        return out;
    }

    // ---------------------------------------------------------------- fire risk

    /** Municipalities sorted by integer DICO: the order of both the risk map and the GeoJSON. */
    private List<JsonObject> byDico() {
        List<JsonObject> list = all(municipalities, null, 0);
        list.sort(Comparator.comparingInt(m -> Integer.parseInt(m.get("dico").getAsString())));
        return list;
    }

    /** rcm 1..5 from the season, the latitude (the south is drier) and a per-day, per-DICO spread. */
    static int riskLevel(LocalDate date, String dico, double latitude) {
        int base = MONTH_RISK[date.getMonthValue() - 1];
        int south = latitude < 38.5 ? 1 : 0;
        int spread = Math.floorMod(Integer.parseInt(dico) * 31 + date.getDayOfYear() * 17 + date.getYear(), 3) - 1;
        return Math.max(1, Math.min(5, 1 + base + south + spread));
    }

    private Http.Response fireRisk(String yyyyMMdd) {
        LocalDate date;
        try {
            if (!yyyyMMdd.matches("\\d{8}")) {
                throw new DateTimeParseException("not yyyyMMdd", yyyyMMdd, 0);
            }
            date = LocalDate.parse(yyyyMMdd, RISK_DATE);
        } catch (DateTimeParseException e) {
            return Json.error(400, "Data inválida, use o formato aaaammdd");
        }
        JsonObject local = new JsonObject();
        for (JsonObject m : byDico()) {
            String dico = m.get("dico").getAsString();
            double lat = m.get("latitude").getAsDouble();
            JsonObject data = new JsonObject();
            data.addProperty("rcm", riskLevel(date, dico, lat));
            JsonObject entry = new JsonObject();
            entry.add("data", data);
            entry.addProperty("dico", dico);
            entry.addProperty("latitude", lat);
            entry.addProperty("longitude", m.get("longitude").getAsDouble());
            local.add(dico, entry);
        }
        JsonObject result = new JsonObject();
        result.addProperty("dataPrev", date.toString());
        result.add("local", local);
        return Http.Response.json(200, result);
    }

    private Http.Response geoJson() {
        JsonArray features = new JsonArray();
        for (JsonObject m : byDico()) {
            String dico = m.get("dico").getAsString();
            JsonObject properties = new JsonObject();
            properties.addProperty("DICO", dico);
            properties.addProperty("Distrito", district(m.get("distritoID").getAsLong()).get("distrito").getAsString());
            properties.addProperty("Concelho", m.get("concelho").getAsString());
            JsonObject feature = new JsonObject();
            feature.addProperty("type", "Feature");
            feature.add("properties", properties);
            feature.add("geometry", polygons.get(dico));
            features.add(feature);
        }
        JsonObject collection = new JsonObject();
        collection.addProperty("type", "FeatureCollection");
        collection.add("features", features);
        return Http.Response.json(200, collection);
    }

    // ---------------------------------------------------------------- routes

    /** Routes under maimobile/api/v1/ ({@code rest} is the path after it). */
    Http.Response handleV1(Http.Request req, List<String> rest, String baseUrl) {
        if (!req.method.equals("GET")) {
            return Json.error(405, "Método não suportado");
        }
        String first = rest.isEmpty() ? "" : rest.get(0).toLowerCase();
        if (rest.size() == 1) {
            switch (first) {
                case "gnr": return Http.Response.json(200, gnr);
                case "psp": return Http.Response.json(200, psp);
                case "firestations": return Http.Response.json(200, firestations);
                case "radars": return Http.Response.json(200, radars);
                case "services": return Http.Response.json(200, services(baseUrl));
                case "occurrences": return Http.Response.json(200, occurrences());
                default: break;
            }
        }
        if (rest.size() == 2 && first.equals("firerisk")) {
            return fireRisk(rest.get(1));
        }
        if (rest.size() == 2 && first.equals("localities") && rest.get(1).equalsIgnoreCase("geojson")) {
            return geoJson();
        }
        return Json.error(404, "Recurso não encontrado");
    }

    private JsonArray services(String baseUrl) {
        JsonArray out = new JsonArray();
        for (JsonElement e : services) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("Imagem", baseUrl + "img/" + s.get("Id").getAsInt() + ".png");
            out.add(s);
        }
        return out;
    }

    /** img/{n}.png: a small coloured badge, the colour chosen from n. */
    static Http.Response image(String file) {
        if (!file.matches("\\d{1,4}\\.png")) {
            return Http.Response.empty(404);
        }
        int n = Integer.parseInt(file.substring(0, file.length() - 4));
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((n * 0.137f) % 1f, 0.65f, 0.85f));
        g.fillOval(2, 2, 60, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Http.Response(200, "image/png", out.toByteArray());
    }
}

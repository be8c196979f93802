/*
 * Robolectric tests for the fire-risk map screen, run against a server started once for the whole
 * class. The tests read the server's risk and locality JSON directly to build the expected map
 * state, then open FireRiskActivity and compare each drawn polygon's fill colour, locality tag and
 * centre. Polygons are matched to localities by the first point of their ring, written as
 * "lat,lon". The last two tests skip the activity and drive a FireRiskViewModel through
 * HeldService, whose answers the test releases by hand, to check the order of replies and a retry
 * after failure. Every wait advances the main looper in 50 ms steps and also sleeps in real time,
 * so background Rx work can finish.
 */
package pt.gov.garlanix.mobile.android.ui.firerisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.StandIn;
import pt.gov.garlanix.mobile.android.data.api.model.FireRiskLevel;
import pt.gov.garlanix.mobile.android.data.api.model.FireRiskLocal;
import pt.gov.garlanix.mobile.android.data.api.model.FireRiskPolygon;
import pt.gov.garlanix.mobile.android.data.api.model.FireRiskResult;
import pt.gov.garlanix.mobile.android.data.api.model.FireRiskTime;
import pt.gov.garlanix.mobile.android.data.api.model.LocalityGeoJSON;
import pt.gov.garlanix.mobile.android.data.api.model.LocalityGeoJSONResult;
import pt.gov.garlanix.mobile.android.data.api.services.FireRiskApiService;
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract.LocalityEntry;
import pt.gov.garlanix.mobile.android.data.repositories.FireRiskRepository;
import standin.server.StandInServer;

/** J10: the fire-risk map (service id 8) against the stand-in's risk and locality polygons. */
@RunWith(RobolectricTestRunner.class)
public class FireRiskJobTest {

    /**
     * Indexed by levelIndex: rcm 1 gives position 0 and rcm 5 gives position 4, so this order must
     * match LEVEL_NAMES.
     */
    private static final int[] LEVEL_COLOURS = {R.color.fire_risk_level_reduced, R.color.fire_risk_level_moderated,
            R.color.fire_risk_level_high, R.color.fire_risk_level_very_high, R.color.fire_risk_level_max};
    /**
     * Same order as LEVEL_COLOURS, used to check the snippet of the marker a polygon tap opens.
     */
    private static final int[] LEVEL_NAMES = {R.string.fire_risk_level_reduced, R.string.fire_risk_level_moderated,
            R.string.fire_risk_level_high, R.string.fire_risk_level_very_high, R.string.fire_risk_level_max};

    /**
     * Shared by every test: started before the first test and stopped after the last.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Reads one API response under maimobile/api/v1/ as UTF-8 and closes the stream on return; it
     * throws if the body is not a JSON object.
     */
    private static JsonObject get(String path) throws Exception {
        try (Reader r = new InputStreamReader(new URL(server.baseUrl() + "maimobile/api/v1/" + path).openStream(),
                StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonObject();
        }
    }

    /** The server's risk entries of a day (0 today), by DICO. */
    private static Map<String, JsonObject> risk(int days) throws Exception {
        // BASIC_ISO_DATE gives yyyyMMdd with no separators, the form the firerisk path expects.
        String day = LocalDate.now().plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
        Map<String, JsonObject> byDico = new HashMap<>();
        // The "local" object maps each DICO to an entry holding data.rcm, latitude and longitude,
        // the fields read below.
        for (Map.Entry<String, JsonElement> e : get("firerisk/" + day).getAsJsonObject("local").entrySet()) {
            byDico.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        return byDico;
    }

    /** The server's localities, keyed by the first point (lat,lon) of each ring: {DICO, "Concelho, Distrito"}. */
    private static Map<String, String[]> ringsOfLocalities() throws Exception {
        Map<String, String[]> rings = new HashMap<>();
        for (JsonElement f : get("localities/geojson").getAsJsonArray("features")) {
            JsonObject props = f.getAsJsonObject().getAsJsonObject("properties");
            JsonObject geometry = f.getAsJsonObject().getAsJsonObject("geometry");
            JsonArray polygons = geometry.getAsJsonArray("coordinates");
            // A Polygon's coordinates are a list of rings, but a MultiPolygon's are a list of
            // polygons. Wrapping the single polygon lets both loop as polygons of rings.
            if (geometry.get("type").getAsString().equals("Polygon")) {
                JsonArray wrapped = new JsonArray();
                wrapped.add(polygons);
                polygons = wrapped;
            }
            for (JsonElement polygon : polygons) {
                for (JsonElement ring : polygon.getAsJsonArray()) {
                    // GeoJSON points are [lon, lat], so the key swaps them to lat,lon to match
                    // LatLng. Keys come from the double's text form, so the app must keep each
                    // first point's exact value. Every ring, holes included, gets its own key, and
                    // a later ring starting at the same point overwrites an earlier one.
                    JsonArray first = ring.getAsJsonArray().get(0).getAsJsonArray();
                    rings.put(first.get(1).getAsDouble() + "," + first.get(0).getAsDouble(), new String[]{
                            props.get("DICO").getAsString(),
                            props.get("Concelho").getAsString() + ", " + props.get("Distrito").getAsString()});
                }
            }
        }
        return rings;
    }

    private static String dicoOf(Polygon polygon, Map<String, String[]> rings) {
        // Assumes the app draws each ring as its own Polygon, starting from the ring's first
        // point; any other point fails the assertion below.
        LatLng first = polygon.getPoints().get(0);
        String[] locality = rings.get(first.latitude + "," + first.longitude);
        assertNotNull("no locality ring starts at " + first, locality);
        return locality[0];
    }

    private static int levelIndex(JsonObject entry) {
        int rcm = entry.getAsJsonObject("data").get("rcm").getAsInt();
        // rcm 1 to 5 maps to 0 to 4. Any other value, for example 0 or 7, falls back to 4, the top
        // level.
        return rcm >= 1 && rcm <= 5 ? rcm - 1 : 4;
    }

    private static int halfAlpha(JsonObject entry) {
        int c = ContextCompat.getColor(RuntimeEnvironment.getApplication(), LEVEL_COLOURS[levelIndex(entry)]);
        // Keeps the level colour's RGB at alpha 128, so the hex string of the expected fill starts
        // with "80".
        return Color.argb(128, Color.red(c), Color.green(c), Color.blue(c));
    }

    /** What each polygon shows, by its own ring's DICO: the colour, and the name and centre it was tagged with. */
    private static Map<String, String> shown(GoogleMap map, Map<String, String[]> rings) {
        Map<String, String> out = new HashMap<>();
        for (Polygon p : map.getPolygons()) {
            // Every polygon must carry a FireRiskPolygon tag, or this cast fails.
            FireRiskPolygon tag = (FireRiskPolygon) p.getTag();
            // When several polygons share a DICO, merge joins their descriptions with " | ", so a
            // municipality with many rings compares as one string.
            out.merge(dicoOf(p, rings), Integer.toHexString(p.getFillColor()) + " " + tag.getLocality() + " "
                    + tag.getCentralPoint().getFirst() + "," + tag.getCentralPoint().getSecond(), (a, b) -> a + " | " + b);
        }
        return out;
    }

    /** What each DICO's polygons should show with this day's risk. */
    private static Map<String, String> expected(Map<String, JsonObject> risk, Map<String, String[]> rings) {
        Map<String, String> out = new HashMap<>();
        // Adds one part per ring, matching shown(). A DICO with no risk entry for the day makes
        // entry null, and the next line then throws.
        for (String[] locality : rings.values()) {
            JsonObject entry = risk.get(locality[0]);
            out.merge(locality[0], Integer.toHexString(halfAlpha(entry)) + " " + locality[1] + " "
                    + entry.get("latitude").getAsDouble() + "," + entry.get("longitude").getAsDouble(), (a, b) -> a + " | " + b);
        }
        return out;
    }

    /**
     * Polls up to 400 rounds, each 50 ms of looper time plus 10 ms of real sleep. It stops early
     * once the map matches and returns the last snapshot, so a timeout shows the difference in the
     * assertion.
     */
    private static Map<String, String> waitFor(GoogleMap map, Map<String, String[]> rings, Map<String, String> wanted)
            throws InterruptedException {
        Map<String, String> now = new HashMap<>();
        for (int i = 0; i < 400 && !now.equals(wanted); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            now = shown(map, rings);
        }
        return now;
    }

    private static GoogleMap mapOf(FireRiskActivity activity) {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fire_risk_container);
        // A one-element array lets the callback hand the map out of the lambda; idle() runs the
        // callback queued on the main looper. If no map is delivered, the result is null.
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void mapColoursEachMunicipalityByItsRiskAndSwitchesDays() throws Exception {
        Map<String, String[]> rings = ringsOfLocalities();
        Map<String, JsonObject> today = risk(0);
        Map<String, JsonObject> tomorrow = risk(1);

        // setup() takes the activity through create, start, resume and visible, which starts both
        // loads.
        FireRiskActivity activity = Robolectric.buildActivity(FireRiskActivity.class).setup().get();
        GoogleMap map = mapOf(activity);
        // After the camera fit: today's risk on every ring of the 15 municipalities, each on its own polygon.
        Map<String, String> wanted = expected(today, rings);
        assertEquals(wanted, waitFor(map, rings, wanted));
        // One Polygon per locality ring, no more and no fewer.
        assertEquals(rings.size(), map.getPolygons().size());
        assertEquals(5f, map.getMinZoomPreference(), 0f);

        // The localities were stored once.
        TreeSet<String> stored = new TreeSet<>();
        // Reads every stored locality row; the TreeSet of ids is compared with the DICOs in
        // today's risk.
        try (Cursor c = activity.getContentResolver().query(LocalityEntry.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                stored.add(c.getString(c.getColumnIndexOrThrow("locality_id")));
            }
        }
        assertEquals(new TreeSet<>(today.keySet()), stored);

        // The day spinner: tomorrow.
        Map<String, String> wantedTomorrow = expected(tomorrow, rings);
        // Guards the spinner check: if the server's two days matched, the next assertion would
        // pass even if nothing switched.
        assertNotEquals(wanted, wantedTomorrow);
        ((Spinner) activity.findViewById(R.id.custom_spinner)).setSelection(1);
        assertEquals(wantedTomorrow, waitFor(map, rings, wantedTomorrow));

        // A tap on Lisbon's polygon: a marker "Concelho, Distrito" with the level, at the risk entry's point.
        Polygon lisbon = null;
        for (Polygon p : map.getPolygons()) {
            // DICO "1106" is the Lisbon municipality; if it has several polygons, the last one
            // found is tapped.
            if (dicoOf(p, rings).equals("1106")) {
                lisbon = p;
            }
        }
        map.clickPolygon(lisbon);
        // Runs the click handler, which adds the marker and opens its info window.
        shadowOf(Looper.getMainLooper()).idle();
        List<Marker> markers = new ArrayList<>(map.getMarkers());
        assertEquals(1, markers.size());
        Marker marker = markers.get(0);
        JsonObject entry = tomorrow.get("1106");
        assertEquals("Lisboa, Lisboa", marker.getTitle());
        // The snippet is the level name for tomorrow's rcm, the day now selected.
        assertEquals(activity.getString(LEVEL_NAMES[levelIndex(entry)]), marker.getSnippet());
        assertEquals(entry.get("latitude").getAsDouble(), marker.getPosition().latitude, 1e-9);
        assertEquals(entry.get("longitude").getAsDouble(), marker.getPosition().longitude, 1e-9);
        assertEquals(marker, map.getInfoWindowMarker());
    }

    @Test
    public void aStoredLocalityThatCannotBeReadIsFetchedAgain() throws Exception {
        Map<String, String[]> rings = ringsOfLocalities();
        // The geometry "{}" has no coordinates, so this stored Lisbon row can't become a polygon.
        // The test expects the app to fetch the localities again and still draw the full map.
        ContentValues unreadable = new ContentValues();
        unreadable.put("locality_id", "1106");
        unreadable.put("locality", "Lisboa");
        unreadable.put("sublocality", "Lisboa");
        unreadable.put("geometry", "{}");
        RuntimeEnvironment.getApplication().getContentResolver()
                .bulkInsert(LocalityEntry.CONTENT_URI, new ContentValues[]{unreadable});

        FireRiskActivity activity = Robolectric.buildActivity(FireRiskActivity.class).setup().get();
        GoogleMap map = mapOf(activity);
        Map<String, String> wanted = expected(risk(0), rings);
        assertEquals(wanted, waitFor(map, rings, wanted));
    }

    /** A fire-risk service whose day requests a run answers by hand, with Lisbon as the only locality. */
    private static final class HeldService implements FireRiskApiService {
        /**
         * CopyOnWriteArrayList lets request() iterate on the test thread while getFireRisk may add
         * entries from another thread.
         */
        final List<Map.Entry<String, SingleSubject<FireRiskResult>>> requests = new CopyOnWriteArrayList<>();

        @Override
        public Single<FireRiskResult> getFireRisk(String date) {
            // The subject stays pending until the test calls onSuccess or onError on it, which
            // holds the reply for as long as the test needs.
            SingleSubject<FireRiskResult> answer = SingleSubject.create();
            requests.add(new AbstractMap.SimpleEntry<>(date, answer));
            return answer;
        }

        @Override
        public Single<LocalityGeoJSONResult> getLocalitiesPolygons() {
            List<List<List<Double>>> ring = Collections.singletonList(Arrays.asList(
                    Arrays.asList(38.70, -9.10), Arrays.asList(38.80, -9.20), Arrays.asList(38.70, -9.20)));
            // Localities answer at once with a single triangle ring for DICO "1106".
            return Single.just(new LocalityGeoJSONResult(Collections.singletonList(
                    new LocalityGeoJSON("1106", "Lisboa", "Lisboa", ring))));
        }

        /** The request number {@code n} (0 the first) for the day {@code days} from today, once made. */
        SingleSubject<FireRiskResult> request(int days, int n) throws InterruptedException {
            String day = LocalDate.now().plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
            List<SingleSubject<FireRiskResult>> ofDay = new ArrayList<>();
            // Loops while there are no more than n requests for that day, up to 400 rounds. Each
            // round rebuilds the list in arrival order, so index n is the n-th request for the
            // day; for example, n = 1 needs two requests.
            for (int i = 0; i < 400 && ofDay.size() <= n; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
                ofDay.clear();
                for (Map.Entry<String, SingleSubject<FireRiskResult>> request : requests) {
                    if (request.getKey().equals(day)) {
                        ofDay.add(request.getValue());
                    }
                }
            }
            // Fails with the day and index if the app never made that request.
            assertTrue("request " + n + " for " + day, ofDay.size() > n);
            return ofDay.get(n);
        }
    }

    private static FireRiskResult lisbonAt(FireRiskLevel level) {
        // Lisbon's entry maps "rcm" to the given level, with its point at 38.72,-9.14.
        return new FireRiskResult("", Collections.singletonMap("1106", new FireRiskLocal(
                Collections.singletonMap("rcm", level), "1106", 38.72, -9.14)));
    }

    /** The level the model shows for Lisbon, once it is {@code wanted} or after a while. */
    private static FireRiskLevel shown(FireRiskViewModel model, FireRiskLevel wanted) throws InterruptedException {
        FireRiskLevel now = null;
        // Returns early only once the level equals wanted. When waiting for a level that should
        // never appear, it runs all 100 rounds and returns what is shown; it returns null while
        // there are no polygons.
        for (int i = 0; i < 100 && now != wanted; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            List<FireRiskPolygon> polygons = model.getPolygonsObservable().getValue();
            now = polygons == null || polygons.isEmpty() ? null : polygons.get(0).getRiskLevel();
        }
        return now;
    }

    @Test
    public void aSlowAnswerForAnEarlierDayDoesNotReplaceTheDayChosenAfterIt() throws Exception {
        HeldService api = new HeldService();
        FireRiskViewModel model = new FireRiskViewModel(
                new FireRiskRepository(RuntimeEnvironment.getApplication().getContentResolver(), api));
        model.selectedDate(FireRiskTime.TODAY);
        // Today's request is held unanswered while tomorrow is selected.
        SingleSubject<FireRiskResult> today = api.request(0, 0);
        model.selectedDate(FireRiskTime.TOMORROW);
        api.request(1, 0).onSuccess(lisbonAt(FireRiskLevel.MODERATED));
        assertEquals(FireRiskLevel.MODERATED, shown(model, FireRiskLevel.MODERATED));

        // The late reply for today arrives after tomorrow is shown. shown() then waits out its
        // whole loop for MAX and must still find MODERATED.
        today.onSuccess(lisbonAt(FireRiskLevel.MAX));
        assertEquals(FireRiskLevel.MODERATED, shown(model, FireRiskLevel.MAX));
    }

    @Test
    public void aDayWhoseRequestFailedLoadsWhenChosenAgain() throws Exception {
        HeldService api = new HeldService();
        FireRiskViewModel model = new FireRiskViewModel(
                new FireRiskRepository(RuntimeEnvironment.getApplication().getContentResolver(), api));
        model.selectedDate(FireRiskTime.TODAY);
        // Today's first request fails; tomorrow's then loads normally.
        api.request(0, 0).onError(new IOException("no network"));
        model.selectedDate(FireRiskTime.TOMORROW);
        api.request(1, 0).onSuccess(lisbonAt(FireRiskLevel.MODERATED));
        assertEquals(FireRiskLevel.MODERATED, shown(model, FireRiskLevel.MODERATED));

        model.selectedDate(FireRiskTime.TODAY);
        // Choosing today again must send a second request for that day (index 1), whose reply is
        // then shown.
        api.request(0, 1).onSuccess(lisbonAt(FireRiskLevel.VERY_HIGH));
        assertEquals(FireRiskLevel.VERY_HIGH, shown(model, FireRiskLevel.VERY_HIGH));
    }
}

/*
 * Robolectric tests for the occurrences map screen, using native graphics so marker icon bitmaps
 * can be read pixel by pixel. The main test seeds the occurrences table, opens OccurrencesActivity
 * against a shared server, and checks markers, stored rows, colour by state, category filters, the
 * legend dialog and the detail screen. Further tests check that an unreadable stored row raises no
 * unhandled Rx error, that a list the model already delivered is not changed by the next one, and
 * that occurrences loaded before the map exists still reach it. Waits advance the main looper in
 * 50 ms steps plus a 10 ms real sleep.
 */
package pt.gov.garlanix.mobile.android.ui.occurrences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.plugins.RxJavaPlugins;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.StandIn;
import pt.gov.garlanix.mobile.android.data.api.model.Occurrence;
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract.OccurrenceEntry;
import pt.gov.garlanix.mobile.android.data.repositories.OccurrencesRepository;
import pt.gov.garlanix.mobile.android.ui.contacts.SecurityDetailActivity;
import standin.server.StandInServer;

/** J9: the occurrences map (service id 7) against the stand-in's occurrences. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OccurrencesJobTest {

    /**
     * Shared by every test: started before the first and stopped after the last.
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

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** occurrence_id -> state of the stored rows (a duplicate id would count twice in the size check). */
    private List<String> storedRows() {
        List<String> rows = new ArrayList<>();
        // Each row is written as "id state" and the list is sorted, so two reads compare equal
        // whatever order the query returns.
        try (Cursor c = resolver.query(OccurrenceEntry.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getInt(c.getColumnIndexOrThrow("occurrence_id")) + " "
                        + c.getString(c.getColumnIndexOrThrow("state")));
            }
        }
        rows.sort(null);
        return rows;
    }

    private static GoogleMap mapOf(OccurrencesActivity activity) {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.occurrences_container);
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The single-occurrence markers, by title (typology) and position, once the map shows {@code count} of them. */
    private static Map<String, Marker> markers(GoogleMap map, int count) throws InterruptedException {
        // Keys are "title @latitude", for example "Queda de árvore @38.726"; two markers with the
        // same title and latitude fall into one key.
        Map<String, Marker> shown = new TreeMap<>();
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            shown.clear();
            for (Marker m : map.getMarkers()) {
                // Markers with no title are left out of the map but still counted by
                // getMarkers().size(). The loop therefore ends only when every marker on the map
                // has a title and their number equals count.
                if (m.getTitle() != null) {
                    shown.put(m.getTitle() + " @" + m.getPosition().latitude, m);
                }
            }
            // Gives up after 600 rounds and returns whatever is shown, so the caller's size
            // assertion reports the failure.
            if (shown.size() == count && map.getMarkers().size() == count) {
                break;
            }
        }
        return shown;
    }

    private static int ringColour(Marker marker) {
        Bitmap icon = marker.getIcon().getBitmap();
        // Samples the icon at its horizontal centre, 2 px from the top, where the test expects the
        // state colour. Reading real pixels needs the NATIVE graphics mode set on the class.
        return icon.getPixel(icon.getWidth() / 2, 2);
    }

    private static int colour(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    @Test
    public void mapShowsStoredOccurrencesByStateFiltersAndOpensTheDetail() throws Exception {
        // Left over from an earlier day: one occurrence gone from the server, one whose state changed.
        ContentValues gone = new ContentValues();
        // Id 4999 is expected to be absent from the server, so after the fetch this row must be
        // deleted.
        gone.put("occurrence_id", 4999);
        gone.put("lat", "39.5");
        gone.put("long", "-8.0");
        gone.put("tipology", "Incêndio antigo");
        gone.put("category", 2);
        gone.put("state", "Encerrada");
        // The copy starts from the values of gone, so only the id and state differ. The server is
        // expected to report 5001 as Em Curso, replacing Alerta.
        ContentValues changed = new ContentValues(gone);
        changed.put("occurrence_id", 5001);
        changed.put("state", "Alerta");
        resolver.bulkInsert(OccurrenceEntry.CONTENT_URI, new ContentValues[]{gone, changed});

        OccurrencesActivity activity = Robolectric.buildActivity(OccurrencesActivity.class).setup().get();
        GoogleMap map = mapOf(activity);
        // Waits up to 400 rounds for the first marker, so the data has arrived before the camera
        // moves.
        for (int i = 0; i < 400 && map.getMarkers().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // A person zooms in until every occurrence has its own marker.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.3, -8.4), 13f));
        Map<String, Marker> all = markers(map, 12);
        assertEquals(all.keySet().toString(), 12, all.size());

        // Stored: the server's 12 occurrences, each once, the stale row gone and 5001 updated.
        List<String> rows = storedRows();
        assertEquals(rows.toString(), 12, rows.size());
        assertTrue(rows.toString(), rows.contains("5001 Em Curso"));
        assertTrue(rows.toString(), rows.stream().noneMatch(r -> r.startsWith("4999")));

        // Colour by state: Alerta and Em Curso share one, Em Resolução and Em Conclusão their own.
        Map<String, Integer> expected = new HashMap<>();
        expected.put("Alerta", colour(R.color.occurrences_state_running));
        expected.put("Em Curso", colour(R.color.occurrences_state_running));
        expected.put("Em Resolução", colour(R.color.occurrences_state_resolving));
        expected.put("Em Conclusão", colour(R.color.occurrences_state_finishing));
        expected.put("Vigilância", colour(R.color.occurrences_state_common));
        expected.put("Encerrada", colour(R.color.occurrences_state_common));
        for (Marker m : all.values()) {
            // The snippet holds the state, and the hex form makes a mismatch read as two colours
            // in the failure message.
            assertEquals(m.getTitle() + " " + m.getSnippet(),
                    Integer.toHexString(expected.get(m.getSnippet())), Integer.toHexString(ringColour(m)));
        }

        // Filter: rural fires (category 2) only, then adverse weather (category 3).
        shadowOf(activity).clickMenuItem(R.id.action_occurrences_filter_second);
        TreeSet<String> fires = new TreeSet<>();
        for (Marker m : markers(map, 5).values()) {
            fires.add(m.getTitle());
        }
        assertEquals("[Incêndio agrícola, Incêndio em mato, Incêndio em povoamento florestal]", fires.toString());
        assertEquals(5, map.getMarkers().size());
        shadowOf(activity).clickMenuItem(R.id.action_occurrences_filter_third);
        assertEquals(4, markers(map, 4).size());
        // The first filter shows every category again.
        shadowOf(activity).clickMenuItem(R.id.action_occurrences_filter_first);
        all = markers(map, 12);
        assertEquals(12, all.size());

        // Legend: three state colours and three category icons.
        shadowOf(activity).clickMenuItem(R.id.action_occurrences_labels);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog legend = ShadowDialog.getLatestDialog();
        assertTrue(legend.isShowing());
        ListAdapter labels = ((AlertDialog) legend).getListView().getAdapter();
        // Six rows: three state colours and three category icons.
        assertEquals(6, labels.getCount());
        legend.dismiss();

        // Tapping the info window of the Lisbon fallen tree opens its detail.
        Marker tree = all.get("Queda de árvore @38.726");
        assertNotNull(all.keySet().toString(), tree);
        // Clicking the marker first opens its info window, so the info-window click that follows
        // has a target.
        map.clickMarker(tree);
        map.clickInfoWindow(tree);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecurityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(38.726, detail.getDoubleExtra(SecurityDetailActivity.BUNDLE_KEY_LATITUDE, 0), 1e-9);
        assertEquals(-9.142, detail.getDoubleExtra(SecurityDetailActivity.BUNDLE_KEY_LONGITUDE, 0), 1e-9);
        // Opens the detail screen from the captured intent, which shows whether its extras carry
        // enough to fill every row.
        SecurityDetailActivity screen = Robolectric.buildActivity(SecurityDetailActivity.class, detail).setup().get();
        ViewGroup container = screen.findViewById(R.id.detail_container);
        List<String> shown = new ArrayList<>();
        // Each child is one row; its label and text are joined as "Label: text".
        for (int i = 0; i < container.getChildCount(); i++) {
            shown.add(((TextView) container.getChildAt(i).findViewById(R.id.detail_item_label)).getText() + ": "
                    + ((TextView) container.getChildAt(i).findViewById(R.id.detail_item_text)).getText());
        }
        String text = String.join("\n", shown);
        assertTrue(text, text.contains("Tipologia: Queda de árvore"));
        assertTrue(text, text.contains("Estado: Em Curso"));
        assertTrue(text, text.contains("N.º da ocorrência: 2025110600230"));
        assertTrue(text, text.contains("Distrito: Lisboa"));
        assertTrue(text, text.contains("Concelho: Lisboa"));
        // (?s) lets . match across lines. Freguesia only needs a non-space start, and Data/Hora a
        // leading digit.
        assertTrue(text, text.matches("(?s).*Freguesia: \\S.*"));
        assertTrue(text, text.matches("(?s).*Data/Hora: \\d.*"));

        // A second visit fetches again: still one row per occurrence.
        Robolectric.buildActivity(OccurrencesActivity.class).setup();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(rows, storedRows());
    }

    private static void idleAWhile(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void aStoredOccurrenceThatCannotBeReadCrashesNothingWhenTheStoreChanges() throws Exception {
        List<Throwable> unhandled = new CopyOnWriteArrayList<>();
        // Unhandled Rx errors are collected instead of being thrown. The reset in finally restores
        // the default handler for later tests.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            // A stored row without a state: reading the stored occurrences fails.
            ContentValues noState = new ContentValues();
            noState.put("occurrence_id", 4998);
            noState.put("lat", "39.5");
            noState.put("long", "-8.0");
            noState.put("tipology", "Incêndio em mato");
            noState.put("category", 2);
            // A row with no state column; the insert changes the store, which triggers a new read
            // of the stored occurrences.
            resolver.bulkInsert(OccurrenceEntry.CONTENT_URI, new ContentValues[]{noState});
            idleAWhile(5);
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals(Collections.emptyList(), unhandled);
    }

    @Test
    public void aListAlreadyShownStaysAsItWasWhenTheNextOneArrives() throws Exception {
        OccurrencesRepository repository =
                ((MaiMobileApp) RuntimeEnvironment.getApplication()).getOccurrencesRepository();
        // A model built directly on the app's repository. observeForever has no lifecycle, so
        // every value is recorded, and the observer is never removed.
        OccurrencesViewModel model = new OccurrencesViewModel(repository);
        List<List<Occurrence>> shown = new ArrayList<>();
        List<Integer> sizesAsShown = new ArrayList<>();
        // Records each delivered list object and its size at the moment it arrived.
        model.getLiveOccurrences().observeForever(list -> {
            shown.add(list);
            sizesAsShown.add(list.size());
        });
        // Waits until the latest list holds 12 occurrences.
        for (int i = 0; i < 400 && (shown.isEmpty() || shown.get(shown.size() - 1).size() != 12); i++) {
            idleAWhile(1);
        }
        idleAWhile(20); // the fetch has settled: no further list comes
        assertEquals(12, shown.get(shown.size() - 1).size());

        // Pushes an empty list through the repository. If the model cleared an earlier list
        // instead of delivering a new one, that list's size now would differ from the size
        // recorded when it arrived.
        repository.getObservable().onNext(Collections.emptyList());
        idleAWhile(5);
        List<Integer> sizesNow = new ArrayList<>();
        for (List<Occurrence> list : shown) {
            sizesNow.add(list.size());
        }
        // The empty list must be the last thing delivered.
        assertEquals(0, (int) sizesAsShown.get(sizesAsShown.size() - 1));
        assertEquals(sizesAsShown, sizesNow);
    }

    @Test
    public void occurrencesTheModelHoldsBeforeTheMapIsReadyAreShownOnIt() throws Exception {
        // Only create() runs, so the map is not yet ready while the model loads.
        ActivityController<OccurrencesActivity> controller =
                Robolectric.buildActivity(OccurrencesActivity.class).create();
        OccurrencesActivity activity = controller.get();
        // Runs the pending fragment transaction so findFragmentById can find the map fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.occurrences_container);
        // Scoped to the map fragment, so the provider returns the model stored for that fragment
        // and this test watches the same instance it holds.
        OccurrencesViewModel model = ViewModelProviders.of(fragment, new OccurrencesViewModelFactory(
                ((MaiMobileApp) activity.getApplication()).getOccurrencesRepository())).get(OccurrencesViewModel.class);
        for (int i = 0; i < 400 && (model.getLiveOccurrences().getValue() == null
                || model.getLiveOccurrences().getValue().size() != 12); i++) {
            idleAWhile(1);
        }
        idleAWhile(20); // the fetch has settled: no further list comes

        // Completes the lifecycle only after the data has settled, so the only path for the
        // markers is the list the model already holds.
        controller.start().postCreate(null).resume().visible();
        GoogleMap map = mapOf(activity);
        for (int i = 0; i < 100 && map.getMarkers().isEmpty(); i++) {
            idleAWhile(1);
        }
        assertFalse(map.getMarkers().isEmpty());
    }
}

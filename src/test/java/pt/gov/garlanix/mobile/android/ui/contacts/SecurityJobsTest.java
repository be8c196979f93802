/*
 * Robolectric tests for the security screen of MainActivity after StartApp.launch() has synced
 * against the StandInServer. They reach the GoogleMap through the "security" fragment's child
 * "map" fragment, then click markers and info windows. They use toolbar menu items to switch
 * category and list mode, and use the search view to filter the list. Each detail screen is built
 * from the intent the main activity recorded and read as "label: text" rows. The local idle()
 * advances the main looper's clock in small steps and also sleeps, so timed and background work
 * can finish between actions.
 */
package pt.gov.garlanix.mobile.android.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.StandIn;
import pt.gov.garlanix.mobile.android.ui.MainActivity;
import pt.gov.garlanix.mobile.android.ui.StartApp;
import standin.server.StandInServer;

/** J3: the security map, its list mode and the station's detail screen, after the sync. */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // Started once for the class; every test launches the app against this same instance.
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void mapInfoWindowOpensTheStationsDetailWhoseRowsDialAndGuide() throws Exception {
        MainActivity main = StartApp.launch();
        GoogleMap map = map(main);

        // The user zooms in on Lisboa until the stations there stand on their own.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.733, -9.152), 14));
        Marker station = null;
        // Up to 200 rounds, each advancing the looper clock 250 ms, before the test gives up.
        for (int i = 0; i < 200 && station == null; i++) {
            idle();
            station = marker(map, "Posto Territorial de Lisboa");
        }
        assertNotNull("no lone marker for the station", station);
        // The marker must be clicked first to open its info window; clicking the info window then
        // records the detail activity start.
        map.clickMarker(station);
        idle();
        map.clickInfoWindow(station);

        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(SecurityDetailActivity.class.getName(), detail.getComponent().getClassName());
        SecurityDetailActivity screen = Robolectric.buildActivity(SecurityDetailActivity.class, detail).setup().get();
        assertEquals("[Nome: Posto Territorial de Lisboa, Telefone: 244000622, "
                        + "Morada: Largo do Município, 5, Lisboa, Email: ctlisboa.p02@gnr.example.pt]",
                rows(screen).toString());

        ViewGroup container = screen.findViewById(R.id.detail_container);
        // Rows follow the order shown by rows(): name, phone, address, e-mail, so child 1 is the
        // phone row.
        container.getChildAt(1).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:244000622", dial.getData().toString());

        // With the maps app installed, the address row opens its directions.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // Registering a maps activity that handles http VIEW intents makes the address row pick
        // that package. Its directions go to the station's own coordinates.
        IntentFilter viewsLinks = new IntentFilter(Intent.ACTION_VIEW);
        viewsLinks.addCategory(Intent.CATEGORY_DEFAULT);
        viewsLinks.addDataScheme("http");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(maps, viewsLinks);
        container.getChildAt(2).performClick();
        Intent directions = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());
        assertEquals("http://maps.google.com/maps?daddr=38.733,-9.152", directions.getDataString());

        container.getChildAt(3).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The e-mail row starts a chooser, and the mail intent sits in its EXTRA_INTENT; only the
        // scheme and address are compared.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:ctlisboa.p02@gnr.example.pt", mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void filterOnTheMapThenListModeSearchesAndOpensTheDetailWithoutANotAvailableEmail() throws Exception {
        MainActivity main = StartApp.launch();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();

        // The filter chosen on the map: fire stations replace the security forces there, and the
        // list opens on them.
        menu.performIdentifierAction(R.id.action_list_second, 0);
        String shown = "";
        for (int i = 0; i < 100 && !shown.contains("Bombeiros"); i++) {
            idle();
            shown = String.join("\n", StartApp.markers(main));
        }
        assertTrue(shown, shown.contains("Bombeiros de Sintra") && !shown.contains("Posto") && !shown.contains("Esquadra"));

        menu.performIdentifierAction(R.id.action_toggle, 0);
        idle();
        ListView list = main.findViewById(R.id.listview_security);
        // The list holds 10 rows, and the first row's distance reads "0 kms".
        assertEquals(10, list.getCount());
        assertEquals("0 kms", ((TextView) list.getChildAt(0).findViewById(R.id.security_list_distance)).getText().toString());

        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_action_search).getActionView();
        // Passing false filters without submitting, as the text would while typing.
        search.setQuery("Sintra", false);
        idle();
        assertEquals("[Bombeiros de Sintra]", names(list).toString());
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        SecurityDetailActivity screen = Robolectric.buildActivity(SecurityDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("[Nome: Bombeiros de Sintra, Telefone: 239001466, Morada: Rua Direita, 42, Sintra, "
                + "Email: geral02@bombeiros.example.pt]", rows(screen).toString());

        // Switching to the first category keeps the "Sintra" query, which is why only one station
        // shows.
        menu.performIdentifierAction(R.id.action_list_first, 0);
        idle();
        assertEquals("[Esquadra Sintra 7]", names(list).toString());
        search.setQuery("Matosinhos", false);
        idle();
        assertEquals("[Posto Territorial de Matosinhos]", names(list).toString());
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        screen = Robolectric.buildActivity(SecurityDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The station's e-mail is "N/A": no e-mail row.
        assertEquals("[Nome: Posto Territorial de Matosinhos, Telefone: 244000933, "
                + "Morada: Rua 25 de Abril, 6, Matosinhos]", rows(screen).toString());

        menu.performIdentifierAction(R.id.action_list_third, 0);
        // "A2" also matches A20, A22 and A28; the names are sorted because the on-screen order is
        // not asserted.
        search.setQuery("A2", false);
        idle();
        List<String> radars = names(list);
        radars.sort(null);
        assertEquals("[A2 12.1, A20 61.8, A22 33.4, A28 40.5]", radars.toString());
        // Radars have no detail screen.
        shadowOf(main).clearNextStartedActivities();
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rowsOnScreenAreReadAsTheirOwnCategoryUntilTheChosenOneLoads() throws Exception {
        StartApp.launch();
        // A second MainActivity is built after launch; its own toolbar and list are the ones
        // tested.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_toggle, 0);
        idle();
        ListView list = main.findViewById(R.id.listview_security);
        String nearest = names(list).get(0);

        menu.performIdentifierAction(R.id.action_list_third, 0);
        // A row built right after switching, before idle, still shows the previous category's
        // nearest entry; after idle the first name belongs to the radars.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(nearest, ((TextView) row.findViewById(R.id.security_list_name)).getText().toString());
        idle();
        assertTrue(names(list).toString(), names(list).get(0).startsWith("A"));
    }

    @Test
    public void rotatingKeepsTheListMode() throws Exception {
        StartApp.launch();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_toggle, 0);
        idle();

        // recreate() destroys the activity and builds it again; the toggle's "Mapa" title and the
        // visible list show list mode survived.
        controller.recreate();
        idle();
        Menu menu = ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu();
        assertEquals("Mapa", menu.findItem(R.id.action_toggle).getTitle().toString());
        assertTrue(((View) controller.get().findViewById(R.id.listview_security)).isShown());
        menu.performIdentifierAction(R.id.action_toggle, 0);
        idle();
        assertFalse(((View) controller.get().findViewById(R.id.listview_security)).isShown());
    }

    @Test
    public void anOccurrenceWithoutCoordinatesShowsItsDetail() {
        // Only a type and a locality are passed, with no coordinates, and the screen must still
        // show both rows.
        Intent detail = new Intent(Intent.ACTION_VIEW).putExtra(SecurityDetailActivity.BUNDLE_KEY_TIPOLOGY, "Incêndio rural")
                .putExtra(SecurityDetailActivity.BUNDLE_KEY_LOCALITY, "Coimbra");
        SecurityDetailActivity screen = Robolectric.buildActivity(SecurityDetailActivity.class, detail).setup().get();
        assertEquals("[Tipologia: Incêndio rural, Distrito: Coimbra]", rows(screen).toString());
    }

    private static GoogleMap map(MainActivity main) throws InterruptedException {
        Fragment security = main.getSupportFragmentManager().findFragmentByTag("security");
        SecurityMapFragment fragment = (SecurityMapFragment) security.getChildFragmentManager().findFragmentByTag("map");
        // A one-element array lets the lambda store the map. It stays null if idle() does not
        // deliver the callback.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        return map[0];
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    private static List<String> rows(SecurityDetailActivity screen) {
        ViewGroup container = screen.findViewById(R.id.detail_container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.detail_item_label)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.detail_item_text)).getText());
        }
        return rows;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads only the child views on screen, not every adapter item, so it reports what the
        // user sees.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.security_list_name)).getText().toString());
        }
        return names;
    }

    private static void idle() throws InterruptedException {
        // Each call advances the looper clock 250 ms in five steps, with real sleeps between them
        // for background threads.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}

/*
 * Drives the drawer's services and highlights lists in MainActivity and checks the titles each
 * list shows and what each row tap starts. Each test launches the app with StartApp.launch, opens
 * a drawer item with open, reads row titles with titles, and taps rows with tap or choose. Both
 * tap and choose return the next activity Robolectric recorded, so each tap is expected to start
 * one activity. Rows that open a choice dialog go through choose, which checks the offered options
 * before picking one. One server is started for the class and shared by both tests.
 */
package pt.gov.garlanix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.StandIn;
import pt.gov.garlanix.mobile.android.ui.adultlocator.AdultLocatorActivity;
import pt.gov.garlanix.mobile.android.ui.childlocator.ChildLocatorActivity;
import pt.gov.garlanix.mobile.android.ui.firerisk.FireRiskActivity;
import pt.gov.garlanix.mobile.android.ui.occurrences.OccurrencesActivity;
import pt.gov.garlanix.mobile.android.ui.platecheck.PlateCheckActivity;
import pt.gov.garlanix.mobile.android.ui.safesummer.SafeSummerActivity;
import standin.server.StandInServer;

/** J4: the services and highlights launchers from the drawer, over the synced services. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class ServicesJobsTest {

    /**
     * Started before the first test and stopped after the last, so both tests share one server.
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

    @Test
    public void servicesListsInPositionOrderAndEachTapOpensItsScreen() throws Exception {
        MainActivity main = StartApp.launch();
        ListView list = open(main, R.id.nav_services, R.id.listview_services);

        assertEquals("[Consulta de Matrículas, Localizador de Crianças, Localizador de Adultos, Verão Seguro, "
                + "Ocorrências de Proteção Civil, Risco de Incêndio, Queixa Eletrónica, Portal da Segurança]",
                titles(list).toString());

        // Rows are addressed by position, so row 0 is the first title in the list asserted above.
        assertEquals(PlateCheckActivity.class.getName(), tap(main, list, 0).getComponent().getClassName());

        // Row 1 opens a choice dialog instead of starting a screen at once, and the chosen option
        // sets the type extra, 3 for the second option here and 2 for the first in the highlights
        // test.
        Intent child = choose(main, list, 1, "[Nominal, Grupo]", "Grupo");
        assertEquals(ChildLocatorActivity.class.getName(), child.getComponent().getClassName());
        assertEquals(3, child.getIntExtra("type", -1));

        Intent adult = choose(main, list, 2, "[Próprio, Cuidador, Instituição]", "Instituição");
        assertEquals(AdultLocatorActivity.class.getName(), adult.getComponent().getClassName());
        assertEquals(4, adult.getIntExtra("type", -1));

        assertEquals(SafeSummerActivity.class.getName(), tap(main, list, 3).getComponent().getClassName());
        assertEquals(OccurrencesActivity.class.getName(), tap(main, list, 4).getComponent().getClassName());
        assertEquals(FireRiskActivity.class.getName(), tap(main, list, 5).getComponent().getClassName());

        // Row 6 starts an ACTION_VIEW intent rather than an app screen, so its action and data are
        // compared instead of a component; the last row is not tapped in this test.
        Intent link = tap(main, list, 6);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://servicos.rnsi.garlanix.gov.pt/queixa", link.getDataString());
    }

    @Test
    public void highlightsListOnlyTheHighlightedServices() throws Exception {
        MainActivity main = StartApp.launch();
        // The highlights use their own list id, so open is given both the drawer item and the list
        // it must wait for.
        ListView list = open(main, R.id.nav_highlights, R.id.listview_highlight);

        assertEquals("[Consulta de Matrículas, Localizador de Crianças, Verão Seguro, "
                + "Ocorrências de Proteção Civil, Portal da Segurança]", titles(list).toString());

        Intent child = choose(main, list, 1, "[Nominal, Grupo]", "Nominal");
        assertEquals(ChildLocatorActivity.class.getName(), child.getComponent().getClassName());
        assertEquals(2, child.getIntExtra("type", -1));

        // Row 4 is the last highlight, a link row, so the same tap helper returns a VIEW intent
        // whose data string is compared.
        assertEquals("https://servicos.rnsi.garlanix.gov.pt/portal", tap(main, list, 4).getDataString());
    }

    /**
     * Selects a drawer item, then polls up to 100 times, calling idle between checks, until the
     * view with listId exists and has laid-out rows. The list can still be null or empty when the
     * polls run out, and the asserts that follow then fail.
     */
    private static ListView open(MainActivity main, int drawerItem, int listId) throws InterruptedException {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(drawerItem, 0);
        ListView list = main.findViewById(listId);
        for (int i = 0; i < 100 && (list == null || list.getChildCount() == 0); i++) {
            idle();
            list = main.findViewById(listId);
        }
        // Anything started while the screen opened is dropped, so the next tap reads only the
        // activity that tap started.
        shadowOf(main).clearNextStartedActivities();
        return list;
    }

    /**
     * Clicks the row as a touch would, passing the adapter's id for that row, lets the looper run,
     * and returns the activity that click started, or null if none was.
     */
    private static Intent tap(MainActivity main, ListView list, int row) throws InterruptedException {
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps a row whose dialog must offer these options, and picks one of them. */
    private static Intent choose(MainActivity main, ListView list, int row, String offered, String pick)
            throws InterruptedException {
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        idle();
        // The dialog opened by the row click is taken as the latest dialog Robolectric saw, and
        // each of its list rows is read as a TextView.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            shown.add(((TextView) options.getChildAt(i)).getText().toString());
        }
        assertEquals(offered, shown.toString());
        // pick must be one of the offered labels; the assert above has already checked the full
        // set in order.
        int index = shown.indexOf(pick);
        // The position is passed as the item id too.
        options.performItemClick(options.getChildAt(index), index, index);
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Reads only rows laid out as child views, so a row off screen would be missing; the full-list
     * asserts depend on the screen height set by the class's qualifiers.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.services_list_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Advances the main looper 50 ms of clock time five times, sleeping 10 ms of real time between
     * steps so work on other threads, such as server replies, can post back to the looper.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}

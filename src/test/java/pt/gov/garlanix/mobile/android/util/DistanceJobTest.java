/*
 * Checks that a GPS fix while MainActivity's security list is shown makes SyncService rewrite the
 * stored distances, and that the list redraws with them. Robolectric only records started
 * services, so runStartedSyncs runs recorded SyncService intents by hand and counts them. The
 * order matters: grant the location permissions, sync once, build the activity, drain the syncs
 * the screen started, and open the list. Only then does the test simulate the fix and expect
 * exactly one new sync. Stored distances in four tables are compared with Location.distanceTo, and
 * the visible rows with those distances in kilometres.
 */
package pt.gov.garlanix.mobile.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.StandIn;
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract;
import pt.gov.garlanix.mobile.android.data.sync.SyncService;
import pt.gov.garlanix.mobile.android.ui.MainActivity;
import standin.server.StandInServer;

/** J2: a location fix while the main screen is shown refreshes the stored and listed distances. */
@RunWith(RobolectricTestRunner.class)
public class DistanceJobTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the SyncService intents the app has started, as the system would. */
    private static int runStartedSyncs(Application app) {
        // getNextStartedService consumes one recorded intent per call, so the loop empties the
        // queue; intents for other services are dropped uncounted.
        int runs = 0;
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (SyncService.class.getName().equals(started.getComponent().getClassName())) {
                // handleIntent runs the service's work synchronously on the test thread, so its
                // writes are visible once this returns.
                Robolectric.buildIntentService(SyncService.class, started).create().handleIntent();
                runs++;
            }
        }
        return runs;
    }

    @Test
    public void aFixWithThePermissionAlreadyHeldUpdatesEveryDistance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are held before the activity exists, which is the case the test name
        // describes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // A sync with an empty intent runs before the screen exists; the table checks below
        // require every table to have rows.
        Robolectric.buildIntentService(SyncService.class, new Intent()).create().handleIntent();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Draining here discards the syncs the screen started on its own, so the count after the
        // fix counts only what the fix started.
        runStartedSyncs(app);
        // The security screen's list, on its default GNR/PSP filter, is open when the fix comes.
        ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_toggle, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.get().findViewById(R.id.listview_security);
        waitFor(() -> list.getChildCount() > 0);
        // Before any fix the top row reads "0 kms"; the later wait relies on this value changing.
        assertEquals("0 kms", distanceShown(list, 0));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.7223);
        here.setLongitude(-9.1393);
        // Accuracy, wall time and elapsed-realtime are set because a Location counts as complete
        // only with all of them and a provider.
        here.setAccuracy(10f);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one: none means the fix was ignored, and two would mean duplicate refreshes.
        assertEquals("distance refreshes started", 1, runStartedSyncs(app));

        for (Uri table : new Uri[] {MaiMobileContract.PspEntry.CONTENT_URI,
                MaiMobileContract.GnrEntry.CONTENT_URI, MaiMobileContract.FirestationEntry.CONTENT_URI,
                MaiMobileContract.RadarEntry.CONTENT_URI}) {
            try (Cursor rows = app.getContentResolver().query(table,
                    new String[] {"lat", "long", "distance"}, null, null, null)) {
                assertNotNull(rows);
                assertTrue(table.toString(), rows.getCount() > 0);
                while (rows.moveToNext()) {
                    Location there = new Location("row");
                    // Stored coordinates may carry a decimal comma, so "38,7223" becomes "38.7223"
                    // before parsing.
                    there.setLatitude(Double.parseDouble(rows.getString(0).replace(",", ".")));
                    there.setLongitude(Double.parseDouble(rows.getString(1).replace(",", ".")));
                    // Stored distances are whole metres truncated by the cast, so 1234.9 m must be
                    // stored as 1234.
                    assertEquals(table.toString(), (int) here.distanceTo(there), rows.getInt(2));
                }
            }
        }
        // Without switching filters, the list shows the new distances in their new order (the
        // row that was on top stays on top, as a list keeps its place when its data changes).
        waitFor(() -> !"0 kms".equals(distanceShown(list, 0)));
        // The "all" query is expected to return rows in the list's order, so cursor position
        // firstVisible + i matches visible child i.
        try (Cursor rows = app.getContentResolver().query(MaiMobileContract.BASE_CONTENT_URI.buildUpon()
                .appendPath("all").build(), null, null, null, null)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.moveToPosition(list.getFirstVisiblePosition() + i);
                // Integer division by 1000 truncates, so a row stored as 1999 m must read "1 kms".
                assertEquals(rows.getInt(rows.getColumnIndex("distance")) / 1000 + " kms", distanceShown(list, i));
            }
        }
        // Tearing the activity down releases its loader and location listener before the next
        // test.
        main.pause().stop().destroy();
    }

    /** Lets the list's loader and layout run, as the screen's frames would, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds: each advances the main looper 50 ms of simulated time and sleeps 10
        // ms of real time, so background loader threads can deliver.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The condition is checked once more so that a miss fails with "timed out" instead of
        // passing silently.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String distanceShown(ListView list, int row) {
        // row is a child index among the visible views, not an adapter position; callers add
        // getFirstVisiblePosition themselves.
        return ((TextView) list.getChildAt(row).findViewById(R.id.security_list_distance)).getText().toString();
    }
}

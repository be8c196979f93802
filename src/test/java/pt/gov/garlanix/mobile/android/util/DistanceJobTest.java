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

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pt.gov.garlanix.mobile.android.StandIn;
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract;
import pt.gov.garlanix.mobile.android.data.sync.SyncService;
import pt.gov.garlanix.mobile.android.ui.MainActivity;
import standin.server.StandInServer;

/** J2: a location fix while the main screen is shown refreshes the stored distances. */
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
        int runs = 0;
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (SyncService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(SyncService.class, started).create().handleIntent();
                runs++;
            }
        }
        return runs;
    }

    @Test
    public void aFixWithThePermissionAlreadyHeldUpdatesEveryDistance() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildIntentService(SyncService.class, new Intent()).create().handleIntent();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedSyncs(app);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.7223);
        here.setLongitude(-9.1393);
        here.setAccuracy(10f);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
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
                    there.setLatitude(Double.parseDouble(rows.getString(0).replace(",", ".")));
                    there.setLongitude(Double.parseDouble(rows.getString(1).replace(",", ".")));
                    assertEquals(table.toString(), (int) here.distanceTo(there), rows.getInt(2));
                }
            }
        }
        main.pause().stop().destroy();
    }
}

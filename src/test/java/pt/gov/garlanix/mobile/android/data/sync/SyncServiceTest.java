/*
 * Runs SyncService's intent handling directly, twice in one test, to check that the second sync
 * within the same day leaves the local tables as they are.
 */
package pt.gov.garlanix.mobile.android.data.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.gov.garlanix.mobile.android.StandIn;
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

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

    private int count(Uri uri) {
        // Counts every row the provider returns for the URI.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private void sync() {
        // handleIntent calls onHandleIntent synchronously on the test thread, so the tables are
        // filled when it returns.
        Robolectric.buildIntentService(SyncService.class, new Intent()).create().handleIntent();
    }

    @Test
    public void theDailySyncRunsOnceADay() {
        sync();
        int services = count(MaiMobileContract.ServicesEntry.CONTENT_URI);
        assertTrue(services > 0);

        // Within the day a second sync leaves the tables as they are.
        resolver.delete(MaiMobileContract.GnrEntry.CONTENT_URI, null, null);
        // If this sync fetched again, the emptied GNR table would be refilled.
        sync();
        assertEquals(0, count(MaiMobileContract.GnrEntry.CONTENT_URI));
        // The services table keeps the exact count from the first sync.
        assertEquals(services, count(MaiMobileContract.ServicesEntry.CONTENT_URI));
    }
}

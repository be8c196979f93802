/*
 * Runs the geofence refresh and geofence-transition jobs by hand under Robolectric. Each test
 * takes the pending job off the scheduler that JobIntentService's enqueuer uses, then calls
 * onHandleWork on a directly built service and polls the main looper until results settle. Refresh
 * results are read from the cache of active occurrences in default SharedPreferences, which tests
 * edit to imitate an earlier refresh. Transitions are read from broadcasts to
 * GeofenceBroadcastReceiver, produced by reported locations. An entry is followed from that
 * broadcast through the posted notification to the alert the server records for the device token.
 * Location permissions are granted before each test and geofences removed after it.
 */
package pt.gov.garlanix.mobile.android.data.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.StandIn;
import pt.gov.garlanix.mobile.android.data.api.model.ActiveOccurrence;
import pt.gov.garlanix.mobile.android.data.api.model.AlertNotification;
import standin.server.StandInServer;

/** J24 geofence refresh and J25 geofence entry, against the stand-in's active occurrences. */
@RunWith(RobolectricTestRunner.class)
public class GeofencingJobsTest {

    /**
     * takeJob uses these ids to check that the right service's job is pending.
     */
    private static final int REFRESH_JOB_ID = 579;
    private static final int TRANSITION_JOB_ID = 573;
    /** The stand-in's active occurrences (Alerta, Em Curso, Em Resolução). */
    private static final Set<Integer> ACTIVE =
            new TreeSet<>(Arrays.asList(5001, 5002, 5003, 5005, 5007, 5008, 5009));
    /** Occurrence 5005 (Em Curso, 10 km) at Lisboa. */
    private static final double LISBOA_LAT = 38.726;
    private static final double LISBOA_LONG = -9.142;

    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private final MaiMobileApp app = (MaiMobileApp) RuntimeEnvironment.getApplication();

    @Before
    public void grantLocation() {
        // Both location permissions are granted to each test's application before any geofence
        // work runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void dropGeofences() {
        // Removes whatever this test registered; idling lets the removal's main-thread callbacks
        // run before the test ends.
        new GeofenceManager(app).removeGeofences(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------ running JobIntentService work

    /**
     * The JobScheduler that JobIntentService.enqueueWork puts the service's jobs in: the support
     * library keeps one enqueuer per service, with the scheduler of the first context that used
     * it, in a static map that outlives Robolectric's application of each test.
     */
    public static JobScheduler scheduler(Context context, Class<?> service) throws Exception {
        // sClassWorkEnqueuer is private to the support library, so it is read by reflection. The
        // field names here must match the library on the classpath, or getDeclaredField throws
        // NoSuchFieldException.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        // The map is keyed by the service's ComponentName.
        Object enqueuer = ((Map<?, ?>) enqueuers.get(null)).get(new ComponentName(context, service));
        // No enqueuer exists until work has been enqueued for that service, so the context's own
        // scheduler is the only candidate.
        if (enqueuer == null) {
            return context.getSystemService(JobScheduler.class);
        }
        Field scheduler = enqueuer.getClass().getDeclaredField("mJobScheduler");
        scheduler.setAccessible(true);
        return (JobScheduler) scheduler.get(enqueuer);
    }

    /** Takes the service's pending job off the scheduler, as the system does to run it. */
    public static void takeJob(Context context, Class<?> service, int jobId) throws Exception {
        JobScheduler scheduler = scheduler(context, service);
        // Null when nothing was enqueued under that id, which fails the assertion with the
        // service's simple name.
        JobInfo job = scheduler.getPendingJob(jobId);
        assertNotNull(service.getSimpleName() + " work enqueued", job);
        assertEquals(service.getName(), job.getService().getClassName());
        // Cancelling it stops the scheduler from running the work, lets the test run it itself,
        // and makes any later enqueue detectable.
        scheduler.cancel(jobId);
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling and 10 ms sleeps. The final check fails with the given
        // message if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    // ------------------------------------------------------------ the flows

    private Set<Integer> cachedIds() {
        // A TreeSet makes comparison with ACTIVE independent of order and collapses duplicate ids.
        Set<Integer> ids = new TreeSet<>();
        for (ActiveOccurrence occurrence : new GeofenceManager(app).getCachedActiveAlerts()) {
            ids.add(occurrence.getId());
        }
        return ids;
    }

    /** Runs the enqueued refresh (at start, or after a silent push) until the cache has settled. */
    private void refreshGeofences(BooleanSupplier settled) throws Exception {
        takeJob(app, GeofenceJobService.class, REFRESH_JOB_ID);
        // onHandleWork runs on the test thread with an empty Intent. Its network results land
        // asynchronously, which is why the caller supplies a settled condition.
        Robolectric.buildService(GeofenceJobService.class).create().get().onHandleWork(new Intent());
        await("geofences refreshed", settled);
    }

    /** The geofence transitions delivered to GeofenceBroadcastReceiver so far. */
    private List<Intent> transitions() {
        // Keeps only explicit intents addressed to the receiver; broadcasts without a component
        // are skipped.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && GeofenceBroadcastReceiver.class.getName()
                        .equals(i.getComponent().getClassName()))
                .collect(java.util.stream.Collectors.toList());
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A 10 m accuracy, with wall-clock and elapsed-realtime timestamps from the current
        // clocks, gives the fix current time values.
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void theRefreshAtStartRegistersAndCachesTheActiveOccurrencesWithRadiusInKm()
            throws Exception {
        // Waits for any cached ids, then requires exactly the active set.
        refreshGeofences(() -> !cachedIds().isEmpty());
        assertEquals(ACTIVE, cachedIds());

        // 5005 has raio 10 (km): a first fix 11 km north of it is outside, the next at 9 km enters.
        GeofencingClient.reportLocation(app, fix(LISBOA_LAT + 0.0989, LISBOA_LONG));
        // At about 111 km per degree of latitude, +0.0989° lies about 11.0 km north, outside the
        // 10 km radius.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(transitions().isEmpty());
        // +0.0809° is about 9.0 km, inside the radius, so this fix makes the entry.
        GeofencingClient.reportLocation(app, fix(LISBOA_LAT + 0.0809, LISBOA_LONG));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, transitions().size());
        // The triggering geofence's request id is the occurrence id as a string.
        assertEquals("5005", GeofencingEvent.fromIntent(transitions().get(0))
                .getTriggeringGeofences().get(0).getRequestId());
    }

    @Test
    public void aLaterRefreshKeepsTheStillActiveOccurrencesCached() throws Exception {
        refreshGeofences(() -> !cachedIds().isEmpty());

        // As if the last refresh had seen 5010 (since closed) active but not yet 5009.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The cache is a JSON array of occurrence objects, each with an "id".
        JsonArray cached = new JsonParser().parse(
                prefs.getString("shared_prefs:cached_alerts", "")).getAsJsonArray();
        for (JsonElement occurrence : cached) {
            if (occurrence.getAsJsonObject().get("id").getAsInt() == 5009) {
                // Renaming 5009 to 5010 leaves the cache holding one closed id and missing one
                // active id.
                occurrence.getAsJsonObject().addProperty("id", 5010);
            }
        }
        // commit writes synchronously, so the refresh below reads the edited cache.
        prefs.edit().putString("shared_prefs:cached_alerts", cached.toString()).commit();

        GeofenceJobService.enqueueWork(app); // as a silent push does
        // Waits for both the addition and the removal; the cache must then equal the active set
        // exactly.
        refreshGeofences(() -> cachedIds().contains(5009) && !cachedIds().contains(5010));
        assertEquals(ACTIVE, cachedIds());
    }

    @Test
    public void aRefreshThatOnlyRemovesLeavesTheOthersCachedAndActive() throws Exception {
        refreshGeofences(() -> !cachedIds().isEmpty());

        // As if the last refresh had also seen 5010, since closed.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        JsonArray cached = new JsonParser().parse(
                prefs.getString("shared_prefs:cached_alerts", "")).getAsJsonArray();
        // A deep copy of a real cached occurrence keeps all its fields, so only the id differs.
        JsonObject closed = cached.get(0).getAsJsonObject().deepCopy();
        closed.addProperty("id", 5010);
        cached.add(closed);
        prefs.edit().putString("shared_prefs:cached_alerts", cached.toString()).commit();

        GeofenceJobService.enqueueWork(app);
        refreshGeofences(() -> !cachedIds().contains(5010));
        assertEquals(ACTIVE, cachedIds());
        // Removing only the closed occurrence leaves the geofences-added flag set.
        assertTrue(prefs.getBoolean("GEOFENCES_ADDED_KEY", false));
    }

    @Test
    public void enteringAnActiveOccurrenceNotifiesAndReportsTheAlert() throws Exception {
        refreshGeofences(() -> !cachedIds().isEmpty());
        // The cached 5005 supplies the typology and description the notification must show.
        ActiveOccurrence lisboa = null;
        for (ActiveOccurrence occurrence : new GeofenceManager(app).getCachedActiveAlerts()) {
            if (occurrence.getId() == 5005) {
                lisboa = occurrence;
            }
        }
        assertNotNull(lisboa);

        // +0.01° is about 1.1 km north of occurrence 5005, well inside its 10 km radius.
        shadowOf(app.getSystemService(LocationManager.class))
                .simulateLocation(fix(LISBOA_LAT + 0.01, LISBOA_LONG));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, transitions().size());
        // The receiver must have enqueued the transition job. The test removes it and hands the
        // broadcast intent to onHandleWork itself.
        takeJob(app, GeofenceTransitionService.class, TRANSITION_JOB_ID);
        Robolectric.buildService(GeofenceTransitionService.class).create().get()
                .onHandleWork(transitions().get(0));

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(lisboa.getTypology(), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(lisboa.getDescription(), shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        Set<Integer> alerted = new HashSet<>();
        // The outer poll retries until the server lists 5005 for this device. The inner
        // StandIn.await waits for each fetch, and values().get(0) throws if that fetch delivered
        // nothing. InterruptedException is wrapped because a BooleanSupplier cannot throw checked
        // exceptions.
        await("alert generated", () -> {
            try {
                for (AlertNotification alert : StandIn.await(app.getAlertsRepository().getAlerts(token))
                        .values().get(0)) {
                    alerted.add(alert.getOccurrenceId());
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return alerted.contains(5005);
        });
        // The set collapses repeated alerts for 5005, so this checks that no other occurrence was
        // alerted.
        assertEquals(1, alerted.size());
    }
}

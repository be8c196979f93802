/*
 * Drives the app's Firebase messaging service directly under Robolectric against a local server,
 * whose base URL StandIn.start publishes before the application exists. Token registration is
 * observed through the server's device records, which background calls fill in while the main
 * looper is idled in a polling loop. Incoming data pushes are fed straight into onMessageReceived.
 * Their effects are then read back from Robolectric's notification manager, the PendingIntents
 * behind the notifications, the activities those start, and the JobScheduler that holds the
 * geofence refresh job.
 */
package pt.gov.garlanix.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.gov.garlanix.mobile.android.data.geofencing.GeofenceJobService;
import pt.gov.garlanix.mobile.android.data.geofencing.GeofencingJobsTest;
import pt.gov.garlanix.mobile.android.ui.MainActivity;
import pt.gov.garlanix.mobile.android.ui.SplashScreen;
import pt.gov.garlanix.mobile.android.ui.alerts.AlertsFragment;
import standin.server.StandInServer;

/** J22 device-token registration and J23 push message handling. */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    /** GeofenceJobService's job id. */
    private static final int GEOFENCE_JOB_ID = 579;

    /**
     * One server instance serves every test in the class, and nothing here clears what it records
     * between tests.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // Runs in @BeforeClass so the base URL property is already set when Robolectric creates
        // the application for the first test.
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Robolectric supplies the application for each test; the cast gives access to the app's
     * repositories.
     */
    private final MaiMobileApp app = (MaiMobileApp) RuntimeEnvironment.getApplication();

    /** The server's record of the device token, waiting for the app's background call. */
    private static JsonObject device(String token) throws InterruptedException {
        // Polls up to 500 rounds, giving up after roughly 5 s of 10 ms sleeps plus idle time. Each
        // round idles the main looper so the registration's main-thread callbacks run, then scans
        // the server's records for an exact token match. A null result makes the callers'
        // assertNotNull fail.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JsonObject device : server.deviceTokens()) {
                if (token.equals(device.get("token").getAsString())) {
                    return device;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static void receive(MAIMessagingService service, String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key and value, so ("title", "Aviso", "body", "x") gives
        // {title=Aviso, body=x}. An odd count throws ArrayIndexOutOfBoundsException on the last
        // key.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        // The handler runs synchronously on the test thread, so its notifications and jobs exist
        // as soon as this returns.
        service.onMessageReceived(new RemoteMessage(data));
    }

    private NotificationManager notifications() {
        // Robolectric's shadow of this manager keeps every notification the app posts, which the
        // tests read back.
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void theStartRegistersTheTokenAndANewTokenIsRegisteredForTheSignedInUser()
            throws Exception {
        // getResult is read without waiting, so the instance-id task must already be complete, or
        // the Tasks API throws IllegalStateException.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        JsonObject registered = device(token);
        assertNotNull("token registered at start", registered);
        // Before any sign-in, the start registration carries the platform name in any case, the
        // exact version string, and either no userID or a JSON null.
        assertTrue(registered.get("devicetype").getAsString().equalsIgnoreCase("Android"));
        assertEquals("1050002", registered.get("app_version").getAsString());
        assertTrue(registered.get("userID") == null || registered.get("userID").isJsonNull());

        // Signing in first is what makes the later token registration carry a user id.
        StandIn.await(app.getUserRepository().loginWithGoogle("google-id-token")).assertNoErrors();
        // A new service instance receiving onNewToken is enough to trigger registration of the
        // rotated token.
        Robolectric.buildService(MAIMessagingService.class).create().get().onNewToken("rotated-token");
        JsonObject rotated = device("rotated-token");
        assertNotNull("new token registered", rotated);
        assertFalse(rotated.get("userID").isJsonNull());
    }

    @Test
    public void aPushIsShownAndOpensTheAppOnTheAlerts() throws Exception {
        // A push that is not segmented needs no session, and one that is not silent must be shown.
        receive(Robolectric.buildService(MAIMessagingService.class).create().get(),
                "title", "Aviso", "body", "Incêndio perto de si", "segmented", "false",
                "silence", "false");

        // Exactly one, so nothing else posted a notification in this test's application.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.default_notification_channel_id), shown.getChannelId());
        assertEquals("Aviso", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Incêndio perto de si", shown.extras.getString(Notification.EXTRA_TEXT));

        // getSavedIntent reads the Intent wrapped in the PendingIntent without firing it.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, open).setup().get();
        // Advances the main looper clock by 5 s, so a start of MainActivity that SplashScreen
        // posts with a delay has run by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // Built from the intent the splash forwarded, so whatever marks the push must survive the
        // splash hop for the alerts screen to open.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment alerts = activity.getSupportFragmentManager().findFragmentByTag("alerts");
        assertTrue(alerts instanceof AlertsFragment);
        // The alerts fragment must be shown and its drawer item checked, not just added.
        assertTrue(alerts.isVisible());
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_alerts).isChecked());
    }

    @Test
    public void eachOfTwoPushesOpensTheAppWhicheverIsTappedFirst() throws Exception {
        MAIMessagingService service = Robolectric.buildService(MAIMessagingService.class).create().get();
        receive(service, "title", "Aviso 1", "body", "a", "segmented", "false", "silence", "false");
        Thread.sleep(5); // the next push comes a moment later
        receive(service, "title", "Aviso 2", "body", "b", "segmented", "false", "silence", "false");

        // Both are needed. If the two notifications replaced each other, only one would be listed.
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            // Fires each PendingIntent for real, in list order, and reads the activity it started
            // from the application's shadow. The assertion message names the notification by its
            // title when a tap started nothing.
            notification.contentIntent.send();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertNotNull(notification.extras.getString(Notification.EXTRA_TITLE), open);
            assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        }
    }

    @Test
    public void segmentedPushesNeedASessionAndSilentOnesOnlyRefreshTheGeofences() throws Exception {
        MAIMessagingService service = Robolectric.buildService(MAIMessagingService.class).create().get();
        // The support library's enqueuer may hold a scheduler other than this test's
        // application's, so the job is looked up where JobIntentService actually put it.
        JobScheduler jobs = GeofencingJobsTest.scheduler(app, GeofenceJobService.class);
        jobs.cancel(GEOFENCE_JOB_ID); // the one enqueued at start

        // A segmented push with no signed-in session posts nothing.
        receive(service, "title", "Só para utilizadores", "body", "x", "segmented", "true",
                "silence", "false");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // The silent push has an empty title and body. It posts nothing, and because the start's
        // job was cancelled above, the pending job found next can only come from this push.
        receive(service, "title", "", "body", "", "segmented", "false", "silence", "true");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertNotNull(jobs.getPendingJob(GEOFENCE_JOB_ID));
        assertEquals(GeofenceJobService.class.getName(),
                jobs.getPendingJob(GEOFENCE_JOB_ID).getService().getClassName());
    }
}

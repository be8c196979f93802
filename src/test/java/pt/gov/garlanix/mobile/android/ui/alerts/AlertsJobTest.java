/*
 * Exercises the alerts inbox in MainActivity against a running server. The single test builds the
 * activity and checks the empty view. It then uses the app's AlertsRepository to create two alerts
 * for this device's Firebase token and marks one read, and it follows the unread badge and the
 * inbox rows as the drawer switches screens. It ends by signing in, adding two location
 * subscriptions and raising a warning through a debug route, then checks the four alert titles.
 * Each wait goes through waitUntil, because repository calls and list updates finish on later
 * looper turns.
 */
package pt.gov.garlanix.mobile.android.ui.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.gov.garlanix.mobile.android.ui.profile.SubscriptionJobsTest.loggedIn;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.firebase.iid.FirebaseInstanceId;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.StandIn;
import pt.gov.garlanix.mobile.android.data.api.model.ActiveOccurrence;
import pt.gov.garlanix.mobile.android.data.api.model.AlertNotification;
import pt.gov.garlanix.mobile.android.data.api.model.AlertType;
import pt.gov.garlanix.mobile.android.data.repositories.AlertsRepository;
import pt.gov.garlanix.mobile.android.ui.MainActivity;
import standin.server.StandInServer;

/** J11: the alerts inbox (drawer item nav_alerts) with each kind of alert, and the unread badge, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlertsJobTest {

    /**
     * Started once for the class and stopped after it.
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
     * Polls up to 300 times, advancing the looper 50 ms and sleeping 10 ms each time. It returns
     * without failing if the condition never holds, so the asserts after it are what report a
     * failure.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static String deviceToken() throws InterruptedException {
        // A one-element array lets the listener lambda store the token; the result is null if the
        // success listener never ran within the wait.
        final String[] token = new String[1];
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(r -> token[0] = r.getToken());
        waitUntil(() -> token[0] != null);
        return token[0];
    }

    private static List<AlertNotification> alertsOnServer(AlertsRepository repo, String token) throws InterruptedException {
        // The first of the values returned by StandIn.await is taken as the device's alert list.
        return StandIn.await(repo.getAlerts(token)).values().get(0);
    }

    private static void openDrawerItem(MainActivity activity, int id) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(id, 0);
        // Idling lets the drawer's screen change run before the caller looks for views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the counter on the nav_alerts item's action view; an empty text means no unread count
     * is shown.
     */
    private static String badge(MainActivity activity) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        View action = drawer.getMenu().findItem(R.id.nav_alerts).getActionView();
        return ((TextView) action.findViewById(R.id.badge_counter)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void inboxListsTheDevicesAlertsMarksThemReadAndTheBadgeCountsUnread() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();

        // No alerts yet: the inbox shows its empty view.
        openDrawerItem(activity, R.id.nav_alerts);
        ViewFlipper flipper = activity.findViewById(R.id.alerts_flipper);
        // Child 1 is the empty view; child 0 is the RecyclerView used further down.
        waitUntil(() -> flipper.getDisplayedChild() == 1);
        assertEquals(1, flipper.getDisplayedChild());

        // The device enters two active occurrences' areas (as the geofence transition reports them);
        // the first alert gets read elsewhere.
        AlertsRepository repo = MaiMobileApp.obtain(activity).getAlertsRepository();
        String token = deviceToken();
        List<ActiveOccurrence> active = StandIn.await(repo.activeAlerts()).values().get(0);
        ActiveOccurrence tree = null;
        ActiveOccurrence fire = null;
        for (ActiveOccurrence o : active) {
            if (o.getTypology().equals("Queda de árvore")) {
                tree = o;
            } else if (o.getTypology().equals("Incêndio em mato") && o.getLatitude() == 40.21) {
                fire = o;
            }
        }
        // Each alert is awaited on the server before the next is made, so the fire alert is
        // created before the tree alert.
        repo.notifyUserEnteredRegion(fire, token);
        waitUntil(() -> {
            try {
                return alertsOnServer(repo, token).size() == 1;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        repo.notifyUserEnteredRegion(tree, token);
        waitUntil(() -> {
            try {
                return alertsOnServer(repo, token).size() == 2;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // The server lists newest first, so the tree alert, created second, is at index 0 and the
        // fire alert at index 1.
        List<AlertNotification> created = alertsOnServer(repo, token);
        assertEquals(2, created.size());
        AlertNotification fireAlert = created.get(1);
        // Marking the fire alert read leaves only the tree alert unread, hence a badge of 1.
        StandIn.await(repo.readAlert(Collections.singletonList(fireAlert.getId())));

        // Back on the security screen the badge counts the one unread alert.
        openDrawerItem(activity, R.id.nav_security);
        // The badge is refreshed when the security screen opens.
        waitUntil(() -> badge(activity).equals("1"));
        assertEquals("1", badge(activity));

        // The inbox: newest first, the unread one bold on the tinted background.
        openDrawerItem(activity, R.id.nav_alerts);
        // flipper and list are held across drawer switches, so the test relies on the alerts
        // screen reusing these views.
        RecyclerView list = (RecyclerView) flipper.getChildAt(0);
        waitUntil(() -> flipper.getDisplayedChild() == 0 && list.getAdapter() != null
                && list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(2, list.getChildCount());

        View unread = list.getChildAt(0);
        AlertNotification treeAlert = created.get(0);
        // The row shows the server's datetime as day/month/year hour:minute, so the expected text
        // is built from that same value.
        String shownDate = LocalDateTime.parse(treeAlert.getDatetime())
                .format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
        assertEquals(shownDate, text(unread, R.id.datetime));
        assertEquals(treeAlert.getName(), text(unread, R.id.tag));
        assertEquals("Ocorrência", text(unread, R.id.title));
        assertEquals("Queda de árvore", text(unread, R.id.description));
        assertEquals("Lisboa / Lisboa / " + treeAlert.getAdministrativeArea(), text(unread, R.id.localization));
        // Unread rows have a bold title on alert_unread_color; the read row is checked below for a
        // normal title on white.
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) unread.findViewById(R.id.title)).getTypeface());
        assertEquals(ContextCompat.getColor(activity, R.color.alert_unread_color),
                ((ColorDrawable) unread.getBackground()).getColor());

        View read = list.getChildAt(1);
        assertEquals("Incêndio em mato", text(read, R.id.description));
        assertEquals("Coimbra / Coimbra / " + fireAlert.getAdministrativeArea(), text(read, R.id.localization));
        assertEquals(Typeface.DEFAULT, ((TextView) read.findViewById(R.id.title)).getTypeface());
        assertEquals(ContextCompat.getColor(activity, android.R.color.white),
                ((ColorDrawable) read.getBackground()).getColor());

        // Shown, so marked read on the server; the next drawer switch clears the badge.
        waitUntil(() -> {
            try {
                return alertsOnServer(repo, token).stream().allMatch(AlertNotification::isRead);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // Flags are collected in server order so the assert shows that both alerts, not just one,
        // were marked read.
        List<Boolean> readFlags = new ArrayList<>();
        for (AlertNotification a : alertsOnServer(repo, token)) {
            readFlags.add(a.isRead());
        }
        assertEquals("[true, true]", readFlags.toString());
        openDrawerItem(activity, R.id.nav_security);
        // An empty badge text means no unread count remains.
        waitUntil(() -> badge(activity).isEmpty());
        assertEquals("", badge(activity));

        // Signed in, with a fire-risk and a general-warning subscription for Coimbra: the day's
        // fire risk comes with the next listing, the warning when the stand-in raises one.
        loggedIn(server, "alertas@exemplo.pt");
        StandIn.await(repo.createSubscriptionForLocation(AlertType.FIRE_RISK, "Escola", 603)).assertNoErrors();
        StandIn.await(repo.createSubscriptionForLocation(AlertType.GENERAL_WARNING, "Avós", 603)).assertNoErrors();
        // A POST to the server's debug route raises a general warning for area 603, the area of
        // both subscriptions; the 200 check confirms the server accepted it.
        HttpURLConnection warning = (HttpURLConnection) new URL(server.baseUrl()
                + "_debug/warning?concelho=603&texto=Cheias%20no%20Mondego").openConnection();
        warning.setRequestMethod("POST");
        assertEquals(200, warning.getResponseCode());
        openDrawerItem(activity, R.id.nav_alerts);
        // Four items: the two occurrence alerts, the fire-risk alert and the warning.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows off screen have no view until scrolled to, so each position is scrolled into
            // view and the looper run before its holder is read.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            shown.add(text(row, R.id.title) + ": " + text(row, R.id.description));
        }
        // Sorted so the check covers the four rows' contents without depending on their order.
        Collections.sort(shown);
        assertEquals(4, shown.size());
        assertEquals("Aviso geral: Cheias no Mondego", shown.get(0));
        assertEquals("Ocorrência: Incêndio em mato", shown.get(1));
        assertEquals("Ocorrência: Queda de árvore", shown.get(2));
        // The fire-risk level word can vary, so only the form of that line is matched.
        assertTrue(shown.get(3), shown.get(3).matches("Risco de incêndio: Risco de incêndio [a-zá ]+ em Coimbra"));
    }
}

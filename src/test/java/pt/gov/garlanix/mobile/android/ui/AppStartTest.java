/*
 * Starts the app through StartApp and checks the navigation drawer and the station markers built
 * from the synced data. It also checks that a MainActivity opened from a push still switches
 * fragments after being recreated, as on a rotation.
 */
package pt.gov.garlanix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import java.util.List;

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
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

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
    public void splashLeadsToTheSecurityMapWithTheSyncedStations() throws Exception {
        // StartApp.launch yields the MainActivity inspected here; StartApp.markers supplies the
        // titles of the map markers.
        MainActivity activity = StartApp.launch();

        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Four drawer items, with the security map checked as the first screen and the alerts item
        // visible.
        assertEquals(4, drawer.size());
        assertTrue(drawer.findItem(R.id.nav_security).isChecked());
        assertTrue(drawer.findItem(R.id.nav_alerts).isVisible());

        // Joined with newlines so a failed check prints every marker title.
        String shown = String.join("\n", StartApp.markers(activity));
        assertTrue(shown, shown.contains("Posto Territorial de Coimbra"));
        assertTrue(shown, shown.contains("Esquadra Porto 4"));
    }

    @Test
    public void openedFromAPushTheDrawerStillSwitchesToTheAlertsAfterARotation() throws Exception {
        // The push flag makes MainActivity open as if from a notification, and the test moves to
        // the security screen before recreating it.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.OPEN_FROM_PUSH, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push).setup();
        Menu drawer = ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu();
        controller.get().onNavigationItemSelected(drawer.findItem(R.id.nav_security));
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys and rebuilds the activity with its saved state, so the drawer menu
        // must be looked up again on the new instance.
        controller.recreate();
        drawer = ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu();
        controller.get().onNavigationItemSelected(drawer.findItem(R.id.nav_alerts));
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // After the switch, the alerts fragment must be shown and the security fragment hidden.
        assertTrue(fragments.findFragmentByTag("alerts").isVisible());
        assertFalse(fragments.findFragmentByTag("security").isVisible());
    }
}

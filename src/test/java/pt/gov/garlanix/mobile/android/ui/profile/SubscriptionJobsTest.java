/*
 * Exercises alert subscriptions from the profile's alerts tab under Robolectric, against a
 * StandInServer shared by the class. The tests list and delete subscriptions, create one by
 * municipality from the empty state, create one by map point from the floating button, edit one,
 * and rotate the edit screen. Each test first logs in a new account through loggedIn and, where
 * needed, creates subscriptions through the AlertsRepository. It then drives ProfileActivity,
 * EditableSubscriptionActivity and the pickers that screen starts for a result, handing each
 * result back by hand through returnResult. Outcomes are checked on screen and also by reading the
 * subscriptions back from the server, using the waiting and view helpers from AccountJobsTest.
 */
package pt.gov.garlanix.mobile.android.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.gov.garlanix.mobile.android.ui.profile.AccountJobsTest.dialogAfter;
import static pt.gov.garlanix.mobile.android.ui.profile.AccountJobsTest.fragment;
import static pt.gov.garlanix.mobile.android.ui.profile.AccountJobsTest.idle;
import static pt.gov.garlanix.mobile.android.ui.profile.AccountJobsTest.next;
import static pt.gov.garlanix.mobile.android.ui.profile.AccountJobsTest.shown;
import static pt.gov.garlanix.mobile.android.ui.profile.AccountJobsTest.text;
import static pt.gov.garlanix.mobile.android.ui.profile.AccountJobsTest.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.StandIn;
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscription;
import pt.gov.garlanix.mobile.android.data.api.model.AlertType;
import pt.gov.garlanix.mobile.android.data.repositories.AlertsRepository;
import pt.gov.garlanix.mobile.android.ui.profile.subscriptions.EditableSubscriptionActivity;
import pt.gov.garlanix.mobile.android.ui.profile.subscriptions.LocalityPickerActvitiy;
import pt.gov.garlanix.mobile.android.ui.safesummer.MapPinPointActivity;
import standin.server.StandInServer;

/** The alert subscription jobs J20-J21 from the profile's alerts tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobsTest {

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
     * The same application object the screens use, so subscriptions made here belong to the
     * session that loggedIn stored.
     */
    private final MaiMobileApp app = (MaiMobileApp) RuntimeEnvironment.getApplication();
    private final AlertsRepository alerts = app.getAlertsRepository();

    // ------------------------------------------------------------------ J20 list and delete

    @Test
    public void alertsTabListsTheSubscriptionsAndDeletesOneAfterConfirmation() throws Exception {
        // Each test uses its own address, and the exact counts asserted below rely on the new
        // account seeing only the subscriptions this test made.
        loggedIn(server, "lista@exemplo.pt");
        // A locality subscription made by id, whose row is later expected to show "Lisboa" as its
        // content.
        StandIn.await(alerts.createSubscriptionForLocation(AlertType.FIRE_RISK, "Casa", 1106)).assertNoErrors();
        // A point subscription: latitude 41.154, longitude -8.605 and a radius of 10, which the
        // row shows as "Raio: 10 km".
        StandIn.await(alerts.createSubscriptionForGeoPosition(AlertType.OCCURRENCE, "Trabalho", 41.154, -8.605, 10))
                .assertNoErrors();

        ProfileActivity profile = alertsTab(Robolectric.buildActivity(ProfileActivity.class).setup());
        RecyclerView list = profile.findViewById(R.id.subscriptions_list);
        // Waits until both rows are attached, because row() only searches the list's current
        // children.
        waitFor(() -> list.getChildCount() == 2);
        View home = row(list, "Casa");
        assertEquals("Risco de incêndio", shown(home, R.id.subscription_item_type));
        assertEquals("Lisboa", shown(home, R.id.subscription_item_content));
        View work = row(list, "Trabalho");
        assertEquals("Ocorrência", shown(work, R.id.subscription_item_type));
        assertEquals("Latitude: 41.154", shown(work, R.id.subscription_item_latitude));
        assertEquals("Longitude: -8.605", shown(work, R.id.subscription_item_longitude));
        assertEquals("Raio: 10 km", shown(work, R.id.subscription_item_radius));

        View delete = home.findViewById(R.id.subscription_item_action_delete);
        delete.performClick();
        AlertDialog confirm = dialogAfter(null);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the adapter's count, which drops to 1 once the delete has gone through, instead
        // of the child views, which can lag behind.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A second tap on the row that is going away does nothing.
        delete.performClick();
        // The latest dialog is still the first confirmation, so the second tap opened nothing new.
        assertSame(confirm, ShadowDialog.getLatestDialog());

        // The first value the call delivered is the list of subscriptions the server still holds.
        List<AlertSubscription> left = StandIn.await(alerts.getSubscriptions()).values().get(0);
        assertEquals(1, left.size());
        assertEquals("Trabalho", left.get(0).getDescription());
    }

    // ------------------------------------------------------------------ J21 create and edit

    @Test
    public void emptyStateButtonCreatesAFireRiskSubscriptionForAPickedMunicipality() throws Exception {
        loggedIn(server, "casa@exemplo.pt");
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = alertsTab(controller);
        ViewFlipper flipper = profile.findViewById(R.id.subscriptions_flipper);
        // Child 1 of the flipper is the empty state that holds the create button, and it shows
        // once the empty list has loaded.
        waitFor(() -> flipper.getDisplayedChild() == 1);
        profile.findViewById(R.id.subscriptions_empty_create_new).performClick();
        EditableSubscriptionActivity edit = Robolectric.buildActivity(EditableSubscriptionActivity.class,
                next(EditableSubscriptionActivity.class)).setup().get();
        // A new subscription gets the "new" title. The edit test below expects the edit title
        // instead.
        assertEquals(edit.getString(R.string.subscriptions_new_title), edit.getSupportActionBar().getTitle());

        text(edit.getWindow().getDecorView(), R.id.profile_area_subscriptions_edit_description, "Casa");
        ((Spinner) edit.findViewById(R.id.profile_area_subscriptions_edit_type_spinner)).setSelection(1);
        // Idling lets the spinner's selection reach the form before the locality fields are used.
        idle();
        // Pick the locality first, then the sublocality; each pick goes through a picker screen
        // and a returned result.
        pick(edit, R.id.subscriptions_by_sublocality_locality, "Lisboa");
        pick(edit, R.id.subscriptions_by_sublocality_sublocality, "Cascais");
        assertEquals("Lisboa", shown(edit.getWindow().getDecorView(), R.id.subscriptions_by_sublocality_locality));
        assertEquals("Cascais", shown(edit.getWindow().getDecorView(), R.id.subscriptions_by_sublocality_sublocality));
        assertTrue(shadowOf(edit).clickMenuItem(R.id.submit_menu_action));
        waitFor(edit::isFinishing);

        AlertSubscription saved = StandIn.await(alerts.getSubscriptions()).values().get(0).get(0);
        assertEquals(AlertType.FIRE_RISK, saved.getType());
        // The saved subscription must point at locality 1105, the id the test expects for the
        // sublocality it picked.
        assertEquals(1105, saved.getLocality().get(0).getId());
        // Pausing and resuming the profile reloads the list, which now holds the new row.
        controller.pause().resume();
        RecyclerView list = profile.findViewById(R.id.subscriptions_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Cascais", shown(row(list, "Casa"), R.id.subscription_item_content));
    }

    @Test
    public void fabCreatesAnOccurrenceSubscriptionForAPointPickedOnTheMap() throws Exception {
        loggedIn(server, "ponto@exemplo.pt");
        // Granted before the edit screen opens, so the coordinates flow runs with fine location
        // permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ProfileActivity profile = alertsTab(Robolectric.buildActivity(ProfileActivity.class).setup());
        profile.findViewById(R.id.subscriptions_fab).performClick();
        EditableSubscriptionActivity edit = Robolectric.buildActivity(EditableSubscriptionActivity.class,
                next(EditableSubscriptionActivity.class)).setup().get();
        View form = edit.getWindow().getDecorView();

        text(form, R.id.profile_area_subscriptions_edit_description, "Trabalho");
        ((Spinner) edit.findViewById(R.id.profile_area_subscriptions_edit_type_spinner)).setSelection(2);
        idle();
        // Spinner position 2 switches the form's flipper to child 1, the coordinates form with the
        // map button.
        assertEquals(1, ((ViewFlipper) edit.findViewById(R.id.profile_area_subscriptions_edit_flipper)).getDisplayedChild());
        edit.findViewById(R.id.subscriptions_by_coordinates_map_button).performClick();
        idle();
        // The map button starts MapPinPointActivity for a result, and the map screen is built from
        // that same intent.
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        MapPinPointActivity mapScreen = Robolectric.buildActivity(MapPinPointActivity.class, request.intent).setup().get();
        // A one-element array lets the lambda hand the map back, because a local variable used in
        // a lambda cannot be reassigned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // The tapped point is the one the saved subscription is checked against below.
        map[0].clickMap(new LatLng(41.154, -8.605));
        assertTrue(shadowOf(mapScreen).clickMenuItem(R.id.action_done));
        returnResult(edit, request, mapScreen);
        // The form shows the returned point with five decimals, so 41.154 appears as 41.15400.
        assertEquals("41.15400, -8.60500", shown(form, R.id.subscriptions_by_coordinates_position_value));
        ((Spinner) edit.findViewById(R.id.subscriptions_by_coordinates_radius_spinner)).setSelection(3);
        // Radius spinner position 3 is expected to save a radius of 10.
        idle();
        assertTrue(shadowOf(edit).clickMenuItem(R.id.submit_menu_action));
        waitFor(edit::isFinishing);

        AlertSubscription saved = StandIn.await(alerts.getSubscriptions()).values().get(0).get(0);
        assertEquals(AlertType.OCCURRENCE, saved.getType());
        assertEquals(41.154, saved.getLatitude(), 1e-9);
        assertEquals(-8.605, saved.getLongitude(), 1e-9);
        assertEquals(Integer.valueOf(10), saved.getRadius());
        // A point subscription carries no locality.
        assertNull(saved.getLocality());
    }

    @Test
    public void editFromTheListKeepsTheTypeAndPutsTheNewName() throws Exception {
        loggedIn(server, "editar@exemplo.pt");
        // The first value delivered is the created subscription, whose id must survive the edit.
        AlertSubscription created = StandIn.await(
                alerts.createSubscriptionForLocation(AlertType.GENERAL_WARNING, "Avós", 1111)).values().get(0);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = alertsTab(controller);
        RecyclerView list = profile.findViewById(R.id.subscriptions_list);
        waitFor(() -> list.getChildCount() == 1);
        row(list, "Avós").findViewById(R.id.subscription_item_action_edit).performClick();
        EditableSubscriptionActivity edit = Robolectric.buildActivity(EditableSubscriptionActivity.class,
                next(EditableSubscriptionActivity.class)).setup().get();
        View form = edit.getWindow().getDecorView();
        idle();

        assertEquals(edit.getString(R.string.subscriptions_edit_title), edit.getSupportActionBar().getTitle());
        Spinner type = edit.findViewById(R.id.profile_area_subscriptions_edit_type_spinner);
        // In edit mode the type spinner shows the existing type at position 0 and is disabled, so
        // only the name and place can change.
        assertEquals(0, type.getSelectedItemPosition());
        assertFalse(type.isEnabled());
        assertEquals("Avós", shown(form, R.id.profile_area_subscriptions_edit_description));
        assertEquals("Lisboa", shown(form, R.id.subscriptions_by_sublocality_locality));
        // The saved locality 1111 is shown split into its locality and sublocality fields.
        assertEquals("Sintra", shown(form, R.id.subscriptions_by_sublocality_sublocality));
        text(form, R.id.profile_area_subscriptions_edit_description, "Avós em Sintra");
        assertTrue(shadowOf(edit).clickMenuItem(R.id.submit_menu_action));
        waitFor(edit::isFinishing);

        List<AlertSubscription> all = StandIn.await(alerts.getSubscriptions()).values().get(0);
        assertEquals(1, all.size());
        // The id is the same and there is still only one subscription, so the edit updated the
        // entry instead of adding one.
        assertEquals(created.getId(), all.get(0).getId());
        assertEquals("Avós em Sintra", all.get(0).getDescription());
        assertEquals(1111, all.get(0).getLocality().get(0).getId());
        controller.pause().resume();
        // Once resumed, the list must show the row under its new name.
        waitFor(() -> list.getChildCount() == 1 && row(list, "Avós em Sintra") != null);
    }

    @Test
    public void rotatingTheEditScreenKeepsOneFormAndReopensNoPicker() throws Exception {
        loggedIn(server, "rodar@exemplo.pt");
        ActivityController<EditableSubscriptionActivity> controller =
                Robolectric.buildActivity(EditableSubscriptionActivity.class).setup();
        // One pick before the rotation, so the form has state to carry over.
        pick(controller.get(), R.id.subscriptions_by_sublocality_locality, "Lisboa");

        EditableSubscriptionActivity edit = controller.recreate().get();
        idle();
        // After recreation there is still one fragment, and no picker has been started again for a
        // result.
        assertEquals(1, edit.getSupportFragmentManager().getFragments().size());
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        ActivityController<LocalityPickerActvitiy> picker =
                Robolectric.buildActivity(LocalityPickerActvitiy.class).setup().recreate();
        assertEquals(1, picker.get().getSupportFragmentManager().getFragments().size());
    }

    // ------------------------------------------------------------------ shared set-up

    /** A new account, activated through the app, so its session is stored. */
    /** Shared with the alerts test: registers and activates a user through the app, which keeps the session. */
    public static void loggedIn(StandInServer server, String email) throws InterruptedException {
        // Takes the server as a parameter instead of using a field, so other test classes can call
        // it with their own instance.
        MaiMobileApp app = (MaiMobileApp) RuntimeEnvironment.getApplication();
        StandIn.await(app.getUserRepository().registerUser("Teste", email, "segredo1")).assertNoErrors();
        String guid = null;
        for (com.google.gson.JsonObject mail : server.outbox()) {
            // Keeps the guid of the last outbox mail sent to this address, whatever its kind.
            if (email.equals(mail.get("to").getAsString())) {
                guid = mail.get("guid").getAsString();
            }
        }
        StandIn.await(app.getUserRepository().activateUser(guid)).assertNoErrors();
        // Activation stores a session, which the profile screens then use.
        assertNotNull(app.getUserSessionDataStore().getSession());
    }

    private static ProfileActivity alertsTab(ActivityController<ProfileActivity> controller) {
        // The profile's pager shows the alerts tab at page 1.
        ProfileActivity profile = controller.get();
        ((ViewPager) profile.findViewById(R.id.profile_pager)).setCurrentItem(1);
        // Idling attaches the page, and fragment() then fails the test if SubscriptionsFragment is
        // missing.
        idle();
        fragment(profile, SubscriptionsFragment.class);
        return profile;
    }

    /** The shown row whose name is {@code name}, or null. */
    private static View row(RecyclerView list, String name) {
        // Only rows that are attached as children are searched, so a row scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(shown(row, R.id.subscription_item_name))) {
                return row;
            }
        }
        return null;
    }

    /** Taps a locality field, picks the row named {@code name} in the picker and hands the result back. */
    private static void pick(EditableSubscriptionActivity edit, int field, String name) {
        // Taps the field, checks that it started the locality picker for a result, and builds the
        // picker from that request.
        edit.findViewById(field).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(LocalityPickerActvitiy.class.getName(), request.intent.getComponent().getClassName());
        LocalityPickerActvitiy picker =
                Robolectric.buildActivity(LocalityPickerActvitiy.class, request.intent).setup().get();
        RecyclerView rows = picker.findViewById(R.id.locality_picker_list);
        // The picker loads its rows asynchronously, so the test waits until at least one is
        // attached.
        waitFor(() -> rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.custom_spinner_row)).getText().toString())) {
                // Every attached row whose text equals name is clicked, not only the first.
                rows.getChildAt(i).performClick();
            }
        }
        returnResult(edit, request, picker);
    }

    private static void returnResult(FragmentActivity to, ShadowActivity.IntentForResult request, Activity from) {
        // The picker or map screen must already have finished. Its result code and result intent
        // are then delivered to the requesting activity against the original request, and the idle
        // lets the form show the result.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }
}

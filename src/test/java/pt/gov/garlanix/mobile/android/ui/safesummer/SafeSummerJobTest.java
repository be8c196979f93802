/*
 * Drives SafeSummerActivity's stepper under Robolectric against a local server, then checks the
 * JSON body that the submission produced. The test fills the address step and pins the house
 * through MapPinPointActivity. It moves to the extra step to pick both dates and set the alarm
 * fields. It then makes the station step show with the server out of reach and shows it again
 * before submitting. Typing, selecting, idling, waiting and submitting come from helpers imported
 * from ChildLocatorJobTest. The static server is started once for the class and replaced by
 * whatever nextOutOfReach returns, so later calls and the class teardown use the replacement.
 */
package pt.gov.garlanix.mobile.android.ui.safesummer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.gov.garlanix.mobile.android.ui.childlocator.ChildLocatorJobTest.assertAStationOfAnotherDistrictIsRefused;
import static pt.gov.garlanix.mobile.android.ui.childlocator.ChildLocatorJobTest.idle;
import static pt.gov.garlanix.mobile.android.ui.childlocator.ChildLocatorJobTest.nextOutOfReach;
import static pt.gov.garlanix.mobile.android.ui.childlocator.ChildLocatorJobTest.returnResult;
import static pt.gov.garlanix.mobile.android.ui.childlocator.ChildLocatorJobTest.select;
import static pt.gov.garlanix.mobile.android.ui.childlocator.ChildLocatorJobTest.submit;
import static pt.gov.garlanix.mobile.android.ui.childlocator.ChildLocatorJobTest.type;
import static pt.gov.garlanix.mobile.android.ui.childlocator.ChildLocatorJobTest.waitFor;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.stepstone.stepper.StepperLayout;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.StandIn;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SafeSummerJobTest {

    /**
     * Shared by every test in the class; it is reassigned mid-test, so stopServer stops the
     * current one, not necessarily the first started.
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
     * The pt-rPT qualifier gives the device a Portuguese locale, which writes decimal commas; that
     * is what gives the coordinates assertion below its point.
     */
    @Test
    @Config(qualifiers = "pt-rPT")
    public void requestIsSubmittedWithTheHouseDatesAndStation() throws Exception {
        // setup() runs the activity through create, start and resume, so the stepper and its first
        // step exist before any field is touched.
        SafeSummerActivity activity = Robolectric.buildActivity(SafeSummerActivity.class).setup().get();
        StepperLayout stepper = activity.findViewById(R.id.stepper_layout);

        // The house: address, and coordinates pinned on the map.
        Fragment address = stepper.getCurrentStepFragment();
        type(address, R.id.name, "Carla Dias");
        type(address, R.id.mobile_phone, "915555666");
        type(address, R.id.email, "carla@example.pt");
        select(address, R.id.districts, "Coimbra");
        select(address, R.id.municipalities, "Coimbra");
        select(address, R.id.locales, "Sé Nova");
        type(address, R.id.postcode_four, "3000");
        type(address, R.id.postcode_three, "200");
        type(address, R.id.local, "Coimbra");
        type(address, R.id.address, "Rua da Sofia 10");
        type(address, R.id.extra_info, "Portão verde");
        // The point 40.2, -8.4 is expected back in the body as "40.200000, -8.400000": six
        // decimals each, comma and space between.
        pinOnMap(activity, address, new LatLng(40.2, -8.4));
        stepper.getNextButton().performClick();
        idle();

        // The absence: dates, switches and a contact.
        Fragment extra = stepper.getCurrentStepFragment();
        // If validation kept the stepper on the address step, the failure message is the text of
        // the latest toast, which shows why it refused.
        assertTrue(ShadowToast.getTextOfLatestToast(), extra instanceof SafeSummerExtraFragment);
        // The picker counts months from 0, so month 6 is July; days 1 and 31 of it come back as
        // the DataInicio and DataFim values asserted below.
        pickDate(extra, R.id.begin_date, 2027, 6, 1);
        pickDate(extra, R.id.end_date, 2027, 6, 31);
        // Clicking the has_alarm switch is what makes TemAlarme true. No other switch is clicked,
        // so TemPedidos is expected false.
        extra.getView().findViewById(R.id.has_alarm).performClick();
        type(extra, R.id.central_alarm, "Central Segura");
        type(extra, R.id.absenceContact, "Vizinha, 916777888");

        // The server is out of reach when the station step first shows: the step says so and
        // loads the districts when shown again.
        server = nextOutOfReach(server, stepper);
        stepper.onBackClicked();
        stepper.getNextButton().performClick();
        idle();
        assertAStationOfAnotherDistrictIsRefused(stepper);

        JsonObject body = submit(server, activity, stepper, "Esquadra de Coimbra", "vs");
        assertEquals(2, body.get("EsquadraID").getAsLong());
        assertEquals("Carla Dias", body.get("Nome").getAsString());
        assertEquals("915555666", body.get("Telemovel").getAsString());
        // Only the mobile number was typed, so the body must leave the landline key out entirely
        // rather than send it empty.
        assertFalse(body.has("Telefone"));
        assertEquals(60301, body.get("FreguesiaID").getAsLong());
        // A Portuguese device writes decimal commas; the coordinates keep decimal points.
        assertEquals("40.200000, -8.400000", body.get("Coordenadas").getAsString());
        assertEquals("2027-07-01", body.get("DataInicio").getAsString());
        assertEquals("2027-07-31", body.get("DataFim").getAsString());
        assertTrue(body.get("TemAlarme").getAsBoolean());
        assertEquals("Central Segura", body.get("CentralAlarme").getAsString());
        assertFalse(body.get("TemPedidos").getAsBoolean());
        assertEquals("Vizinha, 916777888", body.get("ContactosAusencia").getAsString());
        assertEquals("Portão verde", body.get("InformacoesComplementares").getAsString());
    }

    /** Opens the map from the coordinates field, taps the point, clicks Done and returns. */
    private static void pinOnMap(SafeSummerActivity activity, Fragment address, LatLng point)
            throws InterruptedException {
        // A person's device would have asked for the location permission the map's layer needs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        address.getView().findViewById(R.id.coordinates).performClick();
        // Clicking the coordinates field started MapPinPointActivity for a result; its recorded
        // intent is reused to build that activity and later to route the result back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        MapPinPointActivity map = Robolectric.buildActivity(MapPinPointActivity.class, request.intent).setup().get();
        // The map arrives in a callback, and a lambda cannot assign a local, so the reference
        // holds it.
        AtomicReference<GoogleMap> googleMap = new AtomicReference<>();
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap::set);
        // Waiting for the my-location layer as well as the map lets the tap land only after the
        // map has finished its setup.
        waitFor(() -> googleMap.get() != null && googleMap.get().isMyLocationEnabled());
        googleMap.get().clickMap(point);
        idle();
        // One tap must leave exactly one marker; a second marker would mean an earlier pin was not
        // replaced.
        assertEquals(1, googleMap.get().getMarkers().size());
        returnResult(map, activity, request.intent);
    }

    private static void pickDate(Fragment step, int id, int year, int month, int day) {
        step.getView().findViewById(id).performClick();
        // The click on the field opened a date dialog, and the latest dialog Robolectric recorded
        // is that picker.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Non-empty text shows that the confirmed date was written back into the field the step
        // reads on submit.
        assertTrue(((TextView) step.getView().findViewById(id)).getText().length() > 0);
    }
}

/*
 * Walks AdultLocatorActivity's stepper through whole requests and checks the JSON body the server
 * received. The type extra picks the flow: with 2 the first step is an address step followed by
 * emergency contacts, and with 4 the steps are caretaker, institution and adults. The static
 * helpers for typing, spinner choice, returning editor results, server outage and submitting come
 * from ChildLocatorJobTest, so these tests depend on that class. Steps move on through the
 * stepper's next button, and a refused field is reported in a toast while the step stays put. The
 * last test stops the shared server and starts it again on the same port.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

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

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.stepstone.stepper.StepperLayout;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.StandIn;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdultLocatorJobTest {

    /**
     * Toast text shown when a request to the server fails; the outage test waits for it.
     */
    private static final String PROBLEM = "Ocorreu um problema. Tente mais tarde.";

    /**
     * Reassigned when a test brings the server back, so it is not final.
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
    public void ownRequestIsSubmittedWithTwoEmergencyContacts() throws Exception {
        AdultLocatorActivity activity = Robolectric.buildActivity(AdultLocatorActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        StepperLayout stepper = activity.findViewById(R.id.stepper_layout);

        // Address of the person themself.
        Fragment address = stepper.getCurrentStepFragment();
        type(address, R.id.name, "José Lopes");
        address.getView().findViewById(R.id.date_birth).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month index 2 here comes out as month 03 in
        // DataNascimento below.
        birth.updateDate(1941, 2, 9);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        address.getView().findViewById(R.id.gender_male).performClick();
        type(address, R.id.land_phone, "239000111");
        type(address, R.id.email, "jose@example.pt");
        type(address, R.id.identification_number, "7654321");
        // Chosen district first, then municipality, then locale, each picked by its shown label.
        select(address, R.id.districts, "Coimbra");
        select(address, R.id.municipalities, "Coimbra");
        select(address, R.id.locales, "Eiras");
        type(address, R.id.postcode_four, "3020");
        type(address, R.id.postcode_three, "001");
        type(address, R.id.local, "Eiras");
        type(address, R.id.address, "Rua das Flores 3");
        stepper.getNextButton().performClick();
        idle();

        // Two emergency contacts through the editor.
        Fragment contacts = stepper.getCurrentStepFragment();
        // The latest toast is given as the failure message, so a step that did not move on shows
        // why.
        assertTrue(ShadowToast.getTextOfLatestToast(), contacts instanceof StepEmergencyContactsFragment);
        addContact(activity, contacts, "Rita Lopes", "913111222", "Filha");
        addContact(activity, contacts, "Paulo Lopes", "914333444", "Filho");
        // The user corrects Paulo's phone from his row.
        RecyclerView rows = contacts.getView().findViewById(R.id.recycler_view);
        // Row 1 is the second contact added; clicking it starts EmergencyContactEditor for a
        // result.
        rows.getChildAt(1).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        EmergencyContactEditor editor = Robolectric.buildActivity(EmergencyContactEditor.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.contact)).setText("914555666");
        // The body below shows the corrected phone on the second contact and the first contact's
        // name unchanged.
        returnResult(editor, activity, edit.intent);

        // The server is out of reach when the station step first shows: the step says so and
        // loads the districts when shown again.
        server = nextOutOfReach(server, stepper);
        stepper.onBackClicked();
        stepper.getNextButton().performClick();
        idle();
        // Runs on the station step before submit picks a station.
        assertAStationOfAnotherDistrictIsRefused(stepper);

        // submit picks the named station, sends the request and returns the JSON body the server
        // got.
        JsonObject body = submit(server, activity, stepper, "Esquadra de Trânsito de Coimbra", "eaa");
        assertEquals(3, body.get("EsquadraID").getAsInt());
        // FimUtilizacao is checked only for its shape, eight digits in a row.
        assertTrue(body.get("FimUtilizacao").getAsString().matches("\\d{8}"));
        // A request of type 2 carries no Requerente object, while the institution test below
        // expects one.
        assertTrue(!body.has("Requerente"));
        JsonObject adult = body.getAsJsonArray("Adultos").get(0).getAsJsonObject();
        assertEquals("José Lopes", adult.get("Nome").getAsString());
        assertEquals("1941-03-09", adult.get("DataNascimento").getAsString());
        assertEquals("Masculino", adult.get("Sexo").getAsString());
        assertEquals("7654321", adult.get("NIC").getAsString());
        assertEquals(60303, adult.get("FreguesiaID").getAsLong());
        assertEquals("239000111", adult.get("Telefone").getAsString());
        JsonArray emergency = adult.getAsJsonArray("ContactosEmergencia");
        // Both contacts reach the body in the order they were added.
        assertEquals(2, emergency.size());
        assertEquals("Rita Lopes", emergency.get(0).getAsJsonObject().get("Nome").getAsString());
        assertEquals("914555666", emergency.get(1).getAsJsonObject().get("ContactoPrincipal").getAsString());
        assertEquals("Filho", emergency.get(1).getAsJsonObject().get("GrauParentesco").getAsString());
    }

    @Test
    public void institutionRequestNeedsAnAdultAndCarriesTheCaretakerAndInstitution() throws Exception {
        // Type 4 starts on the caretaker step, then institution, then adults.
        AdultLocatorActivity activity = Robolectric.buildActivity(AdultLocatorActivity.class,
                new Intent().putExtra("type", 4)).setup().get();
        StepperLayout stepper = activity.findViewById(R.id.stepper_layout);

        Fragment caretaker = stepper.getCurrentStepFragment();
        type(caretaker, R.id.name, "Helena Costa");
        type(caretaker, R.id.mobile_phone, "917000123");
        type(caretaker, R.id.email, "helena@example.pt");
        type(caretaker, R.id.identification_number, "11 223 344");
        type(caretaker, R.id.address, "Rua do Lar 5");
        // An ID number that is not all digits is refused with a message.
        stepper.getNextButton().performClick();
        // The step did not move on, so the same fragment is filled again with digits only.
        assertEquals("Campo CC/BI inválido", ShadowToast.getTextOfLatestToast());
        type(caretaker, R.id.identification_number, "11223344");
        stepper.getNextButton().performClick();
        idle();

        Fragment institution = stepper.getCurrentStepFragment();
        assertTrue(ShadowToast.getTextOfLatestToast(), institution instanceof StepInstitutionFragment);
        type(institution, R.id.name, "Lar da Boa Esperança");
        type(institution, R.id.address, "Rua do Lar 5");
        type(institution, R.id.land_phone, "239111222");
        type(institution, R.id.email, "lar@example.pt");
        // The institution's number goes through the same check and gets the same message.
        type(institution, R.id.identification_number, "501 234 567");
        stepper.getNextButton().performClick();
        assertEquals("Campo CC/BI inválido", ShadowToast.getTextOfLatestToast());
        type(institution, R.id.identification_number, "501234567");
        stepper.getNextButton().performClick();
        idle();

        // The adults step refuses to move on while no adult is listed.
        Fragment adults = stepper.getCurrentStepFragment();
        assertTrue(ShadowToast.getTextOfLatestToast(), adults instanceof StepAdultsFragment);
        stepper.getNextButton().performClick();
        idle();
        assertEquals("Pelo menos um adulto é obrigatório", ShadowToast.getTextOfLatestToast());
        // Same-instance check: the stepper kept the adults step in place.
        assertTrue(stepper.getCurrentStepFragment() == adults);

        // The floating button starts AdultEditor for a result, read on the next lines.
        adults.getView().findViewById(R.id.fab).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        AdultEditor editor = Robolectric.buildActivity(AdultEditor.class, request.intent).setup().get();
        ((EditText) editor.findViewById(R.id.adult_name)).setText("Amélia Reis");
        editor.findViewById(R.id.date_birth).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Zero-based month 10 comes out as month 11 in DataNascimento below.
        birth.updateDate(1935, 10, 2);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Done with no gender checked keeps the editor open and says what is missing.
        shadowOf(editor).clickMenuItem(R.id.action_done);
        // isFinishing being false shows the editor did not close itself.
        assertFalse(editor.isFinishing());
        assertEquals("Campo sexo é obrigatório", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.gender_female).performClick();
        ((EditText) editor.findViewById(R.id.identification_number)).setText("3334445");
        ((EditText) editor.findViewById(R.id.contact_name)).setText("Helena Costa");
        ((EditText) editor.findViewById(R.id.contact)).setText("917000123");
        // With a gender now checked, the editor is finished and its adult handed back to the
        // activity.
        returnResult(editor, activity, request.intent);
        stepper.getNextButton().performClick();
        idle();

        JsonObject body = submit(server, activity, stepper, "Esquadra de Coimbra", "eaa");
        assertEquals(2, body.get("EsquadraID").getAsInt());
        JsonObject requester = body.getAsJsonObject("Requerente");
        assertEquals("Helena Costa", requester.get("Nome").getAsString());
        // NIC and InstituicaoNIF read as longs equal to the digits typed without spaces.
        assertEquals(11223344L, requester.get("NIC").getAsLong());
        assertEquals("Lar da Boa Esperança", requester.get("InstituicaoNome").getAsString());
        assertEquals(501234567L, requester.get("InstituicaoNIF").getAsLong());
        JsonObject adult = body.getAsJsonArray("Adultos").get(0).getAsJsonObject();
        assertEquals("Amélia Reis", adult.get("Nome").getAsString());
        assertEquals("1935-11-02", adult.get("DataNascimento").getAsString());
        assertEquals("Feminino", adult.get("Sexo").getAsString());
        JsonObject contact = adult.getAsJsonArray("ContactosEmergencia").get(0).getAsJsonObject();
        assertEquals("917000123", contact.get("ContactoPrincipal").getAsString());
        assertTrue(body.get("FimUtilizacao").getAsString().matches("\\d{8}"));
    }

    @Test
    public void addressStepTellsOfAServerOutOfReachAndAsksForTheDistrict() throws Exception {
        // The port is kept so the finally block starts a server on the same port for the tests
        // that follow.
        int port = server.port();
        server.stop();
        try {
            AdultLocatorActivity activity = Robolectric.buildActivity(AdultLocatorActivity.class,
                    new Intent().putExtra("type", 2)).setup().get();
            StepperLayout stepper = activity.findViewById(R.id.stepper_layout);
            // With the server stopped, loading for the address step fails and shows PROBLEM; the
            // wait polls for that toast.
            waitFor(() -> PROBLEM.equals(ShadowToast.getTextOfLatestToast()));
            Fragment address = stepper.getCurrentStepFragment();
            type(address, R.id.name, "José Lopes");
            ((TextView) address.getView().findViewById(R.id.date_birth)).setText("1941-03-09");
            address.getView().findViewById(R.id.gender_male).performClick();
            type(address, R.id.land_phone, "239000111");
            type(address, R.id.email, "jose@example.pt");
            type(address, R.id.identification_number, "7654321");
            // No district list could be loaded, so next is refused with the district-required
            // message.
            stepper.getNextButton().performClick();
            assertEquals("Campo distrito é obrigatório", ShadowToast.getTextOfLatestToast());
        } finally {
            // Assigned back to the shared field so stopServer stops the restarted server.
            server = StandInServer.start(port);
        }
    }

    /**
     * Taps the step's floating button, builds EmergencyContactEditor from the intent the activity
     * started for a result, fills name, phone and relationship, and hands the result back to the
     * activity.
     */
    private static void addContact(AdultLocatorActivity activity, Fragment step, String name, String phone,
            String relationship) {
        step.getView().findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        EmergencyContactEditor editor =
                Robolectric.buildActivity(EmergencyContactEditor.class, request.intent).setup().get();
        ((EditText) editor.findViewById(R.id.name)).setText(name);
        ((EditText) editor.findViewById(R.id.contact)).setText(phone);
        ((EditText) editor.findViewById(R.id.relationship)).setText(relationship);
        returnResult(editor, activity, request.intent);
    }
}

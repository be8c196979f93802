/*
 * Robolectric tests that drive the child-locator wizard (ChildLocatorActivity and its
 * StepperLayout) through nominal and group requests. Each test fills spinners and text fields step
 * by step. It builds ChildEditor and EmergencyContactEditor from the intents the activity
 * recorded, feeds their results back, and finally reads the JSON body the StandInServer recorded
 * for the submission. The main looper only runs when idle() or waitFor() drive it, so every click
 * or selection must be followed by one of them before its effects are read. The static server is
 * shared by all tests. Tests that stop it start it again on the same port and reassign the field,
 * so later tests and stopServer reach the running instance.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.stepstone.stepper.StepperLayout;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.StandIn;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChildLocatorJobTest {

    /**
     * Reassigned by tests that restart the server, so it always names the instance currently
     * listening; stopServer stops whichever instance it holds at the end.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class, so recorded requests pile up across tests; submit
        // compares counts before and after instead of expecting an empty record.
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void nominalRequestIsSubmittedWithTheChildAndStation() throws Exception {
        // setup() takes the activity through create, start and resume; the "type" extra selects
        // the nominal flow, whose first step is the address step.
        ChildLocatorActivity activity = Robolectric.buildActivity(ChildLocatorActivity.class,
                new Intent().putExtra("type", ChildLocatorActivity.TYPE_NOMINAL)).setup().get();
        StepperLayout stepper = activity.findViewById(R.id.stepper_layout);

        // Address: Portugal is preselected, then district -> municipality -> parish.
        Fragment address = stepper.getCurrentStepFragment();
        Spinner countries = address.getView().findViewById(R.id.countries);
        // The country list arrives from the server asynchronously, so the adapter can still be
        // null; the test waits for it and for the preselected position 177 before reading the
        // selection.
        waitFor(() -> countries.getAdapter() != null && countries.getSelectedItemPosition() == 177);
        assertEquals("Portugal", countries.getSelectedItem().toString());
        // The order matters: the municipality list only loads after a district is chosen, and the
        // parish list only after a municipality, and select waits for each list in turn.
        select(address, R.id.districts, "Coimbra");
        select(address, R.id.municipalities, "Coimbra");
        select(address, R.id.locales, "Santo António dos Olivais");
        type(address, R.id.name, "Ana Sousa");
        type(address, R.id.postcode_four, "3000");
        type(address, R.id.postcode_three, "123");
        type(address, R.id.local, "Coimbra");
        type(address, R.id.address, "Rua Larga 1");
        type(address, R.id.mobile_phone, "912345678");
        type(address, R.id.email, "ana@example.pt");
        type(address, R.id.identification_number, "12345678");
        // Next validates the current step; on refusal the step stays and a toast explains why.
        stepper.getNextButton().performClick();
        idle();

        // Children: one child with one emergency contact, through the two editors.
        Fragment children = stepper.getCurrentStepFragment();
        // Uses the latest toast as the failure message, so a refused address step shows its reason
        // instead of a bare assertion error.
        assertTrue(ShadowToast.getTextOfLatestToast(), children instanceof StepChildrenFragment);
        addChild(activity, children, "Rui Sousa", "6", "Maria Sousa", "913000111");
        // The user corrects the listed child's age from its row.
        ((RecyclerView) children.getView().findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        ChildEditor editor = Robolectric.buildActivity(ChildEditor.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.child_age)).setText("7");
        returnResult(editor, activity, edit.intent);
        stepper.getNextButton().performClick();
        idle();

        // Police station: district -> municipality -> station, then Complete.
        JsonObject body = submit(server, activity, stepper, "Esquadra de Coimbra", "eac");
        assertEquals(2, body.get("EsquadraID").getAsInt());
        // The end date field must be exactly four digits followed by the literal 0531.
        assertTrue(body.get("FimUtilizacao").getAsString().matches("\\d{4}0531"));
        JsonObject requester = body.getAsJsonObject("Requerente");
        assertEquals("Ana Sousa", requester.get("Nome").getAsString());
        assertEquals(178, requester.get("PaisID").getAsLong());
        assertEquals(60302, requester.get("FreguesiaID").getAsLong());
        // The CC/BI typed as text "12345678" is sent as a number.
        assertEquals(12345678L, requester.get("NIC").getAsLong());
        assertEquals("912345678", requester.get("Telemovel").getAsString());
        assertEquals(1, body.getAsJsonArray("Criancas").size());
        JsonObject child = body.getAsJsonArray("Criancas").get(0).getAsJsonObject();
        assertEquals("Rui Sousa", child.get("Nome").getAsString());
        assertEquals(7, child.get("Idade").getAsInt());
        JsonObject contact = child.getAsJsonArray("ContactosEmergencia").get(0).getAsJsonObject();
        assertEquals("Maria Sousa", contact.get("Nome").getAsString());
        assertEquals("913000111", contact.get("Contacto").getAsString());
        // Every child added through addChild gets the contact address "Rua Nova 2", so this value
        // comes from that helper.
        assertEquals("Rua Nova 2", contact.get("Morada").getAsString());
    }

    @Test
    public void groupRequestCarriesTheCaretakerAndTheInstitution() throws Exception {
        // The "Portugal" branch of groupRequest fills the district, municipality and parish chain,
        // so the institution carries a parish id.
        JsonObject body = groupRequest("Portugal");
        assertEquals(3, body.get("EsquadraID").getAsInt());
        JsonObject requester = body.getAsJsonObject("Requerente");
        assertEquals("Nuno Alves", requester.get("Nome").getAsString());
        assertEquals("239222333", requester.get("Telefone").getAsString());
        assertEquals(22334455L, requester.get("NIC").getAsLong());
        JsonObject school = body.getAsJsonObject("Instituicao");
        assertEquals("Escola Básica da Sé", school.get("Nome").getAsString());
        assertEquals(178, school.get("PaisID").getAsLong());
        assertEquals(60301, school.get("FreguesiaID").getAsLong());
        assertEquals(600111222L, school.get("Nif").getAsLong());
        assertEquals("Inês Alves", body.getAsJsonArray("Criancas").get(0).getAsJsonObject().get("Nome").getAsString());
    }

    @Test
    public void groupRequestWithAnInstitutionAbroadCarriesItsPhone() throws Exception {
        // With Spain chosen, groupRequest skips the district chain, so the institution must be
        // sent without a parish and with its phone.
        JsonObject school = groupRequest("Espanha").getAsJsonObject("Instituicao");
        assertEquals(67, school.get("PaisID").getAsLong());
        assertEquals("239444555", school.get("Telefone").getAsString());
        assertTrue(!school.has("FreguesiaID"));
    }

    @Test
    public void anIdNumberThatIsNoWholeNumberIsRefusedOnEachStep() throws Exception {
        ChildLocatorActivity nominal = Robolectric.buildActivity(ChildLocatorActivity.class,
                new Intent().putExtra("type", ChildLocatorActivity.TYPE_NOMINAL)).setup().get();
        StepperLayout stepper = nominal.findViewById(R.id.stepper_layout);
        // "1234 5678" contains a space, so it is not a whole number, and the address step must
        // refuse it.
        assertIdNumberRefused(stepper, addressAbroad(stepper), "1234 5678");

        ChildLocatorActivity group = Robolectric.buildActivity(ChildLocatorActivity.class,
                new Intent().putExtra("type", ChildLocatorActivity.TYPE_GROUP)).setup().get();
        stepper = group.findViewById(R.id.stepper_layout);
        Fragment caretaker = stepper.getCurrentStepFragment();
        type(caretaker, R.id.name, "Nuno Alves");
        type(caretaker, R.id.land_phone, "239222333");
        type(caretaker, R.id.email, "nuno@example.pt");
        assertIdNumberRefused(stepper, caretaker, "22334455A");
        type(caretaker, R.id.identification_number, "22334455");
        stepper.getNextButton().performClick();
        idle();
        Fragment institution = stepper.getCurrentStepFragment();
        Spinner countries = institution.getView().findViewById(R.id.countries);
        waitFor(() -> countries.getAdapter() != null && countries.getSelectedItemPosition() == 177);
        countries.setSelection(indexOf(countries, "Espanha"));
        idle();
        type(institution, R.id.name, "Escola Básica da Sé");
        type(institution, R.id.address, "Largo da Sé 2");
        type(institution, R.id.land_phone, "239444555");
        type(institution, R.id.email, "escola@example.pt");
        // Twenty digits is more than a Java long can hold. The test expects this all-digit value
        // to be refused like the others.
        assertIdNumberRefused(stepper, institution, "60011122233344455566");
    }

    @Test
    public void countriesThatCannotLoadAreReportedAndNoCountryIsRefused() throws Exception {
        // The port is kept so the server can be started again at the same address the app already
        // uses.
        int port = server.port();
        server.stop();
        try {
            ChildLocatorActivity nominal = Robolectric.buildActivity(ChildLocatorActivity.class,
                    new Intent().putExtra("type", ChildLocatorActivity.TYPE_NOMINAL)).setup().get();
            StepperLayout stepper = nominal.findViewById(R.id.stepper_layout);
            // With the server down, the country load fails and shows the error toast, leaving no
            // country selected.
            waitFor(() -> "Ocorreu um problema. Tente mais tarde.".equals(ShadowToast.getTextOfLatestToast()));
            Fragment address = stepper.getCurrentStepFragment();
            type(address, R.id.name, "Ana Sousa");
            // Next must then refuse the step because no country is set, not because the name is
            // missing.
            assertRefused(stepper, address, "Campo país é obrigatório");

            ChildLocatorActivity group = Robolectric.buildActivity(ChildLocatorActivity.class,
                    new Intent().putExtra("type", ChildLocatorActivity.TYPE_GROUP)).setup().get();
            stepper = group.findViewById(R.id.stepper_layout);
            Fragment caretaker = stepper.getCurrentStepFragment();
            type(caretaker, R.id.name, "Nuno Alves");
            type(caretaker, R.id.land_phone, "239222333");
            type(caretaker, R.id.email, "nuno@example.pt");
            type(caretaker, R.id.identification_number, "22334455");
            stepper.getNextButton().performClick();
            idle();
            // The group flow reaches the institution step without the server; only that step's
            // country load fails, which this wait detects.
            waitFor(() -> "Ocorreu um problema. Tente mais tarde.".equals(ShadowToast.getTextOfLatestToast()));
            Fragment institution = stepper.getCurrentStepFragment();
            assertTrue(institution instanceof StepInstitutionFragment);
            type(institution, R.id.name, "Escola Básica da Sé");
            assertRefused(stepper, institution, "Campo país é obrigatório");
        } finally {
            // In finally so the server comes back even when an assertion fails; otherwise every
            // later test would run without it.
            server = StandInServer.start(port);
        }
    }

    @Test
    public void stationDistrictsThatCannotLoadLoadWhenTheStepIsShownAgain() throws Exception {
        ChildLocatorActivity activity = Robolectric.buildActivity(ChildLocatorActivity.class,
                new Intent().putExtra("type", ChildLocatorActivity.TYPE_NOMINAL)).setup().get();
        StepperLayout stepper = activity.findViewById(R.id.stepper_layout);
        // An address abroad plus a valid CC/BI is the shortest input that lets the nominal address
        // step pass.
        type(addressAbroad(stepper), R.id.identification_number, "12345678");
        stepper.getNextButton().performClick();
        idle();
        addChild(activity, stepper.getCurrentStepFragment(), "Rui Sousa", "6", "Maria Sousa", "913000111");
        // Moves onto the station step while the server is down, so the station districts fail to
        // load, then brings the server back.
        server = nextOutOfReach(server, stepper);
        assertTrue(stepper.getCurrentStepFragment() instanceof StepPoliceStationFragment);
        // Going back and pressing Next shows the station step again, which must reload the
        // districts now that the server answers; submit then succeeds with station id 2.
        stepper.onBackClicked();
        stepper.getNextButton().performClick();
        idle();
        assertEquals(2, submit(server, activity, stepper, "Esquadra de Coimbra", "eac").get("EsquadraID").getAsInt());
    }

    /** Fills the nominal wizard's address step for an address in Spain, all but the CC/BI. */
    private static Fragment addressAbroad(StepperLayout stepper) throws InterruptedException {
        // Choosing Spain avoids the district, parish and postcode fields that only a Portuguese
        // address needs.
        Fragment address = stepper.getCurrentStepFragment();
        Spinner countries = address.getView().findViewById(R.id.countries);
        // The country list must have loaded and preselected position 177 before another country
        // can be selected by label.
        waitFor(() -> countries.getAdapter() != null && countries.getSelectedItemPosition() == 177);
        countries.setSelection(indexOf(countries, "Espanha"));
        idle();
        type(address, R.id.name, "Ana Sousa");
        type(address, R.id.address, "Calle Mayor 1");
        type(address, R.id.mobile_phone, "912345678");
        type(address, R.id.email, "ana@example.pt");
        return address;
    }

    /**
     * Types the bad number into the current step and expects the CC/BI message with the step
     * unchanged.
     */
    private static void assertIdNumberRefused(StepperLayout stepper, Fragment step, String idNumber) {
        type(step, R.id.identification_number, idNumber);
        assertRefused(stepper, step, "Campo CC/BI inválido");
    }

    /** Presses Next and checks that the step stays with the message. */
    private static void assertRefused(StepperLayout stepper, Fragment step, String message) {
        stepper.getNextButton().performClick();
        idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // assertSame checks the very same fragment instance is still current, so the wizard did
        // not advance.
        assertSame(step, stepper.getCurrentStepFragment());
    }

    /** Goes through the group wizard with the institution in the named country; returns what was sent. */
    private static JsonObject groupRequest(String country) throws Exception {
        ChildLocatorActivity activity = Robolectric.buildActivity(ChildLocatorActivity.class,
                new Intent().putExtra("type", ChildLocatorActivity.TYPE_GROUP)).setup().get();
        StepperLayout stepper = activity.findViewById(R.id.stepper_layout);

        // The group flow runs caretaker, institution, children, then station steps, in that order.
        Fragment caretaker = stepper.getCurrentStepFragment();
        type(caretaker, R.id.name, "Nuno Alves");
        type(caretaker, R.id.land_phone, "239222333");
        type(caretaker, R.id.email, "nuno@example.pt");
        type(caretaker, R.id.identification_number, "22334455");
        stepper.getNextButton().performClick();
        idle();

        Fragment institution = stepper.getCurrentStepFragment();
        assertTrue(ShadowToast.getTextOfLatestToast(), institution instanceof StepInstitutionFragment);
        Spinner countries = institution.getView().findViewById(R.id.countries);
        // Both branches wait for the preselection first; the Portugal branch relies on it, because
        // its district chain depends on the preselected country.
        waitFor(() -> countries.getAdapter() != null && countries.getSelectedItemPosition() == 177);
        type(institution, R.id.name, "Escola Básica da Sé");
        if (country.equals("Portugal")) {
            select(institution, R.id.districts, "Coimbra");
            select(institution, R.id.municipalities, "Coimbra");
            select(institution, R.id.locales, "Sé Nova");
            type(institution, R.id.postcode_four, "3000");
            type(institution, R.id.postcode_three, "300");
            type(institution, R.id.local, "Coimbra");
        } else {
            // Any other country replaces the preselection and leaves the parish and postcode
            // fields empty.
            countries.setSelection(indexOf(countries, country));
            idle();
        }
        type(institution, R.id.address, "Largo da Sé 2");
        type(institution, R.id.land_phone, "239444555");
        type(institution, R.id.email, "escola@example.pt");
        type(institution, R.id.identification_number, "600111222");
        stepper.getNextButton().performClick();
        idle();

        Fragment children = stepper.getCurrentStepFragment();
        assertTrue(ShadowToast.getTextOfLatestToast(), children instanceof StepChildrenFragment);
        addChild(activity, children, "Inês Alves", "9", "Nuno Alves", "919888777");
        stepper.getNextButton().performClick();
        idle();

        // The chosen station is sent as id 3, as asserted in the group test.
        return submit(server, activity, stepper, "Esquadra de Trânsito de Coimbra", "eac");
    }

    /** Adds one child with one emergency contact through ChildEditor and EmergencyContactEditor. */
    private static void addChild(ChildLocatorActivity activity, Fragment step, String name, String age,
            String contactName, String phone) {
        // The floating button records a ChildEditor start-for-result on the wizard activity.
        step.getView().findViewById(R.id.fab).performClick();
        idle();
        ShadowActivity.IntentForResult childRequest = shadowOf(activity).getNextStartedActivityForResult();
        ChildEditor childEditor = Robolectric.buildActivity(ChildEditor.class, childRequest.intent).setup().get();
        ((EditText) childEditor.findViewById(R.id.child_name)).setText(name);
        ((EditText) childEditor.findViewById(R.id.child_age)).setText(age);
        // The contact editor is started from the child editor, so its request is read from the
        // child editor's shadow, not from the wizard's.
        childEditor.findViewById(R.id.add_contact).performClick();
        idle();
        ShadowActivity.IntentForResult contactRequest = shadowOf(childEditor).getNextStartedActivityForResult();
        EmergencyContactEditor contactEditor =
                Robolectric.buildActivity(EmergencyContactEditor.class, contactRequest.intent).setup().get();
        ((EditText) contactEditor.findViewById(R.id.name)).setText(contactName);
        ((EditText) contactEditor.findViewById(R.id.mobile_phone)).setText(phone);
        ((EditText) contactEditor.findViewById(R.id.address)).setText("Rua Nova 2");
        // The contact result must reach the child editor before that editor returns, so the child
        // it sends back already holds the contact.
        returnResult(contactEditor, childEditor, contactRequest.intent);
        returnResult(childEditor, activity, childRequest.intent);
    }

    /**
     * Shared with the adult-locator and safe-summer tests. On the last step picks the station in
     * Coimbra, completes, waits for the wizard to close with its toast and returns the body the
     * stand-in stored under the service's prefix.
     */
    public static JsonObject submit(StandInServer server, Activity activity, StepperLayout stepper,
            String station, String prefix) throws InterruptedException {
        Fragment step = stepper.getCurrentStepFragment();
        select(step, R.id.districts, "Coimbra");
        select(step, R.id.municipalities, "Coimbra");
        select(step, R.id.police_stations, station);
        // Counting first lets the test require exactly one new request from this Complete click,
        // whatever earlier tests recorded.
        int before = server.submittedRequests().size();
        stepper.getCompleteButton().performClick();
        // Advances the looper clock by two seconds so work posted with a delay can run; plain
        // idle() only runs tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(activity::isFinishing);
        assertEquals("Pedido submetido!", ShadowToast.getTextOfLatestToast());
        List<JsonObject> requests = server.submittedRequests();
        assertEquals(before + 1, requests.size());
        // The newest request is the one this click produced, since the count grew by exactly one.
        JsonObject sent = requests.get(requests.size() - 1);
        assertEquals(prefix, sent.get("prefix").getAsString());
        return sent.getAsJsonObject("body");
    }

    /** Shared with the adult-locator and safe-summer tests. Clicks the editor's Done item and hands its result to the activity that started it. */
    public static void returnResult(Activity editor, Activity caller, Intent request) {
        // Clicking Done must set the result and finish the editor; the next assertion fails
        // otherwise.
        shadowOf(editor).clickMenuItem(R.id.action_done);
        assertTrue(editor.isFinishing());
        // The recorded result code and data reach the caller's onActivityResult, matched on the
        // original request intent.
        shadowOf(caller).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    public static void type(Fragment step, int id, String text) {
        ((EditText) step.getView().findViewById(id)).setText(text);
    }

    /**
     * Waits for the spinner's list from the server to show its placeholder, selects the entry shown
     * as label and lets the lists that depend on it load, as a person would wait for them.
     */
    public static void select(Fragment step, int id, String label) throws InterruptedException {
        Spinner spinner = step.getView().findViewById(id);
        // A position equal to the adapter's count is one past the last entry, where the
        // placeholder shows; for five entries that is position 5. The wait ends only when the list
        // holds the label and still shows the placeholder.
        waitFor(() -> indexOf(spinner, label) >= 0
                && spinner.getSelectedItemPosition() == spinner.getAdapter().getCount());
        spinner.setSelection(indexOf(spinner, label));
        // The loop gives 30 rounds of idle plus 10 ms of sleep, about 300 ms. It is fixed rather
        // than tied to a condition, because some selections load no dependent list to wait for.
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /**
     * Returns -1 both while the adapter is missing and when no entry matches, so waits can poll it
     * before the list loads.
     */
    private static int indexOf(Spinner spinner, String label) {
        Adapter adapter = spinner.getAdapter();
        if (adapter == null) {
            return -1;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares each entry's toString() exactly and returns the first match.
            if (label.equals(adapter.getItem(i).toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next step with the stand-in out of reach, waits for the step to tell of it and
     * returns the stand-in started again on its port.
     */
    public static StandInServer nextOutOfReach(StandInServer server, StepperLayout stepper) throws InterruptedException {
        int port = server.port();
        server.stop();
        try {
            stepper.getNextButton().performClick();
            // No idle is needed after the click, since waitFor idles the looper on each round.
            waitFor(() -> "Ocorreu um problema. Tente mais tarde.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server = StandInServer.start(port);
        }
        return server;
    }

    /** On the station step, a station chosen before another district is picked no longer counts. */
    public static void assertAStationOfAnotherDistrictIsRefused(StepperLayout stepper) throws InterruptedException {
        Fragment stations = stepper.getCurrentStepFragment();
        select(stations, R.id.districts, "Coimbra");
        select(stations, R.id.municipalities, "Coimbra");
        select(stations, R.id.police_stations, "Esquadra de Coimbra");
        Spinner districts = stations.getView().findViewById(R.id.districts);
        Spinner municipalities = stations.getView().findViewById(R.id.municipalities);
        // Moving to the next district resets the municipalities to their placeholder, so the
        // station picked for Coimbra no longer belongs to the chosen place.
        districts.setSelection(districts.getSelectedItemPosition() + 1);
        waitFor(() -> municipalities.getSelectedItemPosition() == municipalities.getAdapter().getCount());
        stepper.getCompleteButton().performClick();
        assertEquals("Seleccione uma esquadra", ShadowToast.getTextOfLatestToast());
        // Sets the districts back to the placeholder position, which is the adapter's count, so
        // callers start from an empty choice.
        districts.setSelection(districts.getAdapter().getCount());
    }

    public static void idle() {
        // Runs only the main-looper tasks already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 10 ms of real sleep between rounds, so results from
        // background threads can post back; at least five seconds in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition met on the last round still passes and a
        // timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}

package pt.gov.garlanix.mobile.android.ui.adultlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.gov.garlanix.mobile.android.ui.childlocator.ChildLocatorJobTest.idle;
import static pt.gov.garlanix.mobile.android.ui.childlocator.ChildLocatorJobTest.returnResult;
import static pt.gov.garlanix.mobile.android.ui.childlocator.ChildLocatorJobTest.select;
import static pt.gov.garlanix.mobile.android.ui.childlocator.ChildLocatorJobTest.type;
import static pt.gov.garlanix.mobile.android.ui.childlocator.ChildLocatorJobTest.waitFor;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.stepstone.stepper.StepperLayout;

import java.time.Duration;
import java.util.List;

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
        birth.updateDate(1941, 2, 9);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        address.getView().findViewById(R.id.gender_male).performClick();
        type(address, R.id.land_phone, "239000111");
        type(address, R.id.email, "jose@example.pt");
        type(address, R.id.identification_number, "7654321");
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
        assertTrue(ShadowToast.getTextOfLatestToast(), contacts instanceof StepEmergencyContactsFragment);
        addContact(activity, contacts, "Rita Lopes", "913111222", "Filha");
        addContact(activity, contacts, "Paulo Lopes", "914333444", "Filho");
        stepper.getNextButton().performClick();
        idle();

        Fragment station = stepper.getCurrentStepFragment();
        select(station, R.id.districts, "Coimbra");
        select(station, R.id.municipalities, "Coimbra");
        select(station, R.id.police_stations, "Esquadra de Trânsito de Coimbra");
        int before = server.submittedRequests().size();
        stepper.getCompleteButton().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(activity::isFinishing);

        assertEquals("Pedido submetido!", ShadowToast.getTextOfLatestToast());
        List<JsonObject> requests = server.submittedRequests();
        assertEquals(before + 1, requests.size());
        JsonObject sent = requests.get(requests.size() - 1);
        assertEquals("eaa", sent.get("prefix").getAsString());
        JsonObject body = sent.getAsJsonObject("body");
        assertEquals(3, body.get("EsquadraID").getAsInt());
        assertTrue(body.get("FimUtilizacao").getAsString().matches("\\d{8}"));
        assertTrue(!body.has("Requerente"));
        JsonObject adult = body.getAsJsonArray("Adultos").get(0).getAsJsonObject();
        assertEquals("José Lopes", adult.get("Nome").getAsString());
        assertEquals("1941-03-09", adult.get("DataNascimento").getAsString());
        assertEquals("Masculino", adult.get("Sexo").getAsString());
        assertEquals("7654321", adult.get("NIC").getAsString());
        assertEquals(60303, adult.get("FreguesiaID").getAsLong());
        assertEquals("239000111", adult.get("Telefone").getAsString());
        JsonArray emergency = adult.getAsJsonArray("ContactosEmergencia");
        assertEquals(2, emergency.size());
        assertEquals("Rita Lopes", emergency.get(0).getAsJsonObject().get("Nome").getAsString());
        assertEquals("914333444", emergency.get(1).getAsJsonObject().get("ContactoPrincipal").getAsString());
        assertEquals("Filho", emergency.get(1).getAsJsonObject().get("GrauParentesco").getAsString());
    }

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

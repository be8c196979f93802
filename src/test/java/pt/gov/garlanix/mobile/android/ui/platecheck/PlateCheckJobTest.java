/*
 * Drives the plate check screen from start to finish under Robolectric, against a StandInServer
 * started once for the class and stopped after the last test. Each test builds a new
 * PlateCheckActivity, enters a plate, submits it and then pumps the main looper until the answer
 * appears as an AlertDialog, because the reply comes back on another thread. The found-plate test
 * checks the message, checks that the view switcher goes from child 1 back to child 0, and checks
 * that the neutral button starts a chooser that wraps a geo VIEW intent. The other test checks the
 * toast for an empty field, then the error dialog, which has no directions button.
 */
package pt.gov.garlanix.mobile.android.ui.platecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.StandIn;
import standin.server.StandInServer;

/** J5: the plate check against the stand-in's SOAP service. */
@RunWith(RobolectricTestRunner.class)
public class PlateCheckJobTest {

    /**
     * Shared by both tests: startServer sets it before any test runs, and stopServer stops it
     * after the last one.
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
     * setup() takes the activity through create, start and resume, so its views can be found and
     * clicked right away.
     */
    private PlateCheckActivity open() {
        // As ServicesFragment opens it for service id 1.
        return Robolectric.buildActivity(PlateCheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlateCheckActivity.class)).setup().get();
    }

    @Test
    public void foundPlateShowsWhereTheCarIsAndGivesDirections() throws Exception {
        PlateCheckActivity activity = open();
        ((EditText) activity.findViewById(R.id.plate)).setText("12-AB-34");
        activity.findViewById(R.id.submit).performClick();
        // Right after the click, before any looper idling, the switcher is already on child 1. The
        // test expects it back on child 0 once the answer dialog is shown.
        assertEquals(1, ((ViewAnimator) activity.findViewById(R.id.view_switcher)).getDisplayedChild());

        // Passing null makes awaitDialog wait for the first dialog of this test, since it keeps
        // idling while the latest dialog is still null.
        AlertDialog dialog = awaitDialog(null);
        assertEquals("O veículo foi removido para o parque Parque de Viaturas Removidas de Alcântara "
                        + "(Rua Fradesso da Silveira, Lisboa, Lisboa). Horário: Todos os dias, 08h00-20h00",
                message(dialog));
        assertEquals(0, ((ViewAnimator) activity.findViewById(R.id.view_switcher)).getDisplayedChild());

        assertEquals("Direcções", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // One idle pass plus a 10 ms sleep lets the click handler run and start the chooser.
        idle(1);
        // The started intent is the chooser, and the VIEW intent that carries the location sits in
        // its EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent directions = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("geo:0,0?q=Rua Fradesso da Silveira, Lisboa, Parque de Viaturas Removidas de Alcântara",
                directions.getData().toString());
    }

    @Test
    public void emptyFieldIsRefusedAndAnUnknownPlateShowsTheServersError() throws Exception {
        PlateCheckActivity activity = open();
        EditText plate = activity.findViewById(R.id.plate);

        // The field is still empty, so this click should be refused locally with a toast.
        activity.findViewById(R.id.submit).performClick();
        assertEquals("Campo obrigatório", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewAnimator) activity.findViewById(R.id.view_switcher)).getDisplayedChild());
        // Twenty passes of about 10 ms each, roughly 200 ms, give a request time to answer if one
        // had been sent, so the null check below means no dialog was shown.
        idle(20);
        assertNull(ShadowDialog.getLatestDialog());

        // The keyboard's search action submits too.
        plate.setText("00-ZZ-00");
        // The search action on the keyboard must submit the same way the button does.
        plate.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AlertDialog dialog = awaitDialog(null);
        assertEquals("Matrícula não encontrada", message(dialog));
        View directions = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // Passes both when the dialog has no neutral button and when that button exists but is not
        // visible.
        assertFalse(directions != null && directions.getVisibility() == View.VISIBLE);
    }

    /**
     * Polls up to 500 times, each an idle pass plus a 10 ms sleep, so about 5 seconds, while the
     * latest dialog is still previous. The assertion then makes a timeout fail instead of handing
     * back the old dialog.
     */
    private static AlertDialog awaitDialog(Dialog previous) throws InterruptedException {
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == previous; i++) {
            idle(1);
        }
        assertNotSame(previous, ShadowDialog.getLatestDialog());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the TextView in which AlertDialog shows its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The sleep between passes lets background threads post their results to the main looper, so
     * the next idle() can run them.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

package pt.gov.garlanix.mobile.android.data.api.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.reactivex.observers.TestObserver;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.StandIn;
import pt.gov.garlanix.mobile.android.data.api.model.District;
import pt.gov.garlanix.mobile.android.data.api.model.EnvelopeObj;
import pt.gov.garlanix.mobile.android.data.api.model.Session;
import retrofit2.Response;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorsTest {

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
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void locatorCallWithFirstStartTokenRenewsItAndSucceeds() throws Exception {
        assertEquals("empty", prefs.getString("eac-token", null));

        Response<EnvelopeObj<List<District>>> response =
                app.getChildLocatorService().getDistricts().execute();

        assertEquals(200, response.code());
        assertEquals(401, response.raw().priorResponse().code());
        assertTrue(response.body().result.size() > 0);
        assertNotEquals("empty", prefs.getString("eac-token", null));
        // Each prefix keeps its own token.
        assertEquals("empty", prefs.getString("eaa-token", null));
    }

    @Test
    public void usersCallWithFirstStartTokenRenewsItAndSucceeds() throws Exception {
        TestObserver<String> result = StandIn.await(
                app.getUserRepository().registerUser("Ana", "ana@exemplo.pt", "segredo1"));

        result.assertNoErrors();
        assertNotEquals("empty", prefs.getString("users-token", null));
        assertEquals("ana@exemplo.pt", server.outbox().get(0).get("to").getAsString());
    }

    @Test
    public void sessionRefusedByTheServerIsDeleted() throws Exception {
        app.getUserSessionDataStore().storeSession(new Session("ended", "Ana", "a@b.pt", true));

        TestObserver<Session> result =
                StandIn.await(app.getUserRepository().updateUserData("Ana", "segredo2"));

        assertEquals(1, result.errorCount());
        assertNull(app.getUserSessionDataStore().getSession());
    }
}

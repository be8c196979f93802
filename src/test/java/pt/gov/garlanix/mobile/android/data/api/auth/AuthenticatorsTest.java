/*
 * Checks token handling in the app's API clients against a local server. Tokens are kept per
 * service prefix in default SharedPreferences under keys of the form "<prefix>-token". A
 * first-start token is refused with 401, renewed and the call retried, and a session the server
 * refuses is removed from the session store. An HTTP error whose body is not the app's JSON
 * envelope reaches the caller through the app's Rx call adapter as a RetrofitException of kind
 * HTTP, which MaiErrorItem turns into the general error message.
 */
package pt.gov.garlanix.mobile.android.data.api.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.StandIn;
import pt.gov.garlanix.mobile.android.data.api.RetrofitException;
import pt.gov.garlanix.mobile.android.data.api.RxErrorHandlingCallAdapterFactory;
import pt.gov.garlanix.mobile.android.data.api.model.District;
import pt.gov.garlanix.mobile.android.data.api.model.EnvelopeObj;
import pt.gov.garlanix.mobile.android.data.api.model.Session;
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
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
    /**
     * The same default preferences file the app writes its tokens to, so the assertions see
     * renewals directly.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void locatorCallWithFirstStartTokenRenewsItAndSucceeds() throws Exception {
        // Before any call, the child-locator prefix holds the first-start value.
        assertEquals("empty", prefs.getString("eac-token", null));

        // execute runs synchronously on the test thread, so no looper idling is needed for this
        // call.
        Response<EnvelopeObj<List<District>>> response =
                app.getChildLocatorService().getDistricts().execute();

        assertEquals(200, response.code());
        // A prior response shows OkHttp retried the request after renewing the token. Here exactly
        // one refused attempt with 401 preceded the 200.
        assertEquals(401, response.raw().priorResponse().code());
        assertTrue(response.body().result.size() > 0);
        assertNotEquals("empty", prefs.getString("eac-token", null));
        // Each prefix keeps its own token.
        assertEquals("empty", prefs.getString("eaa-token", null));
    }

    @Test
    public void usersCallWithFirstStartTokenRenewsItAndSucceeds() throws Exception {
        // The users prefix renews its own token during registration; the result arrives on the
        // main thread, which StandIn.await idles.
        TestObserver<String> result = StandIn.await(
                app.getUserRepository().registerUser("Ana", "ana@exemplo.pt", "segredo1"));

        result.assertNoErrors();
        assertNotEquals("empty", prefs.getString("users-token", null));
        // The registration makes the server send mail, and the first recorded message must go to
        // the registered address.
        assertEquals("ana@exemplo.pt", server.outbox().get(0).get("to").getAsString());
    }

    @Test
    public void sessionRefusedByTheServerIsDeleted() throws Exception {
        // Stores a session whose token the server refuses on the next users call.
        app.getUserSessionDataStore().storeSession(new Session("ended", "Ana", "a@b.pt", true));

        TestObserver<Session> result =
                StandIn.await(app.getUserRepository().updateUserData("Ana", "segredo2"));

        // The caller gets one error, and the refusal also clears the stored session.
        assertEquals(1, result.errorCount());
        assertNull(app.getUserSessionDataStore().getSession());
    }

    /** A stand-in address that answers an HTTP error in plain text, as a proxy's error page would. */
    interface PlainTextError {
        /**
         * Requested with GET; the test expects the server to answer this path with 405 and a body
         * that is not JSON.
         */
        @GET("maimobile/api/PlateCheck/Service.svc")
        Single<EnvelopeObj<Object>> get();
    }

    @Test
    public void httpErrorWhoseBodyIsNoEnvelopeReachesTheCallerAsAnHttpError() throws Exception {
        // A bare Retrofit without the app's clients or authenticators, so only the call adapter's
        // error mapping is under test.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(server.baseUrl())
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        TestObserver<EnvelopeObj<Object>> result = StandIn.await(retrofit.create(PlainTextError.class).get());

        assertEquals(1, result.errorCount());
        Throwable error = result.errors().get(0);
        // error.toString() as the message shows the real error type when the mapping did not wrap
        // it.
        assertTrue(error.toString(), error instanceof RetrofitException);
        assertEquals(RetrofitException.Kind.HTTP, ((RetrofitException) error).getKind());
        assertEquals(405, ((RetrofitException) error).getResponse().code());
        // An HTTP error without an envelope maps to the general error string rather than a
        // server-provided message.
        assertEquals(app.getString(R.string.common_error_general), new MaiErrorItem(error).getErrorDescription(app));
    }
}

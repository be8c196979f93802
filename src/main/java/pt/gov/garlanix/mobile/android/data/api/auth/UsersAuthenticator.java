/*
 * Handles authentication challenges for the user API. It reads the error envelope from the
 * challenge body, and unless its message begins with "Bearer" it treats the user session as
 * invalid, deletes it and stops retrying. For bearer errors it requests a new app token with basic
 * credentials, stores it, and retries the request with the new header. It gives up once three
 * responses are in the chain.
 */
package pt.gov.garlanix.mobile.android.data.api.auth;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.data.api.model.EnvelopeObj;
import pt.gov.garlanix.mobile.android.data.api.model.TokenResponse;
import pt.gov.garlanix.mobile.android.data.api.services.UserApiService;
import pt.gov.garlanix.mobile.android.data.prefs.StringPreference;
import pt.gov.garlanix.mobile.android.util.InterfaceHolder;

import retrofit2.Call;
import timber.log.Timber;

public class UsersAuthenticator implements Authenticator {

    private final StringPreference token;
    private final MaiMobileApp application;
    private final InterfaceHolder<UserApiService> usersService;

    public UsersAuthenticator(MaiMobileApp application, StringPreference token,
            InterfaceHolder<UserApiService> usersService) {
        this.token = token;
        this.application = application;
        this.usersService = usersService;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        Timber.d("Retrying authentication");
        Timber.d(response.message());

        // string() consumes the body, so the challenge body can be read only once here.
        ResponseBody body = response.body();
        try {
            String resp = body.string();

            Gson gson = new Gson();
            EnvelopeObj o = gson.fromJson(resp, EnvelopeObj.class);

            // Anything other than a bearer token error means the user session is no longer valid
            String msg = o.msg;
            // A message starting with "Bearer" falls through to the token refresh. Any other
            // message ends the retry after the session is deleted.
            if(!msg.startsWith("Bearer")) {
                application.getUserSessionDataStore().deleteSession();
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The count is checked after the envelope, so a non-bearer error stops on the first
        // response whatever the count.
        int count = responseCount(response);
        if (count >= 3) {
            return null;
        }

        final Call<TokenResponse> usersTokenResponse = usersService.getInstance()
                .authenticate(Credentials.basic("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER"));
        // This call is synchronous. When the body is null the previous token stays stored, and the
        // retry sends it again.
        final TokenResponse usersToken = usersTokenResponse.execute().body();
        if (usersToken != null) {
            token.set(usersToken.accessToken);
        }

        Timber.d("%s", response.request().url().pathSegments().get(0));

        Timber.d("Authenticating for response: %s", response);
        final Request.Builder builder = response.request().newBuilder();

        // header() overwrites the rejected Authorization value on the retried request.
        if (token != null) {
            builder.header("Authorization", "Bearer " + token.get());
        }
        return builder.build();
    }

    private int responseCount(Response response) {
        int result = 1;
        while ((response = response.priorResponse()) != null) {
            result++;
        }
        return result;
    }
}

/*
 * OkHttp Authenticator that runs on an authentication challenge. It fetches a fresh token from the
 * service matching the failed request's first path segment, stores it in that service's
 * preference, and returns the original request with the new bearer header so it is retried.
 * Service clients are looked up through InterfaceHolder when needed, and the token calls run
 * synchronously on OkHttp's calling thread. Retrying stops once the chain of prior responses
 * reaches three. Returning null makes OkHttp give up and deliver the failing response.
 */
package pt.gov.garlanix.mobile.android.data.api.auth;

import java.io.IOException;
import java.util.List;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import pt.gov.garlanix.mobile.android.data.api.model.TokenResponse;
import pt.gov.garlanix.mobile.android.data.api.services.AdultLocatorService;
import pt.gov.garlanix.mobile.android.data.api.services.ChildLocatorService;
import pt.gov.garlanix.mobile.android.data.api.services.SafeSummerService;
import pt.gov.garlanix.mobile.android.data.prefs.StringPreference;
import pt.gov.garlanix.mobile.android.util.InterfaceHolder;

import retrofit2.Call;
import timber.log.Timber;

public class MaiAuthenticator implements Authenticator {

    /**
     * Per-service token stores, written through set after a successful refresh.
     */
    private final StringPreference vsToken;
    private final StringPreference clToken;
    private final StringPreference alToken;
    /**
     * Holders whose getInstance supplies each service's client at the time of the call.
     */
    private final InterfaceHolder<SafeSummerService> safeSummerService;
    private final InterfaceHolder<ChildLocatorService> childLocatorService;
    private final InterfaceHolder<AdultLocatorService> adultLocatorService;

    public MaiAuthenticator(StringPreference vsToken,
            InterfaceHolder<SafeSummerService> safeSummerService, StringPreference clToken,
            InterfaceHolder<ChildLocatorService> childLocatorService,
            StringPreference alToken, InterfaceHolder<AdultLocatorService> adultLocatorService) {
        this.vsToken = vsToken;
        this.clToken = clToken;
        this.alToken = alToken;
        this.safeSummerService = safeSummerService;
        this.childLocatorService = childLocatorService;
        this.adultLocatorService = adultLocatorService;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        Timber.d("Retrying authentication");
        // The first challenge has no prior response, so count is 1 and a refresh runs. After two
        // rejected retries the count is 3 and null stops the loop.
        int count = responseCount(response);
        if (count >= 3) {
            return null;
        }

        StringPreference tokenPreference = null;
        final List<String> pathSegments = response.request().url()
                .pathSegments();
        // An unrecognised segment makes no token call. The request is then rebuilt with its header
        // unchanged and retried, and it still counts toward the limit of three.
        switch (pathSegments.get(0)) {
            case "vs":
                final Call<TokenResponse> vsTokenResponse = safeSummerService.getInstance()
                        .authenticate();
                // execute blocks until the token call finishes. A null body, which Retrofit
                // returns for a non-success status, leaves the stored token and tokenPreference
                // untouched.
                final TokenResponse vsToken = vsTokenResponse.execute().body();
                if (vsToken != null) {
                    this.vsToken.set(vsToken.accessToken);
                    tokenPreference = this.vsToken;
                }
                break;
            case "eac":
                final Call<TokenResponse> cltokenResponse = childLocatorService.getInstance()
                        .authenticate();
                final TokenResponse clToken = cltokenResponse.execute().body();
                if (clToken != null) {
                    this.clToken.set(clToken.accessToken);
                    tokenPreference = this.clToken;
                }
                break;
            case "eaa":
                final Call<TokenResponse> altokenResponse = adultLocatorService.getInstance()
                        .authenticate();
                final TokenResponse alToken = altokenResponse.execute().body();
                if (alToken != null) {
                    this.alToken.set(alToken.accessToken);
                    tokenPreference = this.alToken;
                }
                break;
        }

        Timber.d("%s", response.request().url().pathSegments().get(0));

        Timber.d("Authenticating for response: %s", response);
        final Request.Builder builder = response.request().newBuilder();

        // header() replaces any existing Authorization value. If it were changed to addHeader, the
        // rejected token would still be sent alongside the new one.
        if (tokenPreference != null) {
            builder.header("Authorization", "Bearer " + tokenPreference.get());
        }
        return builder.build();
    }

    /**
     * Counts this response plus every earlier one linked through priorResponse. For example, an
     * original 401 followed by one rejected retry gives 2.
     */
    private int responseCount(Response response) {
        int result = 1;
        while ((response = response.priorResponse()) != null) {
            result++;
        }
        return result;
    }
}

/*
 * Adds a bearer Authorization header to each outgoing OkHttp request, using one of three stored
 * service tokens chosen by the first segment of the URL path. The token is read from its
 * preference on every request rather than copied in the constructor, so a value stored later is
 * used on the next call. Requests whose path matches none of the three prefixes, or whose token is
 * unset, go through unchanged.
 */
package pt.gov.garlanix.mobile.android.data.api.access;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import pt.gov.garlanix.mobile.android.data.prefs.StringPreference;

public class AccessInterceptor implements Interceptor {

    /**
     * Token preferences for paths starting with "vs", "eac" and "eaa", in that order.
     */
    private final StringPreference vsToken;
    private final StringPreference clToken;
    private final StringPreference alToken;

    public AccessInterceptor(StringPreference safeSummerToken, StringPreference childLocatorToken,
            StringPreference adultLocatorToken) {
        this.vsToken = safeSummerToken;
        this.clToken = childLocatorToken;
        this.alToken = adultLocatorToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request originalRequest = chain.request();
        final Request.Builder builder = originalRequest.newBuilder();

        // The first path segment selects which service token to use
        StringPreference tokenPreference = null;
        final List<String> pathSegments = originalRequest.url()
                .pathSegments();
        // A first segment that matches no case leaves tokenPreference null, so no header is added.
        switch (pathSegments.get(0)) {
            case "vs":
                tokenPreference = vsToken;
                break;
            case "eac":
                tokenPreference = clToken;
                break;
            case "eaa":
                tokenPreference = alToken;
                break;
        }

        // A header the caller already set is kept as it is. For example, a request to /eac/...
        // with no Authorization header and a stored token "abc" leaves with "Bearer abc".
        if (tokenPreference != null && tokenPreference.isSet() && originalRequest
                .header("Authorization") == null) {
            builder.addHeader("Authorization", "Bearer " + tokenPreference.get());
        }

        final Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}

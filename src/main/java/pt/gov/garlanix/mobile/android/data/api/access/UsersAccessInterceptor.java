/*
 * Adds the app-level bearer token and, when a user session exists, that session's token in an
 * "x-auth-user" header to every request, then passes the rebuilt request down the chain. Unlike
 * the per-service interceptor it ignores the URL path. Both values are read fresh for each
 * request.
 */
package pt.gov.garlanix.mobile.android.data.api.access;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import pt.gov.garlanix.mobile.android.data.api.UserSessionDataStore;
import pt.gov.garlanix.mobile.android.data.api.model.Session;
import pt.gov.garlanix.mobile.android.data.prefs.StringPreference;

public class UsersAccessInterceptor implements Interceptor {

    private final StringPreference token;
    private final UserSessionDataStore userSessionDataStore;

    public UsersAccessInterceptor(UserSessionDataStore userSessionDataStore, StringPreference token) {
        this.token = token;
        this.userSessionDataStore = userSessionDataStore;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request originalRequest = chain.request();
        final Request.Builder builder = originalRequest.newBuilder();

        // An Authorization header already on the request is kept. Because addHeader appends,
        // skipping this check would send a second Authorization value.
        if (token != null && token.isSet() && originalRequest
                .header("Authorization") == null) {
            builder.addHeader("Authorization", "Bearer " + token.get());
        }

        final String userToken = getUserToken();
        // TextUtils.isEmpty catches both the "" returned when there is no session and a null
        // session token, so an empty x-auth-user header is never sent.
        if(!TextUtils.isEmpty(userToken)) {
            builder.addHeader("x-auth-user", userToken);
        }

        final Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }

    /**
     * Reads the session on every call, so a login or logout takes effect on the next request. It
     * returns "" when no session is stored.
     */
    private String getUserToken() {
        final Session session = userSessionDataStore.getSession();
        return session != null? session.getToken() : "";
    }
}

/*
 * Sets up the app's shared networking and data layer when the process starts, and hands it to
 * activities through getters reached via obtain. onCreate builds two OkHttp clients: one for the
 * main web services, carrying three token preferences, and one for the users API, carrying the
 * session store and a users token. It then puts Retrofit services and repositories on top of them.
 * The service holders start empty inside the client builders and are filled only after Retrofit
 * has created the services. This lets each authenticator reach services that themselves run on the
 * same client. Start-up also requests the Firebase messaging token, registers it with the users
 * API and queues the geofence job.
 */
package pt.gov.garlanix.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.fabric.sdk.android.Fabric;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import pt.gov.garlanix.mobile.android.data.api.RxErrorHandlingCallAdapterFactory;
import pt.gov.garlanix.mobile.android.data.api.UserSessionDataStore;
import pt.gov.garlanix.mobile.android.data.api.access.AccessInterceptor;
import pt.gov.garlanix.mobile.android.data.api.access.UsersAccessInterceptor;
import pt.gov.garlanix.mobile.android.data.api.adapters.AlertTypeDeserializer;
import pt.gov.garlanix.mobile.android.data.api.adapters.FireRiskLevelDeserializer;
import pt.gov.garlanix.mobile.android.data.api.adapters.OccurrenceCategoryDeserializer;
import pt.gov.garlanix.mobile.android.data.api.adapters.OccurrenceStateDeserializer;
import pt.gov.garlanix.mobile.android.data.api.auth.MaiAuthenticator;
import pt.gov.garlanix.mobile.android.data.api.auth.UsersAuthenticator;
import pt.gov.garlanix.mobile.android.data.api.model.AlertType;
import pt.gov.garlanix.mobile.android.data.api.model.EnvelopeObj;
import pt.gov.garlanix.mobile.android.data.api.model.FireRiskLevel;
import pt.gov.garlanix.mobile.android.data.api.model.LocalityGeoJSON;
import pt.gov.garlanix.mobile.android.data.api.model.LocalityGeoJSONDeserializer;
import pt.gov.garlanix.mobile.android.data.api.model.OccurrenceCategory;
import pt.gov.garlanix.mobile.android.data.api.model.OccurrenceState;
import pt.gov.garlanix.mobile.android.data.api.services.AdultLocatorService;
import pt.gov.garlanix.mobile.android.data.api.services.AlertsApiService;
import pt.gov.garlanix.mobile.android.data.api.services.ChildLocatorService;
import pt.gov.garlanix.mobile.android.data.api.services.FetchDataInterface;
import pt.gov.garlanix.mobile.android.data.api.services.FireRiskApiService;
import pt.gov.garlanix.mobile.android.data.api.services.OccurrencesApiService;
import pt.gov.garlanix.mobile.android.data.api.services.SafeSummerService;
import pt.gov.garlanix.mobile.android.data.api.services.UserApiService;
import pt.gov.garlanix.mobile.android.data.geofencing.GeofenceJobService;
import pt.gov.garlanix.mobile.android.data.prefs.StringPreference;
import pt.gov.garlanix.mobile.android.data.repositories.AlertsRepository;
import pt.gov.garlanix.mobile.android.data.repositories.FireRiskRepository;
import pt.gov.garlanix.mobile.android.data.repositories.OccurrencesRepository;
import pt.gov.garlanix.mobile.android.data.repositories.UserRepository;
import pt.gov.garlanix.mobile.android.util.InterfaceHolder;
import pt.gov.garlanix.mobile.android.util.UserLocationUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import timber.log.Timber;

/**
 * Main application class, used for general-purpose initialization and for getting a reference
 * for this class to be shared between activities.
 */
public class MaiMobileApp
        extends MultiDexApplication {

    public static final String TAG = "MaiMobileApp";
    /**
     * Evaluates to "MaiMobileApp_E", the base tag with "_E" appended.
     */
    public static final String TAG_E = TAG.concat("_E");

    /**
     * Built with both XML and JSON converters, unlike the other Retrofit services here.
     */
    private FetchDataInterface fetchDataInterface;
    /**
     * These three holders stay null until buildOkHttp runs, and are empty until onCreate calls
     * setInstance; the getters below dereference them directly.
     */
    private InterfaceHolder<ChildLocatorService> childLocatorServiceHolder;
    private InterfaceHolder<AdultLocatorService> adultLocatorServiceHolder;
    private InterfaceHolder<SafeSummerService> safeSummerServiceHolder;

    private UserLocationUtils userLocationUtils;

    private AlertsRepository alertsRepository;
    private FireRiskRepository fireRiskRepository;
    private OccurrencesRepository occurrencesRepository;
    private UserSessionDataStore userSessionDataStore;
    private UserRepository userRepository;
    /**
     * Shared with UsersAuthenticator and read by refreshMessagingToken(String); it is created in
     * buildOkHttpForUsers and filled in onCreate.
     */
    private InterfaceHolder<UserApiService> usersServiceHolder;

    @Override
    public void onCreate() {
        // The order of the steps below matters. buildOkHttp creates the three locator and summer
        // holders that the setInstance calls below fill. buildOkHttpForUsers reads
        // userSessionDataStore, so it must run after the store is built. userRepository takes the
        // users service only after its holder has been set.
        super.onCreate();

        //Crashlytics
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build());

        // One client, with its interceptors, authenticator and 50-second timeouts, serves the
        // XML/JSON, plain REST and Rx Retrofit instances below.
        final OkHttpClient okHttpClient = buildOkHttp();

        // Base URL of the web services. The system property "mai.baseUrl" points the app at
        // another server, such as a stand-in on this machine.
        final String baseUrl = System.getProperty("mai.baseUrl", "https://servicos.rnsi.garlanix.gov.pt/");

        //register the messaging token
        refreshMessagingToken();

        // One Gson instance with custom deserializers for the enum-like model types and the
        // GeoJSON locality is reused by every Retrofit instance, so all four APIs parse these
        // types the same way.
        final Gson wsGson = new GsonBuilder()
                .registerTypeAdapter(OccurrenceState.class, new OccurrenceStateDeserializer())
                .registerTypeAdapter(OccurrenceCategory.class, new OccurrenceCategoryDeserializer())
                .registerTypeAdapter(FireRiskLevel.class, new FireRiskLevelDeserializer())
                .registerTypeAdapter(LocalityGeoJSON.class, new LocalityGeoJSONDeserializer())
                .registerTypeAdapter(AlertType.class, new AlertTypeDeserializer())
                .create();

        // Retrofit asks converter factories in the order they were added, so SimpleXml is tried
        // before Gson for each type this interface uses.
        fetchDataInterface = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(wsGson))
                .build().create(FetchDataInterface.class);

        // This instance has no call adapter, so services created from it return plain Retrofit
        // calls.
        final Retrofit restRetrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(wsGson))
                .build();

        ChildLocatorService childLocatorService = restRetrofit.create(ChildLocatorService.class);
        AdultLocatorService adultLocatorService = restRetrofit.create(AdultLocatorService.class);
        SafeSummerService safeSummerService = restRetrofit.create(SafeSummerService.class);
        // Until these calls run, MaiAuthenticator holds empty holders, so a 401 during this early
        // window would find no service in them.
        childLocatorServiceHolder.setInstance(childLocatorService);
        adultLocatorServiceHolder.setInstance(adultLocatorService);
        safeSummerServiceHolder.setInstance(safeSummerService);

        userLocationUtils = new UserLocationUtils(this);

        // The RxJava2 adapter lets the occurrences and fire-risk services return Rx types; the
        // same client, and so the same token handling, is kept.
        Retrofit rxRetrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(wsGson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        occurrencesRepository = new OccurrencesRepository(getContentResolver(),
                rxRetrofit.create(OccurrencesApiService.class));

        fireRiskRepository = new FireRiskRepository(getContentResolver(),
                rxRetrofit.create(FireRiskApiService.class));

        userSessionDataStore = new UserSessionDataStore(this);

        // The users client is separate, so the main-service interceptors and authenticator never
        // touch users requests, and the reverse holds too.
        final OkHttpClient usersOkHttpClient = buildOkHttpForUsers();

        final Retrofit usersRetrofit = new Retrofit.Builder()
                .client(usersOkHttpClient)
                .baseUrl(baseUrl + "maimobile/users/api/ ")
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(wsGson))
                .build();

        // Setting the holder closes the loop started in buildOkHttpForUsers: UsersAuthenticator
        // can now call this service, which itself runs over usersOkHttpClient.
        final UserApiService userApiService = usersRetrofit.create(UserApiService.class);
        usersServiceHolder.setInstance(userApiService);

        // Alerts go through the users Retrofit, so they get the users token handling and
        // RxErrorHandlingCallAdapterFactory rather than the main client's.
        alertsRepository = new AlertsRepository(getContentResolver(),
                usersRetrofit.create(AlertsApiService.class));

        // This takes the service from the holder, so the holder must be set first.
        userRepository = new UserRepository(userSessionDataStore, usersServiceHolder.getInstance());

        // Queued last, after every repository and service has been built.
        GeofenceJobService.enqueueWork(this);
    }

    //Public Methods
    public ChildLocatorService getChildLocatorService() {
        return childLocatorServiceHolder.getInstance();
    }

    //Private Methods
    private OkHttpClient buildOkHttp() {

        //Shared Preferences
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // For each token key with no stored entry, the value from get() is written back through
        // set(), so later reads find an entry under the key. The three preferences are shared with
        // AccessInterceptor and MaiAuthenticator.
        final StringPreference vsTokenPref = new StringPreference(
                prefs, "vs-token", "empty");
        if (!vsTokenPref.isSet()) {
            vsTokenPref.set(vsTokenPref.get());
        }

        final StringPreference ecTokenPref = new StringPreference(
                prefs, "eac-token", "empty");
        if (!ecTokenPref.isSet()) {
            ecTokenPref.set(ecTokenPref.get());
        }

        final StringPreference eaTokenPref = new StringPreference(
                prefs, "eaa-token", "empty");
        if (!eaTokenPref.isSet()) {
            eaTokenPref.set(eaTokenPref.get());
        }

        // BASIC logs the request and response lines only; as a network interceptor it sees each
        // request that actually goes out, including retries from the authenticator.
        final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // These holders must exist before the MaiAuthenticator below captures them; onCreate
        // relies on this method having created them before it calls setInstance.
        safeSummerServiceHolder = new InterfaceHolder<SafeSummerService>();
        childLocatorServiceHolder = new InterfaceHolder<ChildLocatorService>();
        adultLocatorServiceHolder = new InterfaceHolder<AdultLocatorService>();

        // Application interceptors run in the order added, so AccessInterceptor sees the request
        // before the Content-Type rewrite. The authenticator is handed each token preference
        // paired with the holder of the service that goes with it, and OkHttp calls it on 401
        // responses.
        @SuppressWarnings("deprecation")
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new AccessInterceptor(vsTokenPref, ecTokenPref, eaTokenPref))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        Request.Builder builder = request.newBuilder();
                        // The comparison needs the whole encoded query to be exactly singleWsdl,
                        // as in a URL ending "?singleWsdl". A query such as "singleWsdl&x=1", or a
                        // URL with no query (null), leaves the request unchanged.
                        if ("singleWsdl".equals(request.url().encodedQuery())) {
                            builder = builder
                                    .removeHeader("Content-Type")
                                    .addHeader("Content-Type", "text/xml");
                            request = builder.build();
                        }

                        return chain.proceed(request);
                    }
                })
                .addNetworkInterceptor(httpLoggingInterceptor)
                .authenticator(new MaiAuthenticator(
                        vsTokenPref, safeSummerServiceHolder,
                        ecTokenPref, childLocatorServiceHolder,
                        eaTokenPref, adultLocatorServiceHolder))
                .connectTimeout(50, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .build();
        return okHttpClient;
    }

    private OkHttpClient buildOkHttpForUsers() {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Written back on first use, in the same way as the main-service tokens in buildOkHttp.
        final StringPreference userTokenPref = new StringPreference(
                prefs, "users-token", "empty");
        if (!userTokenPref.isSet()) {
            userTokenPref.set(userTokenPref.get());
        }

        final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // The holder is created before UsersAuthenticator so the authenticator can reach
        // UserApiService once onCreate sets it.
        usersServiceHolder = new InterfaceHolder<UserApiService>();

        // userSessionDataStore must already be built here, because UsersAccessInterceptor captures
        // the reference at this point. UsersAuthenticator gets the Application context, the token
        // preference and the still-empty users holder.
        @SuppressWarnings("deprecation")
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new UsersAccessInterceptor(userSessionDataStore, userTokenPref))
                .addNetworkInterceptor(httpLoggingInterceptor)
                .authenticator(new UsersAuthenticator(this, userTokenPref, usersServiceHolder))
                .connectTimeout(50, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .build();
        return okHttpClient;
    }

    //Getters
    public UserLocationUtils getUserLocationHelper() {
        return userLocationUtils;
    }

    /**
     * Works from any Context because it goes through the application context; the cast throws
     * ClassCastException if the manifest's application is not this class.
     */
    public static MaiMobileApp obtain(Context ctx) {
        return (MaiMobileApp) ctx.getApplicationContext();
    }

    public FetchDataInterface getFetchDataInterface() {
        return fetchDataInterface;
    }

    /**
     * Returns null if called before onCreate has set the holder.
     */
    public AdultLocatorService getAdultLocatorService() {
        return adultLocatorServiceHolder.getInstance();
    }

    public SafeSummerService getSafeSummerService() {
        return safeSummerServiceHolder.getInstance();
    }

    public OccurrencesRepository getOccurrencesRepository() {
        return occurrencesRepository;
    }

    public FireRiskRepository getFireRiskRepository() {
        return fireRiskRepository;
    }

    public AlertsRepository getAlertsRepository() {
        return alertsRepository;
    }

    public UserRepository getUserRepository() {
        return userRepository;
    }

    public UserSessionDataStore getUserSessionDataStore() {
        return userSessionDataStore;
    }

    //Messaging Methods
    public void refreshMessagingToken() {

        // getInstanceId runs asynchronously. Listeners added without an executor run on the main
        // thread, so the success path runs after onCreate has returned and usersServiceHolder
        // holds the service.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        refreshMessagingToken(instanceIdResult.getToken());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failure is only logged; no retry is scheduled here, so the token stays
                        // unregistered until this method is called again.
                        Timber.e(e);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Can be called directly with a token from elsewhere. It needs usersServiceHolder to be
     * filled, otherwise getInstance() yields null and the call below throws.
     */
    public void refreshMessagingToken(String registrationToken) {
        final Map<String, String> body = new HashMap<String, String>();
        body.put("token", registrationToken);
        body.put("devicetype", "Android");
        // The version is sent as the decimal string of this int, since the body map holds only
        // strings.
        body.put("app_version", String.valueOf(1050002));

        // The request runs on the io scheduler and the result is delivered on the main thread. The
        // returned Disposable is not kept, so the call cannot be cancelled and runs until it
        // finishes.
        usersServiceHolder.getInstance().registerDeviceToken(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<EnvelopeObj<String>>() {

                    @Override
                    public void onSuccess(EnvelopeObj<String> objEnvelope) {
                        // Only the envelope message is logged; a successful registration changes
                        // no state in the app.
                        Timber.d(objEnvelope.msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                    }
                });
    }
}

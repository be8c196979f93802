/*
 * Runs the app's main screen: a navigation drawer that switches four fragments (security,
 * highlights, services, alerts) inside one content frame, plus a drawer header that reflects the
 * stored login session. Each fragment is created on first use and is afterwards hidden and shown
 * rather than replaced, so it keeps its state. currentFragment tracks the visible fragment and is
 * saved by simple class name so the same one can be restored after recreation. Every resume and
 * every drawer switch fetches the alert list again, first obtaining a Firebase instance token, and
 * writes the unread count into the alerts menu item's badge. Location updates run only between
 * onResume and onPause.
 */
package pt.gov.garlanix.mobile.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.data.api.UserSessionDataStore;
import pt.gov.garlanix.mobile.android.data.api.model.AlertNotification;
import pt.gov.garlanix.mobile.android.data.api.model.Session;
import pt.gov.garlanix.mobile.android.ui.alerts.AlertsFragment;
import pt.gov.garlanix.mobile.android.ui.contacts.SecurityFragment;
import pt.gov.garlanix.mobile.android.ui.profile.ProfileActivity;
import pt.gov.garlanix.mobile.android.ui.profile.login.LoginActivity;
import pt.gov.garlanix.mobile.android.util.UserLocationUtils;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Bundle key holding the simple class name of the visible fragment; onSaveInstanceState writes
     * it and onCreate compares it against each fragment class's simple name.
     */
    private static final String CURRENT_FRAGMENT_KEY = "saved_instance:current_fragment";
    /**
     * Boolean intent extra, set by SplashScreen; when true, onCreate starts on the alerts
     * fragment, or restores to it if it already exists.
     */
    public static final String OPEN_FROM_PUSH = "mai_mobile:main_push_notification_open";

    /**
     * The fragment currently shown in content_frame. Navigation hides it before showing another,
     * and it is compared by reference so that choosing the item already shown does nothing but
     * close the drawer.
     */
    private Fragment currentFragment;
    /**
     * Each of these four stays null until its fragment is first created or is recovered from the
     * fragment manager after recreation.
     */
    private Fragment security;
    private Fragment highlight;
    private Fragment services;
    private Fragment alerts;

    private View navHeader;
    private View navHeaderLogin;
    private TextView navHeaderUserText;
    private TextView navHeaderEmailText;
    private TextView navHeaderNoSessionLabel;

    /**
     * Holds the subscriptions made by fetchAlertsDataWithToken.
     */
    private CompositeDisposable compositeDisposable;

    private UserLocationUtils userLocationHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        compositeDisposable = new CompositeDisposable();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.main_activity);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navHeader = navigationView.getHeaderView(0);
        navHeaderUserText = navHeader.findViewById(R.id.user_name);
        navHeaderEmailText = navHeader.findViewById(R.id.user_email);
        navHeaderNoSessionLabel = navHeader.findViewById(R.id.no_session);
        navHeaderLogin = navHeader.findViewById(R.id.go_to_login);

        // The location helper is owned by the application object, so it is shared rather than
        // created per activity.
        userLocationHelper = ((MaiMobileApp) getApplication()).getUserLocationHelper();

        // Permission is requested only when it is not already granted; the answer comes back
        // through onRequestPermissionsResult.
        if (!userLocationHelper.locationPermissionEnabled()){
            userLocationHelper.askForPermission(this);
        }

        boolean openFromPush = getIntent().getBooleanExtra(OPEN_FROM_PUSH, false);

        // After recreation the fragment manager already holds the old fragments, so adding new
        // ones would stack duplicates; references are recovered by type instead. A saved state
        // with no fragments falls through to the fresh-start branch.
        if (savedInstanceState != null && getSupportFragmentManager().getFragments().size() != 0) {

            // Get Fragments references
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SecurityFragment) {
                    security = fragment;
                } else if (fragment instanceof HighlightFragment) {
                    highlight = fragment;
                } else if (fragment instanceof ServicesFragment) {
                    services = fragment;
                } else if (fragment instanceof AlertsFragment) {
                    alerts = fragment;
                }
            }

            // A push-notification open wins over the saved selection, but only when an alerts
            // fragment was recovered; otherwise the saved name decides.
            if (openFromPush && alerts != null) {
                currentFragment = alerts;
            } else {
                // The default "" matches no class name, so a missing key leaves currentFragment
                // null.
                String currentFragmentName = savedInstanceState.getString(CURRENT_FRAGMENT_KEY, "");
                if (currentFragmentName.equals(SecurityFragment.class.getSimpleName())) {
                    currentFragment = security;
                } else if (currentFragmentName.equals(HighlightFragment.class.getSimpleName())) {
                    currentFragment = highlight;
                } else if (currentFragmentName.equals(ServicesFragment.class.getSimpleName())) {
                    currentFragment = services;
                } else if (currentFragmentName.equals(AlertsFragment.class.getSimpleName())) {
                    currentFragment = alerts;
                }
            }
        } else {

            // Fresh start: replace leaves content_frame holding just one fragment, which is alerts
            // when opened from a push notification and security otherwise.
            if (openFromPush) {
                alerts = new AlertsFragment();

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, alerts, "alerts")
                        .commit();

                currentFragment = alerts;
                // The push is handled once: a recreation goes back to the saved selection.
                getIntent().removeExtra(OPEN_FROM_PUSH);
                // Only this branch sets the checked menu item; the security branch leaves the
                // menu's checked state as the layout defines it.
                navigationView.setCheckedItem(R.id.nav_alerts);

            } else {
                security = new SecurityFragment();

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, security, "security")
                        .commit();

                currentFragment = security;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == UserLocationUtils.LOCATION_PERMISSION_REQUEST_CODE) {
            // Permission results for this request code go to the location helper; any other code
            // is passed to the default handling.
            userLocationHelper.handleRequestPermissionsResults(permissions, grantResults);
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the simple class name, for example "ServicesFragment", which onCreate later
        // matches against ServicesFragment.class.getSimpleName().
        outState.putString(CURRENT_FRAGMENT_KEY, currentFragment.getClass().getSimpleName());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.main_activity);
        // Back first closes an open drawer; the default back behaviour runs only once the drawer
        // is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        // Each branch follows the same steps: hide the current fragment, then either add the
        // target with its tag on first use or show the existing one. Fragments are therefore never
        // destroyed by navigation.
        if (id == R.id.nav_security && currentFragment != security) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(currentFragment);

            if (security == null) {
                security = new SecurityFragment();
                transaction.add(R.id.content_frame, security, "security");
            } else {
                transaction.show(security);
            }

            currentFragment = security;
            // Each switch also refreshes the unread-alerts badge.
            fetchAlertsData();
            transaction.commit();

        } else if (id == R.id.nav_highlights && currentFragment != highlight) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(currentFragment);

            if (highlight == null) {
                highlight = new HighlightFragment();
                transaction.add(R.id.content_frame, highlight, "highlight");
            } else {
                transaction.show(highlight);
            }

            currentFragment = highlight;
            fetchAlertsData();
            transaction.commit();

        } else if (id == R.id.nav_services && currentFragment != services) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(currentFragment);

            if (services == null) {
                services = new ServicesFragment();
                transaction.add(R.id.content_frame, services, "services");
            } else {
                transaction.show(services);
            }

            currentFragment = services;
            fetchAlertsData();
            transaction.commit();

        } else if (id == R.id.nav_alerts && currentFragment != alerts) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(currentFragment);

            if (alerts == null) {
                // Unlike the other fragments, alerts is built through its companion newInstance.
                // An existing alerts fragment is shown and told to fetch its data again.
                alerts = AlertsFragment.Companion.newInstance();
                transaction.add(R.id.content_frame, alerts, "alerts");
            } else {
                transaction.show(alerts);
                ((AlertsFragment) alerts).fetchData();
            }

            currentFragment = alerts;
            fetchAlertsData();
            transaction.commit();
        }

        // The drawer closes whatever was chosen, including the item already shown; returning true
        // marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.main_activity);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The session is read again on every resume, so a login or logout done in another activity
        // shows in the header here.
        final Session session = new UserSessionDataStore(getApplicationContext()).getSession();

        // Name and email are visible only with a session, and the no-session label and login link
        // only without one, so exactly one pair is visible.
        navHeaderUserText.setVisibility(session != null ? View.VISIBLE : View.GONE);
        navHeaderEmailText.setVisibility(session != null ? View.VISIBLE : View.GONE);
        navHeaderNoSessionLabel.setVisibility(session != null ? View.GONE : View.VISIBLE);
        navHeaderLogin.setVisibility(session != null ? View.GONE : View.VISIBLE);

        if (session != null) {
            navHeaderUserText.setText(session.getUser().getName());
            navHeaderEmailText.setText(session.getUser().getEmail());
        }

        // The listener captures the session read in this resume, so tapping the header with no
        // session does nothing. It is replaced on every resume.
        navHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (session == null)
                    return;

                Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(intent);

                DrawerLayout drawer = findViewById(R.id.main_activity);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        navHeaderLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);

                DrawerLayout drawer = findViewById(R.id.main_activity);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        // Location updates started here are stopped in onPause.
        fetchAlertsData();
        userLocationHelper.startLocationUpdates();
    }

    @Override
    protected void onPause() {
        // Updates stop before the default pause handling runs.
        userLocationHelper.stopLocationUpdates();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Getting the token is asynchronous. On failure the alerts are still fetched, with a null
     * token, so the badge is refreshed either way.
     */
    private void fetchAlertsData() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String deviceToken = instanceIdResult.getToken();
                fetchAlertsDataWithToken(deviceToken);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                fetchAlertsDataWithToken(null);
            }
        });
    }

    /**
     * getAlerts returns a single list whose unread entries are counted; for example, 5 alerts with
     * 2 unread give a badge of "2". Errors are only logged and leave the badge unchanged.
     */
    private void fetchAlertsDataWithToken(String token) {
        Disposable disposable = MaiMobileApp.obtain(this)
                .getAlertsRepository().getAlerts(token)
                .subscribeWith(new DisposableSingleObserver<List<AlertNotification>>() {
                    @Override
                    public void onSuccess(List<AlertNotification> alertNotifications) {
                        int newAlertCount = 0;
                        for (AlertNotification alert : alertNotifications)
                            if (!alert.isRead())
                                newAlertCount += 1;
                        showUnreadAlertsBadge(newAlertCount);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                    }
                });

        // The subscription is kept in compositeDisposable, which is disposed with the activity.
        compositeDisposable.add(disposable);
    }

    /**
     * Looks the navigation view up again and returns if it is not found. The badge is set only
     * when the alerts item has an action view, and a count of zero shows empty text rather than
     * "0".
     */
    private void showUnreadAlertsBadge(int count) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView == null)
            return;

        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_alerts);
        View notificationsView = menuItem.getActionView();
        if (notificationsView != null) {
            TextView badge = notificationsView.findViewById(R.id.badge_counter);
            badge.setText(count > 0 ? String.valueOf(count) : "");
        }
    }
}

/*
 * Runs the account flows through the screens the app opens, under Robolectric, against a
 * StandInServer shared by the whole class: sign-up, activation link, e-mail and social login,
 * forgotten and reset password, profile with logout, and profile editing. Tests check what the
 * screens show, and they also read back state from the app's UserRepository and
 * UserSessionDataStore and from the server's mail outbox and device tokens. Network answers arrive
 * on other threads, so the tests wait through waitFor, which idles the main looper in a loop until
 * a condition holds. Each test uses its own e-mail address because accounts stay on the one server
 * for the whole class. SubscriptionJobsTest imports the static helpers at the end of the file.
 */
package pt.gov.garlanix.mobile.android.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.StandIn;
import pt.gov.garlanix.mobile.android.data.api.UserSessionDataStore;
import pt.gov.garlanix.mobile.android.data.api.model.Session;
import pt.gov.garlanix.mobile.android.data.repositories.UserRepository;
import pt.gov.garlanix.mobile.android.ui.MainActivity;
import pt.gov.garlanix.mobile.android.ui.profile.edituser.EditUserActivity;
import pt.gov.garlanix.mobile.android.ui.profile.forgotpassword.ForgotPasswordActivity;
import pt.gov.garlanix.mobile.android.ui.profile.login.LoginActivity;
import pt.gov.garlanix.mobile.android.ui.profile.login.LoginFragment;
import pt.gov.garlanix.mobile.android.ui.profile.signup.SignUpFragment;
import pt.gov.garlanix.mobile.android.ui.profile.usermodifications.UserModificationsActivity;
import standin.server.StandInServer;

/** The account jobs J12-J19 against the stand-in server, from the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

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
     * JUnit makes a new instance for each test, so these fields are read again per test from the
     * one Robolectric application.
     */
    private final MaiMobileApp app = (MaiMobileApp) RuntimeEnvironment.getApplication();
    /**
     * Used to set up accounts and sessions directly, without going through the screens, and to
     * make follow-up calls such as login and logout.
     */
    private final UserRepository users = app.getUserRepository();
    /**
     * Read to check which session, if any, a flow left stored, and cleared or refilled between
     * steps.
     */
    private final UserSessionDataStore store = app.getUserSessionDataStore();

    // ------------------------------------------------------------------ J12 sign up

    @Test
    public void signUpNeedsTheConsentThenShowsTheServerMessageAndStoresNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ViewPager) login.findViewById(R.id.profile_pager)).setCurrentItem(1);
        // Idling lets the pager attach the sign-up page, so fragment() can find
        // SubscriptionJobsTest's sibling SignUpFragment and give it a view.
        idle();
        View page = fragment(login, SignUpFragment.class).getView();

        text(page, R.id.profile_area_sign_up_name, "Ana Sousa");
        text(page, R.id.profile_area_sign_up_email, "ana.sousa@exemplo.pt");
        text(page, R.id.profile_area_sign_up_password, "segredo1");
        View button = page.findViewById(R.id.sign_up_confirm_button);
        // All three fields are filled, yet the confirm button stays disabled until the consent
        // checkbox is ticked.
        assertFalse(button.isEnabled());
        page.findViewById(R.id.sign_up_gdpr_checkbox).performClick();
        assertTrue(button.isEnabled());
        button.performClick();

        // No dialog has been shown yet in this test, so null as the previous dialog accepts the
        // first one that appears.
        AlertDialog dialog = dialogAfter(null);
        assertEquals("Registo efetuado. Consulte o seu e-mail para ativar a conta.", message(dialog));
        // The server records outgoing mails in its outbox. The activation mail to this address
        // must carry a link with the activation path.
        assertTrue(mail("activation", "ana.sousa@exemplo.pt").get("link").getAsString().contains("/AtivateUser/"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the success dialog finishes the login screen, and sign-up alone must leave no
        // session stored.
        assertTrue(login.isFinishing());
        assertNull(store.getSession());
    }

    // ------------------------------------------------------------------ J13 activation link

    @Test
    public void activationLinkLogsTheUserInAndTheDrawerShowsThem() throws Exception {
        // Registers through the repository instead of the screen, then builds the same VIEW intent
        // the app would get from tapping the mailed link.
        StandIn.await(users.registerUser("Rui Costa", "rui.costa@exemplo.pt", "segredo1")).assertNoErrors();
        Intent view = linkIntent(mail("activation", "rui.costa@exemplo.pt"));

        UserModificationsActivity activity =
                Robolectric.buildActivity(UserModificationsActivity.class, view).setup().get();
        // The activation screen finishes once the server has answered the activation.
        waitFor(activity::isFinishing);

        Session session = store.getSession();
        assertEquals("rui.costa@exemplo.pt", session.getEmail());
        // next() takes the MainActivity intent that the activation screen started, so the main
        // screen opens the way the app would open it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
        View header = header(main);
        assertEquals("Rui Costa", shown(header, R.id.user_name));
        assertEquals("rui.costa@exemplo.pt", shown(header, R.id.user_email));
        // With a session stored, the drawer header hides its login button.
        assertEquals(View.GONE, header.findViewById(R.id.go_to_login).getVisibility());
    }

    @Test
    public void activationLinkRotatedWhileActivatingSendsItOnceAndShowsNoError() throws Exception {
        StandIn.await(users.registerUser("Rita Dias", "rita.dias@exemplo.pt", "segredo1")).assertNoErrors();
        Intent view = linkIntent(mail("activation", "rita.dias@exemplo.pt"));

        ActivityController<UserModificationsActivity> controller =
                Robolectric.buildActivity(UserModificationsActivity.class, view).setup();
        // recreate() destroys and rebuilds the activity while the activation request may still be
        // running, as a rotation would.
        UserModificationsActivity activity = controller.recreate().get();
        waitFor(activity::isFinishing);
        Thread.sleep(500); // a second activation would have had its answer by now
        // The idle after the sleep runs any answer that has arrived, so an error dialog from a
        // second activation would show up before the checks below.
        idle();

        // One fragment after recreation means the rebuilt activity did not add a second one.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("rita.dias@exemplo.pt", store.getSession().getEmail());
    }

    // ------------------------------------------------------------------ J14 login

    @Test
    public void loginFromTheDrawerShowsTheServerErrorThenStoresTheSessionAndOpensTheProfile() throws Exception {
        // account() leaves no session stored, so the drawer starts in the logged-out state.
        account("Joana Reis", "joana.reis@exemplo.pt", "segredo1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        header(main).performClick();
        // Tapping the header without a session must start no ProfileActivity. nextOrNull drains
        // the started intents and finds none of that class.
        assertNull("no profile without a session", nextOrNull(ProfileActivity.class));
        header(main).findViewById(R.id.go_to_login).performClick();
        // Builds the login screen from the intent that the drawer's login button started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
        View page = fragment(login, LoginFragment.class).getView();

        text(page, R.id.profile_area_input_username, "joana.reis@exemplo.pt");
        text(page, R.id.profile_area_input_password, "errada99");
        page.findViewById(R.id.profile_area_login).performClick();
        // Wrong password: the server's error text must appear in a dialog, and no session may be
        // stored.
        AlertDialog error = dialogAfter(null);
        assertEquals("E-mail ou palavra-passe incorretos", message(error));
        error.dismiss();
        assertNull(store.getSession());

        text(page, R.id.profile_area_input_password, "segredo1");
        page.findViewById(R.id.profile_area_login).performClick();
        // The second attempt uses the right password, and the login screen finishes once the
        // session has been stored.
        waitFor(login::isFinishing);

        Session session = store.getSession();
        assertEquals("Joana Reis", session.getName());
        // An e-mail account's session has an editable password, while the social login tests
        // expect false.
        assertTrue(session.getPasswordEditable());
        assertNotNull(next(ProfileActivity.class));
        // Waits until some device token that the server holds has a non-null userID, which this
        // test expects to happen after login.
        waitFor(() -> server.deviceTokens().stream().anyMatch(d -> !d.get("userID").isJsonNull()));
    }

    // ------------------------------------------------------------------ J15 social login

    @Test
    public void googleSignInAfterConsentStoresASocialSessionAndACancelStoresNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = fragment(login, LoginFragment.class).getView();

        // First round: the test answers the Google sign-in with a cancel.
        Intent cancelled = consentThenSignIn(login, page.findViewById(R.id.profile_area_social_login_google));
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, cancelled.getAction());
        // The sign-in intent must carry the server client id from the app's string resources.
        assertEquals(login.getString(R.string.google_server_client_id),
                cancelled.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
        // receiveResult hands the result to the activity as if the sign-in screen had returned it.
        shadowOf(login).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(store.getSession());
        // After a cancel the login screen stays open, so the user can try again.
        assertFalse(login.isFinishing());

        // The second round needs consent again, and then gets an OK result with an ID token.
        Intent signIn = consentThenSignIn(login, page.findViewById(R.id.profile_area_social_login_google));
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-token-1"));
        waitFor(login::isFinishing);

        // The session's token is one the stand-in issued: a call that needs the session succeeds.
        assertFalse(store.getSession().getPasswordEditable());
        StandIn.await(app.getAlertsRepository().getSubscriptions()).assertNoErrors();
        assertNotNull(next(ProfileActivity.class));
    }

    @Test
    public void facebookLoginAfterConsentSendsTheAccessTokenAndStoresTheSession() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = fragment(login, LoginFragment.class).getView();

        Intent signIn = consentThenSignIn(login, page.findViewById(R.id.profile_area_social_login_facebook));
        // The Facebook button starts an intent with the login action, and the OK result carries
        // the access token that the app sends on.
        assertEquals(LoginManager.ACTION_LOGIN, signIn.getAction());
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "facebook-access-token-1"));
        waitFor(login::isFinishing);

        // The session's token is one the stand-in issued: a call that needs the session succeeds.
        assertFalse(store.getSession().getPasswordEditable());
        StandIn.await(app.getAlertsRepository().getSubscriptions()).assertNoErrors();
        assertNotNull(next(ProfileActivity.class));
    }

    // ------------------------------------------------------------------ J16 forgot password

    @Test
    public void forgotPasswordFromTheLoginScreenShowsTheServerMessageAndSendsTheResetMail() throws Exception {
        account("Marta Lima", "marta.lima@exemplo.pt", "segredo1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot-password link on the login page starts ForgotPasswordActivity, and next()
        // fetches that intent to build the screen.
        fragment(login, LoginFragment.class).getView().findViewById(R.id.profile_area_forgot_password).performClick();
        ForgotPasswordActivity forgot =
                Robolectric.buildActivity(ForgotPasswordActivity.class, next(ForgotPasswordActivity.class)).setup().get();

        // The decor view is used as the root so text() can find the e-mail field anywhere in the
        // window.
        text(forgot.getWindow().getDecorView(), R.id.forgot_password_input_email, "marta.lima@exemplo.pt");
        forgot.findViewById(R.id.forgot_password_send_button).performClick();

        AlertDialog dialog = dialogAfter(null);
        assertEquals("Foi enviado um e-mail com as instruções para recuperar a palavra-passe.", message(dialog));
        // The reset mail to this address must carry a link with the new-password path.
        assertTrue(mail("reset", "marta.lima@exemplo.pt").get("link").getAsString().contains("/NewPassword/"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordKeyboardSendActionSubmitsAndShowsTheServerError() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        TextView email = forgot.findViewById(R.id.forgot_password_input_email);
        email.setText("ninguem@exemplo.pt");

        // The keyboard's send action must submit the form the way the send button does.
        email.onEditorAction(EditorInfo.IME_ACTION_SEND);

        assertEquals("Não existe nenhuma conta com este e-mail", message(dialogAfter(null)));
        // After an error the screen stays open, so the address can be corrected.
        assertFalse(forgot.isFinishing());
    }

    // ------------------------------------------------------------------ J17 reset password

    @Test
    public void resetLinkSetsTheNewPasswordLogsInAndLoginTakesTheNewPassword() throws Exception {
        account("Pedro Alves", "pedro.alves@exemplo.pt", "segredo1");
        // Asking for a password reset through the repository puts the reset mail in the outbox,
        // and its link then opens the reset screen.
        StandIn.await(users.recoverPassword("pedro.alves@exemplo.pt")).assertNoErrors();
        Intent view = linkIntent(mail("reset", "pedro.alves@exemplo.pt"));

        UserModificationsActivity activity =
                Robolectric.buildActivity(UserModificationsActivity.class, view).setup().get();
        idle();
        View button = activity.findViewById(R.id.reset_password_button);
        // The reset button stays disabled until a new password has been typed.
        assertFalse(button.isEnabled());
        text(activity.getWindow().getDecorView(), R.id.reset_password_new_password, "novasenha2");
        button.performClick();
        waitFor(activity::isFinishing);

        // A successful reset also logs the user in and starts MainActivity.
        assertEquals("pedro.alves@exemplo.pt", store.getSession().getEmail());
        assertNotNull(next(MainActivity.class));
        store.deleteSession();
        // After the local session is removed, the old password gives exactly one error and the new
        // password logs in.
        assertEquals(1, StandIn.await(users.login("pedro.alves@exemplo.pt", "segredo1")).errorCount());
        StandIn.await(users.login("pedro.alves@exemplo.pt", "novasenha2")).assertNoErrors();
    }

    // ------------------------------------------------------------------ J18 profile and logout

    @Test
    public void profileFromTheDrawerShowsTheSessionUserAndLogoutEndsTheSession() throws Exception {
        account("Sara Nunes", "sara.nunes@exemplo.pt", "segredo1");
        StandIn.await(users.login("sara.nunes@exemplo.pt", "segredo1")).assertNoErrors();
        // Kept so it can be put back after logout, to check that the server no longer accepts its
        // token.
        Session before = store.getSession();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        header(main).performClick();
        ProfileActivity profile =
                Robolectric.buildActivity(ProfileActivity.class, next(ProfileActivity.class)).setup().get();
        // The profile fills in its fields after a load. shown() returns null while a field is
        // hidden, so the wait ends only when the name is visible.
        waitFor(() -> "Sara Nunes".equals(shown(profile.getWindow().getDecorView(), R.id.name)));
        assertEquals("sara.nunes@exemplo.pt", shown(profile.getWindow().getDecorView(), R.id.email));

        profile.findViewById(R.id.logout).performClick();
        AlertDialog confirm = dialogAfter(null);
        // Logout asks for confirmation first, in a dialog whose title comes from the string
        // resources.
        assertEquals(profile.getString(R.string.profile_area_confirm_logout_title), title(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(profile::isFinishing);

        assertNull(store.getSession());
        // The server ended the session: its token no longer works.
        store.storeSession(before);
        // With the old session restored, logout sends its token again, and the test expects
        // exactly one error back.
        assertEquals(1, StandIn.await(users.logout()).errorCount());
    }

    // ------------------------------------------------------------------ J19 edit profile

    @Test
    public void editProfileSubmitsNameAndPasswordAndTheReturnedSessionReplacesTheStoredOne() throws Exception {
        account("Luis Mendes", "luis.mendes@exemplo.pt", "segredo1");
        StandIn.await(users.login("luis.mendes@exemplo.pt", "segredo1")).assertNoErrors();
        // Kept to check that saving the edit leaves the session's token unchanged.
        String token = store.getSession().getToken();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = controller.get();
        View profileView = profile.getWindow().getDecorView();
        waitFor(() -> "Luis Mendes".equals(shown(profileView, R.id.name)));
        profile.findViewById(R.id.edit_profile).performClick();
        idle();
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class, next(EditUserActivity.class)).setup().get();
        View form = edit.getWindow().getDecorView();
        waitFor(() -> "Luis Mendes".equals(shown(form, R.id.profile_area_edit_name)));
        // The password field is visible for an e-mail account.
        assertEquals(View.VISIBLE, form.findViewById(R.id.profile_area_edit_password).getVisibility());

        text(form, R.id.profile_area_edit_name, "Luís Mendes");
        text(form, R.id.profile_area_edit_password, "outrasenha3");
        // clickMenuItem returns true when the activity handled the submit item.
        assertTrue(shadowOf(edit).clickMenuItem(R.id.submit_menu_action));
        waitFor(edit::isFinishing);

        Session session = store.getSession();
        assertEquals("Luís Mendes", session.getName());
        // The stored session now carries the new name but keeps the same token.
        assertEquals(token, session.getToken());
        // Pausing and resuming the profile makes it show the stored session again, so the new name
        // should appear.
        controller.pause().resume();
        waitFor(() -> "Luís Mendes".equals(shown(profileView, R.id.name)));
        store.deleteSession();
        // Logging in with the password set in the edit form proves the server changed it.
        StandIn.await(users.login("luis.mendes@exemplo.pt", "outrasenha3")).assertNoErrors();
    }

    @Test
    public void rotatingTheProfileAfterOpeningTheEditScreenOpensItOnceWithOneForm() throws Exception {
        account("Ines Rocha", "ines.rocha@exemplo.pt", "segredo1");
        StandIn.await(users.login("ines.rocha@exemplo.pt", "segredo1")).assertNoErrors();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        waitFor(() -> "Ines Rocha".equals(shown(controller.get().getWindow().getDecorView(), R.id.name)));
        controller.get().findViewById(R.id.edit_profile).performClick();
        // The edit intent is taken before the rotation, so only a second start after recreation
        // would be caught below.
        Intent edit = next(EditUserActivity.class);

        controller.recreate();
        // Recreating the profile must not start the edit screen again.
        assertNull(nextOrNull(EditUserActivity.class));
        // The edit screen is recreated too, and it must still hold one fragment, not a duplicate
        // form.
        EditUserActivity form = Robolectric.buildActivity(EditUserActivity.class, edit).setup().recreate().get();
        assertEquals(1, form.getSupportFragmentManager().getFragments().size());
    }

    // ------------------------------------------------------------------ shared set-up

    /** A registered and activated e-mail account, with no session stored. */
    void account(String name, String email, String password) throws InterruptedException {
        // Activates with the guid from the activation mail, then deletes the session that
        // activation stores, as the activation-link test shows.
        StandIn.await(users.registerUser(name, email, password)).assertNoErrors();
        StandIn.await(users.activateUser(mail("activation", email).get("guid").getAsString())).assertNoErrors();
        store.deleteSession();
    }

    /**
     * Scans the whole outbox and keeps the last match, so with two mails of the same kind to one
     * address the newer one wins. Fails with a message naming the kind and address when there is
     * no match.
     */
    static JsonObject mail(String kind, String to) {
        JsonObject found = null;
        for (JsonObject mail : server.outbox()) {
            if (kind.equals(mail.get("kind").getAsString()) && to.equals(mail.get("to").getAsString())) {
                found = mail;
            }
        }
        assertNotNull("no " + kind + " mail to " + to, found);
        return found;
    }

    /** The VIEW intent of an e-mailed link; the manifest must send it to UserModificationsActivity. */
    static Intent linkIntent(JsonObject mail) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(mail.get("link").getAsString()));
        // resolveActivity uses the intent filters declared in the manifest, so this checks that
        // the link's URI really routes to UserModificationsActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(UserModificationsActivity.class.getName(), target.activityInfo.name);
        return view;
    }

    /** Taps a social button, accepts the consent dialog and returns the sign-in intent started. */
    static Intent consentThenSignIn(FragmentActivity activity, View button) {
        // Recorded before the tap so dialogAfter waits for a new consent dialog, even when an
        // earlier round in the same test already showed one.
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        AlertDialog consent = dialogAfter(before);
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The sign-in screen is started for a result. The caller needs this request's intent to
        // hand a result back with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        return started.intent;
    }

    static View header(MainActivity main) {
        // The drawer has a single header view, at index 0, which holds the user's name, e-mail and
        // login button.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void text(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    /**
     * Returns null for a view that is not VISIBLE, so callers can tell a hidden field from an
     * empty one.
     */
    static String shown(View root, int id) {
        TextView view = root.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The next activity the app started, skipping others; fails if there is none of that class. */
    static Intent next(Class<? extends Activity> type) {
        Intent intent = nextOrNull(type);
        assertNotNull("no " + type.getSimpleName() + " started", intent);
        return intent;
    }

    /**
     * Idles first so pending starts take place, then pops intents off the application's
     * started-activity queue until one names the class. The skipped intents are used up, so a
     * later call will not see them.
     */
    static Intent nextOrNull(Class<? extends Activity> type) {
        idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits for a dialog shown after {@code before}. */
    static AlertDialog dialogAfter(Dialog before) {
        // The dialog must also be showing, so a dismissed earlier dialog, or a new one not yet
        // shown, does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    /**
     * Runs every task posted to the main looper up to now, on the test thread.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network answers come on other threads). */
    static void waitFor(BooleanSupplier condition) {
        // Allows at most 1000 passes of an idle plus a 10 ms sleep, about 10 seconds. The final
        // assertion fails with "timed out" if the condition still does not hold, and an interrupt
        // is turned into AssertionError so callers need not declare it.
        try {
            for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
                idle();
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}

/*
 * Runs the profile sign-in screen and sends three login paths into LoginViewModel: email and
 * password, Facebook, and Google. A tap on either social button first shows a consent dialog, and
 * only its confirm button starts that provider's flow. Provider results return through
 * onActivityResult. The Google request code is handled here, and any other result goes to the
 * Facebook CallbackManager. Each path ends in a performLogin call, and the state observer drives
 * the progress overlay, error dialogs and, on success, the move to ProfileActivity. The views and
 * the Google client are lateinit, so onViewCreated must set them before any handler runs.
 */
package pt.gov.garlanix.mobile.android.ui.profile.login

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

import me.saket.bettermovementmethod.BetterLinkMovementMethod

import pt.gov.garlanix.mobile.android.MaiMobileApp
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.api.model.Session
import pt.gov.garlanix.mobile.android.data.api.model.User
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem
import pt.gov.garlanix.mobile.android.ui.profile.ProfileActivity
import pt.gov.garlanix.mobile.android.ui.profile.forgotpassword.ForgotPasswordActivity
import pt.gov.garlanix.mobile.android.util.CustomTabsUtils
import pt.gov.garlanix.mobile.android.util.UiUtils
import pt.gov.garlanix.mobile.android.util.showDialog

import timber.log.Timber

class LoginFragment : Fragment() {

    companion object {
        /**
         * Request code that tags the Google sign-in result, so onActivityResult can tell it apart
         * from results meant for the Facebook callback manager.
         */
        private const val RC_SIGN_IN = 1124

        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }

    /**
     * Built lazily on first use, which needs an attached activity whose application is
     * MaiMobileApp. The factory passes in the app's user repository, and scoping to this fragment
     * keeps the same instance across configuration changes.
     */
    private val viewModel: LoginViewModel by lazy {
        val userRepository = (activity?.application as MaiMobileApp).userRepository
        val factory = LoginViewModelFactory(userRepository)
        ViewModelProviders.of(this, factory).get(LoginViewModel::class.java)
    }

    private lateinit var mEmailText: TextView
    private lateinit var mPasswordText: TextView
    private lateinit var mProgressBar: View

    private lateinit var mFbLogin: View
    private lateinit var mGoogleLogin: View

    private lateinit var mGoogleSignInOptions: GoogleSignInOptions
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    /**
     * Belongs to the fragment rather than the view; it only delivers Facebook results once
     * onActivityResult forwards them to it.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.profile_area_sign_in, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mEmailText = view.findViewById(R.id.profile_area_input_username)
        mPasswordText = view.findViewById(R.id.profile_area_input_password)
        mProgressBar = view.findViewById(R.id.progress_bar_container)

        // Requesting an ID token with the server client id is what gives the returned account the
        // idToken that handleSignInResult passes to the view model.
        mGoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_server_client_id))
                .requestEmail()
                .build()
        mGoogleSignInClient = GoogleSignIn.getClient(context!!, mGoogleSignInOptions)

        mFbLogin = view.findViewById(R.id.profile_area_social_login_facebook)
        mFbLogin.setOnClickListener {
            // The Facebook login starts only when the user confirms; the listener must dismiss the
            // dialog itself.
            showGDPRComplyDialog(DialogInterface.OnClickListener { dialog, _ ->
                LoginManager.getInstance().logInWithReadPermissions(this, listOf("email", "public_profile"))
                dialog.dismiss()
            })
        }
        // A success sends the access token string to the view model, while cancel and error change
        // nothing on screen.
        LoginManager.getInstance().registerCallback(callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult?) {
                    viewModel.performLoginWithFacebook(result?.accessToken?.token ?: "")
                }

                override fun onCancel() {
                }

                override fun onError(error: FacebookException?) {
                }
            })

        mGoogleLogin = view.findViewById(R.id.profile_area_social_login_google)
        mGoogleLogin.setOnClickListener {
            showGDPRComplyDialog(DialogInterface.OnClickListener { dialog, _ ->
                signInWithGoogle()
                dialog.dismiss()
            })
        }

        // Hides the keyboard, then passes the raw field text to the view model.
        view.findViewById<View>(R.id.profile_area_login).setOnClickListener {
            // hide keyboard
            UiUtils.hideKeyboard(context, it)

            val email = mEmailText.editableText.toString()
            val password = mPasswordText.editableText.toString()
            viewModel.performLogin(email, password)
        }

        // Starts a separate activity without finishing this one, so back returns here.
        view.findViewById<View>(R.id.profile_area_forgot_password).setOnClickListener {
            val intent = Intent(activity, ForgotPasswordActivity::class.java)
            activity?.startActivity(intent)
        }

        // Observed with the view as owner, so a recreated view replaces the observer instead of
        // adding another one to the same LiveData.
        viewModel.getStateObservable().observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                is LoginState.Empty -> {
                    hideLoading()
                    // Fills the email field from the empty user's email.
                    setupUi(User.EMPTY)
                }
                is LoginState.Loading -> showLoading()
                is LoginState.Error -> {
                    hideLoading()
                    showError(state.error)
                }
                is LoginState.Success -> {
                    hideLoading()
                    // The overlay is hidden before the host activity is replaced.
                    loginSuccessful(state.session)
                }
            }
        })
    }

    /**
     * Shows the overlay before the Google chooser opens; onActivityResult hides it for every
     * result, so cancelling does not leave it visible.
     */
    fun signInWithGoogle() {
        showLoading()
        startActivityForResult(mGoogleSignInClient.signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Hides the overlay before dispatching any result, Facebook ones included.
        hideLoading()
        if (requestCode == RC_SIGN_IN) {
            // The task is already complete here, so getResult in handleSignInResult returns at
            // once or throws.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // Throws ApiException when sign-in failed or was cancelled; the user is shown the error.
            val account = completedTask.getResult(ApiException::class.java)

            // The idToken is present because the sign-in options requested it.
            viewModel.performLoginWithGoogle(account?.idToken ?: "")
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Timber.w("signInResult:failed code=" + e.statusCode)
            // Wrapping the exception in MaiErrorItem sends it through the same dialog as
            // view-model errors.
            showError(MaiErrorItem(e))
        }
    }

    private fun setupUi(user: User) {
        // Only the email field is filled; the password field is left as it is.
        mEmailText.text = user.email
    }

    private fun showLoading() {
        mProgressBar.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        mProgressBar.visibility = View.GONE
    }

    /**
     * The title is always the fixed authentication error string, and the message is resolved from
     * the error item. requireContext throws if the fragment is detached.
     */
    private fun showError(error: MaiErrorItem) {
        showDialog(requireContext(),
                getString(R.string.common_error_authentication),
                error.getErrorDescription(requireContext()))
    }

    /**
     * Refreshes the messaging token now that a session exists. Then it opens ProfileActivity and
     * finishes the host activity, so back does not lead to the login screen.
     */
    private fun loginSuccessful(session: Session) {
        (activity?.application as MaiMobileApp).refreshMessagingToken()

        val intent = Intent(activity, ProfileActivity::class.java)
        activity?.startActivity(intent)
        activity?.finish()
    }

    /**
     * Builds the consent dialog from an HTML string resource. API 24 and later use the overload
     * that takes flags, and older versions use the single-argument one.
     */
    fun showGDPRComplyDialog(onAcceptance: DialogInterface.OnClickListener) {
        val dialogLayout = layoutInflater.inflate(R.layout.gdpr_dialog, null)
        val description = dialogLayout.findViewById<TextView>(R.id.dialo_gdpr_description)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            description.text = Html.fromHtml(getString(R.string.profile_area_gdpr_comply_dialog_text), Html.FROM_HTML_MODE_COMPACT)
        } else {
            description.text = Html.fromHtml(getString(R.string.profile_area_gdpr_comply_dialog_text))
        }

        // The link movement method lets links in the text be tapped inside the dialog.
        description.movementMethod = BetterLinkMovementMethod.getInstance()

        // Link taps go to CustomTabsUtils; returning true marks the tap as handled, so no default
        // handling follows.
        BetterLinkMovementMethod.linkifyHtml(description)
                .setOnLinkClickListener(BetterLinkMovementMethod.OnLinkClickListener { _, url ->
                    CustomTabsUtils.processLink(requireContext(), url)
                    return@OnLinkClickListener true
                })

        // The confirm button runs the caller's listener, which must dismiss the dialog itself;
        // cancel only dismisses.
        val builder = AlertDialog.Builder(requireContext()).setView(dialogLayout)
                .setPositiveButton(R.string.app_confirm, onAcceptance)
                .setNegativeButton(R.string.app_cancel, DialogInterface.OnClickListener { dialog, _ -> dialog?.dismiss() })

        builder.create()
        builder.show()
    }
}

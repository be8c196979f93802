/*
 * Sign-up screen that reads name, email and password and passes them to SignUpViewModel once the
 * GDPR box is ticked. The view model is created lazily through a factory from the application's
 * UserRepository and scoped to this fragment, so it outlives view recreation. One LiveData
 * observer maps each SignUpState to the UI: Empty and Loading toggle the progress overlay, Error
 * opens an error dialog, and Success opens a dialog whose OK button finishes the host activity.
 */
package pt.gov.garlanix.mobile.android.ui.profile.signup

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import pt.gov.garlanix.mobile.android.MaiMobileApp
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.api.model.User
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem
import pt.gov.garlanix.mobile.android.util.CustomTabsUtils
import pt.gov.garlanix.mobile.android.util.UiUtils
import pt.gov.garlanix.mobile.android.util.showDialog

class SignUpFragment : Fragment() {

    companion object {

        fun newInstance(): SignUpFragment = SignUpFragment()

    }

    /**
     * First read is in onViewCreated, after attach, so activity is set; the cast fails if the
     * application is not MaiMobileApp.
     */
    private val viewModel: SignUpViewModel by lazy {
        val repository = ((activity?.application) as MaiMobileApp).userRepository
        val factory = SignUpViewModelFactory(repository = repository)
        return@lazy ViewModelProviders.of(this, factory).get(SignUpViewModel::class.java)
    }

    private lateinit var mLoadingView: View
    private lateinit var mSignUpBtn: View
    private lateinit var mNameText: EditText
    private lateinit var mEmailText: EditText
    private lateinit var mPasswordText: EditText
    private lateinit var mGDPRText: TextView
    private lateinit var mGDPRCheckBox: CheckBox


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.profile_area_sign_up, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSignUpBtn = view.findViewById(R.id.sign_up_confirm_button)
        // The keyboard is hidden before the request so the loading overlay is not covered.
        mSignUpBtn.setOnClickListener { v: View ->
            UiUtils.hideKeyboard(context, v)
            performUserSignUp()
        }
        mNameText = view.findViewById(R.id.profile_area_sign_up_name)
        mEmailText = view.findViewById(R.id.profile_area_sign_up_email)
        mPasswordText = view.findViewById(R.id.profile_area_sign_up_password)
        mGDPRText = view.findViewById(R.id.sign_up_gdpr_description)
        // API 24 and up needs the flags argument; older versions only have the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mGDPRText.text = (Html.fromHtml(getString(R.string.profile_area_gdpr_comply_text), Html.FROM_HTML_MODE_COMPACT))
        } else {
            mGDPRText.text = (Html.fromHtml(getString(R.string.profile_area_gdpr_comply_text)))
        }
        mGDPRText.movementMethod = BetterLinkMovementMethod.getInstance()
        // Returning true marks the click as handled, so only CustomTabsUtils opens the link.
        BetterLinkMovementMethod.linkifyHtml(mGDPRText).setOnLinkClickListener { _, url ->
            CustomTabsUtils.processLink(requireContext(), url)
            true
        }
        mGDPRCheckBox = view.findViewById(R.id.sign_up_gdpr_checkbox)
        // The button's enabled state follows the checkbox, so sign-up is blocked until the terms
        // are accepted.
        mGDPRCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            mSignUpBtn.isEnabled = isChecked
        }
        // setChecked only notifies on a change, so if the box is already unchecked the listener
        // does not run and the button keeps the enabled state from the layout.
        mGDPRCheckBox.isChecked = false
        mLoadingView = view.findViewById(R.id.progress_bar_container)
        // The LiveData replays its latest state on re-observe, so a pending Success can show its
        // dialog again after recreation. The view is the owner, so a recreated view replaces the
        // observer instead of adding one.
        viewModel.getStateObservable().observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                is SignUpState.Empty -> setupUi(User.EMPTY)
                is SignUpState.Loading -> showLoading()
                is SignUpState.Error -> showError(state.error)
                is SignUpState.Success -> signUpSuccessful(state.result)
            }
        })
    }


    /**
     * No trimming or checks here; the strings go to the view model exactly as typed.
     */
    private fun performUserSignUp() {
        val name = mNameText.editableText.toString()
        val email = mEmailText.editableText.toString()
        val password = mPasswordText.editableText.toString()
        viewModel.registerUser(name, email, password)
    }

    /**
     * Handler for the Empty state; it clears the progress overlay.
     */
    fun setupUi(user: User) {
        hideLoading()
    }

    fun showLoading() {
        mLoadingView.visibility = View.VISIBLE
    }

    fun hideLoading() {
        mLoadingView.visibility = View.GONE
    }

    /**
     * The title is always the authentication error string; the message comes from the wrapped
     * throwable.
     */
    fun showError(error: MaiErrorItem) {
        hideLoading()
        showDialog(requireContext(), getString(R.string.common_error_authentication), error.getErrorDescription(requireContext()))
    }

    /**
     * The dialog has an empty title and the result string as its message; OK finishes the whole
     * activity, not just this fragment.
     */
    fun signUpSuccessful(result: String) {
        hideLoading()
        showDialog(requireContext(), "", result, getString(R.string.app_ok), DialogInterface.OnClickListener { dialog, which ->
            activity?.finish()
        }, null, null)
    }

}

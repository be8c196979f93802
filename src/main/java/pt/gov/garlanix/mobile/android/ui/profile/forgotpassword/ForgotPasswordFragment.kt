/*
 * Screen where the user types an email to start password recovery. Either the send button or the
 * keyboard's send action hides the keyboard and passes the typed text to the view model. The view
 * model is built on first use from the application's user repository. Two LiveData streams report
 * back: state controls the spinner and clears the field, and actions open an error dialog or a
 * success dialog whose OK button finishes the activity.
 */
package pt.gov.garlanix.mobile.android.ui.profile.forgotpassword

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import pt.gov.garlanix.mobile.android.MaiMobileApp
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem
import pt.gov.garlanix.mobile.android.util.UiUtils
import pt.gov.garlanix.mobile.android.util.showDialog

class ForgotPasswordFragment : Fragment() {
    /**
     * This is first reached in onViewCreated. The cast needs an attached activity whose
     * application is MaiMobileApp.
     */
    private val viewModel by lazy {
        val repository = (activity?.application as MaiMobileApp).userRepository
        val viewModelFactory = ForgotPasswordViewModelFactory(repository)
        ViewModelProviders.of(this, viewModelFactory).get(ForgotPasswordViewModel::class.java)
    }

    /**
     * These views are bound in onViewCreated. Calling the helpers below before then throws on the
     * uninitialized lateinit access.
     */
    private lateinit var mEmailField: EditText
    private lateinit var mSendButton: Button
    private lateinit var mLoadingView: View

    companion object {
        fun newInstance(): ForgotPasswordFragment = ForgotPasswordFragment()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.profile_area_forgot_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mEmailField = view.findViewById(R.id.forgot_password_input_email)
        mSendButton = view.findViewById(R.id.forgot_password_send_button)
        mLoadingView = view.findViewById(R.id.progress_bar_container)

        // Submits on the keyboard's "send" action
        mEmailField.setOnEditorActionListener { _, actionId, _ ->
            val handled: Boolean
            // Returning true marks the event as consumed. Any other IME action returns false and
            // gets the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                handled = true
                callForgotPassword()
            } else {
                handled = false
            }
            handled
        }

        mSendButton.setOnClickListener { callForgotPassword() }

        // Empty arrives when the view model is created and after an error, which hides the spinner
        // and empties the field. Loading shows the spinner.
        viewModel.stateObservable.observe(this, Observer {
            when (it) {
                is ForgotPasswordState.Empty -> clearUi()
                is ForgotPasswordState.Loading -> showLoading()
            }
        })

        // Actions are held by LiveData: an error is cleared once shown, and the last success is
        // delivered again to a new observer, reopening its dialog, which closes the screen.
        viewModel.actionObservable.observe(this, Observer {
            when (it) {
                null -> Unit
                is ForgotPasswordAction.Error -> {
                    showError(it.error)
                    // Setting value directly takes effect at once, since observers run on the main
                    // thread. The null then lands in the no-op branch above.
                    viewModel.actionObservable.value = null
                }
                is ForgotPasswordAction.Success -> successfulRequest(it.message)
            }
        })
    }

    fun callForgotPassword() {
        UiUtils.hideKeyboard(context, view)
        // The text is sent exactly as typed, blank included, because no check is made here.
        val email = mEmailField.editableText.toString()
        viewModel.submitEmailForPAsswordRecovery(email)
    }

    fun clearUi() {
        hideLoading()
        mEmailField.text.clear()
    }

    fun showLoading() {
        mLoadingView.visibility = View.VISIBLE
    }

    fun hideLoading() {
        mLoadingView.visibility = View.GONE
    }

    fun showError(error: MaiErrorItem) {
        hideLoading()
        // The title is the authentication error string, and the body is the error item's
        // description for the current context.
        showDialog(requireContext(), getString(R.string.common_error_authentication), error.getErrorDescription(requireContext()))
    }

    fun successfulRequest(message: String) {
        hideLoading()
        // The listener given with the OK label finishes the host activity, which leaves the
        // screen.
        showDialog(requireContext(),
                getString(R.string.forgot_password_successful_request), message,
                getString(R.string.app_ok),
                DialogInterface.OnClickListener { dialog, which ->
                    activity?.finish()
                },
                null,
                null)
    }

}

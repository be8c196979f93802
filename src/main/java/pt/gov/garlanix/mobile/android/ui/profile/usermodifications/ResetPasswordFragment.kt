/*
 * Lets the user type a new password for the account named by a guid from the fragment arguments
 * and submits it through ResetPasswordViewModel, built with the application's user repository. The
 * submit button is enabled only while the password field has text, and clicking it starts the
 * request. View model states drive the screen: Empty clears the field, Loading shows the progress
 * container, and Success, or dismissing the error dialog after Failure, starts MainActivity and
 * finishes the host activity.
 */
package pt.gov.garlanix.mobile.android.ui.profile.usermodifications

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import pt.gov.garlanix.mobile.android.MaiMobileApp
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem
import pt.gov.garlanix.mobile.android.ui.MainActivity
import pt.gov.garlanix.mobile.android.util.showDialog

class ResetPasswordFragment : Fragment() {

    /**
     * Empty when the fragment was created without newInstance, and then sent as an empty guid.
     */
    private val mGuid: String by lazy {
        arguments?.getString(BUNDLE_GUID, "") ?: ""
    }

    private lateinit var mNewPasswordView: TextView
    private lateinit var mButton: Button
    private lateinit var mProgressView: View

    /**
     * Fragment-scoped, so the same view model and its last state survive a configuration change;
     * requires an attached activity whose application is a MaiMobileApp.
     */
    private val viewModel: ResetPasswordViewModel by lazy {
        val userRepository = (activity?.application as MaiMobileApp).userRepository
        val viewModelFactory = UserModificationsViewModelFactory(userRepository)
        ViewModelProviders.of(this, viewModelFactory)[ResetPasswordViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.profile_area_reset_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mNewPasswordView = view.findViewById(R.id.reset_password_new_password)
        mButton = view.findViewById(R.id.reset_password_button)
        mProgressView = view.findViewById(R.id.progress_bar_container)
        viewModel.getObservable().observe(this, Observer { state ->
            when (state) {
                // Null means no request has been made yet; nothing is sent here until the button
                // is clicked.
                null -> Unit
                is UserModificationsState.Empty -> clearUi()
                is UserModificationsState.Loading -> showLoading()
                is UserModificationsState.Failure -> showError(state.error)
                is UserModificationsState.Success -> actionHandleSuccessful()
            }
        })
        // Registered before clearUi, so clearing the field fires onTextChanged with empty text and
        // disables the button; typing one character enables it, deleting it disables it again.
        mNewPasswordView.addTextChangedListener(object : TextWatcher { // Control button state
            override fun afterTextChanged(s: Editable?) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mButton.isEnabled = !s.isNullOrEmpty()
            }
        })
        mButton.setOnClickListener {
            // The typed text is sent as the second argument, the new password.
            viewModel.resetPassword(mGuid, mNewPasswordView.text.toString())
        }
        // Runs on every view creation, so a recreated view starts with an empty field; the stored
        // state is delivered once the fragment starts, after this, so a pending Loading shows the
        // progress again.
        clearUi()
    }

    private fun clearUi() {
        hideLoading()
        mNewPasswordView.text = ""

    }

    private fun showLoading() {
        mProgressView.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        mProgressView.visibility = View.GONE
    }

    private fun showError(error: MaiErrorItem) {
        hideLoading()

        // OK dismisses the dialog and leaves for MainActivity, so a failed reset also ends this
        // screen.
        showDialog(requireContext(), "", error.getErrorDescription(requireContext()),
                getString(R.string.app_ok), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            exitToMainActivity()
        }, null, null)
    }

    private fun actionHandleSuccessful() {
        hideLoading()
        exitToMainActivity()
    }

    private fun exitToMainActivity() {
        // Finishing the host activity keeps Back in MainActivity from returning to this screen.
        startActivity(Intent(requireContext(), MainActivity::class.java))
        activity?.finish()
    }

    companion object {
        const val BUNDLE_GUID = "reset_password_fragment:bundle_guid"

        fun newInstance(guid: String): ResetPasswordFragment {
            val fragment = ResetPasswordFragment()
            val bundle = Bundle()
            bundle.putString(BUNDLE_GUID, guid)
            fragment.arguments = bundle
            return fragment
        }
    }
}

/*
 * Activates the user account named by a guid from the fragment arguments, then leaves for
 * MainActivity. An ActivateUserViewModel, built through UserModificationsViewModelFactory with the
 * application's user repository, runs the request and publishes its state on LiveData that this
 * fragment observes. The request starts only when that LiveData holds no state yet. Loading shows
 * the message and progress views. Success, or dismissing the error dialog after Failure, starts
 * MainActivity and finishes the host activity.
 */
package pt.gov.garlanix.mobile.android.ui.profile.usermodifications

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import pt.gov.garlanix.mobile.android.MaiMobileApp
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem
import pt.gov.garlanix.mobile.android.ui.MainActivity
import pt.gov.garlanix.mobile.android.util.showDialog

class ActivateUserFragment : Fragment() {

    /**
     * A missing arguments bundle or key gives an empty guid, which is still sent to the view
     * model.
     */
    private val mGuid: String by lazy {
        arguments?.getString(BUNDLE_GUID, "") ?: ""
    }

    private lateinit var mMessageView: TextView
    private lateinit var mProgressView: View

    /**
     * Fragment-scoped, so the same instance and its last state survive a configuration change; the
     * cast needs an attached activity whose application is a MaiMobileApp.
     */
    private val viewModel: ActivateUserViewModel by lazy {
        val userRepository = (activity?.application as MaiMobileApp).userRepository
        val viewModelFactory = UserModificationsViewModelFactory(userRepository)
        ViewModelProviders.of(this, viewModelFactory)[ActivateUserViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.profile_area_activate_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mMessageView = view.findViewById(R.id.activate_user_message)
        mProgressView = view.findViewById(R.id.activate_user_progress)
        // Observing with the fragment as owner keeps the observer past view destruction.
        viewModel.getObservable().observe(this, Observer { state ->
            when (state) {
                // Null (nothing posted yet) and Empty are ignored. The last state is redelivered
                // to each new observer once the fragment starts, so a recreated fragment shows
                // Loading again or exits on a stored Success.
                null -> Unit
                is UserModificationsState.Empty -> Unit
                is UserModificationsState.Loading -> showLoading()
                is UserModificationsState.Failure -> showError(state.error)
                is UserModificationsState.Success -> actionHandleSuccessful()
            }
        })
        // Sent only by a view model that has no state yet: after a configuration change the kept
        // view model reports the request already sent.
        if (viewModel.getObservable().value == null) {
            viewModel.activateUser(mGuid)
        }
    }

    private fun showLoading() {
        mMessageView.visibility = View.VISIBLE
        mProgressView.visibility = View.VISIBLE
    }

    private fun showError(error: MaiErrorItem) {
        mProgressView.visibility = View.GONE

        // OK dismisses the dialog and leaves for MainActivity, so a failed activation also ends
        // this screen.
        showDialog(requireContext(), "", error.getErrorDescription(requireContext()),
                getString(R.string.app_ok), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            exitToMainActivity()
        }, null, null)
    }

    private fun actionHandleSuccessful() {
        mProgressView.visibility = View.GONE
        exitToMainActivity()
    }

    private fun exitToMainActivity() {
        // Finishing the host activity keeps Back in MainActivity from returning to this screen.
        startActivity(Intent(requireContext(), MainActivity::class.java))
        activity?.finish()
    }

    companion object {
        const val BUNDLE_GUID = "activate_user_fragment:bundle_guid"

        fun newInstance(guid: String): ActivateUserFragment {
            val fragment = ActivateUserFragment()
            val bundle = Bundle()
            bundle.putString(BUNDLE_GUID, guid)
            fragment.arguments = bundle
            return fragment
        }
    }
}

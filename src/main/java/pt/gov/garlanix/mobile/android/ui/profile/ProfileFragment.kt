/*
 * Shows the signed-in user's name and email and offers editing and logout. The view model is built
 * lazily from the application's user repository. Its user stream fills the text fields, and its
 * event stream drives navigation, error dialogs and logout. onResume asks for a refresh, so the
 * data reloads each time the screen returns. An EMPTY user is treated as no session: from the user
 * stream it closes the screen, and in an edit event it shows a generic error.
 */
package pt.gov.garlanix.mobile.android.ui.profile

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
import pt.gov.garlanix.mobile.android.data.api.model.User
import pt.gov.garlanix.mobile.android.ui.profile.edituser.EditUserActivity
import pt.gov.garlanix.mobile.android.util.showDialog

class ProfileFragment : Fragment() {

    /**
     * Built on first access in onViewCreated, once the fragment is attached; scoping it to this
     * fragment keeps it across configuration changes.
     */
    private val viewModel: ProfileViewModel by lazy {
        val application = (activity?.application as MaiMobileApp)
        val userRepository = application.userRepository
        val factory = ProfileViewModelFactory(userRepository)
        ViewModelProviders.of(this, factory).get(ProfileViewModel::class.java)
    }

    private lateinit var mNameText: TextView
    private lateinit var mEmailText: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.profile_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mNameText = view.findViewById(R.id.name)
        mEmailText = view.findViewById(R.id.email)

        view.findViewById<View>(R.id.edit_profile).setOnClickListener { viewModel.editUser() }
        view.findViewById<View>(R.id.logout).setOnClickListener { showLogoutConfirmationDialog() }

        // With the view as lifecycle owner, updates stop once the view is destroyed; a null user
        // becomes EMPTY and so leads to logout handling.
        viewModel.userObservable.observe(viewLifecycleOwner, Observer {
            setupProfileView(it ?: User.EMPTY)
        })
        // Each event is handled once: clearing it keeps a recreated view from handling it again.
        viewModel.eventObservable.observe(viewLifecycleOwner, Observer {
            when (it) {
                null -> Unit
                is ProfileEvent.UserLoggedOut -> userLoggedOut()
                is ProfileEvent.Error -> showError(it.message)
                is ProfileEvent.EditUser -> {
                    // An edit request without a real user opens no edit screen and shows the
                    // general error instead.
                    if (it.user == User.EMPTY) {
                        val error = getString(R.string.common_error_general)
                        showError(error)
                    } else {
                        callEditScreen(it.user)
                    }
                }
            }
            if (it != null) viewModel.eventObservable.value = null
        })
    }

    override fun onResume() {
        super.onResume()
        // The refresh runs on every resume, including the return from the edit screen, so edits
        // show up.
        viewModel.refreshData()
    }

    private fun setupProfileView(user: User) {
        if (user == User.EMPTY) {
            userLoggedOut()
        } else {
            mNameText.text = user.name
            mEmailText.text = user.email
        }
    }

    private fun callEditScreen(user: User) {
        val intent = Intent(requireContext(), EditUserActivity::class.java).apply {
            putExtra(EditUserActivity.BUNDLE_USER, user)
        }
        startActivity(intent)
    }

    private fun showError(error: String) {
        showDialog(requireContext(), "", error)
    }

    private fun showLogoutConfirmationDialog() {
        showDialog(
                requireContext(),
                getString(R.string.profile_area_confirm_logout_title),
                "",
                getString(R.string.app_confirm),
                DialogInterface.OnClickListener { di, _ ->
                    viewModel.performLogout()
                    di.dismiss()
                },
                getString(R.string.app_cancel),
                DialogInterface.OnClickListener { di, _ ->
                    di.dismiss()
                }
        )
    }

    /**
     * Runs both after an explicit logout and when the user is EMPTY: it refreshes the messaging
     * token, then finishes the host activity.
     */
    private fun userLoggedOut() {
        (activity?.application as MaiMobileApp).refreshMessagingToken()
        activity?.finish()
    }

    companion object {

        fun newInstance() = ProfileFragment()
    }
}

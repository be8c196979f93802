/*
 * Shows the editable name and password form for one User, passed in through arguments by
 * newInstance. After the views are bound, the user is handed to the view model, whose LiveData
 * events then drive the screen: Content fills the fields, Loading shows the progress container,
 * Error shows a dialog, and Success closes the activity. The hosting activity calls submitData
 * from its menu, which sends the typed values to the view model.
 */
package pt.gov.garlanix.mobile.android.ui.profile.edituser

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import pt.gov.garlanix.mobile.android.MaiMobileApp
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.api.model.User
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem
import pt.gov.garlanix.mobile.android.util.showDialog
import pt.gov.garlanix.mobile.android.util.UiUtils

class EditUserFragment: Fragment() {

    /**
     * Scoped to this fragment and built on first use through the factory with the application's
     * userRepository; the cast requires the application to be a MaiMobileApp.
     */
    private val viewModel: EditUserViewModel by lazy {
        ViewModelProviders.of(this, EditUserViewModelFactory((activity?.application as MaiMobileApp).userRepository))
                .get(EditUserViewModel::class.java)
    }

    private lateinit var mNameField: EditText
    private lateinit var mPasswordLayout: View
    private lateinit var mPasswordField: EditText
    private lateinit var mLoading: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.profile_area_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val user = readArguments()

        // Same guard as the activity: with no user in the arguments, the host is closed and no
        // views or observers are set up.
        if (user == User.EMPTY) {
            activity?.finish()
            return
        }

        mNameField = view.findViewById(R.id.profile_area_edit_name)
        mPasswordLayout = view.findViewById(R.id.profile_area_edit_password_layout)
        mPasswordField = view.findViewById(R.id.profile_area_edit_password)
        mLoading = view.findViewById(R.id.progress_bar_container)

        // The Content event posted here reaches the observer registered just below, because
        // LiveData hands the latest value to an observer once its lifecycle is active.
        viewModel.setUser(user)

        // An error is cleared once shown, so a recreated fragment does not show it again.
        viewModel.eventsObservable.observe(this, Observer {
            when (it) {
                null -> Unit
                is EditUserEvent.Error -> {
                    showError(it.error)
                    viewModel.eventsObservable.value = null
                }
                is EditUserEvent.Loading -> showLoading()
                is EditUserEvent.Success -> changesSubmited()
                is EditUserEvent.Content -> setInitialInfo(it.name, it.passwordEditable)
            }
        })
    }

    private fun readArguments(): User {
        return arguments?.getParcelable(BUNDLE_USER) ?: User.EMPTY
    }

    /**
     * Must run only after onViewCreated has bound the fields, or the lateinit properties throw on
     * access.
     */
    fun submitData() {
        UiUtils.hideKeyboard(requireContext(), view)
        viewModel.submitChanges(mNameField.text.toString(), mPasswordField.text.toString())
    }

    private fun setInitialInfo(name: String, passwordEnabled: Boolean) {
        hideLoading()

        mNameField.setText(name)
        // The layout and the field are both toggled so that neither is left showing when the
        // password cannot be edited.
        mPasswordLayout.visibility = if(passwordEnabled) View.VISIBLE else View.GONE
        mPasswordField.visibility = if(passwordEnabled) View.VISIBLE else View.GONE
    }

    private fun showError(error: MaiErrorItem) {
        // The dialog has an empty title; the message text comes from the error item for the
        // current context.
        showDialog(requireContext(), "", error.getErrorDescription(requireContext()))
        hideLoading()
    }

    private fun showLoading() {
        mLoading.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        mLoading.visibility = View.GONE
    }

    /**
     * A successful save closes the whole activity, returning to the previous screen.
     */
    private fun changesSubmited() {
        hideLoading()
        activity?.finish()
    }

    companion object {
        private const val BUNDLE_USER = "edit_user_fragment:bundle_user"

        /**
         * The key is private, so this is the only way to supply the user that readArguments
         * expects.
         */
        fun newInstance(user: User): EditUserFragment {
            val fragment = EditUserFragment()

            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_USER, user)

            fragment.arguments = bundle

            return fragment
        }
    }
}

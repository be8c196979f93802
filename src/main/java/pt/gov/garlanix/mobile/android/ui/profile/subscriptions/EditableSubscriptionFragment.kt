/*
 * Edits one alert subscription: a description field, a type spinner, and a flipper whose pages
 * hold either nothing type-specific (general warnings and fire risk) or the occurrence inputs (map
 * coordinates and a radius), plus locality and sublocality fields. The subscription comes in
 * through the arguments and is handed to the view model when that model is first built, and the
 * view model's LiveData then drives the form. Taps only ask the view model to act. It answers with
 * events that open pickers through startActivityForResult, and onActivityResult passes the picked
 * values back to it. The host must be an EditableSubscriptionActivity, whose action button is
 * disabled while a submit is pending.
 */
package pt.gov.garlanix.mobile.android.ui.profile.subscriptions

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.ViewFlipper

import com.google.android.gms.maps.model.LatLng

import pt.gov.garlanix.mobile.android.MaiMobileApp
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscription
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionLocality
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionSublocality
import pt.gov.garlanix.mobile.android.data.api.model.AlertType
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem
import pt.gov.garlanix.mobile.android.ui.safesummer.MapPinPointActivity
import pt.gov.garlanix.mobile.android.util.showDialog

import timber.log.Timber

/**
 * onActivityResult tells the three pickers apart by these codes, so they must stay distinct.
 */
private const val REQUEST_MAP_POSITION = 996
private const val REQUEST_LOCALITY_PICK = 997
private const val REQUEST_SUBLOCALITY_PICK = 998

/**
 * Positions in R.array.subscriptions_type_options. submitData and changeTypeView both depend on
 * this order, so the array and these values must change together.
 */
private const val SPINNER_ITEM_GENERAL_WARNINGS = 0
private const val SPINNER_ITEM_FIRE_RISK = 1
private const val SPINNER_ITEM_OCCURRENCES = 2

/**
 * Indexes of the flipper's children in the layout. Spinner positions 0 and 1 both map to child 0.
 */
private const val FLIPPER_CHILD_FIRE_RISK = 0
private const val FLIPPER_CHILD_OCCURRENCES = 1

/**
 * Key under which newInstance stores the subscription and readArguments looks it up.
 */
private const val BUNDLE_SUBSCRIPTION = "editable_subscription_fragment:object"

class EditableSubscriptionFragment : Fragment(), AdapterView.OnItemSelectedListener {

    /**
     * Built on first access, which happens in bindObservables. It needs an attached activity whose
     * application is MaiMobileApp. Each new fragment instance calls setAlertSubscriptionItem again
     * on the model ViewModelProviders returns.
     */
    private val viewModel : EditableSubscriptionViewModel by lazy {
        val repo = (activity?.application as MaiMobileApp).alertsRepository
        val factory = EditableSubscriptionViewModelFactory(repo)
        val model = ViewModelProviders.of(this, factory).get(EditableSubscriptionViewModel::class.java)
        model.setAlertSubscriptionItem(readArguments())
        model
    }

    private lateinit var mNameView : EditText
    private lateinit var mSpinner : Spinner
    private lateinit var mFlipper : ViewFlipper
    private lateinit var mRadiusSpinner : Spinner
    private lateinit var mMapButton : Button
    private lateinit var mCoordinates  : TextView
    private lateinit var mLocalitiesField : TextView
    private lateinit var mSublocalitiesField : TextView

    companion object {
        /**
         * Use this rather than the constructor. Without the argument, readArguments falls back to
         * AlertSubscription.EMPTY.
         */
        fun newInstance(item : AlertSubscription) = EditableSubscriptionFragment().apply {
            arguments = Bundle().apply { putParcelable(BUNDLE_SUBSCRIPTION, item) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.profile_area_alerts_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mNameView = view.findViewById(R.id.profile_area_subscriptions_edit_description)
        mSpinner = view.findViewById(R.id.profile_area_subscriptions_edit_type_spinner)
        mFlipper = view.findViewById(R.id.profile_area_subscriptions_edit_flipper)
        mMapButton = mFlipper.findViewById(R.id.subscriptions_by_coordinates_map_button)
        // Only asks the view model. The map screen opens when it answers with a SelectCoordinates
        // event.
        mMapButton.setOnClickListener { viewModel.selectCoordinates() }
        mCoordinates = mFlipper.findViewById(R.id.subscriptions_by_coordinates_position_value)
        mRadiusSpinner = mFlipper.findViewById(R.id.subscriptions_by_coordinates_radius_spinner)
        // This adapter must be set before bindObservables, because setupOccurrencesUi casts it to
        // look up the stored radius.
        mRadiusSpinner.adapter = ArrayAdapter<String>(requireContext(), R.layout.custom_spinner_item, resources.getStringArray(R.array.subscriptions_by_coordinates_radius_options))

        mLocalitiesField = mFlipper.findViewById(R.id.subscriptions_by_sublocality_locality)
        mSublocalitiesField = mFlipper.findViewById(R.id.subscriptions_by_sublocality_sublocality)

        // Placeholder labels stay until the locality observers deliver names.
        mLocalitiesField.text = getString(R.string.locality_picker_locality)
        mLocalitiesField.setOnClickListener { viewModel.selectLocality() }
        mSublocalitiesField.text = getString(R.string.locality_picker_sublocality)
        mSublocalitiesField.setOnClickListener { viewModel.selectSublocality() }

        setupSpinner()

        bindObservables()
    }

    private fun bindObservables() {
        // Empty resets the form for a new subscription, and Content fills it from an existing one.
        viewModel.stateObservable.observe(this, Observer {
            when(it) {
                is EditableSubscriptionState.Empty -> setupUi(AlertSubscription.EMPTY)
                is EditableSubscriptionState.Content -> setupUi(it.item)
            }
        })

        viewModel.eventObservable.observe(this, Observer {
            when(it) {
                // The null value arrives right after an event is cleared below and must be
                // ignored.
                null -> Unit
                is EditableSubscriptionEvent.Error -> showError(it.error)
                is EditableSubscriptionEvent.Success -> changesCommitedSuccessful()
                is EditableSubscriptionEvent.BlockCommitAction -> blockCommitAction()
                is EditableSubscriptionEvent.SelectLocation -> showLocalitySelectScreen(it.localityId)
                is EditableSubscriptionEvent.SelectCoordinates -> showLocationPickScreen()
            }
            // Cleared once handled, so a recreated fragment does not reopen a picker or an error.
            if (it != null) viewModel.eventObservable.value = null
        })

        // A null locality or sublocality brings back the placeholder label.
        viewModel.localityObservable.observe(this, Observer { setLocalityText(it?.name) })
        viewModel.sublocalityObservable.observe(this, Observer { setSublocalityText(it?.name) })
        // The pair is (latitude, longitude). If either half is null, the shown text is cleared.
        viewModel.coordinatesObservable.observe(this, Observer { setCoordinatesData(it?.first, it?.second) })
    }

    private fun showLocalitySelectScreen(localityId: Int?) {
        val intent = Intent(context, LocalityPickerActvitiy::class.java)
        // 997 picks a locality, 998 picks a sublocality of the given locality
        var code = REQUEST_LOCALITY_PICK
        // With an id, the picker lists the sublocalities of that locality, and its result returns
        // under the sublocality code.
        localityId?.let {
            intent.putExtra(LocalityPickerActvitiy.BUNDLE_LOCALITY_ID, it)
            code = REQUEST_SUBLOCALITY_PICK
        }
        startActivityForResult(intent, code)
    }

    private fun showLocationPickScreen() {
        val intent = Intent(requireContext(), MapPinPointActivity::class.java)
        startActivityForResult(intent, REQUEST_MAP_POSITION)
    }

    /**
     * Null shows the placeholder, but an empty string shows blank text, because ?: only covers
     * null. In both cases the text turns grey and the sublocality field is disabled. For example,
     * "" leaves the field empty, grey, with sublocalities disabled.
     */
    private fun setLocalityText(localityName : String?) {
        mLocalitiesField.text = localityName ?: getString(R.string.locality_picker_locality)
        mSublocalitiesField.isEnabled = !(localityName == null || localityName.isEmpty())
        if (localityName == null || localityName.isEmpty()) {
            mLocalitiesField.setTextColor(ContextCompat.getColor(requireContext(), R.color.maiSubText))
        } else {
            mLocalitiesField.setTextColor(ContextCompat.getColor(requireContext(), R.color.MaiTextColor))
        }
    }

    /**
     * Same rules as setLocalityText, except that no other field is enabled or disabled here.
     */
    private fun setSublocalityText(localityName : String?) {
        mSublocalitiesField.text = localityName ?: getString(R.string.locality_picker_sublocality)
        if (localityName == null || localityName.isEmpty()) {
            mSublocalitiesField.setTextColor(ContextCompat.getColor(requireContext(), R.color.maiSubText))
        } else {
            mSublocalitiesField.setTextColor(ContextCompat.getColor(requireContext(), R.color.MaiTextColor))
        }
    }

    /**
     * A missing bundle or key yields EMPTY. The trailing cast applies to both branches, so a
     * stored value of another type throws.
     */
    private fun readArguments(): AlertSubscription {
        return if (arguments != null && arguments!!.containsKey(BUNDLE_SUBSCRIPTION)) {
            arguments!![BUNDLE_SUBSCRIPTION]
        } else {
            AlertSubscription.EMPTY
        } as AlertSubscription
    }

    private fun setupSpinner() {
        mSpinner.adapter = ArrayAdapter<String>(requireContext(), R.layout.custom_spinner_item, resources.getStringArray(R.array.subscriptions_type_options))
        mSpinner.onItemSelectedListener = this
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        changeTypeView(position)
    }

    /**
     * For EMPTY, the type is still open to choose, so the spinner stays enabled. Which page it
     * shows depends on EMPTY's own type.
     */
    private fun setupUi(alertSubscription: AlertSubscription) {
        if(alertSubscription == AlertSubscription.EMPTY) {
            mNameView.text.clear()
            setupFireRiskUi(alertSubscription)
            mSpinner.isEnabled = true
        } else {
            mNameView.setText(alertSubscription.description)
            // Both types share the fire-risk page. Any other type only logs and leaves the flipper
            // as it was.
            when(alertSubscription.type) {
                AlertType.GENERAL_WARNING,
                AlertType.FIRE_RISK -> setupFireRiskUi(alertSubscription)
                AlertType.OCCURRENCE -> setupOccurrencesUi(alertSubscription)
                else -> Timber.e("Something wrong in EditableSubscription Type Spinner")
            }
            // An existing subscription's type cannot be changed.
            mSpinner.isEnabled = false
        }

        // Runs on every state update, so a new state also re-enables the action button disabled by
        // submitData.
        unblockCommitAction()
    }

    /**
     * Maps a spinner position to a flipper child: 0 and 1 go to 0, 2 goes to 1, and anything else
     * goes to -1. For example, fire risk at position 1 shows child 0.
     */
    private fun changeTypeView(childPosition : Int) {
        var child = childPosition
        when(childPosition) {
            SPINNER_ITEM_GENERAL_WARNINGS, SPINNER_ITEM_FIRE_RISK -> child = FLIPPER_CHILD_FIRE_RISK
            SPINNER_ITEM_OCCURRENCES -> child = FLIPPER_CHILD_OCCURRENCES
            else -> child = -1
        }
        // Keeps the spinner in step when setupUi calls this instead of a user selection.
        mSpinner.setSelection(childPosition)
        mFlipper.displayedChild = child
    }

    private fun setupOccurrencesUi(alertSubscription: AlertSubscription) {
        changeTypeView(SPINNER_ITEM_OCCURRENCES)
        // The stored coordinates are shown directly here, not through coordinatesObservable.
        setCoordinatesData(alertSubscription.latitude, alertSubscription.longitude)

        // The radius is matched as text against the option strings, so 5 needs an entry exactly
        // equal to "5". ArrayAdapter.getPosition returns -1 when there is no match.
        val spinnerPosition = (mRadiusSpinner.adapter as ArrayAdapter<String>).getPosition(alertSubscription.radius.toString())
        mRadiusSpinner.setSelection(spinnerPosition)
    }

    private fun setupFireRiskUi(alertSubscription: AlertSubscription) {
        changeTypeView(if(alertSubscription.type == AlertType.FIRE_RISK) SPINNER_ITEM_FIRE_RISK else SPINNER_ITEM_GENERAL_WARNINGS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled. A cancelled picker changes nothing. A missing extra
        // reaches the view model as null.
        if(resultCode == Activity.RESULT_OK) {
            when(requestCode) {
                REQUEST_MAP_POSITION -> {
                    val coordinatesData = data?.getParcelableExtra<LatLng>(MapPinPointActivity.RESULT_COORDINATES)
                    viewModel.setSelectedCoordinates(coordinatesData?.latitude, coordinatesData?.longitude)
                }
                REQUEST_LOCALITY_PICK -> {
                    val locality = data?.getParcelableExtra<AlertSubscriptionLocality>(LocalityPickerActvitiy.RESULT_LOCALITY)
                    viewModel.setSelectedLocality(locality)
                }
                REQUEST_SUBLOCALITY_PICK -> {
                    // The sublocality comes back under the same RESULT_LOCALITY key, read as the
                    // sublocality type.
                    val locality = data?.getParcelableExtra<AlertSubscriptionSublocality>(LocalityPickerActvitiy.RESULT_LOCALITY)
                    viewModel.setSelectedSublocality(locality)
                }
                else -> super.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    private fun setCoordinatesData(latitude: Double?, longitude: Double?) {
        if(latitude != null && longitude != null) {
            // The placeholder string is formatted with latitude first, then longitude.
            mCoordinates.text = getString(R.string.subscriptions_by_coordinates_location_placeholder, latitude, longitude)
        } else {
            mCoordinates.text = ""
        }
    }

    /**
     * The cast throws if the fragment is detached or hosted by any other activity.
     */
    private fun blockCommitAction() {
        (activity as EditableSubscriptionActivity).actionButtonEnabled = false
    }

    private fun unblockCommitAction() {
        (activity as EditableSubscriptionActivity).actionButtonEnabled = true
    }

    /**
     * Re-enables the button so the user can retry after a failure. The dialog has an empty title.
     */
    private fun showError(error : MaiErrorItem) {
        unblockCommitAction()
        val context = requireContext()
        showDialog(context, "", error.getErrorDescription(context))
    }

    /**
     * A successful commit closes the whole host activity.
     */
    private fun changesCommitedSuccessful() {
        activity?.finish()
    }

    /**
     * Public entry point for committing. The button is disabled first so repeated taps do not
     * resend. An Error event or the next state update turns it back on. The branch follows the
     * spinner position, not the flipper child.
     */
    fun submitData() {
        blockCommitAction()
        when(mSpinner.selectedItemPosition) {
            SPINNER_ITEM_GENERAL_WARNINGS -> submitDataForGeneralWarnings()
            SPINNER_ITEM_FIRE_RISK -> submitDataForFireRisk()
            SPINNER_ITEM_OCCURRENCES -> submitDataForOccurrences()
            else -> Timber.e("Flipper choice is not right.")
        }
    }

    /**
     * Only the description is read from the views for this type.
     */
    private fun submitDataForGeneralWarnings() {
        val description = mNameView.text.toString()
        viewModel.submitDataForGeneralWarnings(description)
    }

    private fun submitDataForFireRisk() {
        val description = mNameView.text.toString()
        viewModel.submitDataForFireRisk(description)
    }

    private fun submitDataForOccurrences() {
        val description = mNameView.text.toString()
        // Each radius option must be a plain integer string, or parseInt throws
        // NumberFormatException. For example, "10" becomes 10. Coordinates are not read here; they
        // reach the view model earlier through setSelectedCoordinates.
        val rawRadiusItem = mRadiusSpinner.selectedItem as String
        val radius = Integer.parseInt(rawRadiusItem)

        viewModel.submitDataForOccurrencesLocation(description, radius)
    }
}

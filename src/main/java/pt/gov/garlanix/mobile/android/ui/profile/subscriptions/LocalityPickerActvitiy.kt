/*
 * Hosts the locality picker screen and returns the chosen entry to the caller as an activity
 * result. An int extra sets the mode. When it is absent it is read as -1 and top-level localities
 * are listed; otherwise the sublocalities of that locality are listed. The mode picks the action
 * bar title and is passed to LocalityPickerFragment, which calls itemSelected when a row is
 * tapped. itemSelected wraps the id and name in the matching model class, sets RESULT_OK and
 * finishes.
 */
package pt.gov.garlanix.mobile.android.ui.profile.subscriptions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionLocality
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionSublocality

class LocalityPickerActvitiy : AppCompatActivity() {

    companion object {

        const val BUNDLE_LOCALITY_ID = "locality_picker_activity:bundle_locality_id"
        const val RESULT_LOCALITY = "locality_picker_activity:result_locality"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_container)

        // -1 stands for no extra; both the title choice and the fragment treat it as locality
        // mode.
        val localityId = readBundle()

        // Setup title
        val title = if (localityId != -1) {
            getString(R.string.locality_picker_sublocality)
        } else {
            getString(R.string.locality_picker_locality)
        }
        setupActionBar(title)

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, LocalityPickerFragment.newInstance(localityId)).commit()
        }

    }

    private fun readBundle(): Int {
        return intent.getIntExtra(BUNDLE_LOCALITY_ID, -1)
    }

    private fun setupActionBar(viewTitle: String) {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = viewTitle
        }
    }

    /**
     * The result type depends on whether the extra is present at all, not on its value.
     */
    fun itemSelected(id: Int, name: String) {

        val intent = Intent()

        if (this.intent.hasExtra(BUNDLE_LOCALITY_ID)) {
            intent.putExtra(RESULT_LOCALITY, AlertSubscriptionSublocality(id, name))
        } else {
            intent.putExtra(RESULT_LOCALITY, AlertSubscriptionLocality(id, name))
        }

        setResult(Activity.RESULT_OK, intent)

        finish()

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // Up behaves like Back, so the activity finishes without setting a result here and the
            // caller gets the default cancelled result.
            android.R.id.home -> { // Up button action
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


}

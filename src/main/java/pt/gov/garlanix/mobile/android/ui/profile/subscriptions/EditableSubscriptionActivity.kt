/*
 * Hosts the screen for creating or editing an alert subscription. It reads the subscription from
 * the launching intent, titles the action bar as new or edit depending on whether the item is the
 * EMPTY placeholder, and on first creation adds an EditableSubscriptionFragment for that item into
 * the container.
 * The toolbar's submit action forwards to that fragment, and actionButtonEnabled blocks repeated
 * submits.
 */
package pt.gov.garlanix.mobile.android.ui.profile.subscriptions

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem

import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscription

class EditableSubscriptionActivity : AppCompatActivity() {

    companion object {
        const val BUNDLE_SUBSCRIPTION = "editable_subscription_activity:bundle_item"
    }

    /**
     * Set to false once a submit tap is handled; within this class it goes back to true only when
     * no EditableSubscriptionFragment is found in the container.
     */
    var actionButtonEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_container)

        // A new subscription is started with no extras at all, so a missing Bundle reads as empty.
        val bundle: Bundle = intent.extras ?: Bundle()
        val item = fetchEditableSubscription(bundle)
        setupActionBar(item == AlertSubscription.EMPTY)

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            loadFragment(item)
        }
    }

    /**
     * A missing key falls back to AlertSubscription.EMPTY, which the action bar and the fragment
     * treat as creating a new subscription.
     */
    private fun fetchEditableSubscription(bundle: Bundle) = if (bundle.containsKey(BUNDLE_SUBSCRIPTION)) {
        bundle.get(BUNDLE_SUBSCRIPTION) as AlertSubscription
    } else {
        AlertSubscription.EMPTY
    }

    private fun setupActionBar(isEmpty: Boolean) {
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            if (isEmpty) {
                it.title = getString(R.string.subscriptions_new_title)
            } else {
                it.title = getString(R.string.subscriptions_edit_title)
            }
        }
    }

    private fun loadFragment(item: AlertSubscription) {
        val fragment = EditableSubscriptionFragment.newInstance(item)
        supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment)
                .commit()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.submit_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?) = when (item?.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        R.id.submit_menu_action -> {
            // While the flag is false, further taps do nothing but still report the item as
            // handled.
            if (actionButtonEnabled) {
                actionButtonEnabled = false
                tellFragmentDone()
            }
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * If the container holds another fragment or none, the flag is restored so the user can tap
     * submit again.
     */
    private fun tellFragmentDone() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is EditableSubscriptionFragment) {
            fragment.submitData()
            actionButtonEnabled = false
        } else {
            actionButtonEnabled = true
        }
    }

}

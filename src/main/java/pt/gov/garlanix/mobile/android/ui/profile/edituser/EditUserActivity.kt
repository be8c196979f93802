/*
 * Hosts the profile edit screen: it reads a User from the launching intent, closes at once if none
 * was given, and otherwise places an EditUserFragment in the container. The action bar's up arrow
 * acts as back, and the submit menu item is forwarded to whatever EditUserFragment currently
 * occupies the container.
 */
package pt.gov.garlanix.mobile.android.ui.profile.edituser

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.api.model.User

class EditUserActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_container)
        setupActionBar()

        val user = readBundle()

        // User.EMPTY marks a missing extra, so the screen finishes instead of opening a form with
        // no user.
        if (user == User.EMPTY) {
            finish()
        } else if (savedInstanceState == null) {
            // A recreated activity gets its fragment back from the saved state.
            supportFragmentManager.beginTransaction().add(R.id.container, EditUserFragment.newInstance(user)).commit()
        }
    }

    private fun readBundle(): User {
        // Checking hasExtra first means an intent without the key yields User.EMPTY rather than a
        // null read.
        return if (intent.hasExtra(BUNDLE_USER)) {
            intent.getParcelableExtra(BUNDLE_USER)
        } else {
            User.EMPTY
        }
    }

    private fun setupActionBar() {
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)

            it.title = getString(R.string.profile_area_edit)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.submit_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            // Submission lives in the fragment, so the activity looks it up by container id and
            // the item counts as handled even when none is found.
            R.id.submit_menu_action -> {
                val fragment = supportFragmentManager.findFragmentById(R.id.container)
                if (fragment is EditUserFragment) {
                    fragment.submitData()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        const val BUNDLE_USER = "edit_user_activity:bundle_user"
    }
}

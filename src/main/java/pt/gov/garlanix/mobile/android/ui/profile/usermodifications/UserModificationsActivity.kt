/*
 * Opens a link whose last two path segments name an action and a user guid, then shows either the
 * password-reset or the account-activation screen for that guid. onCreate sets the layout and the
 * up button, then readIntent parses the URI, picks the fragment, adds it to the container unless a
 * recreated activity restored it, and starts SyncService. A link that is too short, or names an
 * unknown action, closes the activity before any fragment is added.
 */
package pt.gov.garlanix.mobile.android.ui.profile.usermodifications

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.sync.SyncService
import timber.log.Timber

class UserModificationsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_modifications_layout)
        setupActionBar()
        readIntent()
    }

    private fun setupActionBar() {
        supportActionBar?.run {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun readIntent() {
        val dataUri: Uri = intent.data
        val pathSegments = dataUri.pathSegments

        // A path such as "/abc" gives one segment, which cannot supply both an action and a guid.
        if (pathSegments.size < 2) {
            finish()
            return
        }

        // The last two path segments are the action and the user's guid
        val action = pathSegments[pathSegments.size - 2]
        val guid = pathSegments[pathSegments.size - 1]

        // Both sides are lowercased, so the match ignores case; for example, "newpassword" selects
        // the reset screen.
        val fragment = when (action.toLowerCase()) {
            "NewPassword".toLowerCase() -> ResetPasswordFragment.newInstance(guid)
            "AtivateUser".toLowerCase() -> ActivateUserFragment.newInstance(guid)
            else -> {
                Timber.e("UserModificationsActivity intent is incorrect. -> $action is not a valid action.")
                finish()
                return
            }
        }

        // A recreated activity already holds the fragment, restored from the saved state.
        with(supportFragmentManager) {
            if (findFragmentById(R.id.user_modifications_container) == null) {
                beginTransaction().apply {
                    add(R.id.user_modifications_container, fragment)
                    commit()
                }
            }
        }

        // The sync service is reached only after a valid fragment has been added, because every
        // earlier exit returns first.
        startService(Intent(this, SyncService::class.java))
    }
}

/*
 * Hosts ForgotPasswordFragment in the fragment_container layout, with an up button that acts as
 * back. The fragment finishes this activity once the request has been sent.
 */
package pt.gov.garlanix.mobile.android.ui.profile.forgotpassword

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import pt.gov.garlanix.mobile.android.R

class ForgotPasswordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_container)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = getString(R.string.forgot_password_title)
        }

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, ForgotPasswordFragment.newInstance()).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}

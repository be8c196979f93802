/*
 * Entry to the profile area for a user without a session: a toolbar with an up button and two
 * tabs, sign-in (LoginFragment) and sign-up (SignUpFragment). It reuses the profile_activity
 * layout, so it needs a NoActionBar theme. Each fragment finishes this activity itself when it is
 * done; LoginFragment also handles its own Google and Facebook activity results.
 */
package pt.gov.garlanix.mobile.android.ui.profile.login

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.ui.profile.CommonFragmentAdapter
import pt.gov.garlanix.mobile.android.ui.profile.signup.SignUpFragment

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_activity)
        setupActionBar()
        setupPager()
    }

    private fun setupActionBar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.profile_area_toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.title = getString(R.string.login_title)
        }
    }

    private fun setupPager() {
        val pager = findViewById<ViewPager>(R.id.profile_pager)
        val layout = findViewById<TabLayout>(R.id.profile_tab_layout)
        // After a recreation FragmentPagerAdapter finds the restored pages by tag and does not use
        // the new instances added here.
        with(CommonFragmentAdapter(supportFragmentManager)) {
            addFragment(LoginFragment.newInstance(), getString(R.string.login_tab_sign_in))
            addFragment(SignUpFragment.newInstance(), getString(R.string.login_tab_sign_up))
            pager.adapter = this
            layout.setupWithViewPager(pager)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

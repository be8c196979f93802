/*
 * Hosts the profile area: a toolbar with an up button and a tabbed pager holding the profile and
 * alerts pages. onCreate sets the layout first, because both setup steps look up views inside it.
 */
package pt.gov.garlanix.mobile.android.ui.profile

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import pt.gov.garlanix.mobile.android.R

class ProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_activity)
        setupActionBar()
        setupPager()
    }

    fun setupActionBar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.profile_area_toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.title = getString(R.string.profile_area_profile_title)
        }
    }

    fun setupPager() {
        val pager = findViewById<ViewPager>(R.id.profile_pager)
        val layout = findViewById<TabLayout>(R.id.profile_tab_layout)
        // Both pages are added before the adapter is attached; setupWithViewPager then builds one
        // tab per page, titled from getPageTitle.
        with(CommonFragmentAdapter(supportFragmentManager)) {
            addFragment(ProfileFragment.newInstance(), getString(R.string.profile_area_profile_title))
            addFragment(SubscriptionsFragment.newInstance(), getString(R.string.profile_area_alerts_title))
            pager.adapter = this
            layout.setupWithViewPager(pager)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up button acts like back and leaves this screen instead of going to a
        // parent screen.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

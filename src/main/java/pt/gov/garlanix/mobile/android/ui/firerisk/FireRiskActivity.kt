/*
 * Hosts the fire risk screen. On creation it adds FireRiskFragment to its container and builds an
 * action bar whose custom spinner lets the user pick today, tomorrow or a later day. The activity
 * itself listens to the spinner and forwards each choice as a FireRiskTime to the single
 * registered FireRiskSelectedDayListener. That listener must be set for a choice to reach
 * anything. The options menu tints its icons and opens a dialog that explains the five risk level
 * colours.
 */
package pt.gov.garlanix.mobile.android.ui.firerisk

import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.api.model.FireRiskTime

class FireRiskActivity : AppCompatActivity(),
        AdapterView.OnItemSelectedListener {

    interface FireRiskSelectedDayListener {
        fun selectedDayChanged(selectedDay: FireRiskTime)
    }

    /**
     * Only one listener is held, so a later setSelectedDayListener call replaces the earlier one;
     * choices made while it is null are dropped.
     */
    private var mSelectedDayListener: FireRiskSelectedDayListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fire_risk_activity)

        setupUi()
    }

    fun setSelectedDayListener(listener: FireRiskSelectedDayListener) {
        this.mSelectedDayListener = listener
    }

    fun setupUi() {
        supportFragmentManager
                .beginTransaction()
                .add(R.id.fire_risk_container, FireRiskFragment.newInstance())
                .commit()
        setupActionBar()
    }

    /**
     * Sets up the action bar title, the up navigation and the day selection spinner.
     */
    private fun setupActionBar() {

        supportActionBar?.let {actionBarNotNull ->
            // Set action bar title
            actionBarNotNull.setTitle(R.string.fire_risk_activity_title)

            actionBarNotNull.setDisplayShowHomeEnabled(true)
            actionBarNotNull.setDisplayHomeAsUpEnabled(true)
            // Get a custom view to place the spinner inside it
            actionBarNotNull.setCustomView(R.layout.custom_title_spinner)
            actionBarNotNull.setDisplayShowCustomEnabled(true)
            
            // The spinner lives inside the custom view set just above, so this lookup only finds
            // it after setCustomView.
            val mSpinner = findViewById<Spinner>(R.id.custom_spinner)
            // The adapter is built from the fire_risk_days array, so spinner positions index that
            // array in order.
            mSpinner.adapter = FireRiskFilterAdapter(this, resources.getStringArray(R.array.fire_risk_days))
            mSpinner.onItemSelectedListener = this
        }
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     * @param menu A menu inflated from XML
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu == null) return super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.fire_risk_menu, menu)
        // Each icon is mutated before tinting so the colour filter stays on this menu's drawable
        // and does not spread to other users of the same resource.
        for (i in 0 .. (menu.size() - 1)) {
            val item = menu.getItem(i)
            val drawable = item.icon
            if (drawable != null) {
                drawable.mutate()
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.MaiTextColor), PorterDuff.Mode.SRC_ATOP)
            }
        }
        return true

    }

    override fun onPrepareOptionsMenu(menu: Menu?) = true

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item == null) return super.onOptionsItemSelected(item)

        when(item.itemId) {
            // Up navigation behaves the same as the back button.
            android.R.id.home -> onBackPressed()
            R.id.action_fire_risk_labels -> showLabelsDialog()
        }

        invalidateOptionsMenu()

        return true
    }


    private fun showLabelsDialog() {

        // Five levels from reduced to max, each paired with its colour resource, listed in the
        // order the dialog shows them.
        val colorsInfo = arrayOf(
                FireRiskLevelLabel(getString(R.string.fire_risk_level_reduced), R.color.fire_risk_level_reduced),
                FireRiskLevelLabel(getString(R.string.fire_risk_level_moderated), R.color.fire_risk_level_moderated),
                FireRiskLevelLabel(getString(R.string.fire_risk_level_high), R.color.fire_risk_level_high),
                FireRiskLevelLabel(getString(R.string.fire_risk_level_very_high), R.color.fire_risk_level_very_high),
                FireRiskLevelLabel(getString(R.string.fire_risk_level_max), R.color.fire_risk_level_max))

        val dialog = AlertDialog.Builder(this)
                .setAdapter(FireRiskLabelsAdapter(this, R.layout.common_label_item, colorsInfo), null)
                .create()
                .apply {
                    listView.setOnItemClickListener { _, _, _, _ ->
                        // Item clicks are ignored
                    }
                }

        dialog.show()
    }


    override fun onNothingSelected(parent: AdapterView<*>?) {
        // When nothing is selected, the spinner falls back to the first option, today.
        parent?.setSelection(0)
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when(position) {
            // Position 0 is TODAY and 1 is TOMORROW; any other position, for example 2, maps to
            // AFTER.
            0 -> mSelectedDayListener?.selectedDayChanged(FireRiskTime.TODAY)
            1 -> mSelectedDayListener?.selectedDayChanged(FireRiskTime.TOMORROW)
            else -> mSelectedDayListener?.selectedDayChanged(FireRiskTime.AFTER)
        }
    }

}

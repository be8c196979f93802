/*
 * Fills a non-interactive legend list, one row per FireRiskLevelLabel, each showing a tinted fire
 * icon and its text.
 */
package pt.gov.garlanix.mobile.android.ui.firerisk

import android.content.Context
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import pt.gov.garlanix.mobile.android.R

class FireRiskLabelsAdapter(context: Context, layoutId: Int, items: Array<FireRiskLevelLabel>):
        ArrayAdapter<FireRiskLevelLabel>(context, layoutId, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled row when given and inflates the label layout otherwise.
        val rowView =
                convertView ?: LayoutInflater.from(context)
                        .inflate(R.layout.common_label_item, parent, false)

        val item = getItem(position)

        val icon = rowView.findViewById<ImageView>(R.id.common_label_item_icon)
        // A color of -1 means no tint and falls back to transparent; other values are used as
        // color resource ids.
        val color = if(item.color == -1) android.R.color.transparent else item.color
        // MULTIPLY blends the resolved color into the icon's background drawable.
        icon.background.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.MULTIPLY)
        icon.setImageResource(R.drawable.ic_rural_fires)

        val text = rowView.findViewById<TextView>(R.id.common_label_item_text)
        text.text = item.label

        return rowView
    }

    /**
     * Every row is disabled, so the list only displays entries and none can be selected.
     */
    override fun isEnabled(position: Int): Boolean {
        return false
    }
}

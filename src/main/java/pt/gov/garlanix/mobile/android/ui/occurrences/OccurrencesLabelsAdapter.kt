/*
 * Shows occurrence labels as read-only rows, each with a tinted icon and a text. It reuses the
 * recycled row view when one is given, and -1 in an item's background or icon means none.
 */
package pt.gov.garlanix.mobile.android.ui.occurrences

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

class OccurrencesLabelsAdapter(
        context: Context,
        layoutId: Int,
        items: Array<OccurrenceLabel>
) : ArrayAdapter<OccurrenceLabel>(context, layoutId, items) {

    /**
     * Every row reports itself disabled, so the list ignores taps and the rows only act as a
     * legend.
     */
    override fun isEnabled(position: Int): Boolean {
        return false
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
                ?: LayoutInflater.from(context)
                .inflate(R.layout.common_label_item, parent, false)

        val item = getItem(position)

        (view.findViewById<ImageView>(R.id.common_label_item_icon)).apply {
            // The drawable is multiplied by the item's colour resource; a -1 background maps to
            // transparent, so the tinted result shows no colour.
            this.background.setColorFilter(
                    ContextCompat.getColor(
                            context,
                            if (item.background == -1) android.R.color.transparent else item.background
                    ),
                    PorterDuff.Mode.MULTIPLY)
            // The icon is cleared rather than skipped, so a recycled row does not keep the
            // previous item's icon.
            if (item.icon == -1) {
                this.setImageBitmap(null)
            } else {
                this.setImageResource(item.icon)
            }
        }

        (view.findViewById<TextView>(R.id.common_label_item_text)).apply {
            this.text = item.label
        }

        return view
    }
}

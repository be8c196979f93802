/*
 * Supplies the views for the fire risk day spinner from an array of option strings. The closed
 * spinner shows a two-line header: the fixed screen title above the chosen option. The open list
 * shows one row per option. Both paths reuse a recycled view by reading the holder stored in its
 * tag, so a recycled view must come back to the method that created it.
 */
package pt.gov.garlanix.mobile.android.ui.firerisk

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import pt.gov.garlanix.mobile.android.R

class FireRiskFilterAdapter(context: Context, options: Array<String>) : ArrayAdapter<String>(context, R.layout.custom_spinner_item, options) {

    private val layoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: HeaderViewHolder
        val view = if (convertView == null) {
            val rootView = layoutInflater.inflate(R.layout.custom_spinner_item_header, parent, false)
            val title = rootView.findViewById<TextView>(R.id.custom_spinner_title)
            val subtitle = rootView.findViewById<TextView>(R.id.custom_spinner_subtitle)
            holder = HeaderViewHolder(title, subtitle)
            rootView.tag = holder
            rootView
        } else {
            // The cast relies on convertView having been inflated by this method, which stores a
            // HeaderViewHolder in the tag.
            holder = convertView.tag as HeaderViewHolder
            convertView
        }

        holder.title.visibility = View.VISIBLE
        holder.subtitle.visibility = View.VISIBLE
        // The title never changes with position; only the subtitle follows the selection, so
        // position 1 shows the second option string.
        holder.title.text = context.getText(R.string.fire_risk_activity_title)
        holder.subtitle.text = getItem(position)

        return view!!
    }


    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: RowViewHolder
        val view = if (convertView == null) {
            val rootView = layoutInflater.inflate(R.layout.custom_spinner_item, parent, false)
            val title = rootView.findViewById<TextView>(R.id.custom_spinner_row)
            holder = RowViewHolder(title)
            rootView.tag = holder
            rootView
        } else {
            // The cast relies on this method having stored a RowViewHolder when it inflated the
            // row.
            holder = convertView.tag as RowViewHolder
            convertView
        }

        holder.title.text = getItem(position)

        return view!!
    }

    /**
     * Holders cache the looked-up TextViews so that recycled views skip findViewById.
     */
    data class RowViewHolder(val title: TextView)
    data class HeaderViewHolder(val title: TextView, val subtitle: TextView)
}

/*
 * Shows alert notifications in a RecyclerView, picking one of two row layouts by alert type.
 * addItems replaces the whole list and redraws it. getItemViewType maps each item to a type code,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the item to the
 * holder. Occurrence rows reuse the common binding and add a location line.
 */
package pt.gov.garlanix.mobile.android.ui.alerts

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.api.model.AlertNotification
import pt.gov.garlanix.mobile.android.data.api.model.AlertType
import pt.gov.garlanix.mobile.android.util.ALERTS_DATE_FORMAT
import pt.gov.garlanix.mobile.android.util.toDate
import pt.gov.garlanix.mobile.android.util.toString

/**
 * These are view type codes. The value returned by getItemViewType comes back as the viewType
 * argument of onCreateViewHolder.
 */
private const val TYPE_COMMON = 0
private const val TYPE_OCCURRENCE = 1

class AlertsAdapter(val context: Context) : RecyclerView.Adapter<AlertsAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val listItems = arrayListOf<AlertNotification>()

    /**
     * Replaces rather than appends: the old items are dropped and every row is redrawn, so an
     * empty list clears the view.
     */
    fun addItems(items: List<AlertNotification>) {
        listItems.clear()
        listItems.addAll(items)

        notifyDataSetChanged()
    }

    /**
     * For example, an OCCURRENCE alert yields 1 and is later inflated with the localization
     * layout. Every other type yields 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when (listItems[position].type) {
            AlertType.OCCURRENCE -> TYPE_OCCURRENCE
            else -> TYPE_COMMON
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_OCCURRENCE -> {
                val view = inflater.inflate(R.layout.alerts_list_item_localization, parent, false)
                OccurrenceViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.alerts_list_item, parent, false)
                ViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(listItems[position])
    }

    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tag = view.findViewById<TextView>(R.id.tag)
        val icon = view.findViewById<ImageView>(R.id.icon)
        val datetime = view.findViewById<TextView>(R.id.datetime)
        val title = view.findViewById<TextView>(R.id.title)
        val description = view.findViewById<TextView>(R.id.description)

        open fun bind(item: AlertNotification) {
            // The raw timestamp is parsed with a date-time pattern that has no zone and is shown
            // in ALERTS_DATE_FORMAT.
            datetime.text = item.datetime.toDate("yyyy-MM-dd'T'HH:mm:ss").toString(ALERTS_DATE_FORMAT)
            tag.text = item.name
            // Types with no associated icon fall back to the dummy marker.
            icon.setImageResource(item.type.getAssociatedIcon() ?: R.drawable.dummy_marker)
            title.text = itemView.context.getString(item.type.getAssociatedResource())
            // Unread alerts get a bold title and the unread background, and read ones get plain
            // text on white. Both branches are set on every bind because holders are recycled.
            title.typeface = if (item.isRead) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
            description.text = item.occurrenceTypology
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, if (item.isRead) android.R.color.white else R.color.alert_unread_color))
        }
    }

    class OccurrenceViewHolder(view: View) : ViewHolder(view) {
        val localization = view.findViewById<TextView>(R.id.localization)

        override fun bind(item: AlertNotification) {
            super.bind(item)

            // For locality A, sub-locality B and area C, the line reads "A / B / C".
            localization.text = "${item.locality} / ${item.subLocality} / ${item.administrativeArea}"
        }
    }
}

/*
 * Shows AlertSubscription rows in a RecyclerView. OCCURRENCE items get a geoposition layout and
 * all other types get a locality layout. The adapter owns one mutable list: resetItems replaces it
 * and removeItem shrinks it. On an edit or delete tap, view holders read the item from that same
 * list by adapter position and pass it to ItemListener. The base ViewHolder binds the name and
 * type, and each subclass adds its own fields.
 */
package pt.gov.garlanix.mobile.android.ui.profile

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscription
import pt.gov.garlanix.mobile.android.data.api.model.AlertType

/**
 * View type ids: getItemViewType returns one of these, and onCreateViewHolder branches on it.
 */
internal const val TYPE_LOCALITY = 0
internal const val TYPE_GEOPOSITION = 1

class SubscriptionsAdapter(
	context: Context,
	val itemListener: ItemListener
) : RecyclerView.Adapter<SubscriptionsAdapter.ViewHolder>() {

	interface ItemListener {
		fun editItem(item: AlertSubscription)
		fun deleteItem(item: AlertSubscription)
	}

	val inflater: LayoutInflater = LayoutInflater.from(context)
	val items = ArrayList<AlertSubscription>()

	fun resetItems(items: List<AlertSubscription>) {
		this.items.clear()
		this.items.addAll(items)
		// The whole list is replaced, so every row is invalidated and rebound.
		notifyDataSetChanged()
	}

	fun removeItem(item: AlertSubscription) {
		// Matching uses AlertSubscription equality; an item not in the list gives -1, leaving the
		// list and views untouched.
		val position = items.indexOf(item)
		if (position != -1) {
			items.removeAt(position)

			// This is sent after removal, so getItemCount already matches, and only that row is
			// animated out.
			notifyItemRemoved(position)
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		// Any viewType other than TYPE_GEOPOSITION falls through to the locality layout.
		return if (viewType == TYPE_GEOPOSITION) {
			val view = inflater.inflate(R.layout.profile_area_alerts_geoposition_item, parent, false)
			GeoPositionViewHolder(view)
		} else {
			val view = inflater.inflate(R.layout.profile_area_alerts_locality_item, parent, false)
			LocalityViewHolder(view)
		}
	}

	/**
	 * For example, an OCCURRENCE item returns 1 and gets the geoposition layout; any other
	 * AlertType returns 0.
	 */
	override fun getItemViewType(position: Int): Int = when (items[position].type) {
		AlertType.OCCURRENCE -> TYPE_GEOPOSITION
		else -> TYPE_LOCALITY
	}

	override fun getItemCount(): Int = items.size

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		holder.onBind(items[position])
	}

	open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view),
		View.OnClickListener {

		val name: TextView = view.findViewById(R.id.subscription_item_name)
		val type: TextView = view.findViewById(R.id.subscription_item_type)
		private val editButton: Button = view.findViewById(R.id.subscription_item_action_edit)
		private val deleteButton: Button = view.findViewById(R.id.subscription_item_action_delete)

		init {
			// The holder is the listener for both buttons; onClick tells them apart by view id.
			editButton.setOnClickListener(this)
			deleteButton.setOnClickListener(this)
		}

		open fun onBind(item: AlertSubscription) {
			this.name.setText(item.description)
			// The type label is the string resource that the item's AlertType supplies.
			this.type.setText(itemView.context.getString(item.type.getAssociatedResource()))
		}

		override fun onClick(v: View?) {
			// A row being removed, or not yet laid out, has no adapter position and no item.
			if (adapterPosition == RecyclerView.NO_POSITION) return
			when (v?.id) {
				R.id.subscription_item_action_edit -> {
					// The item is looked up at click time, not captured at bind, so rows shifted
					// by earlier removals resolve to their current item.
					val item = items[adapterPosition]
					itemListener.editItem(item)
				}
				R.id.subscription_item_action_delete -> {
					val item = items[adapterPosition]
					itemListener.deleteItem(item)
				}
			}
		}
	}

	inner class GeoPositionViewHolder(view: View) : ViewHolder(view) {

		private val latitudeField: TextView = view.findViewById(R.id.subscription_item_latitude)
		private val longitudeField: TextView = view.findViewById(R.id.subscription_item_longitude)
		private val radiusField: TextView = view.findViewById(R.id.subscription_item_radius)

		override fun onBind(item: AlertSubscription) {
			super.onBind(item)


			val context = itemView.context

			// Each coordinate is converted with toString and inserted into its placeholder string.
			this.latitudeField.text =
				context.getString(
					R.string.profile_area_alerts_item_geoposition_latitude_placeholder,
					item.latitude.toString()
				)

			this.longitudeField.text =
				context.getString(
					R.string.profile_area_alerts_item_geoposition_longitude_placeholder,
					item.longitude.toString()
				)

			this.radiusField.text =
				context.getString(
					R.string.profile_area_alerts_item_geoposition_radius_placeholder,
					item.radius.toString()
				)
		}

	}

	inner class LocalityViewHolder(view: View) : ViewHolder(view) {

		private val localityField: TextView = view.findViewById(R.id.subscription_item_content)

		override fun onBind(item: AlertSubscription) {
			super.onBind(item)
			// Only the first locality's name is shown; a null list, entry or name leaves the field
			// empty.
			this.localityField.text = item.locality?.get(0)?.name ?: ""
		}
	}
}

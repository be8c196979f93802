/*
 * RecyclerView adapter that lists (id, name) pairs, showing only the name in each row and
 * reporting taps to a listener. setItems replaces the whole list and redraws every row. Each
 * ViewHolder registers itself as its row's click listener. On a click it looks up the pair at its
 * current adapter position, so the listener gets the id as well as the name.
 */
package pt.gov.garlanix.mobile.android.ui.profile.subscriptions

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import pt.gov.garlanix.mobile.android.R

class LocalityPickerAdapter(private val context: Context, private val listener: LocalityPickerAdapter.LocalityPickerItemListener) : RecyclerView.Adapter<LocalityPickerAdapter.ViewHolder>() {

    interface LocalityPickerItemListener {
        fun itemSelected(item: Pair<Int, String>)
    }

    private val layoutInflater = LayoutInflater.from(context)
    private val items = ArrayList<Pair<Int, String>>()

    /**
     * Clearing before adding makes each new content state replace the rows instead of appending to
     * them.
     */
    fun setItems(newItems: List<Pair<Int, String>>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.custom_spinner_item, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(items[position])
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val textView: TextView = view.findViewById(R.id.custom_spinner_row)

        init {
            view.setOnClickListener(this)
        }

        fun onBind(item: Pair<Int, String>) {
            textView.text = item.second
        }

        override fun onClick(v: View?) {
            listener.itemSelected(items[adapterPosition])
        }


    }


}

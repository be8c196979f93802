/*
 * Base RecyclerView adapter that keeps a list of items, lets callers replace, append or remove
 * them, and passes the tapped item to an optional ItemClickListener. Subclasses create and bind
 * the rows, and they must call super.onBindViewHolder so the click listener gets attached.
 */
package pt.gov.garlanix.mobile.android.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BindableRecyclerAdapter<T, VH extends BindableRecyclerAdapter.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * Replaced by reference in changeData and never copied, so the adapter and the caller share
     * the same list afterwards.
     */
    private List<T> items = new ArrayList<>();
    private final ItemClickListener<T> itemClickListener;

    public BindableRecyclerAdapter(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void changeData(List<T> items) {
        changeData(items, true);
    }

    /**
     * A null list is ignored and the old items stay. With refreshData false, the view shows
     * nothing new until refreshData is called.
     */
    public void changeData(List<T> items, boolean refreshData) {
        if (items != null) {
            this.items = items;

            if(refreshData) {
                refreshData();
            }
        }
    }

    public void addItem(T item) {
        this.items.add(item);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return this.items;
    }

    public void refreshData() {
        this.notifyDataSetChanged();
    }

    public T getItem(int index) {
        return items.get(index);
    }

    public int getPosition(T element) {
        return items.indexOf(element);
    }

    /**
     * Removes by index through the int overload of List.remove, so an index outside 0..size-1
     * throws IndexOutOfBoundsException.
     */
    public void removePosition(int i) {
        items.remove(i);
        notifyDataSetChanged();
    }

    public interface ItemClickListener<T> {
        void onItemClick(T item);
    }

    @Override
    public void onBindViewHolder(VH holder, final int correctPosition) {

        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    T item = getItem(correctPosition);
                    itemClickListener.onItemClick(item);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

}

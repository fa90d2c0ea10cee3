/*
 * Holds the caller's list as given and binds each item to a row from pb_alert_ring_item, labelled
 * by the subclass's getName. The chosen ring is kept as a name, not a position, so every row whose
 * name equals mSelectedName is marked. setListSelectable and setSelectionRingName each rebind
 * every row, so a change shows at once. A tap records the new name before the listener runs.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

/**
 * A list of rings by name with one chosen. While the list is selectable, a tapped row becomes the
 * chosen one and is passed to the click listener; while it is not, taps do nothing and no row is
 * marked.
 */
public abstract class PbRingListAdapter<T> extends RecyclerView.Adapter<PbRingListAdapter.RingHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(T bean, int pos);
    }

    protected final Context mContext;
    private final List<T> mItems;
    private OnItemClickListener<T> mListener;
    private boolean mSelectable;
    /**
     * Compared with equals against each row's name, so two rows with the same name are marked
     * together.
     */
    protected String mSelectedName = "";

    PbRingListAdapter(Context context, List<T> items) {
        mContext = context;
        mItems = items;
    }

    protected abstract String getName(T item);

    public void setItemClickListern(OnItemClickListener<T> listener) {
        mListener = listener;
    }

    public void setListSelectable(boolean selectable) {
        mSelectable = selectable;
        notifyDataSetChanged();
    }

    public void setSelectionRingName(String name) {
        mSelectedName = name;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no row is bound or fetched.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public RingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RingHolder(LayoutInflater.from(mContext).inflate(R.layout.pb_alert_ring_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RingHolder holder, int position) {
        T item = mItems.get(position);
        String name = getName(item);
        holder.name.setText(name);
        PbThemeManager.getInstance().setTextColor(holder.name, "c_1_7");
        // INVISIBLE rather than GONE keeps the check's space, so names do not shift when the mark
        // moves.
        holder.check.setVisibility(mSelectable && name.equals(mSelectedName) ? View.VISIBLE : View.INVISIBLE);
        // Rows stay drawn while not selectable but are dimmed to 40% opacity.
        holder.itemView.setAlpha(mSelectable ? 1f : 0.4f);
        holder.itemView.setOnClickListener(v -> {
            if (mSelectable) {
                // Read before setSelectionRingName, because its notifyDataSetChanged makes
                // getAdapterPosition return NO_POSITION until the next layout.
                int pos = holder.getAdapterPosition();
                setSelectionRingName(name);
                // The item passed is the one captured when this row was bound.
                mListener.onItemClick(item, pos);
            }
        });
    }

    static class RingHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView check;

        RingHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.alert_ring_item_name);
            check = (TextView) itemView.findViewById(R.id.alert_ring_item_check);
        }
    }
}

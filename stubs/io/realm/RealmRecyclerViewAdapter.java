package io.realm;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for io.realm:android-adapters (not served), over the Realm stand-in (see RealmStore): a
 * RecyclerView adapter over a Realm collection. With autoUpdate, a commit that changes the
 * collection refreshes the rows.
 */
public abstract class RealmRecyclerViewAdapter<T, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    @Nullable
    private final OrderedRealmCollection<T> data;

    public RealmRecyclerViewAdapter(@Nullable OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.data = data;
        if (autoUpdate && data instanceof RealmResults) {
            ((RealmResults<T>) data).addChangeListener(results -> notifyDataSetChanged());
        }
    }

    @Override
    public int getItemCount() {
        return data != null && data.isValid() ? data.size() : 0;
    }

    @Nullable
    public T getItem(int index) {
        return data != null && data.isValid() && index >= 0 && index < data.size() ? data.get(index) : null;
    }

    @Nullable
    public OrderedRealmCollection<T> getData() {
        return data;
    }
}

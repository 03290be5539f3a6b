/*
 * Filters a list so that typed text matches items regardless of case and accents. The constructor
 * copies the given items twice: allItems stays fixed as the source for every search, and
 * shownItems is swapped for each filter result. getCount and getItem read shownItems, so rows
 * follow the latest filter rather than the parent ArrayAdapter's own storage. Search text and each
 * item's toString() both pass through normalize before the substring test.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DataHandler;

/**
 * ArrayAdapter whose filter keeps the items whose toString() contains the typed text, ignoring
 * case and Vietnamese accents. getItem returns the item itself, so the caller can cast it back.
 */
public class NoAccentArrayAdapter<T> extends ArrayAdapter<T> {

    private final List<T> allItems;
    private List<T> shownItems;
    private Filter filter;

    public NoAccentArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        this.allItems = new ArrayList<>(objects);
        this.shownItems = new ArrayList<>(objects);
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public T getItem(int position) {
        return shownItems.get(position);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // The filter is created on first request and then reused, so every caller shares one
        // instance.
        if (filter == null) {
            filter = new NoAccentFilter();
        }
        return filter;
    }

    private static String normalize(String text) {
        // Lowercasing comes first, so the same text is compared for both sides before accents are
        // stripped.
        return DataHandler.removeDiacriticalMarks(text.toLowerCase());
    }

    private class NoAccentFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<T> matches = new ArrayList<>();
            // A null or blank constraint becomes an empty query, which keeps every item, null
            // items included.
            String query = constraint == null ? "" : normalize(constraint.toString().trim());
            for (T item : allItems) {
                // Null items can only match the empty query. For example, query "ha noi" matches
                // an item whose toString() is "Hà Nội".
                if (query.isEmpty() || (item != null && normalize(item.toString()).contains(query))) {
                    matches.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs performFiltering on a worker thread and this method on the UI thread, so
            // shownItems is only replaced here.
            shownItems = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // With no matches the views are invalidated rather than just refreshed.
                notifyDataSetInvalidated();
            }
        }
    }
}

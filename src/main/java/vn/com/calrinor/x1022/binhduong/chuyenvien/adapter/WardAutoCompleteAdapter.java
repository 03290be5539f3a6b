/*
 * Backs an auto-complete text field with a list of wards, showing each ward's name and narrowing
 * the list as the user types. The adapter displays the list passed to the constructor and rewrites
 * it during filtering. A shallow copy taken at construction stays as the full set that every
 * search runs against. The filter scans that copy on a worker thread, then swaps the matches into
 * the displayed list on the UI thread.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ward;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DataHandler;

public class WardAutoCompleteAdapter extends ArrayAdapter<Ward> implements Filterable {

    private ArrayList<Ward> items;
    private ArrayList<Ward> itemsAll;
    private ArrayList<Ward> suggestions;
    private int viewResourceId;

    public WardAutoCompleteAdapter(Context context, int textViewResourceId, ArrayList<Ward> wards) {
        super(context, textViewResourceId, wards);
        this.items = wards;
        // The clone is needed because clear() and add() in publishResults act on the same list
        // that ArrayAdapter holds and that items points to; without the copy, later searches would
        // only see earlier matches.
        this.itemsAll = (ArrayList<Ward>) wards.clone();
        this.suggestions = new ArrayList<Ward>();
        this.viewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(viewResourceId, null);
        }
        // Reads the displayed list, so positions follow the current filtered matches rather than
        // the full set.
        Ward ward = items.get(position);
        if (ward != null) {
            TextView nameLabel = (TextView) v.findViewById(android.R.id.text1);
            if (nameLabel != null) {
                nameLabel.setText(ward.getName());
            }
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        // Makes the text field show the chosen ward's name rather than the Ward object's toString.
        @Override
        public String convertResultToString(Object resultValue) {
            return ((Ward) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // A new list each pass, so the one being published is never changed under it.
                suggestions = new ArrayList<Ward>();
                for (Ward ward : itemsAll) {
                    // Both the name and the typed text are lowercased and passed through the same
                    // DataHandler step, then compared with contains, so a match may start anywhere
                    // in the name, not only at its beginning.
                    if (DataHandler.removeDiacriticalMarks(ward.getName().toLowerCase()).contains(DataHandler.removeDiacriticalMarks(constraint.toString().toLowerCase()))) {
                        suggestions.add(ward);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint gives count 0, so publishResults leaves the displayed list
                // untouched.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Ward> filteredList = (ArrayList<Ward>) results.values;
            // With no matches the previous list stays shown; only a non-empty result replaces it.
            if (results.count > 0) {
                clear();
                for (Ward c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };
}

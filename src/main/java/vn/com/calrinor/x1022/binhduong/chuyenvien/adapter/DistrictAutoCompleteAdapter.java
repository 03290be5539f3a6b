/*
 * Supplies district suggestions for an auto-complete field, matching the typed text anywhere
 * inside district names. The full list is cloned once into itemsAll at construction, and each
 * filter pass searches that copy and, in publishResults, replaces the shown contents with the
 * matches. Because items is the same list handed to ArrayAdapter, clear and add in publishResults
 * change the list that getView reads.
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

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.District;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DataHandler;

public class DistrictAutoCompleteAdapter extends ArrayAdapter<District> implements Filterable {

    private ArrayList<District> items;
    /**
     * Shallow copy taken at construction, so every pass searches all districts even after the
     * shown list has been narrowed; districts added to items later are not in it.
     */
    private ArrayList<District> itemsAll;
    private ArrayList<District> suggestions;

    private int viewResourceId;

    public DistrictAutoCompleteAdapter(Context context, int viewResourceId, ArrayList<District> items) {
        super(context, viewResourceId, items);
        this.items = items;
        this.itemsAll = (ArrayList<District>) items.clone();
        this.suggestions = new ArrayList<>();
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(this.viewResourceId, null);
        }
        District p = items.get(position);
        if (p != null) {
            TextView text1 = view.findViewById(android.R.id.text1);
            if (text1 != null) {
                text1.setText(p.getName());
            }
        }
        return view;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // The picked district's name is the text the field shows after a selection.
            return ((District) (resultValue)).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                suggestions = new ArrayList<>();
                for (District district : itemsAll) {
                    // Both the name and the query are lowercased and passed through
                    // DataHandler.removeDiacriticalMarks before a substring test, so a query "an"
                    // matches any name containing "an" after that step.
                    String text = DataHandler.removeDiacriticalMarks(district.getName().toLowerCase());
                    String query = DataHandler.removeDiacriticalMarks(constraint.toString().toLowerCase());
                    if (text.contains(query)) {
                        suggestions.add(district);
                    }
                }
                FilterResults filterResults = new FilterResults();
                // results.values is this pass's own list: the next pass fills a new one, so the
                // list being published is never changed under it.
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields count 0, which publishResults treats as no change.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<District> filteredList = (ArrayList<District>) results.values;
            // With no matches the previous suggestions stay on screen.
            if(results.count > 0) {
                clear();
                for (District p : filteredList) {
                    add(p);
                }
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }
}

/*
 * Shows a list of Supply records in a RecyclerView, each row giving name, origin and unit, and
 * narrows that list by a text query. Two lists are kept: supplies is what the rows show and what
 * the edit methods change, while originalSupplies is the base that ItemFilter searches; a filter
 * result replaces supplies when it is published. Row taps go to a listener held in a static field.
 * The adapter is Parcelable and carries both lists.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Supply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DataHandler;

public class SupplyAdapter extends RecyclerView.Adapter<SupplyAdapter.ViewHolder> implements Parcelable, Filterable {

    private LayoutInflater inflater;
    /**
     * Rows are bound from this list; once ItemFilter publishes a result it holds the filtered
     * list, and from then on addItem, deleteItem and setItems change only that filtered list.
     */
    private List<Supply> supplies = new ArrayList<Supply>();
    private List<Supply> originalSupplies = new ArrayList<>();
    private Context mContext;
    private ItemFilter mFilter = new ItemFilter();

    /**
     * Static, so the listener set last through any SupplyAdapter instance serves the clicks of
     * every instance's rows.
     */
    private static SupplyAdapterClickListener supplyAdapterClickListener;
    public interface SupplyAdapterClickListener {
        void onItemClick(int position, View v);
    }

    public SupplyAdapter(Context context, List<Supply> supplyList) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        // Both fields point to the same caller's list here, so edits made through addItem or
        // deleteItem also reach originalSupplies until a filter result is published.
        this.supplies = supplyList;
        this.originalSupplies = supplyList;
    }

    private SupplyAdapter(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<SupplyAdapter> CREATOR = new Creator<SupplyAdapter>() {
        @Override
        public SupplyAdapter createFromParcel(Parcel in) {
            return new SupplyAdapter(in);
        }

        @Override
        public SupplyAdapter[] newArray(int size) {
            return new SupplyAdapter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The two lists are written in a fixed order that readFromParcel must read back in the same
     * order; the context and inflater are not part of the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(supplies);
        dest.writeTypedList(originalSupplies);

    }

    private void readFromParcel(Parcel in) {
        if(this.supplies == null){
            this.supplies = new ArrayList<>();
        }
        // readTypedList fills the existing list in place with the entries written first by
        // writeToParcel.
        in.readTypedList(this.supplies, Supply.CREATOR);

        if(this.originalSupplies == null){
            this.originalSupplies = new ArrayList<>();
        }
        in.readTypedList(this.originalSupplies, Supply.CREATOR);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemView;
        private TextView supplyNameView, supplyUnitView, supplyOriginView;

        public ViewHolder(View v) {
            super(v);
            itemView = v;
            supplyNameView = (TextView) itemView.findViewById(R.id.supply_name_view);
            supplyOriginView = (TextView) itemView.findViewById(R.id.supply_origin_view);
            supplyUnitView = (TextView) itemView.findViewById(R.id.supply_unit_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while adapter changes are
            // pending, and that value is passed on unchanged.
            supplyAdapterClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public void setOnItemClickListener(SupplyAdapterClickListener supplyAdapterClickListener) {
        SupplyAdapter.supplyAdapterClickListener = supplyAdapterClickListener;
    }

    @Override
    public SupplyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_supply, parent, false);

        return new SupplyAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SupplyAdapter.ViewHolder holder, int position) {
        Supply sup = supplies.get(position);
        holder.supplyNameView.setText(sup.getName());
        holder.supplyOriginView.setText(sup.getOrigin());
        holder.supplyUnitView.setText(sup.getUnit());
    }

    @Override
    public void onViewDetachedFromWindow(SupplyAdapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return supplies.size();
    }

    public void addItem(Supply supply, int position){
        supplies.add(position, supply);
        notifyItemInserted(position);
    }

    public void deleteItem(int position){
        supplies.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The loop stops right after the removal, because continuing a for-each over a list that was
     * just changed would throw ConcurrentModificationException; only the first matching supply is
     * removed.
     */
    public void deleteItemById(int id){
        for(Supply supply : supplies){
            if(id == supply.getId_supply()){
                deleteItem(supplies.indexOf(supply));
                break;
            }
        }
    }

    /**
     * Appends to the current list rather than replacing it; call clearItems first to replace the
     * content.
     */
    public void setItems(List<Supply> supplyList){
        supplies.addAll(supplyList);
        notifyDataSetChanged();
    }

    public void clearItems(){
        supplies.clear();
        notifyDataSetChanged();
    }

    public Supply getItem(int position){
        return supplies.get(position);
    }

    public Supply getItemById(int id){
        if(supplies != null && supplies.size() > 0){
            for(Supply supply : supplies){
                // getId_supply is compared with equals here, so the int id is boxed for the test;
                // no match, or an empty list, returns null.
                if(supply.getId_supply().equals(id)){
                    return supply;
                }
            }
        }
        return null;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The match is a substring test between the name and the query, both lower-cased and
            // passed through DataHandler.removeDiacriticalMarks, so letter case alone does not
            // block a match.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Filtering always starts from originalSupplies rather than the list shown now, so a
            // new query can widen the result as well as narrow it.
            final int count = originalSupplies.size();
            final ArrayList<Supply> nlist = new ArrayList<>(count);

            Supply supply;

            if(filterString != null){
                for (int i = 0; i < count; i++) {
                    supply = originalSupplies.get(i);
                    if (DataHandler.removeDiacriticalMarks(supply.getName()).toLowerCase().contains(DataHandler.removeDiacriticalMarks(filterString)))
                        nlist.add(supply);
                }
            }
            else{
                nlist.addAll(originalSupplies);
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android runs publishResults on the main thread after performFiltering finishes on a
            // worker thread, so the shown list is swapped only here, followed by a full refresh.
            supplies = (ArrayList<Supply>)results.values;
            notifyDataSetChanged();
        }
    }
}

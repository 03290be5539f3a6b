/*
 * Backs a RecyclerView list of employees chosen for assignment, with a remove button on each row
 * that reports the row's position to a RemoveClickListener. An empty list is shown as one
 * placeholder Employee whose user id is "-1", built from a string resource and kept at index 0,
 * and every row with that id hides its remove button. The add, delete, set and clear methods edit
 * the shared items list and then insert or drop the placeholder, so callers should change rows
 * through them rather than through getItems.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Employee;

public class AssignEmployeeAdapter extends RecyclerView.Adapter<AssignEmployeeAdapter.ViewHolder> {

    private List<Employee> items;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Read at bind time, so set it before rows are bound; rows bound while it is null get no click
     * handler.
     */
    private RemoveClickListener removeClickListener;

    public AssignEmployeeAdapter(Context context, List<Employee> items){
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView nameView;
        private View removeButton;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView          = (TextView) itemView.findViewById(R.id.nameView);
            removeButton      = itemView.findViewById(R.id.removeButton);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_assign_employee, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Employee employee = items.get(position);
        holder.nameView.setText(employee.getFullname());
        // "-1" marks the placeholder row, which cannot be removed.
        if(!employee.getUserId().equals("-1")){
            if (removeClickListener != null) {
                holder.removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getAdapterPosition is read when the click happens, so the
                                // position stays right after rows above it are inserted or
                                // removed.
                                removeClickListener.onButtonClick(holder.getAdapterPosition(), v);
                            }
                        });
                }
                holder.removeButton.setVisibility(View.VISIBLE);
        }else {
            // Holders are recycled, so a listener left from a real employee has to be cleared
            // before the holder shows the placeholder.
            holder.removeButton.setOnClickListener(null);
            holder.removeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return  items.size();
    }

    public int getRealItemCount() {
        // The placeholder is not a real employee: three rows including a placeholder give 2, three
        // without one give 3.
        return null == getPlaceHolder() ? items.size() : items.size()-1;
    }

    public void addItem(Employee item, int position){
        // Dropping the placeholder first means position counts real rows only; on a list holding
        // just the placeholder, addItem(e, 0) removes it and e becomes row 0.
        togglePlaceHolder(false);
        items.add(position, item);
        this.notifyItemInserted(position);
    }

    public void deleteItem(int position){
        items.remove(position);
        this.notifyItemRemoved(position);
        // When the last row goes, a placeholder takes its place at index 0.
        togglePlaceHolder(items.size() <= 0);
    }

    public void deleteItemById(String id){
        for(Employee employee : items){
            if(employee.getUserId().equals(id)){
                // indexOf finds the first element equal to this employee, which deleteItem then
                // removes and announces.
                deleteItem(items.indexOf(employee));
                break;
            }
        }
        // deleteItem already put the placeholder back, so only a list left empty gets one here.
        if (items.size() <= 0) {
            togglePlaceHolder(true);
        }
    }

    public void setItems(List<Employee> items){
        // The placeholder goes only when rows come to take its place.
        if (items.size() > 0) {
            togglePlaceHolder(false);
        }
        // Appends to the current list instead of replacing it.
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public List<Employee> getItems(){
        return this.items;
    }

    public void clearItems(){
        this.items.clear();
        this.notifyDataSetChanged();
        togglePlaceHolder(true);
    }

    public Employee getItem(int position){
        return this.items.get(position);
    }

    public Employee getItemById(String id){
        if(this.items != null && this.items.size() > 0){
            for(Employee employee : items){
                if(employee.getUserId().equals(id))
                    return employee;
            }
        }
        // null when no row has that user id or the list is empty.
        return null;
    }

    public void togglePlaceHolder(boolean isEmpty){
        if(isEmpty){
            // Inserts a fresh placeholder at index 0 without looking for one already in the list.
            addPlaceHolder();
        }else{
            removePlaceHolder();
        }
    }

    private Employee placeHolder(){
        // Both name fields carry the no-information text, so the row reads as empty.
        return new Employee("-1", mContext.getString(R.string.no_information_available), mContext.getString(R.string.no_information_available), "0");
    }
    
    private Employee getPlaceHolder(){
        for(Employee employee : this.items){
            if(employee.getUserId().equals("-1"))
                return employee;
        }
        return null;
    }

    private void addPlaceHolder(){
        Employee employee = placeHolder();
        items.add(0, employee);
        this.notifyItemInserted(0);
    }

    /**
     * Removes only the first row with id "-1" and does nothing when none is present; break follows
     * the removal, so the loop never walks on over the changed list.
     */
    private void removePlaceHolder(){
        int position = 0;
        for(Employee employee : this.items){
            if(employee.getUserId().equals("-1")){
                items.remove(position);
                this.notifyItemRemoved(position);
                break;
            }
            position++;
        }
    }

    public void setRemoveClickListener(RemoveClickListener c) {
        removeClickListener = c;
    }

    public interface RemoveClickListener {
        void onButtonClick(int position, View view);
    }
}

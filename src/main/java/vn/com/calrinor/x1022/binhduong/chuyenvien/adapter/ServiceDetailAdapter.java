/*
 * Shows a flat list of service detail labels, one TextView per row, and ServiceAdapter places one
 * of these in each of its rows. The list passed in is kept by reference, so setData and both
 * addItem methods change the caller's list too. A null entry is bound without setting any text.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceDetail;

public class ServiceDetailAdapter extends RecyclerView.Adapter<ServiceDetailAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView serviceDetailNameView;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            this.serviceDetailNameView = this.itemView.findViewById(R.id.serviceDetailNameView);
        }
    }

    private List<ServiceDetail> items = new ArrayList<>();
    private Context mContext;

    public ServiceDetailAdapter(List<ServiceDetail> serviceDetails, Context mContext) {
        this.items = serviceDetails;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.adapter_service_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ServiceDetail serviceDetail = items.get(position);
        if(serviceDetail != null){
            holder.serviceDetailNameView.setText(serviceDetail.getLabel());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends to the current list; nothing is cleared first.
     */
    public void setData(List<ServiceDetail> serviceDetails) {
        this.items.addAll(serviceDetails);
        notifyDataSetChanged();
    }

    /**
     * Inserts at the top, pushing the existing rows down by one.
     */
    public void addItem(ServiceDetail serviceDetail) {
        this.items.add(0, serviceDetail);
        notifyItemInserted(0);
    }

    /**
     * position must be from 0 to size inclusive, or the list throws IndexOutOfBoundsException.
     */
    public void addItem(ServiceDetail serviceDetail, int position) {
        this.items.add(position, serviceDetail);
        notifyItemInserted(position);
    }

    /**
     * An out-of-range position prints the stack trace and returns null.
     */
    public ServiceDetail getItem(int position) {
        ServiceDetail item = null;
        try {
            item = this.items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public List<ServiceDetail> getItems() {
        return this.items;
    }
}

/*
 * Lists services, each row showing the service label above a nested RecyclerView of its details.
 * onBindViewHolder gives every row a new LinearLayoutManager and a new ServiceDetailAdapter over a
 * copy of that service's detail list, so the inner lists share no list with each other or with the
 * Service objects. The outer list is the caller's own list, shared by reference, so setData and
 * addItem change it too.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Service;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceDetail;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView serviceNameView;
        private RecyclerView serviceDetailView;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            this.serviceNameView = this.itemView.findViewById(R.id.serviceNameView);
            this.serviceDetailView = this.itemView.findViewById(R.id.serviceDetailView);
        }
    }

    private List<Service> items = new ArrayList<>();
    private Context mContext;

    public ServiceAdapter(List<Service> services, Context mContext) {
        this.items = services;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.adapter_service, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Service service = items.get(position);
        // With nested scrolling off, the inner list does not scroll by itself and moves with the
        // outer list instead.
        holder.serviceDetailView.setNestedScrollingEnabled(false);
        holder.serviceDetailView.setLayoutManager(new LinearLayoutManager(mContext));
        if(service != null){
            holder.serviceNameView.setText(service.getLabel());
            // The copy means items added through the detail adapter do not change the Service's
            // own list.
            List<ServiceDetail> serviceDetails = new ArrayList<>(service.getServiceDetails());
            // Both branches build a detail adapter, so a service with no details still gets an
            // empty one in place of whatever the recycled row showed.
            if(serviceDetails.size() > 0) {
                ServiceDetailAdapter serviceDetailAdapter = new ServiceDetailAdapter(serviceDetails, mContext);
                holder.serviceDetailView.setAdapter(serviceDetailAdapter);
            } else {
                ServiceDetailAdapter serviceDetailAdapter = new ServiceDetailAdapter(new ArrayList<ServiceDetail>(), mContext);
                holder.serviceDetailView.setAdapter(serviceDetailAdapter);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends rather than replaces, then redraws the whole list.
     */
    public void setData(List<Service> services) {
        this.items.addAll(services);
        notifyDataSetChanged();
    }

    /**
     * Inserts at the top, so the existing rows shift down by one.
     */
    public void addItem(Service service) {
        this.items.add(0, service);
        notifyItemInserted(0);
    }

    public void addItem(Service service, int position) {
        this.items.add(position, service);
        notifyItemInserted(position);
    }

    /**
     * An out-of-range position is caught and printed, and null is returned.
     */
    public Service getItem(int position) {
        Service item = null;
        try {
            item = this.items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public List<Service> getItems() {
        return this.items;
    }

}

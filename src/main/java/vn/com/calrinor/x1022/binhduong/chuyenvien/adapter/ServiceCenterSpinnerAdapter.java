/*
 * Backs a spinner of service centers whose first entry is a disabled placeholder prompt. The
 * constructor and setItems both insert that placeholder at index 0 of the list they are given,
 * which changes the caller's list. getCount and getItem read that list rather than the one handed
 * to ArrayAdapter. The closed view and the drop-down rows both come from getCustomView, which
 * shows the placeholder in gray.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceCenter1022;

public class ServiceCenterSpinnerAdapter extends ArrayAdapter<ServiceCenter1022> {
    private LayoutInflater inflater = null;
    private List<ServiceCenter1022> items = new ArrayList<>();
    private Context mContext;

    public ServiceCenterSpinnerAdapter(Context context, int resource, List<ServiceCenter1022> items) {
        super(context, resource, items);
        this.items = items;
        this.mContext = context;
        inflater =  LayoutInflater.from(context);

        // The list must allow adding; a fixed-size list throws UnsupportedOperationException here.
        this.items.add(0, getPlaceHolder());
    }

    public List<ServiceCenter1022> getItems() {
        return this.items;
    }

    public void setItems(List<ServiceCenter1022> serviceCenters) {
        // Swaps in a new list reference, so the list given to the constructor no longer backs the
        // spinner.
        this.items = serviceCenters;
        this.items.add(0, getPlaceHolder());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ServiceCenter1022 getItem(int position){
        return items.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public boolean isEnabled(int position) { /************* disable first item ***********/
        return (position != 0);
    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        View row = inflater.inflate(R.layout.spinner_service_center, parent, false);
        TextView serviceCenterView = row.findViewById(R.id.serviceCenterView);
        String placeHolder = mContext.getString(R.string.select_service_center);
        // A null entry shows the placeholder prompt text instead of a name.
        serviceCenterView.setText(items.get(position) != null ? items.get(position).getName() : placeHolder);
        if(position == 0){
            serviceCenterView.setTextColor(Color.GRAY);
        } else {
            serviceCenterView.setTextColor(Color.DKGRAY);
        }

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private ServiceCenter1022 getPlaceHolder() {
        // This built-in text is used only when mContext is null; otherwise the string resource is
        // used. The placeholder's id is "-1".
        String select_service_center = "Chọn đầu mối tiếp nhận"; // default
        if(mContext != null) {
            select_service_center = mContext.getString(R.string.select_service_center);
        }

        return new ServiceCenter1022(String.valueOf(-1), null, select_service_center,
                null, null, null, null, null,
                null, null, null, null, null,
                null, null, null, null,
                null, null, null, null,
                null, null, null);

    }

}

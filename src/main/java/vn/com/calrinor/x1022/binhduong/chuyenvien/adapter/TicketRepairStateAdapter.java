/*
 * Feeds TicketRepairState names into a spinner, using the spinner_ticket_status layout both for
 * the selected view and for the drop-down rows.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRepairState;

public class TicketRepairStateAdapter extends ArrayAdapter<TicketRepairState>{

    private LayoutInflater inflater;
    /**
     * getCount and getItem read this field rather than the list held by ArrayAdapter, so after
     * setTicketStatuses swaps the reference the spinner shows the new list.
     */
    private List<TicketRepairState> ticketStatuses = new ArrayList<TicketRepairState>();
    private Context mContext;

    public TicketRepairStateAdapter(Context context, int android_viewID, List<TicketRepairState> objects) {
        super(context, android_viewID, objects);
        this.ticketStatuses = objects;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public List<TicketRepairState> getTicketStatuses(){
        return this.ticketStatuses;
    }

    public void setTicketStatuses(List<TicketRepairState> ticketRepairStates){
        this.ticketStatuses = ticketRepairStates;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ticketStatuses.size();
    }

    @Override
    public TicketRepairState getItem(int i) {
        return ticketStatuses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    /**
     * Inflates a new row on every call and fills spinner_status_view with the state's name;
     * getView and getDropDownView both route here, so both render the same way.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View row = inflater.inflate(R.layout.spinner_ticket_status, parent, false);

        TextView statusView = (TextView) row.findViewById(R.id.spinner_status_view);

        statusView.setText(ticketStatuses.get(position).getName());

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
}

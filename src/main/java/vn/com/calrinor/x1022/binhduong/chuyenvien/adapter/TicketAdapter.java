/*
 * Displays TicketContent records as RecyclerView rows, showing content, level, address, shop and
 * customer labels, an optional deadline, a coloured ticket-type badge and an id-plus-age line.
 * Binding also sets a bold typeface for unread tickets and a normal one for read tickets, and
 * derives an urgency level from the deadline. The list can be appended to, cleared and pruned by
 * ticket id, each step followed by the matching RecyclerView notification. Clicks go through a
 * listener kept in a static field, and only the ticket list is carried when the adapter is
 * parcelled.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.RelativeTimeHandler;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.ViewHolder> implements Parcelable {

    /**
     * Static, so the listener set last through any TicketAdapter instance receives clicks from the
     * rows of all instances.
     */
    private static TicketAdapterClickListener ticketAdapterClickListener;
    public interface TicketAdapterClickListener {
        void onItemClick(int position, View v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemView;
        private TextView
                locationNameTextView, customerNameTextView,
                contentTextView, locationFullAddressTextView,
                dateTextView, ticketLevelView, mTicketTypeView,
                mTicketDeadlineView;
        private LinearLayout backgroundView, mTicketTypeColorView;

        ViewHolder(View v) {
            super(v);
            itemView = v;
            backgroundView = (LinearLayout) itemView.findViewById(R.id.ticket_background_view);
            locationNameTextView = (TextView) itemView.findViewById(R.id.ticket_shop_name_view);
            customerNameTextView = (TextView) itemView.findViewById(R.id.ticket_customer_name_view);
            contentTextView = (TextView) itemView.findViewById(R.id.ticket_content_view);
            ticketLevelView = (TextView) itemView.findViewById(R.id.ticket_level_view);
            locationFullAddressTextView = (TextView) itemView.findViewById(R.id.ticket_address_view);
            dateTextView = (TextView) itemView.findViewById(R.id.ticket_date_view);
            mTicketTypeView =  (TextView) itemView.findViewById(R.id.ticket_type_view);
            mTicketDeadlineView = (TextView) itemView.findViewById(R.id.ticket_deadline_view);
            mTicketTypeColorView = (LinearLayout) itemView.findViewById(R.id.ticket_type_color_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION while adapter changes are
            // pending, and that value reaches the listener unchanged.
            ticketAdapterClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    private LayoutInflater inflater;
    private Context mContext;
    private ImageLoader imageLoader;

    private List<TicketContent> ticketContents = new ArrayList<>();

    public TicketAdapter(Context context, List<TicketContent> ticket, ImageLoader loader) {
        // The caller's list is kept by reference, not copied, so adds, removals and clears made
        // here also show up in the caller's list.
        this.ticketContents = ticket;
        this.imageLoader = loader;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    private TicketAdapter(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<TicketAdapter> CREATOR = new Creator<TicketAdapter>() {
        @Override
        public TicketAdapter createFromParcel(Parcel in) {
            return new TicketAdapter(in);
        }

        @Override
        public TicketAdapter[] newArray(int size) {
            return new TicketAdapter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only ticketContents is written; the context, inflater and image loader are not part of
        // the parcel.
        dest.writeTypedList(this.ticketContents);
    }

    private void readFromParcel(Parcel in) {
        if (this.ticketContents == null) {
            this.ticketContents = new ArrayList<>();
        }
        // readTypedList fills the existing list in place using TicketContent.CREATOR.
        in.readTypedList(this.ticketContents, TicketContent.CREATOR);
    }

    public void setOnItemClickListener(TicketAdapterClickListener ticketAdapterClickListener) {
        TicketAdapter.ticketAdapterClickListener = ticketAdapterClickListener;
    }

    @NonNull
    @Override
    public TicketAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_ticket, parent, false);

        return new TicketAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TicketAdapter.ViewHolder holder, int position) {

        TicketContent ticket = ticketContents.get(position);

        if(ticket != null){
            holder.contentTextView.setText(ticket.getContent());
            holder.ticketLevelView.setText("Cấp độ: "+ ticket.getTicket_level());
            holder.locationFullAddressTextView.setText(ticket.getLocation_full_address());
            // Shop and customer labels join a short prompt string resource, a space and the name
            // passed through AppUtil.handleNullOrEmptyDataForDisplay.
            String locationTitle = mContext.getString(R.string.prompt_shop_name_in_short) +
                    " " + AppUtil.handleNullOrEmptyDataForDisplay(ticket.getLocation_name());
            holder.locationNameTextView.setText(locationTitle);
            String customerName = mContext.getString(R.string.prompt_customer_name_in_short) +
                    " " + AppUtil.handleNullOrEmptyDataForDisplay(ticket.getCustomer_name());
            holder.customerNameTextView.setText(customerName);

            // A deadline counts as present only if it is non-null, not blank after trimming, and
            // not the text "null" in any letter case; the else branch clears and hides the view
            // because a recycled holder keeps the previous row's deadline otherwise.
            if (ticket.getDeadline() != null
                    && !ticket.getDeadline().trim().equals("")
                    && !ticket.getDeadline().toLowerCase().equals("null")) {
                // The server date-time is converted by AppUtil and then inserted into the
                // R.string.deadline_w_params format.
                String deadline = AppUtil.parseServerDateTimeToReadableFormat(ticket.getDeadline());
                String deadlineText = mContext.getString(R.string.deadline_w_params, deadline);
                holder.mTicketDeadlineView.setText(deadlineText);
                holder.mTicketDeadlineView.setVisibility(View.VISIBLE);
            } else {
                holder.mTicketDeadlineView.setText("");
                holder.mTicketDeadlineView.setVisibility(View.GONE);
            }

            checkUrgentLevel(ticket, holder);

            holder.mTicketTypeView.setText(ticket.getTicket_type_name());
            // Color.parseColor throws IllegalArgumentException for strings it cannot read, so the
            // ticket-type text and background colours must be forms it accepts, such as "#RRGGBB".
            holder.mTicketTypeView.setTextColor(Color.parseColor(ticket.getTicket_type_text_color()));
            // A new drawable is built on each bind with a 50 px corner radius and a 1 px stroke in
            // the fill colour, so the badge is rounded and shows no separate border colour.
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor(ticket.getTicket_type_background_color()));
            shape.setCornerRadius(50);
            shape.setStroke(1, Color.parseColor(ticket.getTicket_type_background_color()));
            holder.mTicketTypeColorView.setBackground(shape);

            // For example, ticket id "42" with an assigned date gives "#42 - " followed by the
            // RelativeTimeHandler span; when the date is null or the text "null" the line is just
            // "#42".
            String dateAssigned = "#" + ticket.getTicket_id();

            String assignedDate = ticket.getAssigned_date();
            if (assignedDate != null && !assignedDate.equals("null")) {
                String relativeTimeSpanStr = RelativeTimeHandler.getAbbreviatedTimeSpan(assignedDate);
                dateAssigned += " - " + relativeTimeSpanStr;
            }
            holder.dateTextView.setText(dateAssigned);

            // Both branches set a typeface explicitly, since a recycled holder may still carry the
            // bold or normal style of its previous ticket.
            if(ticket.getIs_read() == AppConstant.STATUS_READ){
                setTicketItemViewStyle(true, holder);
            }else{
                setTicketItemViewStyle(false, holder);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull TicketAdapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return ticketContents.size();
    }

    public void addItem(TicketContent ticketContent, int position){
        ticketContents.add(position, ticketContent);
        notifyItemInserted(position);
    }

    private void deleteItem(int position){
        ticketContents.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * id must be non-null; the loop breaks right after removing the first match, because a
     * for-each over a list that was just changed would throw ConcurrentModificationException on
     * the next step.
     */
    public void deleteItemById(String id){
        for(TicketContent ticketContent : ticketContents){
            if(id.equals(ticketContent.getTicket_id())){
                deleteItem(ticketContents.indexOf(ticketContent));
                break;
            }
        }
    }

    /**
     * Appends to the existing list rather than replacing it; call clearTicket first to replace the
     * content.
     */
    public void setTicket(List<TicketContent> ticketContentList){
        ticketContents.addAll(ticketContentList);
        notifyDataSetChanged();
    }

    public void clearTicket(){
        ticketContents.clear();
        notifyDataSetChanged();
    }

    public TicketContent getItem(int position){
        return ticketContents.get(position);
    }

    public TicketContent getItemById(String id){
        if(ticketContents != null && ticketContents.size() > 0){
            for(TicketContent ticketContent : ticketContents){
                // Every entry must have a non-null ticket id, since equals is called on it; null
                // is returned when no entry matches or the list is empty.
                if(ticketContent.getTicket_id().equals(id)){
                    return ticketContent;
                }
            }
        }
        return null;
    }

    /**
     * Looks up each listed view by id within the row, skips ids the layout lacks, and applies
     * NORMAL for read or BOLD for unread through setTypeface(null, style), which keeps the default
     * font family.
     */
    private void setTicketItemViewStyle(boolean read, ViewHolder holder) {
        int[] views = new int[] {
                R.id.ticket_content_view,
                R.id.ticket_address_view,
                R.id.ticket_level_view,
                R.id.ticket_shop_name_view,
                R.id.ticket_customer_name_view,
                R.id.ticket_deadline_view
        };

        if (read) {
            for (int i : views) {
                TextView tv = (TextView) holder.itemView.findViewById(i);
                if (tv != null) {
                    tv.setTypeface(null, Typeface.NORMAL);
                }
            }
        } else {
            for (int i : views) {
                TextView tv = (TextView) holder.itemView.findViewById(i);
                if (tv != null) {
                    tv.setTypeface(null, Typeface.BOLD);
                }
            }
        }
    }

    /**
     * Starts at level 1 and raises it to 3 only when the deadline, parsed with the server
     * date-time pattern in Locale.US, lies before the current time. A missing deadline, or a
     * ParseException whose trace is printed, leaves level 1. For example, a deadline one hour ago
     * gives 3 and one an hour ahead gives 1. The resulting level is handed to setUrgentLayout with
     * the holder.
     */
    private void checkUrgentLevel(TicketContent ticketContent, ViewHolder holder) {
        int urgentLevel = 1;
        String deadline = ticketContent.getDeadline();
        if (deadline != null && !deadline.equals("")
                && !deadline.toLowerCase().equals("null")) {
            SimpleDateFormat sdf = new SimpleDateFormat(AppConstant.FORMAT_SERVER_DATE_TIME, Locale.US);
            try {
                Date deadlineDate = sdf.parse(deadline);
                Date currentDate = new Date();
                if (currentDate.getTime() > deadlineDate.getTime()) {
                    urgentLevel = 3;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        setUrgentLayout(urgentLevel, holder);
    }

    private void setUrgentLayout(Integer level, ViewHolder holder) {
    }
}

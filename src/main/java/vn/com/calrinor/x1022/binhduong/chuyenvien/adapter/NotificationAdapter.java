/*
 * Binds notifications to RecyclerView rows that show the sender's initial in a circle, title,
 * message, sender and relative creation time, with unread rows in bold. The list passed to the
 * constructor is kept by reference, so addItem, setNotifications and clearNotifications change the
 * caller's list too and then notify the RecyclerView. Row taps go through a static listener shared
 * by all instances, so setOnItemClickListener must be called before rows are tapped. As a
 * Parcelable it carries only the notification list, which the Parcel constructor reads back
 * through Notification.CREATOR.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Notification;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.RelativeTimeHandler;

/**
 * RecyclerView adapter for notification rows; unread rows (is_read != 1) are bold. Its list of
 * notifications can be written to a Parcel.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> implements Parcelable {

    /**
     * Static, as in TicketAdapter: the listener set last through any instance receives the clicks.
     */
    private static NotificationAdapterClickListener notificationAdapterClickListener;
    public interface NotificationAdapterClickListener {
        void onItemClick(int position, View v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView initialCircleView, titleView, messageView, createdByView, createdDateView;

        ViewHolder(View v) {
            super(v);
            initialCircleView = (TextView) v.findViewById(R.id.notification_initial_circle);
            titleView = (TextView) v.findViewById(R.id.notification_title);
            messageView = (TextView) v.findViewById(R.id.notification_message);
            createdByView = (TextView) v.findViewById(R.id.notification_created_by);
            createdDateView = (TextView) v.findViewById(R.id.notification_created_date);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is passed on as is; it can be RecyclerView.NO_POSITION (-1) while
            // the item's removal is still pending layout.
            notificationAdapterClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    private List<Notification> notifications = new ArrayList<>();

    public NotificationAdapter(Context context, List<Notification> notifications) {
        this.notifications = notifications;
    }

    private NotificationAdapter(Parcel in) {
        // The field initializer runs before this body, so readTypedList fills an empty ArrayList
        // rather than a null field.
        in.readTypedList(this.notifications, Notification.CREATOR);
    }

    public static final Creator<NotificationAdapter> CREATOR = new Creator<NotificationAdapter>() {
        @Override
        public NotificationAdapter createFromParcel(Parcel in) {
            return new NotificationAdapter(in);
        }

        @Override
        public NotificationAdapter[] newArray(int size) {
            return new NotificationAdapter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the count followed by each item, the layout that readTypedList in
        // the Parcel constructor expects.
        dest.writeTypedList(this.notifications);
    }

    public void setOnItemClickListener(NotificationAdapterClickListener listener) {
        NotificationAdapter.notificationAdapterClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_notification, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Notification notification = notifications.get(position);
        // A null entry is skipped without rebinding the holder.
        if (notification == null) {
            return;
        }
        String createdBy = notification.getCreated_by() != null ? notification.getCreated_by() : "";
        // Uses the first character of the sender in upper case, so "admin" gives "A"; a null or
        // empty sender gives an empty circle.
        holder.initialCircleView.setText(createdBy.length() > 0
                ? String.valueOf(createdBy.charAt(0)).toUpperCase() : "");
        // Each bind builds a fresh oval drawable in a fixed color as the initial's background.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#00388D"));
        holder.initialCircleView.setBackground(circle);

        holder.titleView.setText(notification.getTitle());
        holder.messageView.setText(notification.getMessage());
        holder.createdByView.setText(createdBy);
        // A null creation date shows as empty text; otherwise RelativeTimeHandler formats it as a
        // short time span.
        holder.createdDateView.setText(notification.getCreated_date() != null
                ? RelativeTimeHandler.getAbbreviatedTimeSpan(notification.getCreated_date()) : "");

        // Both branches set the style, so a recycled holder never keeps an unread row's bold text.
        int style = notification.getIs_read() == AppConstant.STATUS_READ ? Typeface.NORMAL : Typeface.BOLD;
        holder.titleView.setTypeface(null, style);
        holder.messageView.setTypeface(null, style);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Out-of-range positions throw IndexOutOfBoundsException, as List.get requires.
     */
    public Notification getItem(int position) {
        return notifications.get(position);
    }

    /** Returns null when no notification has this id. */
    public Notification getItemById(int notificationId) {
        // Linear scan that returns the first match and skips null entries.
        for (Notification notification : notifications) {
            if (notification != null && notification.getNotification_id() == notificationId) {
                return notification;
            }
        }
        return null;
    }

    public void addItem(Notification notification, int position) {
        // position must be between 0 and the current size; notifying after the insert lets the
        // RecyclerView animate the new row.
        notifications.add(position, notification);
        notifyItemInserted(position);
    }

    /** Appends rather than replaces; call clearNotifications() first to replace the contents. */
    public void setNotifications(List<Notification> list) {
        notifications.addAll(list);
        notifyDataSetChanged();
    }

    public void clearNotifications() {
        // This clears the list supplied to the constructor as well, since the adapter holds it by
        // reference.
        notifications.clear();
        notifyDataSetChanged();
    }
}

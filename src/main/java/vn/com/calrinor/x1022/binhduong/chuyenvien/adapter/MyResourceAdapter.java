/*
 * Lists a user's resources in a RecyclerView, each row showing the resource name and, when the
 * resource has a URL, a toolbar whose button opens that URL through an ACTION_VIEW intent. The
 * list passed in is kept and changed in place by setData and addItem. Each change is followed by a
 * matching notify call, so RecyclerView redraws only the inserted row or, after setData,
 * everything.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.MyResource;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;

public class MyResourceAdapter extends RecyclerView.Adapter<MyResourceAdapter.ViewHolder> {
    private List<MyResource> items = new ArrayList<>();
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder{
        private View itemView;
        private TextView myResourceNameView;
        private LinearLayout myResrouceToolbar;
        private Button viewMyResourceButton;

        ViewHolder(View view) {
            super(view);
            itemView = view;
            myResourceNameView     = itemView.findViewById(R.id.myResourceNameView);
            myResrouceToolbar    = itemView.findViewById(R.id.myResourceToolbar);
            viewMyResourceButton = itemView.findViewById(R.id.viewMyResourceButton);
        }
    }

    public MyResourceAdapter(List<MyResource> items, Context context) {
        this.items = items;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given at construction rather than the parent's.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the click listener can read it; the URL is read again when the button is
        // clicked.
        final MyResource myResource = items.get(position);

        if(null != myResource) {
            holder.myResourceNameView.setText(AppUtil.handleNullOrEmptyDataForDisplay(myResource.getName()));

            if(null == myResource.getURL() || myResource.getURL().isEmpty()) {
                holder.myResrouceToolbar.setVisibility(View.GONE);
                // Holders are recycled, so a row without a URL has to drop the listener an earlier
                // row set.
                holder.viewMyResourceButton.setOnClickListener(null);

            } else {
                holder.myResrouceToolbar.setVisibility(View.VISIBLE);
                holder.viewMyResourceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any failure to parse the URI or start the intent, such as no app able to
                        // open it, is caught and reported with a long toast instead of ending the
                        // app.
                        try {
                            Uri myResourceUri = Uri.parse(myResource.getURL());
                            Intent intent = new Intent(Intent.ACTION_VIEW, myResourceUri);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.unable_to_view_file_file_might_be_corrupted_or_missing), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<MyResource> data) {
        // Appends to the current rows rather than replacing them.
        items.addAll(data);
        this.notifyDataSetChanged();
    }

    public void addItem(MyResource item) {
        items.add(0, item);
        // New items go to the top when no index is given.
        this.notifyItemInserted(0);
    }

    public void addItem(MyResource item, int index) {
        items.add(index, item);
        this.notifyItemInserted(index);
    }

    public MyResource getItem(int index) {
        try {
            // Returns null for an index outside the list instead of throwing.
            return items.get(index);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<MyResource> getItems() {
        return items;
    }
}

/*
 * Shows the photos taken for a supply as square thumbnails in a RecyclerView, sized from the
 * screen width passed in. Each bind sizes the button, loads its image through setImage, and sets a
 * click that opens ImageActivity with the photo's path and creation time. setData appends to the
 * list given at construction rather than replacing it.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.ImageActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupplyImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ImageHandler;

public class TicketSupplyImageAdapter extends RecyclerView.Adapter<TicketSupplyImageAdapter.ViewHolder> {
    /**
     * The list passed to the constructor replaces this initial one, and setData appends to it.
     */
    private List<TicketSupplyImage> items = new ArrayList<>();
    private Context mContext;
    private ImageLoader imageLoader;
    private int screenWidth;
    private int screenHeight;

    public TicketSupplyImageAdapter(List<TicketSupplyImage> items, Context context, ImageLoader imageLoader, int screenWidth, int screenHeight) {
        this.items = items;
        this.mContext = context;
        this.imageLoader = imageLoader;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageButton imageView;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = this.itemView.findViewById(R.id.imageView);
        }
    }

    @NonNull
    @Override
    public TicketSupplyImageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_ticket_supply_image, parent, false);
        return new TicketSupplyImageAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TicketSupplyImageAdapter.ViewHolder holder, int position) {
        // Takes the item index from the holder's current adapter position rather than the position
        // argument.
        int adapterPosition = holder.getAdapterPosition();
        final TicketSupplyImage ticketSupplyImage = items.get(adapterPosition);

        // Makes a square of half the screen width minus 45 px. A 1080 px wide screen gives 495 by
        // 495, with a 19 px bottom margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 2 - 45, screenWidth / 2 - 45);
        layoutParams.setMargins(0, 0, 0, 19);
        holder.imageView.setLayoutParams(layoutParams);

        setImage(holder, ticketSupplyImage);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the viewer only for an item with a path. It passes the path, the camera
                // source marker and the creation time as extras.
                if(ticketSupplyImage != null && ticketSupplyImage.getPath() != null) {
                    Intent intent = new Intent(mContext, ImageActivity.class);
                    intent.putExtra(AppConstant.IMAGE_BUNDLE, ticketSupplyImage.getPath());
                    intent.putExtra(AppConstant.IMAGE_FROM_BUNDLE, AppConstant.IMAGE_FROM_CAMERA);
                    intent.putExtra(AppConstant.IMAGE_CREATE_DATE, ticketSupplyImage.getCreated_time());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Adds to the existing items and redraws everything. Duplicates are not filtered out.
     */
    public void setData(List<TicketSupplyImage> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public TicketSupplyImage getItem(int position) {
        try {
            return items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks for a photo file on disk first and displays it through the image loader using a file
     * URI. Only when there is neither a file nor encoded data does it show the camera drawable as
     * a placeholder. Any exception is written to the app's log file rather than thrown.
     */
    private void setImage(ViewHolder holder, TicketSupplyImage ticketSupplyImage) {
        try {
            Log.d("IMAGE", "SET IMAGE");
            AppUtil.appendLog("setPic ticketSupplyImage.getPath() ===> " + ticketSupplyImage.getPath(), mContext);
            if(AppUtil.isImageExist(ticketSupplyImage.getPath())) {
                AppUtil.appendLog("setPic load image from local file...", mContext);
                imageLoader.displayImage(Uri.fromFile(new File(ticketSupplyImage.getPath())).toString(), holder.imageView, ImageHandler.getDisplayImageOptions());
            } else if (ticketSupplyImage.getData() != null && !ticketSupplyImage.getData().isEmpty()) {
                AppUtil.appendLog("setPic load image from encoded data...", mContext);
            } else {
                AppUtil.appendLog("setPic no image captured!!!!", mContext);
                Bitmap bitmap = ImageHandler.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.ic_menu_camera));
                holder.imageView.setImageBitmap(bitmap);
            }
        } catch (Exception ex) {
            AppUtil.exceptionToFile(ex, mContext);
            ex.printStackTrace();
        }
    }
}

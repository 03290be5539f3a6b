/*
 * Shows a RecyclerView list of requested supplies, where each row has a name label, a quantity
 * spinner, a source spinner, a remove button and a photo button. onBindViewHolder fills the text,
 * rebuilds both spinners with fresh ArrayAdapters and loads the row photo through setPhoto. User
 * actions go out through four listener interfaces, each given the row's current adapter position,
 * so the owner of this adapter updates the RequestSupply objects and calls back into addItem,
 * deleteItem or replaceItem. The list passed to the constructor is kept by reference, so changes
 * made here and in the caller's list are shared.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.RequestSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.SupplyFrom;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ImageHandler;

public class RequestSupplyAdapter extends RecyclerView.Adapter<RequestSupplyAdapter.ViewHolder> implements Parcelable {

    /**
     * Holds the row views, found once in adapter_request_supply, so binding does not search the
     * layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView supplyNameView;
        private ImageButton captureBeforeButton;
        private ImageButton supplyRemoveButton;
        private Spinner supplyFromView;
        private Spinner supplyQuantityView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            supplyNameView = this.itemView.findViewById(R.id.supply_name_view);
            supplyFromView = this.itemView.findViewById(R.id.supply_from_view);
            supplyQuantityView = this.itemView.findViewById(R.id.supply_quantity_view);
            supplyRemoveButton = this.itemView.findViewById(R.id.supply_remove_button);
            captureBeforeButton = this.itemView.findViewById(R.id.supply_before_button);
        }
    }

    public interface CapturePhotoButtonClickListener {
        void onButtonClick(int position, View view);
    }

    public interface QuantityOnItemSelectedListener {
        void onItemSelectedListener(int position, int quantity);
    }

    public interface SupplyFromOnItemSelectedListener {
        void onItemSelectedListener(int position, SupplyFrom supply_from);
    }

    public interface RemoveOnButtonClickListener {
        void onButtonClick(int position);
    }

    /**
     * The constructor replaces this empty list with the caller's own list object.
     */
    private List<RequestSupply> list = new ArrayList<>();
    private String TAG = "RequestSupplyAdapter";
    private Context mContext;
    private CapturePhotoButtonClickListener capturePhotoButtonClickListener;
    private QuantityOnItemSelectedListener quantityOnItemSelectedListener;
    private SupplyFromOnItemSelectedListener supplyFromOnItemSelectedListener;
    private RemoveOnButtonClickListener removeOnButtonClickListener;
    private LayoutInflater inflater;
    private String id_organization;
    private String organization_name;
    private ImageLoader imageLoader;

    /**
     * Both flags are shared by all rows and are only ever set to true, by a touch on any row's
     * spinner; the setSelection calls made during binding can also fire the item listeners, but
     * they never set these flags.
     */
    private boolean isSupplyFromSpinnerTouched = false;
    private boolean isQuantitySpinnerTouched = false;

    public RequestSupplyAdapter(Context mContext, List<RequestSupply> list, ImageLoader imageLoader, String id_organization, String organization_name) {
        this.inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.list = list;
        this.imageLoader = imageLoader;
        this.id_organization = id_organization;
        this.organization_name = organization_name;
    }

    /**
     * A recreated instance has only the list. The context, inflater, image loader, organization
     * fields and listeners stay null.
     */
    private RequestSupplyAdapter(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the list is written, so readFromParcel must read back exactly one typed list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }

    /**
     * readTypedList fills the list it is given, so a list object has to exist before it is called.
     */
    private void readFromParcel(Parcel in) {
        if (list == null) {
            list = new ArrayList<>();
        }
        in.readTypedList(list, RequestSupply.CREATOR);
    }

    // Creator
    public static final Parcelable.Creator<RequestSupplyAdapter> CREATOR = new Parcelable.Creator<RequestSupplyAdapter>() {
        public RequestSupplyAdapter createFromParcel(Parcel in) {
            return new RequestSupplyAdapter(in);
        }

        public RequestSupplyAdapter[] newArray(int size) {
            return new RequestSupplyAdapter[size];
        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.adapter_request_supply, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RequestSupply requestSupply = list.get(position);
        String supply_unit = requestSupply.getSupply_unit();
        String supply_name = requestSupply.getSupply_name();
        String fullName = supply_name;

        // Example: name "Gauze" with unit "box" shows "Gauze - box"; a null or empty unit shows
        // just the name.
        if (supply_unit != null && !supply_unit.isEmpty()) {
            fullName = supply_name + " - " + supply_unit;
        }
        Log.d(TAG, requestSupply.toString());
        holder.supplyNameView.setText(fullName);
        // Both spinners are rebuilt on every bind, and their setSelection can fire the item
        // listeners, so the quantity and source listeners must be set before the first bind.
        initQuantitySpinner(holder.supplyQuantityView, holder, requestSupply.getQuantity());
        initSupplyFromSpinner(holder.supplyFromView, holder, requestSupply.getFrom());

        // The capture listener is checked only when a row is bound, so setting it later affects
        // only rows bound after that.
        if (capturePhotoButtonClickListener != null) {
            holder.captureBeforeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time rather than using the bound
                    // position, so the index stays right after rows above are inserted or removed.
                    capturePhotoButtonClickListener.onButtonClick(holder.getAdapterPosition(), v);
                }
            });
        }

        // This handler calls the remove listener without a null check, so a remove listener has to
        // be set before the user can tap remove.
        holder.supplyRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOnButtonClickListener.onButtonClick(holder.getAdapterPosition());
            }
        });

        // setup captured image
        AppUtil.appendLog("Call photo from RequestSupplyAdapter...", mContext);
        setPhoto(holder, requestSupply);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }


    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * position must be from 0 to size inclusive, or the list throws IndexOutOfBoundsException; the
     * single-item notify keeps the other rows in place.
     */
    public void addItem(RequestSupply requestSupply, int position) {
        this.list.add(position, requestSupply);
        notifyItemInserted(position);
    }

    /**
     * position must be from 0 to size - 1; the rows after it shift up by one.
     */
    public void deleteItem(int position) {
        this.list.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Appends to the current list rather than replacing it; call clearItems first to replace the
     * contents.
     */
    public void setItems(List<RequestSupply> requestSupplies) {
        this.list.addAll(requestSupplies);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.list.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy, so edits made through it skip the change
     * notifications.
     */
    public List<RequestSupply> getItems() {
        return this.list;
    }

    /**
     * An out-of-range position is caught and printed, and null is returned instead of the
     * exception.
     */
    public RequestSupply getItem(int position) {
        RequestSupply requestSupply = null;
        try {
            requestSupply = this.list.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return requestSupply;
    }

    /**
     * Sends no change notification, so the row keeps showing its old values until the caller
     * notifies; an out-of-range position is printed and ignored.
     */
    public void replaceItem(int position, RequestSupply requestSupply) {
        try {
            this.list.set(position, requestSupply);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans in order and returns the first item whose id equals id_supply, boxed to Integer for
     * equals; an empty list or no match returns null.
     */
    public RequestSupply getItemById(int id_supply) {
        if (this.list != null && this.list.size() > 0) {
            for (RequestSupply item : this.list) {
                if (item.getId_supply().equals(id_supply)) {
                    return item;
                }
            }
        }
        return null;
    }

    public void setCapturePhotoButtonClickListener(CapturePhotoButtonClickListener capturePhotoButtonClickListener) {
        this.capturePhotoButtonClickListener = capturePhotoButtonClickListener;
    }

    public void setQuantityOnItemSelectedListener(QuantityOnItemSelectedListener quantityOnItemSelectedListener) {
        this.quantityOnItemSelectedListener = quantityOnItemSelectedListener;
    }

    public void setSupplyFromOnItemSelectedListener(SupplyFromOnItemSelectedListener supplyFromOnItemSelectedListener) {
        this.supplyFromOnItemSelectedListener = supplyFromOnItemSelectedListener;
    }

    public void setRemoveOnButtonClickListener(RemoveOnButtonClickListener removeOnButtonClickListener) {
        this.removeOnButtonClickListener = removeOnButtonClickListener;
    }

    public boolean isSupplyFromSpinnerTouched() {
        return isSupplyFromSpinnerTouched;
    }

    public boolean isQuantitySpinnerTouched() {
        return isQuantitySpinnerTouched;
    }

    /**
     * Picks the image source in priority order: the local file at photo_path if AppUtil reports
     * that it exists, otherwise the Base64 photo_data decoded in memory, otherwise the default
     * camera icon. Any exception is written to the log file and then swallowed, which leaves the
     * button showing its previous image.
     */
    public void setPhoto(final ViewHolder holder, final RequestSupply requestSupply) {
        // setup captured image
        try {
            AppUtil.appendLog("setPhoto requestSupply.getPhoto_path() ===> " + requestSupply.getPhoto_path(), mContext);
            if (AppUtil.isImageExist(requestSupply.getPhoto_path())) {
                AppUtil.appendLog("setPhoto load image from local file...", mContext);
                // loading from external path
                imageLoader.displayImage(Uri.fromFile(new File(requestSupply.getPhoto_path())).toString(), holder.captureBeforeButton, ImageHandler.getDisplayImageOptions());

            } else if (requestSupply.getPhoto_data()!= null && !requestSupply.getPhoto_data().isEmpty()){
                AppUtil.appendLog("setPhoto load image from encoded data...", mContext);
                // Base64 text that does not decode makes decode throw IllegalArgumentException,
                // which is caught below; bytes that BitmapFactory cannot read give a null bitmap,
                // which clears the button image.
                byte[] photo = Base64.decode(requestSupply.getPhoto_data(), Base64.DEFAULT);
                holder.captureBeforeButton.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
            } else { // load default image
                AppUtil.appendLog("setPhoto no image captured!!!!", mContext);
                Bitmap defaultBitmap = ImageHandler.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.ic_menu_camera));
                holder.captureBeforeButton.setImageBitmap(defaultBitmap);
            }
        } catch (Exception e) {
            AppUtil.exceptionToFile(e, mContext);
            e.printStackTrace();
        }
    }

    /**
     * Fills the spinner from the quantity_array string resource and then selects the entry that
     * matches quantity.
     */
    private void initQuantitySpinner(Spinner spinner, final ViewHolder holder, Integer quantity) {
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.quantity_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // drop-down.
                isQuantitySpinnerTouched = true;
                return false;
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int quantity_position, long id) {
                // Each quantity_array entry must parse as an integer, or Integer.valueOf throws
                // NumberFormatException inside this callback.
                int quantity_value = Integer.valueOf(parent.getItemAtPosition(quantity_position).toString());
                quantityOnItemSelectedListener.onItemSelectedListener(holder.getAdapterPosition(), quantity_value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner.setSelection(getQuantityIndex(spinner, quantity));
    }

    /**
     * Options come from SupplyFrom.getList for this adapter's organization, and the spinner is
     * disabled when that organization id equals AppConstant.ORGANIZATION_MEM.
     */
    private void initSupplyFromSpinner(Spinner spinner, final ViewHolder holder, Integer supplyFromId) {
        // Create an ArrayAdapter using the supply sources and a default spinner layout
        ArrayAdapter<SupplyFrom> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, SupplyFrom.getList(id_organization, organization_name));
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSupplyFromSpinnerTouched = true;
                return false;
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // The type check skips any entry that is not a SupplyFrom, so the listener only
                // receives SupplyFrom values.
                if (item instanceof SupplyFrom){
                    SupplyFrom  supplyFrom = (SupplyFrom) item;
                    supplyFromOnItemSelectedListener.onItemSelectedListener(holder.getAdapterPosition(), supplyFrom);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // id_organization must be non-null here; the chosen source is shown in both cases, and the
        // branch below decides only whether the user can change it.
        spinner.setSelection(getSupplyFromIndex(spinner, supplyFromId));
        if(id_organization.equals(String.valueOf(AppConstant.ORGANIZATION_MEM))) {
            spinner.setEnabled(false);
        } else {
            spinner.setEnabled(true);
        }

    }

    /**
     * Returns the first entry whose text equals String.valueOf(quantity), ignoring case, or 0 when
     * none matches; a null quantity becomes "null" and so selects index 0. Example: entries "1",
     * "2", "3" with quantity 3 give index 2.
     */
    private int getQuantityIndex(Spinner spinner, Integer quantity) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(String.valueOf(quantity))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same scan, but matching by SupplyFrom id; Objects.equals lets a null supplyFromId match an
     * entry with a null id, and no match falls back to index 0.
     */
    private int getSupplyFromIndex(Spinner spinner, Integer supplyFromId) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            if (item instanceof SupplyFrom) {
                SupplyFrom sf = (SupplyFrom) item;
                if (Objects.equals(sf.getId(), supplyFromId)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

}

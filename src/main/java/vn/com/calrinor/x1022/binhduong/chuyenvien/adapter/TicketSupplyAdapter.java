/*
 * Shows the supplies of a ticket as RecyclerView rows and passes every row edit back to the caller
 * through listener callbacks. onBindViewHolder fills each row from its TicketSupply: the name and
 * unit, quantity and source spinners, a checkbox and capture buttons whose label and colour follow
 * the before and after photo counts. Each callback reports the row's current adapter position, and
 * the caller updates the list. The spinner touch flags tell user picks apart from the selection
 * events fired while rows are bound. The list-editing helpers change the backing list that the
 * caller passed in.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.SupplyFrom;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupply;

/**
 * Only the supply list is parceled. An adapter rebuilt from a parcel has no context, inflater,
 * image loader, organization fields or listeners, so binding rows with it needs those set some
 * other way.
 */
public class TicketSupplyAdapter extends RecyclerView.Adapter<TicketSupplyAdapter.ViewHolder> implements Parcelable {
    /**
     * The backing list itself, not a copy. It is replaced by the constructor's list, and the
     * caller and getItems share it.
     */
    private List<TicketSupply> list = new ArrayList<>();
    /**
     * Set to true by the first touch on any row's source spinner and shared by every row. Callers
     * can use it to ignore the selection event fired by setSelection during binding.
     */
    private boolean isSupplyFromSpinnerTouched = false;
    /**
     * Same as the source flag, but for the quantity spinners of all rows.
     */
    private boolean isQuantitySpinnerTouched = false;
    private LayoutInflater inflater;
    private Context mContext;
    private ImageLoader imageLoader;
    private CaptureBeforeImageButtonClickListener captureBeforeImageButtonClickListener;
    private CaptureAfterImageButtonClickListener captureAfterImageButtonClickListener;
    private QuantityOnItemSelectedListener quantityOnItemSelectedListener;
    private SupplyFromOnItemSelectedListener supplyFromOnItemSelectedListener;
    private IsReplacedOnCheckedChangeListener isReplacedOnCheckedChangeListener;
    private RemoveOnButtonClickListener removeOnButtonClickListener;
    private ViewCapturedImageButtonClickListener viewCapturedImageButtonClickListener;
    /**
     * Passed to SupplyFrom.getList to build the source choices, and compared with
     * AppConstant.ORGANIZATION_MEM to lock the source spinner. It must be non-null once rows bind.
     */
    private String id_organization;
    private String organization_name;

    public TicketSupplyAdapter(Context mContext, List<TicketSupply> list, ImageLoader imageLoader, String id_organization, String organization_name) {
        this.inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.list = list;
        this.imageLoader = imageLoader;
        this.id_organization = id_organization;
        this.organization_name = organization_name;
    }

    public interface CaptureBeforeImageButtonClickListener {
        void onButtonClick(int position, View v);
    }

    public interface CaptureAfterImageButtonClickListener {
        void onButtonClick(int position, View v);
    }

    public interface IsReplacedOnCheckedChangeListener {
        void onCheckedChange(int position, boolean checked);
    }

    public interface QuantityOnItemSelectedListener {
        void onItemSelectedListener(int position, int quantity);
    }

    public interface SupplyFromOnItemSelectedListener {
        void onItemSelectedListener(int position, SupplyFrom supplyFrom);
    }

    public interface RemoveOnButtonClickListener {
        void onButtonClick(int position);
    }

    public interface ViewCapturedImageButtonClickListener {
        void onButtonClick(int position, View v);
    }

    /**
     * Looks up all row widgets once per inflated row, so rebinding a recycled row does not search
     * the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView supplyNameView;
        private Spinner supplyFromView;
        private Spinner supplyQuantityView;
        private CheckBox isReplacedView;
        private ImageButton supplyRemoveButton;
        private ImageButton captureBeforeButton;
        private ImageButton captureAfterButton;
        private TextView supplyIsInWarrantyView;
        private Button captureSupplyBeforeBtn;
        private Button captureSupplyAfterBtn;
        private Button viewCapturedSupplyBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            supplyNameView = this.itemView.findViewById(R.id.supply_name_view);
            supplyFromView = this.itemView.findViewById(R.id.supply_from_view);
            supplyQuantityView = this.itemView.findViewById(R.id.supply_quantity_view);
            isReplacedView = this.itemView.findViewById(R.id.supply_is_replace_view);
            supplyRemoveButton = this.itemView.findViewById(R.id.supply_remove_button);
            captureBeforeButton = this.itemView.findViewById(R.id.supply_before_button);
            captureAfterButton = this.itemView.findViewById(R.id.supply_after_button);
            supplyIsInWarrantyView = this.itemView.findViewById(R.id.supply_is_in_warranty_view);
            captureSupplyBeforeBtn = this.itemView.findViewById(R.id.capture_supply_before_btn);
            captureSupplyAfterBtn = this.itemView.findViewById(R.id.capture_supply_after_btn);
            viewCapturedSupplyBtn = this.itemView.findViewById(R.id.view_captured_supply_btn);
        }
    }

    /**
     * Needed by the Parcelable contract. The private Parcel constructor rebuilds only the supply
     * list.
     */
    public static final Creator<TicketSupplyAdapter> CREATOR = new Creator<TicketSupplyAdapter>() {
        @Override
        public TicketSupplyAdapter createFromParcel(Parcel in) {
            return new TicketSupplyAdapter(in);
        }

        @Override
        public TicketSupplyAdapter[] newArray(int size) {
            return new TicketSupplyAdapter[size];
        }
    };

    private TicketSupplyAdapter(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes just the list. readFromParcel must read it back with the matching readTypedList and
     * TicketSupply.CREATOR, in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(list);
    }

    private void readFromParcel(Parcel in) {
        // Keeps readTypedList from getting a null target, since it fills an existing list.
        if(this.list == null) {
            this.list = new ArrayList<>();
        }
        in.readTypedList(this.list, TicketSupply.CREATOR);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the stored inflater.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_ticket_supply, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Reads the row by the bind position. The click handlers below instead ask
        // holder.getAdapterPosition() when they fire, so they still report the right index after
        // insertions or removals shift the row. That value can be -1 if the row was already
        // removed.
        final TicketSupply ticketSupply = this.list.get(position);

        String itemText = ticketSupply.getName();
        // Appends the unit only when it has text. For example, name "Filter" and unit "pcs" give
        // "Filter - pcs", while a null or empty unit leaves just "Filter".
        if (ticketSupply.getUnit() != null && !ticketSupply.getUnit().isEmpty()) {
            itemText += " - " + ticketSupply.getUnit();
        }
        holder.supplyNameView.setText(itemText);

        // Both spinner helpers attach their listeners before calling setSelection. The resulting
        // selection event therefore reaches the quantity and source listeners during binding, so
        // those two listeners must be set before rows bind.
        initQuantitySpinner(holder.supplyQuantityView, holder, ticketSupply.getQuantity());
        initSupplyFromSpinner(holder.supplyFromView, holder, ticketSupply.getFrom());

        // The capture listeners are attached only when set. A recycled row can keep handlers from
        // an earlier bind if the listener is null now.
        if(captureBeforeImageButtonClickListener != null) {
            holder.captureBeforeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    captureBeforeImageButtonClickListener.onButtonClick(holder.getAdapterPosition(), view);
                }
            });

            holder.captureSupplyBeforeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Allows at most three before photos per supply. At 3 or more, the button
                    // shows a toast instead of calling back.
                    if(ticketSupply.getBefore_total_captured() < 3) {
                        captureBeforeImageButtonClickListener.onButtonClick(holder.getAdapterPosition(), view);
                    } else {
                        Toast.makeText(mContext, R.string.maximum_number_of_images_reach, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        if(captureAfterImageButtonClickListener != null) {
            holder.captureAfterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    captureAfterImageButtonClickListener.onButtonClick(holder.getAdapterPosition(), view);
                }
            });

            holder.captureSupplyAfterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(ticketSupply.getAfter_total_captured() < 3) {
                        captureAfterImageButtonClickListener.onButtonClick(holder.getAdapterPosition(), view);
                    } else {
                        Toast.makeText(mContext, R.string.maximum_number_of_images_reach, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // The button labels fill the format string with the current photo count, for example a
        // count of 2 in capture_before_w_params.
        holder.captureSupplyBeforeBtn.setText(mContext.getString(R.string.capture_before_w_params, String.valueOf(ticketSupply.getBefore_total_captured())));
        holder.captureSupplyAfterBtn.setText(mContext.getString(R.string.capture_after_w_params, String.valueOf(ticketSupply.getAfter_total_captured())));
        // The view button appears once either side has at least one photo, and is removed from
        // layout otherwise.
        if(ticketSupply.getBefore_total_captured() > 0 || ticketSupply.getAfter_total_captured() > 0) {
            holder.viewCapturedSupplyBtn.setVisibility(View.VISIBLE);
        } else {
            holder.viewCapturedSupplyBtn.setVisibility(View.GONE);
        }
        // Colour follows the count. 0 gives primary, 1 or 2 gives success, and 3 or more gives
        // disabled, which matches the limit checked on click.
        if(ticketSupply.getBefore_total_captured() > 0 && ticketSupply.getBefore_total_captured() < 3) {
            holder.captureSupplyBeforeBtn.setBackgroundResource(R.drawable.button_background_success);
        } else if(ticketSupply.getBefore_total_captured() >= 3) {
            holder.captureSupplyBeforeBtn.setBackgroundResource(R.drawable.button_background_disabled);
        } else {
            holder.captureSupplyBeforeBtn.setBackgroundResource(R.drawable.button_background_primary);
        }
        if(ticketSupply.getAfter_total_captured() > 0 && ticketSupply.getAfter_total_captured() < 3) {
            holder.captureSupplyAfterBtn.setBackgroundResource(R.drawable.button_background_success);
        } else if(ticketSupply.getAfter_total_captured() >= 3) {
            holder.captureSupplyAfterBtn.setBackgroundResource(R.drawable.button_background_disabled);
        } else {
            holder.captureSupplyAfterBtn.setBackgroundResource(R.drawable.button_background_primary);
        }

        // The checked listener is set before setChecked below. A state change on a recycled row
        // therefore calls isReplacedOnCheckedChangeListener during binding, so that listener must
        // already be set.
        holder.isReplacedView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isReplacedOnCheckedChangeListener.onCheckedChange(holder.getAdapterPosition(), b);
            }
        });

        // Only reports the position. The caller is expected to remove the item, for example
        // through deleteItem.
        holder.supplyRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeOnButtonClickListener.onButtonClick(holder.getAdapterPosition());
            }
        });

        holder.viewCapturedSupplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewCapturedImageButtonClickListener.onButtonClick(holder.getAdapterPosition(), view);
            }
        });

        // Runs last so that a recycled row drops the checked state of its previous supply.
        if(ticketSupply.getIs_replaced()) {
            holder.isReplacedView.setChecked(true);
        } else {
            holder.isReplacedView.setChecked(false);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * pos must be in 0..size, or List.add throws. The insert notification lets RecyclerView
     * animate the new row and shift later positions.
     */
    public void addItem(TicketSupply item, int pos) {
        this.list.add(pos, item);
        notifyItemInserted(pos);
    }

    /**
     * Removes by index and notifies, so later rows move up and their handlers report the shifted
     * positions.
     */
    public void deleteItem(int pos) {
        this.list.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Appends to the current list rather than replacing it. Call clearItems first to get a full
     * replace.
     */
    public void setItems(List<TicketSupply> items) {
        this.list.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.list.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so edits through it skip adapter notifications.
     */
    public List<TicketSupply> getItems() {
        return this.list;
    }

    /**
     * Returns null instead of throwing when the position is out of range.
     */
    public TicketSupply getItem(int position) {
        try {
            return this.list.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Swaps the item without notifying the RecyclerView. The caller must request a rebind to show
     * the change.
     */
    public void replaceItem(int position, TicketSupply item) {
        try {
            this.list.set(position, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan that returns the first supply whose id equals the given value, or null for an
     * empty list or no match.
     */
    public TicketSupply getItemById(int id_supply) {
        if(this.list != null && this.list.size() > 0) {
            for(TicketSupply item : this.list) {
                if(item.getId_supply().equals(id_supply)) {
                    return item;
                }
            }
        }
        return null;
    }

    public void setCaptureBeforeImageButtonClickListener(CaptureBeforeImageButtonClickListener listener) {
        this.captureBeforeImageButtonClickListener = listener;
    }

    public void setCaptureAfterImageButtonClickListener(CaptureAfterImageButtonClickListener listener) {
        this.captureAfterImageButtonClickListener = listener;
    }

    public void setIsReplacedOnCheckedChangeListener(IsReplacedOnCheckedChangeListener listener) {
        this.isReplacedOnCheckedChangeListener = listener;
    }

    public void setQuantityOnItemSelectedListener(QuantityOnItemSelectedListener listener) {
        this.quantityOnItemSelectedListener = listener;
    }

    public void setSupplyFromOnItemSelectedListener(SupplyFromOnItemSelectedListener listener) {
        this.supplyFromOnItemSelectedListener = listener;
    }

    public void setRemoveOnButtonClickListener(RemoveOnButtonClickListener listener) {
        this.removeOnButtonClickListener = listener;
    }

    public void setViewCapturedImageButtonClickListener(ViewCapturedImageButtonClickListener listener) {
        this.viewCapturedImageButtonClickListener = listener;
    }

    public boolean isSupplyFromSpinnerTouched() {
        return this.isSupplyFromSpinnerTouched;
    }

    public boolean isQuantitySpinnerTouched() {
        return this.isQuantitySpinnerTouched;
    }

    private void initQuantitySpinner(Spinner supplyQuantityView, final ViewHolder holder, Integer quantity) {
        // Choices come from the quantity_array resource, and each entry must parse as an integer
        // for the selection handler below.
        final ArrayAdapter<CharSequence> quantityAdapter = ArrayAdapter.createFromResource(
                mContext, R.array.quantity_array, android.R.layout.simple_spinner_item);
        quantityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        supplyQuantityView.setAdapter(quantityAdapter);
        // Returns false so the spinner still handles the touch and opens normally. The listener
        // only records that a user touched it.
        supplyQuantityView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isQuantitySpinnerTouched = true;
                return false;
            }
        });
        supplyQuantityView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Converts the chosen entry's text to an int. For example, an entry reading "2"
                // reports quantity 2 to the caller along with the row's current position.
                int quantity = Integer.valueOf(adapterView.getItemAtPosition(pos).toString());
                quantityOnItemSelectedListener.onItemSelectedListener(holder.getAdapterPosition(), quantity);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        Log.d("SL-", String.valueOf(quantity));
        // Preselects the entry that matches the supply's stored quantity, or the first entry if
        // none matches.
        supplyQuantityView.setSelection(getQuantityIndex(supplyQuantityView, quantity));
    }

    private void initSupplyFromSpinner(Spinner supplyFromView, final ViewHolder holder, Integer from) {
        // Builds a fresh source adapter on every bind, from the organization id and name given to
        // the constructor.
        ArrayAdapter<SupplyFrom> supplyFromAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, SupplyFrom.getList(id_organization, organization_name));
        supplyFromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        supplyFromView.setAdapter(supplyFromAdapter);
        supplyFromView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isSupplyFromSpinnerTouched = true;
                return false;
            }
        });
        supplyFromView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                Object selectedItem = adapterView.getItemAtPosition(pos);
                // Reports only SupplyFrom entries, which is the type this spinner's adapter holds.
                if (selectedItem instanceof SupplyFrom) {
                    supplyFromOnItemSelectedListener.onItemSelectedListener(holder.getAdapterPosition(), (SupplyFrom) selectedItem);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        // Selects the source whose id equals the supply's from value, or the first entry when
        // nothing matches.
        supplyFromView.setSelection(getSupplyFromIndex(supplyFromView, from));
        // Organization 1 cannot change the supply source
        if(id_organization.equals(String.valueOf(AppConstant.ORGANIZATION_MEM))) {
            supplyFromView.setEnabled(false);
        } else {
            supplyFromView.setEnabled(true);
        }
    }

    /**
     * Compares each entry's text with the value's text, ignoring case. With entries "1", "2" and
     * "3" and value 2, it returns 1. A null value becomes "null", matches nothing and gives 0.
     */
    private int getQuantityIndex(Spinner spinner, Integer value){
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value + "")) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Objects.equals lets a null from match a SupplyFrom whose id is null. The first match wins
     * and the default is index 0.
     */
    private int getSupplyFromIndex(Spinner spinner, Integer from){
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++){
            Object selectedItem = spinner.getItemAtPosition(i);
            if (selectedItem instanceof SupplyFrom && Objects.equals(((SupplyFrom) selectedItem).getId(), from)) {
                index = i;
                break;
            }
        }
        return index;
    }
}

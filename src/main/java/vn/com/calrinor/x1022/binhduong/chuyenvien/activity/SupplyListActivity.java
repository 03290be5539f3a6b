/*
 * Shows a searchable list of supplies and returns the one the user confirms to the calling
 * activity. The adapter is created with an empty list, and text typed in the search field is
 * passed to the adapter's filter. The item-click listener is set in onResume and cleared in
 * onDestroy. A click opens a confirmation dialog; OK puts the supply into the result intent with
 * RESULT_OK and finishes the activity.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.ArrayList;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.adapter.SupplyAdapter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Supply;

public class SupplyListActivity extends AppCompatActivity {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private SupplyAdapter mAdapter;
    private TextInputEditText mSupplySearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supply_list);

        mContext = this;
        mRecyclerView = (RecyclerView) findViewById(R.id.supply_recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with an empty list; this activity never adds items itself.
        mAdapter = new SupplyAdapter(mContext, new ArrayList<Supply>());
        mRecyclerView.setAdapter(mAdapter);

        mSupplySearchView = (TextInputEditText) findViewById(R.id.supply_search_view);

        mSupplySearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change filters by the whole current text rather than by the typed
                // characters alone.
                mAdapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The anonymous click listener holds a reference to this activity, so detaching the adapter
     * and clearing the listener keeps that reference from outliving the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }

        if(mAdapter != null) {
            mAdapter.setOnItemClickListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on every resume, replacing the previous listener.
        mAdapter.setOnItemClickListener(new SupplyAdapter.SupplyAdapterClickListener() {
            @Override
            public void onItemClick(int index, View v) {
                // The index can be -1 or past the end, for example after a filter shrinks the
                // list, so out-of-range clicks are ignored.
                if (index > -1 && index < mAdapter.getItemCount()) {
                    Supply supply = mAdapter.getItem(index);
                    showConfirmationDialog(supply);
                }
            }
        });
    }

    /**
     * The message is formatted with the supply's name. Cancel leaves the list open, and closing
     * the activity any other way returns no result data.
     */
    private void showConfirmationDialog(final Supply supply) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt_confirmation)
                .setMessage(getString(R.string.are_you_sure_you_want_to_choose_this_item, supply.getName()));

        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent resultIntent = new Intent();
                // The supply travels as an intent extra under AppConstant.SUPPLY_BUNDLE, so the
                // caller reads it from the result intent with the same key.
                resultIntent.putExtra(AppConstant.SUPPLY_BUNDLE, supply);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

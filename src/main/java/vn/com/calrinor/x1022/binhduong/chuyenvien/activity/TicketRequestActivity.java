/*
 * Lets the user pick a ticket request type from a spinner and shows the matching form fragment in
 * a single container. The user and ticket arrive as parcelable extras of the launching intent and
 * are handed to each form fragment it builds. Each spinner selection passes its item's key to
 * switchFragments, which replaces the container only when the key names a form other than the one
 * already shown. onCreate fills the spinner before the first form is placed, and places that first
 * form only on a fresh start.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.KeyValueObject;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequest;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.RecallRequestFragment;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.SupplyRequestFragment;

public class TicketRequestActivity extends AppCompatActivity {
    private Context mContext;
    private Spinner ticketRequestTypeView = null;

    private Ticket ticket;
    private Activity mActivity;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_request);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if(getIntent() != null) {
            // Either extra is null when the intent lacks it, and the null is passed on unchanged
            // to whichever form fragment is built.
            user = getIntent().getParcelableExtra(AppConstant.ACCESS_TOKEN_BUNDLE);
            ticket =  getIntent().getParcelableExtra(AppConstant.TICKET_BUNDLE);
        }

        mContext = this;
        mActivity = this;

        ticketRequestTypeView = (Spinner) findViewById(R.id.ticket_request_type_view);

        ticketRequestTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only KeyValueObject items carry a key, so any other item is ignored and the
                // current form stays. Spinner also reports its initial selection once it is laid
                // out; the guard in switchFragments keeps that report from rebuilding a form that
                // is already shown.
                if(parent.getItemAtPosition(position) instanceof KeyValueObject) {
                    KeyValueObject selectedItem = (KeyValueObject) parent.getItemAtPosition(position);

                    if (selectedItem != null) {
                        switchFragments(selectedItem.getKey());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        prepareTicketRequestSpinner();

        // Shows the supply form at once, so the container has content before the spinner reports a
        // selection. A recreated screen keeps the form it restored.
        if (savedInstanceState == null) {
            switchFragments(TicketRequest.TYPE_REQUEST_SUPPLY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void prepareTicketRequestSpinner() {
        // The adapter lists the types in the order getTicketRequestTypes returns them, and
        // ArrayAdapter labels each row with the item's toString in both the closed spinner and its
        // dropdown.
        List<KeyValueObject> ticketRequestTypes = TicketRequest.getTicketRequestTypes(mContext);

        ArrayAdapter<KeyValueObject> arrayAdapter = new ArrayAdapter<KeyValueObject>(mContext,
                android.R.layout.simple_spinner_item, ticketRequestTypes);

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ticketRequestTypeView.setAdapter(arrayAdapter);
    }

    /**
     * Key 2 shows the supply form and key 3 the recall form. Any other key leaves the current
     * fragment in place, and so does the key of the form already shown. A switch to the other form
     * builds a new fragment, so input in the replaced form is lost.
     */
    private void switchFragments(int key) {
        // Reads what the container holds now, which after a recreation is the restored fragment,
        // so repeating the key of the visible form does nothing.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (key == TicketRequest.TYPE_REQUEST_SUPPLY && shown instanceof SupplyRequestFragment
                || key == TicketRequest.TYPE_RECALL_MACHINE && shown instanceof RecallRequestFragment) {
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        switch (key) {
            case TicketRequest.TYPE_REQUEST_SUPPLY:
                // replace removes whatever fragment the container held and adds the new one;
                // commit schedules this on the main thread rather than running it at once.
                fragmentTransaction.replace(R.id.fragment_container, SupplyRequestFragment.newInstance(user, ticket));
                fragmentTransaction.commit();
                break;

            case TicketRequest.TYPE_RECALL_MACHINE:
                fragmentTransaction.replace(R.id.fragment_container, RecallRequestFragment.newInstance(user, ticket));
                fragmentTransaction.commit();
                break;
        }
    }

}

/*
 * Shows the customer details of one ticket passed in through the arguments. newInstance packs the
 * Ticket and User into a Bundle, onCreate unpacks them and takes the ticket's content, and
 * onCreateView binds the text views and fills them through displayData. The call button dials the
 * customer phone through AppUtil, using the Context kept from onAttach. A database helper is taken
 * in onCreate and released in onDestroy, so the two calls stay paired. The hosting Context must
 * implement OnFragmentInteractionListener or attaching throws.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.SyncingTicket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;

public class TicketCustomerFragment extends Fragment {

    private static final String TAG = "TicketCustomerFragment";
    private OnFragmentInteractionListener mListener;
    private ImageButton mCallReporterButton;
    /**
     * Content of the ticket, taken once in onCreate; it stays null when no ticket argument was
     * given, and displayData then leaves the views as the layout defines them.
     */
    private TicketContent ticketContent;
    private FloatingActionMenu floatingActionMenu;
    private Ticket ticket;
    private User user;
    private TextView mReporterNameView, mReporterPhoneNumberView, mReporterAddressView, mReporterTypeView, mOrganizationNameView;
    private Context mContext;
    private DatabaseHelper databaseHelper;
    private Dao<SyncingTicket, Integer> syncingTicketDao;
    private boolean firstRun = true;

    public TicketCustomerFragment() {
    }

    /**
     * Uses the same bundle keys that onCreate reads back, so the two must change together;
     * putParcelable requires Ticket and User to be Parcelable.
     */
    public static TicketCustomerFragment newInstance(Ticket ticket, User user) {
        TicketCustomerFragment fragment = new TicketCustomerFragment();
        Bundle args = new Bundle();
        args.putParcelable(AppConstant.TICKET_CONTENT_BUNDLE, ticket);
        args.putParcelable(AppConstant.USER_BUNDLE, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prepareDatabase runs before the arguments are read and uses mContext, which onAttach has
        // already set because attach comes before create in the fragment lifecycle.
        prepareDatabase();
        if (getArguments() != null) {
            ticket = getArguments().getParcelable(AppConstant.TICKET_CONTENT_BUNDLE);
            user = getArguments().getParcelable(AppConstant.USER_BUNDLE);
            if (ticket != null) {
                ticketContent = ticket.getContent();
            }
        }
    }

    /**
     * Each field goes through AppUtil.handleNullOrEmptyDataForDisplay, so null or empty values are
     * turned into display text by that helper. Nothing is written unless both the ticket and its
     * content exist.
     */
    private void displayData() {
        if (ticket != null && ticketContent != null) {
            mReporterNameView.setText(AppUtil.handleNullOrEmptyDataForDisplay(ticketContent.getCustomer_name()));
            mReporterPhoneNumberView.setText(AppUtil.handleNullOrEmptyDataForDisplay(ticketContent.getCustomer_phone()));
            mReporterAddressView.setText(AppUtil.handleNullOrEmptyDataForDisplay(ticketContent.getCustomer_full_address()));
            mReporterTypeView.setText(AppUtil.handleNullOrEmptyDataForDisplay(ticketContent.getCustomer_type()));
            mOrganizationNameView.setText(AppUtil.handleNullOrEmptyDataForDisplay(ticketContent.getCustomer_organization_name()));
            // The call button is shown only for a non-null, non-empty phone. A null or "" phone
            // hides it with GONE, which also frees its layout space.
            if (ticketContent.getCustomer_phone() != null && !ticketContent.getCustomer_phone().isEmpty()) {
                mCallReporterButton.setVisibility(View.VISIBLE);
            } else {
                mCallReporterButton.setVisibility(View.GONE);
            }
            if(firstRun) {
                firstRun = false;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ticket_customer, container, false);

        mReporterNameView = (TextView) view.findViewById(R.id.reporterNameView);
        mReporterPhoneNumberView = (TextView) view.findViewById(R.id.reporterPhoneNumberView);
        mReporterAddressView = (TextView) view.findViewById(R.id.reporterAddressView);
        mReporterTypeView = (TextView) view.findViewById(R.id.reporterTypeView);
        mOrganizationNameView = (TextView) view.findViewById(R.id.organizationNameView);

        mCallReporterButton = (ImageButton) view.findViewById(R.id.callReporterButton);
        mCallReporterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("---------------------------------------");
                System.out.println("------------------click---------------------");
                // The phone is read at click time from the content loaded in onCreate, not from
                // the text view.
                callReporter(ticketContent.getCustomer_phone());
            }
        });
        // Called only after every view reference above is bound, because displayData writes to
        // those views directly.
        displayData();
        return view;
    }
    private void callReporter(String phoneNumber) {
        AppUtil.makeCall(mContext, phoneNumber);
    }

    /**
     * An existing helper is reused, so a repeated call does not take a second reference from
     * OpenHelperManager. A SQLException while getting the DAO is only printed and leaves
     * syncingTicketDao unset.
     */
    private void prepareDatabase() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        }
        try {
            if (databaseHelper != null) {
                syncingTicketDao = databaseHelper.getSyncingTicketDao();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Throws at once when the host lacks the listener, so onButtonPressed can rely on
        // mListener until onDetach clears it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper taken in prepareDatabase and nulls the field, so a second onDestroy
        // does not release it again.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Lets a user either assign a ticket to employees of one service center or send it back to the
 * call center with a note. Which of the two is offered depends on two flags read from a JSON
 * extra. On create it wires the spinners, the list of picked employees and both buttons, then
 * loads the first stored user from the local database. When a ticket id was passed, it fetches the
 * service centers with that user's access token, and choosing a center fetches that center's
 * employees. Each submit runs a background task and reports the server's success flag in an alert;
 * on success it may broadcast a removal, refreshes the ticket and finishes with RESULT_OK.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.adapter.AssignEmployeeAdapter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.adapter.EmployeeByServiceCenterSpinnerAdapter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.adapter.ServiceCenterSpinnerAdapter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.asyncTask.AssignTicketTask;
import vn.com.calrinor.x1022.binhduong.chuyenvien.asyncTask.FetchEmployeesByServiceCenterTask;
import vn.com.calrinor.x1022.binhduong.chuyenvien.asyncTask.FetchServiceCentersTask;
import vn.com.calrinor.x1022.binhduong.chuyenvien.asyncTask.SendBackToCallCenterTask;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Employee;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.MyActions;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceCenter1022;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.MainListFragment;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AlertDialogHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.SnackBarHandler;

public class AssignActivity extends AppCompatActivity {

    /**
     * Both are set to this activity in onCreate and nulled in onDestroy; the task and dialog
     * callbacks read mContext for strings, dialogs and the broadcast.
     */
    private Context mContext;
    private Activity mActivity;

    /**
     * Obtained through OpenHelperManager in prepareDatabase and handed back in onDestroy, so each
     * acquire here is paired with one release.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Opened in prepareDatabase and queried once by loadSavedData, whose first row becomes user.
     */
    private Dao<User, Integer> userDao;
    /**
     * Its access token authorises every request made from this screen; it stays null when the user
     * table is empty.
     */
    private User user;
    /**
     * Center chosen in the department spinner, null while the spinner's first entry is selected;
     * assign() refuses to submit while it is null.
     */
    private ServiceCenter1022 selectedServiceCenter;

    private ServiceCenterSpinnerAdapter serviceCenterSpinnerAdapter;
    private EmployeeByServiceCenterSpinnerAdapter employeeByServiceCenterSpinnerAdapter;
    /**
     * Holds the employees picked for assignment; assign() sends their user ids, and any change of
     * center empties it.
     */
    private AssignEmployeeAdapter assignEmployeeAdapter;
    private RecyclerView assignEmployeeRecycleView;

    private TextView mAssignTicketIdView;
    private Spinner mAssignDepartmentView;
    private Spinner mAssignPersonView;
    private EditText mAssignNoteView;
    private Button assignTicketButton;

    private RadioGroup assignActionRadioGroup;
    private LinearLayout assignPeopleLLView;
    private LinearLayout sendBackToCallCenterLLView;
    private Button sendBackToCallCenterButton;
    private EditText sendBackToCallCenterNoteView;

    //MyActions payload
    private MyActions myActions;
    /**
     * Permission flags copied from the MyActions JSON; together they decide which panels and radio
     * buttons are shown. Both stay false when the JSON is absent or malformed, which hides both
     * panels.
     */
    private boolean returnTicket;
    private boolean assignTicket;

    /**
     * Both come from the launching intent; ticketId is shown, sent with every request and returned
     * in the result.
     */
    private String ticketId;
    private String myActionTicket;

    //task
    private FetchServiceCentersTask mFetchServiceCentersTask;
    /**
     * Each task field holds the request in flight and is reset to null by its own listener when
     * the request ends or is cancelled.
     */
    private FetchEmployeesByServiceCenterTask mFetchEmployeesByServiceCenterTask;
    private AssignTicketTask mAssignTicketTask;
    private SendBackToCallCenterTask mSendBackToCallCenterTask;

    public AssignActivity() {
        returnTicket = false;
        assignTicket = false;
        myActions = new MyActions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull makes a missing action bar fail here with a NullPointerException.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        mContext = this;
        mActivity = this;

        mAssignTicketIdView = findViewById(R.id.assignTicketIdView);
        mAssignDepartmentView = findViewById(R.id.assignDepartmentView);
        mAssignPersonView = findViewById(R.id.assignPersonView);
        mAssignNoteView = findViewById(R.id.assignNoteView);

        // Starts empty; fetchServiceCenters fills it once the center request returns.
        serviceCenterSpinnerAdapter = new ServiceCenterSpinnerAdapter(mContext, R.layout.spinner_service_center, new ArrayList<>());
        mAssignDepartmentView.setAdapter(serviceCenterSpinnerAdapter);
        mAssignDepartmentView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Position 0 is treated as no selection: it empties the employee spinner and
                // clears the chosen center instead of fetching anything.
                if (position > 0) {
                    ServiceCenter1022 serviceCenter1022 = serviceCenterSpinnerAdapter.getItem(position);
                    if (serviceCenter1022 != null) {
                        // The fetch is asynchronous, so the employee spinner keeps its previous
                        // entries until the response replaces them.
                        fetchEmployeesByServiceCenter(serviceCenter1022.getServiceCenterId());
                        selectedServiceCenter = serviceCenter1022;
                    }
                } else {
                    employeeByServiceCenterSpinnerAdapter.setItems(new ArrayList<>());
                    selectedServiceCenter = null;
                }
                // Runs for every center change, including a change back to position 0, so
                // employees picked under the previous center are dropped.
                assignEmployeeAdapter.clearItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        employeeByServiceCenterSpinnerAdapter = new EmployeeByServiceCenterSpinnerAdapter(mContext, R.layout.spinner_employee_by_service_center, new ArrayList<>());
        mAssignPersonView.setAdapter(employeeByServiceCenterSpinnerAdapter);
        mAssignPersonView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Position 0 is ignored, which is also the entry the spinner returns to after each
                // pick is reset below.
                if (position > 0) {
                    Employee employee = employeeByServiceCenterSpinnerAdapter.getItem(position);
                    if (employee != null) {
                        // Looked up by user id, so picking someone already in the list adds
                        // nothing and leaves the spinner where it is.
                        Employee employeeById = assignEmployeeAdapter.getItemById(employee.getUserId());
                        if (employeeById == null) {
                            // New picks go to the top of the list at index 0, so the list runs
                            // newest first.
                            assignEmployeeAdapter.addItem(employee, 0);
                            // Detaching and reattaching the adapter returns the spinner to its
                            // first entry, so choosing the same employee again later still fires
                            // onItemSelected.
                            mAssignPersonView.setAdapter(null);
                            mAssignPersonView.setAdapter(employeeByServiceCenterSpinnerAdapter);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        assignTicketButton = findViewById(R.id.assignTicketButton);
        assignTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assign();
            }
        });

        assignEmployeeRecycleView = findViewById(R.id.assignEmployeeRecycleView);
        assignEmployeeRecycleView.setLayoutManager(new LinearLayoutManager(this));

        assignEmployeeAdapter = new AssignEmployeeAdapter(mContext, new ArrayList<>());
        assignEmployeeAdapter.setRemoveClickListener(new AssignEmployeeAdapter.RemoveClickListener() {
            @Override
            public void onButtonClick(final int position, View v) {
                // The position is captured when the remove button is tapped; the item is deleted
                // only after the user confirms, and cancelling just dismisses the dialog.
                final Employee employee = assignEmployeeAdapter.getItem(position);
                if (employee != null) {
                    AlertDialogHandler.showConfirmationDialog(mContext,
                            mContext.getString(R.string.prompt_confirmation),
                            mContext.getString(R.string.are_you_sure_you_want_to_remove_this_item, employee.getFullname()),
                            mContext.getString(R.string.action_ok),
                            mContext.getString(R.string.action_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    assignEmployeeAdapter.deleteItem(position);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                }
            }
        });

        assignEmployeeRecycleView.setAdapter(assignEmployeeAdapter);

        // Missing extras leave ticketId and myActionTicket null; a null ticketId later stops
        // displayData from showing the id or fetching centers.
        if (getIntent() != null) {
            ticketId = getIntent().getStringExtra(AppConstant.INTENT_TICKET_ID);
            myActionTicket = getIntent().getStringExtra(AppConstant.INTENT_MYTICKETACTION);
        }

        myActions = new MyActions();
        // An absent or empty JSON string keeps both flags false. A JSONException from parsing is
        // only logged, and because the flags are read after parsing, they also stay false then.
        if (myActionTicket != null && !myActionTicket.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(myActionTicket);
                myActions = MyActions.fromJSON(jsonObject);
                assignTicket = myActions.isAssignTicket();
                returnTicket = myActions.isReturnTicket();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        assignPeopleLLView = findViewById(R.id.assignPeopleLLView);
        sendBackToCallCenterLLView = findViewById(R.id.sendBackToCallCenterLLView);
        RadioButton assignPeopleRadioButton = findViewById(R.id.assignPeopleRadioButton);
        RadioButton sendBackToCallCenterRadioButton = findViewById(R.id.sendBackToCallCenterRadioButton);

        // Four cases: with both flags the radio group switches between the panels; with one flag
        // only that panel shows and the other radio button is hidden; with neither, both panels
        // and both radio buttons are hidden.
        if (assignTicket && returnTicket) {
            assignActionRadioGroup = findViewById(R.id.assignActionRadioGroup);
            assignActionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {

                    // The listener only toggles visibility; which panel shows before the first
                    // change is decided by the layout.
                    switch (i) {
                        case R.id.assignPeopleRadioButton:
                            assignPeopleLLView.setVisibility(View.VISIBLE);
                            sendBackToCallCenterLLView.setVisibility(View.GONE);
                            break;
                        case R.id.sendBackToCallCenterRadioButton:
                            assignPeopleLLView.setVisibility(View.GONE);
                            sendBackToCallCenterLLView.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
        } else if (assignTicket) {
            assignPeopleLLView.setVisibility(View.VISIBLE);
            sendBackToCallCenterLLView.setVisibility(View.GONE);
            sendBackToCallCenterRadioButton.setVisibility(View.GONE);
        } else if (returnTicket) {
            assignPeopleLLView.setVisibility(View.GONE);
            sendBackToCallCenterLLView.setVisibility(View.VISIBLE);
            assignPeopleRadioButton.setVisibility(View.GONE);
            // Checked here because the assign radio button is hidden just above and this is the
            // one option left.
            sendBackToCallCenterRadioButton.setChecked(true);
        } else {
            sendBackToCallCenterLLView.setVisibility(View.GONE);
            sendBackToCallCenterRadioButton.setVisibility(View.GONE);
            assignPeopleLLView.setVisibility(View.GONE);
            assignPeopleRadioButton.setVisibility(View.GONE);
        }

        sendBackToCallCenterButton = findViewById(R.id.sendBackToCallCenterButton);
        sendBackToCallCenterNoteView = findViewById(R.id.sendBackToCallCenterNoteView);

        sendBackToCallCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        // Runs last so that every view and adapter exists before the database load can trigger
        // fetchServiceCenters and its callback.
        prepareDatabase();
    }

    /**
     * Gets the helper only if none is held yet, opens the user DAO and loads the saved user. An
     * SQLException is logged and leaves the screen without data or requests.
     */
    private void prepareDatabase() {
        if (databaseHelper == null) databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            if (databaseHelper != null) {
                userDao = databaseHelper.getUserDao();
                loadSavedData();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first user row is used; with no rows nothing is displayed and no request is made.
     */
    private void loadSavedData() {
        try {
            List<User> users = userDao.queryForAll();
            if (users.size() > 0) {
                user = users.get(0);
                displayData();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ticket id is shown and the center fetch started only when an id was passed in.
     */
    private void displayData() {
        if (ticketId != null) {
            mAssignTicketIdView.setText(ticketId);
            fetchServiceCenters();
        }
    }

    private void fetchServiceCenters() {
        // A null or empty response sets an empty list, so entries from an earlier load do not
        // remain.
        mFetchServiceCentersTask = new FetchServiceCentersTask(user.getAccess_token(), new FetchServiceCentersTask.TaskListener() {
            @Override
            public void onPostExecute(List<ServiceCenter1022> items) {
                if (items != null && items.size() > 0) {
                    serviceCenterSpinnerAdapter.setItems(items);
                } else {
                    serviceCenterSpinnerAdapter.setItems(new ArrayList<>());
                }
                mFetchServiceCentersTask = null;
            }

            @Override
            public void onCancelled() {
                mFetchServiceCentersTask = null;
            }

        });
        mFetchServiceCentersTask.execute((Void) null);
    }

    /**
     * Called for each center selection with that center's id; the result or an empty list replaces
     * the employee spinner's entries.
     */
    private void fetchEmployeesByServiceCenter(String serviceCenterId) {
        mFetchEmployeesByServiceCenterTask = new FetchEmployeesByServiceCenterTask(user.getAccess_token(), serviceCenterId, new FetchEmployeesByServiceCenterTask.TaskListener() {
            @Override
            public void onPostExecute(List<Employee> items) {
                if (items != null && items.size() > 0) {
                    employeeByServiceCenterSpinnerAdapter.setItems(items);
                } else {
                    employeeByServiceCenterSpinnerAdapter.setItems(new ArrayList<>());
                }
                mFetchEmployeesByServiceCenterTask = null;
            }

            @Override
            public void onCancelled() {
                mFetchEmployeesByServiceCenterTask = null;
            }
        });
        mFetchEmployeesByServiceCenterTask.execute((Void) null);
    }

    /**
     * A note that is empty or only whitespace, e.g. "   ", which trims to "", sets an input error
     * on the field instead of sending. The button is disabled while the request runs and is
     * re-enabled in both listener paths.
     */
    private void send() {
        String note = sendBackToCallCenterNoteView.getText().toString();
        if (!note.trim().equals("") && !note.isEmpty()) {
            sendBackToCallCenterButton.setEnabled(false);
            mSendBackToCallCenterTask = new SendBackToCallCenterTask(
                    user.getAccess_token(),
                    ticketId,
                    note,
                    new SendBackToCallCenterTask.TaskListener() {
                        @Override
                        public void onPostExecute(JSONObject jsonObject) {
                            try {
                                // Success needs a "success" key whose value is 1; a null reply, a
                                // missing key or any other value takes the failure branch. If
                                // getInt cannot read the value as an int, the JSONException is
                                // only logged and no alert is shown.
                                if (jsonObject != null && jsonObject.has("success") && jsonObject.getInt("success") == 1) {
                                    AlertDialogHandler.showAlert(mContext,
                                            mContext.getString(R.string.successfully_send_ticket_back_to_call_center),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Sending back passes true, so the ticket is always
                                                    // broadcast for removal from the main list.
                                                    finishAssign(true);
                                                }
                                            }
                                    );
                                } else {
                                    AlertDialogHandler.showAlert(mContext,
                                            mContext.getString(R.string.failed_to_send_back_to_call_center_please_try_again),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // On failure the detail service is started for the
                                                    // same ticket, but the activity stays open for
                                                    // another try.
                                                    ServiceHandler.startGetTicketDetailService(mContext.getApplicationContext(), ticketId, user.getAccess_token());
                                                }
                                            }
                                    );
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached whether the reply meant success, failure or threw, so the
                            // button is never left disabled after a reply.
                            sendBackToCallCenterButton.setEnabled(true);
                            mSendBackToCallCenterTask = null;
                        }

                        @Override
                        public void onCancelled() {
                            sendBackToCallCenterButton.setEnabled(true);
                            mSendBackToCallCenterTask = null;
                        }
                    });
            mSendBackToCallCenterTask.execute((Void) null);
        } else {
            sendBackToCallCenterNoteView.setError(mContext.getString(R.string.input_required));
        }
    }

    /**
     * Validates in order: a center must be chosen, then at least one employee picked; each failure
     * shows a short snackbar error anchored to the note field. The note itself may be empty.
     */
    private void assign() {
        final String note = mAssignNoteView.getText().toString();

        if (selectedServiceCenter == null) {
            SnackBarHandler.showError(mAssignNoteView, mContext.getString(R.string.select_service_center), Snackbar.LENGTH_SHORT);
        } else if (assignEmployeeAdapter.getRealItemCount() <= 0) {
            SnackBarHandler.showError(mAssignNoteView, mContext.getString(R.string.select_person), Snackbar.LENGTH_SHORT);
        } else {

            // Collects the picked employees' user ids in list order, newest pick first.
            final List<String> employeeIds = new ArrayList<>();
            for (Employee e : assignEmployeeAdapter.getItems()) {
                employeeIds.add(e.getUserId());
            }

            // Disabled while the request runs; both listener paths below re-enable it.
            assignTicketButton.setEnabled(false);
            mAssignTicketTask = new AssignTicketTask(
                    user.getAccess_token(),
                    ticketId,
                    selectedServiceCenter.getServiceCenterId(),
                    employeeIds,
                    note,
                    new AssignTicketTask.TaskListener() {
                        @Override
                        public void onPostExecute(JSONObject jsonObject) {
                            try {
                                if (jsonObject != null && jsonObject.has("success") && jsonObject.getInt("success") == 1) {
                                    AlertDialogHandler.showAlert(mContext,
                                            mContext.getString(R.string.successfully_assigned_ticket),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Removes the ticket from the main list only when
                                                    // one employee was assigned; with three ids, 3 <= 1
                                                    // is false and the ticket stays listed.
                                                    finishAssign(employeeIds.size() <= 1);
                                                }
                                            }
                                    );
                                } else {
                                    AlertDialogHandler.showAlert(mContext,
                                            mContext.getString(R.string.failed_to_assign_please_try_again),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // As in send(), a failure refreshes the ticket
                                                    // through the detail service and keeps this screen
                                                    // open.
                                                    ServiceHandler.startGetTicketDetailService(mContext.getApplicationContext(), ticketId, user.getAccess_token());
                                                }
                                            }
                                    );
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            assignTicketButton.setEnabled(true);
                            mAssignTicketTask = null;
                        }

                        @Override
                        public void onCancelled() {
                            assignTicketButton.setEnabled(true);
                            mAssignTicketTask = null;
                        }
                    });
            mAssignTicketTask.execute((Void) null);
        }
    }

    /**
     * Cancels the submit tasks, releases the database helper taken in prepareDatabase and clears
     * the context fields.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running must not reach this screen once it is gone.
        if (mAssignTicketTask != null) {
            mAssignTicketTask.cancel(false);
        }
        if (mSendBackToCallCenterTask != null) {
            mSendBackToCallCenterTask.cancel(false);
        }
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
        }
        mContext = null;
        mActivity = null;
    }

    /**
     * When asked, broadcasts the ticket id under the action
     * MainListFragment.mBroadcastRemoveTicketId. It then starts the detail service for the ticket,
     * returns RESULT_OK with the id under TICKET_ASSIGNED, and closes.
     */
    private void finishAssign(boolean removeTicketFromList) {
        if (removeTicketFromList) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(MainListFragment.mBroadcastRemoveTicketId);
            broadcastIntent.putExtra(AppConstant.BROADCAST_REMOVE_TICKET_ID, ticketId);
            mContext.sendBroadcast(broadcastIntent);
        }
        ServiceHandler.startGetTicketDetailService(mContext.getApplicationContext(), ticketId, user.getAccess_token());
        Intent intent = new Intent();
        intent.putExtra(AppConstant.TICKET_ASSIGNED, ticketId);
        setResult(RESULT_OK, intent);
        finish();
    }

}

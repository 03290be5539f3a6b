/*
 * Shows the before-use and after-use photos of one stored supply record in two two-column grids,
 * each with a count summary. onCreate builds both grids with empty adapters. When the intent
 * carries a supply id, it then opens the OrmLite helper and loads the record. loadSavedData reads
 * the record by that id, splits its images by type into two lists, fills the adapters and writes
 * the summaries. The helper obtained in prepareDatabase is released in onDestroy, and nothing is
 * loaded or released when the id extra is absent.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.adapter.TicketSupplyImageAdapter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupplyImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;

public class TicketSupplyImageActivity extends AppCompatActivity {
    private String TAG = "TicketSupplyImageActivity";
    private ActionBar actionBar;
    private Context mContext;
    private DatabaseHelper databaseHelper;
    private Dao<User, Integer> userDao;
    private Dao<TicketSupply, Integer> ticketSupplyDao;
    private Dao<TicketSupplyImage, Integer> ticketSupplyImageDao;

    private RecyclerView beforeImagesGrid;
    private RecyclerView afterImagesGrid;

    private TicketSupplyImageAdapter beforeAdapter;
    private TicketSupplyImageAdapter afterAdapter;

    private TextView beforeSummary;
    private TextView afterSummary;

    private Integer ticketSupplyId;

    private User user;
    private TicketSupply ticketSupply;
    private List<TicketSupplyImage> beforeImages;
    private List<TicketSupplyImage> afterImages;

    private int totalBefore = 0;
    private int totalAfter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_supply_image);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mContext = this;

        ImageLoader imageLoader = ImageLoader.getInstance();

        // Screen size in pixels is read once and handed to both adapters, which also share the one
        // ImageLoader instance.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        int screenWidth = displaymetrics.widthPixels;

        beforeImagesGrid = (RecyclerView) findViewById(R.id.before_used_image_view);

        beforeImagesGrid.setLayoutManager(new GridLayoutManager(mContext, 2));
        // With nested scrolling turned off, this grid does not coordinate its scrolling with a
        // nested-scrolling parent; the after grid is set up the same way.
        beforeImagesGrid.setNestedScrollingEnabled(false);
        // Both adapters start with empty lists, so a group with no images, or a screen opened
        // without an id, shows an empty grid.
        beforeAdapter = new TicketSupplyImageAdapter(new ArrayList<TicketSupplyImage>(), mContext, imageLoader, screenWidth, screenHeight);
        beforeImagesGrid.setAdapter(beforeAdapter);

        afterImagesGrid =(RecyclerView) findViewById(R.id.after_used_image_view);

        afterImagesGrid.setLayoutManager(new GridLayoutManager(mContext, 2));
        afterImagesGrid.setNestedScrollingEnabled(false);
        afterAdapter = new TicketSupplyImageAdapter(new ArrayList<TicketSupplyImage>(),mContext, imageLoader, screenWidth, screenHeight);
        afterImagesGrid.setAdapter(afterAdapter);

        beforeSummary = (TextView) findViewById(R.id.before_used_summary_view);
        afterSummary = (TextView) findViewById(R.id.after_used_summary_view);

        Intent intent = getIntent();
        if(intent != null && intent.hasExtra(AppConstant.INTENT_TICKET_SUPPLY_ID)) {
            // The default 0 is never used because hasExtra was checked first. When the extra is
            // missing, the id stays null and prepareDatabase is skipped.
            this.ticketSupplyId = intent.getIntExtra(AppConstant.INTENT_TICKET_SUPPLY_ID, 0);
            prepareDatabase();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            // The null check limits the release to a helper that prepareDatabase actually
            // obtained. OpenHelperManager counts gets and releases, so each get needs exactly one
            // release.
            OpenHelperManager.releaseHelper();
        }
    }

    private void prepareDatabase() {
        if(databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        try {
            if (databaseHelper != null) {
                userDao = databaseHelper.getUserDao();
                ticketSupplyDao = databaseHelper.getTicketSupplyDao();
                ticketSupplyImageDao =  databaseHelper.getTicketSupplyImageDao();
                // The DAOs must be set before loadSavedData, which reads through two of them. A
                // SQLException while creating a DAO skips the load and leaves the grids empty.
                loadSavedData();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void loadSavedData() {
        try {
            // Nothing is shown unless at least one user row exists, and the first row is taken as
            // the current user.
            List<User> users = userDao.queryForAll();
            if (users.size() > 0) {
                user = users.get(0);

                // queryForId returns null for an id with no row. In that case the title and both
                // summaries keep their layout defaults.
                ticketSupply = ticketSupplyDao.queryForId(ticketSupplyId);

                if(ticketSupply != null) {

                    if(actionBar != null) {
                        actionBar.setTitle(ticketSupply.getName());
                    }

                    beforeImages = new ArrayList<>();
                    afterImages = new ArrayList<>();

                    List<TicketSupplyImage> ticketSupplyImages = new ArrayList<>(ticketSupply.getTicketSupplyImages());

                    if(ticketSupplyImages.size() > 0) {
                        for(TicketSupplyImage ticketSupplyImage : ticketSupplyImages) {
                            // An image whose type equals SUPPLY_BEFORE_IMAGE_TYPE goes to the
                            // before list, and every other type goes to the after list. For
                            // example, three images typed before, after, before give totalBefore 2
                            // and totalAfter 1.
                            if(ticketSupplyImage.getType()==AppConstant.SUPPLY_BEFORE_IMAGE_TYPE) {
                                beforeImages.add(ticketSupplyImage);
                                totalBefore++;
                            } else {
                                afterImages.add(ticketSupplyImage);
                                totalAfter++;
                            }
                        }
                    }

                    Log.d(TAG, String.valueOf(beforeImages.size()));
                    Log.d(TAG, String.valueOf(afterImages.size()));

                    if(beforeImages.size() > 0) {
                        beforeAdapter.setData(beforeImages);
                    }

                    if(afterImages.size() > 0) {
                        afterAdapter.setData(afterImages);
                    }
                    // Each summary is the label resource, a colon and the count over a fixed 3.
                    // For example, 2 before images give the before label followed by ": 2/3".
                    String summary = mContext.getString(R.string.before_used_image)+": "+String.valueOf(totalBefore)+"/3";
                    beforeSummary.setText(summary);
                    summary = mContext.getString(R.string.after_used_image)+": "+String.valueOf(totalAfter)+"/3";
                    afterSummary.setText(summary);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

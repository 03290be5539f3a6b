/*
 * Opens the ORMLite helper through OpenHelperManager, the same way the activities do. It then
 * counts the tables in sqlite_master, leaving out Android's metadata table and SQLite's sequence
 * table.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.database.Cursor;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void createsAllTablesWhenOpenedLikeTheActivities() {
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null)) {
            // Adding or dropping a table in DatabaseHelper changes this expected count.
            assertEquals(23, cursor.getCount());
        } finally {
            // releaseHelper balances getHelper, so the manager's use count drops back even when
            // the assertion fails.
            OpenHelperManager.releaseHelper();
        }
    }
}

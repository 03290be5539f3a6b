/*
 * Builds the user guide screen through its full lifecycle and checks that its pager offers five
 * pages and that the first page, an ImageView, holds a decoded bitmap.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

    @Test
    public void showsTheFiveGuidePages() {
        UserGuideActivity activity = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.user_guide_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // getChildAt(0) reads the first attached page view, so the cast fails unless that page is
        // an ImageView.
        ImageView page = (ImageView) pager.getChildAt(0);
        assertNotNull(((BitmapDrawable) page.getDrawable()).getBitmap());
    }
}

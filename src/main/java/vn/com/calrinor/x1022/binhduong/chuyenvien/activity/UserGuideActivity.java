/*
 * Pages through a fixed set of user-guide images in a ViewPager, one full image per page. The
 * image resource ids come from AppConstant.USER_GUIDE_IMAGES. The inner adapter decodes a page's
 * bitmap when the pager creates that page and detaches its drawables when the pager destroys it.
 * On Lollipop and later the status bar is painted in the primary color, and a toast tells the user
 * to press Back to leave.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;

public class UserGuideActivity extends AppCompatActivity {
    private ViewPager mUserGuideViewPager;
    private PagerAdapter mUserGuidePagerAdaper;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);

        // setStatusBarColor exists only from Lollipop, hence the version check. It takes effect
        // only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent status flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        mUserGuidePagerAdaper = new UserGuidePagerAdapter(this, AppConstant.USER_GUIDE_IMAGES);

        mUserGuideViewPager = (ViewPager) findViewById(R.id.user_guide_pager);

        if (mUserGuideViewPager != null) {
            mUserGuideViewPager.setAdapter(mUserGuidePagerAdaper);
        }

        Toast.makeText(this, getResources().getString(R.string.prompt_press_back_button), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class UserGuidePagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;
        /**
         * Drawable resource ids, one page per entry; an empty array gives a pager with no pages.
         */
        int[] mResources;

        public UserGuidePagerAdapter(Context context, int[] resources) {
            this.mContext = context;
            this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mResources = resources;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            container.removeView(view);
            // After removal, unbindDrawables clears the background's callback so the drawable no
            // longer refers back to the discarded view.
            unbindDrawables(view);
        }

        protected void unbindDrawables(View view)
        {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }

            // Recurses into every child before removeAllViews empties the group. An ImageView page
            // is not a ViewGroup, so only its background is handled.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }

        @Override
        public int getCount() {
            return mResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity match works because instantiateItem returns the page view itself as the
            // key object.
            return view == ((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.findViewById(R.id.imageView);
            // The full bitmap is decoded each time the pager creates this page, including when a
            // page that left the pager's kept range comes back.
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    mResources[position]));
            // FIT_XY stretches the image to the page size without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            return imageView;
        }
    }
}

/*
 * Shows one image full screen, chosen by a source code carried in the intent. Camera and database
 * images are decoded through ImageHandler.handleBitmap, while server images are loaded
 * asynchronously with Universal Image Loader. Below the image, the capture date from the intent is
 * converted from the server format to the display format. On Lollipop and later the status bar is
 * drawn black.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ImageHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.RelativeTimeHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.SnackBarHandler;

public class ImageActivity extends AppCompatActivity {

    private ImageView imageView;
    private TextView createDateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        // setStatusBarColor exists only from API 21 and takes effect only with system bar
        // backgrounds drawn and translucency cleared, hence both flag changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorBlack));
        }
        imageView = findViewById(R.id.imageView);
        createDateView = findViewById(R.id.createDateView);
        // The hint toast shows on every creation, including after a rotation recreates the
        // activity.
        Toast.makeText(ImageActivity.this, R.string.prompt_press_back_button, Toast.LENGTH_SHORT).show();
        getIntentBundle();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing without IMAGE_BUNDLE, leaving the image and date views as the layout set them.
     * A missing source extra reads as 0; a value matching none of the three sources leaves the
     * image empty but still fills the date line.
     */
    private void getIntentBundle() {
        if (getIntent().hasExtra(AppConstant.IMAGE_BUNDLE)) {
            String image = getIntent().getStringExtra(AppConstant.IMAGE_BUNDLE);
            int imageFrom = getIntent().getIntExtra(AppConstant.IMAGE_FROM_BUNDLE, 0);

            if (imageFrom == AppConstant.IMAGE_FROM_CAMERA) {
                // A null bitmap leaves the view empty without any message to the user.
                Bitmap bitmap = ImageHandler.handleBitmap(image);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } else if (imageFrom == AppConstant.IMAGE_FROM_SERVER) {
                try {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    DisplayImageOptions options = ImageHandler.getDisplayImageOptions();
                    // The stored path goes through AppUtil.renderImageDataFromPath before loading;
                    // of the four callbacks only a failed load is handled, with a snackbar
                    // anchored on the image view.
                    imageLoader.displayImage(AppUtil.renderImageDataFromPath(image), imageView, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            SnackBarHandler.showError(view, getString(R.string.prompt_unable_to_download_image), Snackbar.LENGTH_SHORT);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                } catch (Exception e) {
                    // Any exception thrown while starting the load is only logged, and the image
                    // stays empty.
                    e.printStackTrace();
                }
            } else if (imageFrom == AppConstant.IMAGE_FROM_DATABASE) {
                // Database images take the same decoding path as camera images.
                Bitmap bitmap = ImageHandler.handleBitmap(image);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            // Without IMAGE_CREATE_DATE an empty string fills the caption template, so only its
            // fixed text shows.
            String createDate = (getIntent().hasExtra(AppConstant.IMAGE_CREATE_DATE)) ?
                    RelativeTimeHandler.stringDateToAnotherFormat(getIntent().getStringExtra(AppConstant.IMAGE_CREATE_DATE), AppConstant.FORMAT_SERVER_DATE_TIME, AppConstant.FORMAT_DISPLAY_DATE_TIME) : "";
            createDateView.setText(getString(R.string.capture_at_w_param, createDate));
        }
    }
}

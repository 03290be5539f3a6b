package vn.com.calrinor.x1022.binhduong.chuyenvien.custom_ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

/**
 * Thumbnail of a captured photo that also carries the photo's file path (data), its capture date
 * ("yyyy-MM-dd HH:mm:ss") and where it came from (an AppConstant IMAGE_FROM_ value), which the
 * image viewer needs when the thumbnail is tapped.
 */
public class CustomImageView extends AppCompatImageView {

    private String data;
    private String create_date;
    private int from;

    public CustomImageView(Context context) {
        super(context);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}

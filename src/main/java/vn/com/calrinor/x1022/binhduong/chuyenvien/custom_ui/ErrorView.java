/*
 * A card view that shows an error message, or collapses its inner container when there is none.
 * Every constructor inflates R.layout.error_view into the card and looks up the container and
 * message views, which setErrorMessage then updates.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.custom_ui;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;

public class ErrorView extends CardView {

    private static String TAG = "ErrorView";
    private LinearLayout mErrorView;
    private TextView mErrorMessageView;
    private Context mContext;

    public ErrorView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.error_view, this);
        mErrorView = (LinearLayout) findViewById(R.id.errorContainer);
        mErrorMessageView = (TextView) findViewById(R.id.errorMessage);
    }

    public void setErrorMessage(String errorMessage) {
        // Only null hides the message; an empty string still makes the container VISIBLE, with
        // blank text.
        if (errorMessage != null) {
            mErrorMessageView.setText(errorMessage);
            mErrorView.setVisibility(View.VISIBLE);
        } else {
            mErrorMessageView.setText("");
            // GONE rather than INVISIBLE, so the hidden container takes no layout space.
            mErrorView.setVisibility(View.GONE);
        }
    }
}

/*
 * Builds a title bar from view_header with a left button, a title, a right image and a classify
 * area that starts hidden. By default the left button triggers the host activity's back handling
 * and the right image opens the news screen. Callers can replace either handler, hide parts of the
 * bar, show the classify area, or change the title text, title gravity and right image.
 */
package com.talrotix.vivi.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotix.vivi.R;
import com.talrotix.vivi.ui.common.NewsActivity;

import java.util.List;

import org.json.JSONObject;

public class HeaderView extends LinearLayout {

    private TextView mLeftBtn;

    private TextView mTitle;

    private View mRightView;

    private LinearLayout mLayoutClassify;

    /**
     * Public so callers can set its text directly.
     */
    public TextView mRightTextView;

    public List<JSONObject> mList;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the layout becomes a child of this header and the returned view
        // is the header itself, so the lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_header, this, true);
        mLeftBtn = (TextView) view.findViewById(R.id.left_btn);
        mTitle = (TextView) view.findViewById(R.id.title);
        mRightView = view.findViewById(R.id.id_img_msg);
        mLayoutClassify = (LinearLayout) view.findViewById(R.id.id_classify);
        // The classify area takes no space until showRightClassify is called.
        mLayoutClassify.setVisibility(View.GONE);
        mRightTextView = (TextView) view.findViewById(R.id.id_textView_classify);
        // The default back action casts the context to Activity, so if the header sits in a
        // non-Activity context a tap throws ClassCastException unless this listener is replaced.
        setLeftBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        setRightBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), NewsActivity.class));
            }
        });
    }

    public void hideLeftBtn() {
        // INVISIBLE keeps the button's space so the title does not shift, and disabling it also
        // stops taps.
        mLeftBtn.setVisibility(View.INVISIBLE);
        mLeftBtn.setEnabled(false);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitleCenter() {
        mTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    public void setTitleLeft() {
        // This replaces the whole gravity, so any vertical centring set earlier is dropped.
        mTitle.setGravity(Gravity.LEFT);
    }

    public void hideRightImage() {
        mRightView.setVisibility(View.INVISIBLE);
    }

    public void hideRightText() {
    }

    public void showRightClassify() {
        mLayoutClassify.setVisibility(View.VISIBLE);
    }

    public void setRightClassifyLister(OnClickListener listener) {
        mLayoutClassify.setOnClickListener(listener);
    }

    public void setLeftBtnListener(OnClickListener listener) {
        mLeftBtn.setOnClickListener(listener);
    }

    public void setRightImage(int resouseId) {
        // Sets the background rather than an image source, so the drawable is drawn to the view's
        // bounds.
        mRightView.setBackgroundResource(resouseId);
    }

    /**
     * Replaces the default handler that opens the news screen.
     */
    public void setRightBtnListener(OnClickListener listener) {
        mRightView.setOnClickListener(listener);
    }

}

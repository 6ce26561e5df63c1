/*
 * Shows ads in a ViewPager, one CustomizeImageView per page, with a centred progress bar stacked
 * above for the loading state. addPhotos appends ads, hides the progress bar and tells the adapter
 * the count changed. Auto-scroll is a main-thread Runnable that reposts itself every four seconds
 * from startAutoScroll until stopAutoScroll. Callers must call stopAutoScroll to end the cycle.
 */
package com.talrotix.vivi.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrotix.vivi.WebpageActivity;
import com.talrotix.vivi.model.Ad;

import java.util.ArrayList;
import java.util.List;

/**
 * The home ad carousel: one page an ad image, turning by itself; a tap opens the ad's url.
 */
public class PhotoPager extends FrameLayout {

    /**
     * Milliseconds between page turns.
     */
    private static final long AUTO_SCROLL_DELAY = 4000L;

    private final ViewPager mPager;
    private final ProgressBar mLoading;
    private final List<Ad> mAds = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards startAutoScroll so the task is never posted twice, which would turn pages twice as
     * often.
     */
    private boolean mAutoScroll;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            // With 3 ads on page 2, (2 + 1) % 3 wraps to page 0; with 0 or 1 ads nothing turns.
            if (mAds.size() > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mAds.size());
            }
            // Reposts even when nothing turned, so ads added later start turning without another
            // start call.
            mHandler.postDelayed(this, AUTO_SCROLL_DELAY);
        }
    };

    public PhotoPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLoading = new ProgressBar(context);
        mLoading.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.CENTER;
        // Added after the pager, so it draws over the pages.
        addView(mLoading, lp);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mAds.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The page view itself is the key object, which matches the identity test in
                // isViewFromObject, and it must be added to the container here.
                final Ad ad = mAds.get(position);
                CustomizeImageView imageView = new CustomizeImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setContentDescription(ad.getTitle());
                imageView.loadImage(ad.getImg());
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebpageActivity.show(getContext(), ad.getUrl(), ad.getTitle());
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void addPhotos(FragmentManager fm, List<Ad> ads) {
        hideLoading();
        // Ads accumulate across calls; nothing clears earlier ones.
        mAds.addAll(ads);
        mPager.getAdapter().notifyDataSetChanged();
    }

    public void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }

    public void startAutoScroll() {
        if (!mAutoScroll) {
            mAutoScroll = true;
            mHandler.postDelayed(mScrollTask, AUTO_SCROLL_DELAY);
        }
    }

    public void stopAutoScroll() {
        // Removes any pending post, so the next start waits a fresh four seconds.
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollTask);
    }
}

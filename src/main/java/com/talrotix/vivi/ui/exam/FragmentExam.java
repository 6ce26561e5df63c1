/*
 * Builds an exam screen: a header with a fixed title and a swipeable pager of exam-list pages, one
 * per category, with tabs bound to it. The nested adapter creates each page on demand and tells it
 * which category index it shows, while the tabs read their count and labels from that same
 * adapter.
 */
package com.talrotix.vivi.ui.exam;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotix.vivi.R;
import com.talrotix.vivi.views.HeaderView;

public class FragmentExam extends Fragment {
    private static final String TAG = "XYK-FragmentNearby";

    private ViewPager mViewPager;
    private TabLayout mTabHost;

    /**
     * The order of these labels defines the category index each page receives, from 0 to 3.
     */
    private static final String[] categories =
            new String[]{"全部", "大专", "本科", "研究生"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View mContentView = inflater.inflate(R.layout.fragment_exam, container, false);
        HeaderView headerView = (HeaderView) mContentView.findViewById(R.id.header);
        headerView.setTitle("模拟考试");
        headerView.hideRightImage();
        mViewPager = (ViewPager) mContentView.findViewById(R.id.view_pager);
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        // The child fragment manager ties the pages' lifecycle to this fragment.
        mViewPager.setAdapter(new ShopPagerAdapter(getChildFragmentManager()));
        mTabHost = (TabLayout) mContentView.findViewById(R.id.tab_layout);
        // Tabs are created from the adapter's getCount and getPageTitle.
        mTabHost.setupWithViewPager(mViewPager);
        return mContentView;
    }

    private class ShopPagerAdapter extends FragmentStatePagerAdapter {

        public ShopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragmentExamList fragment = new FragmentExamList();
            // the page index is passed to the list as its category
            Bundle bundle = new Bundle();
            // For example, the third tab (position 2) passes the string "2".
            bundle.putString("EXTRA_DATA", "" + position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager only asks for positions below getCount, so the index stays within the
            // array.
            return categories[position];
        }
    }

}

/*
 * Courses tab that shows one pager page per major and per goods item, with tab titles taken from
 * their names. Loading is a two-step chain: majors come from App's shared list when it is already
 * filled, otherwise from a first request that also fills it; a second request then fetches the
 * goods. Only after the goods arrive is the local list rebuilt as majors followed by goods and the
 * adapter notified, so the pager stays empty until both steps succeed. Each page is a
 * FragmentCourseList given its Major as a parcelable argument.
 */
package com.talrotix.vivi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.model.Major;
import com.talrotix.vivi.model.Pagination;
import com.talrotix.vivi.ui.courses.FragmentCourseList;
import com.talrotix.vivi.views.HeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 课程 tab: the majors (Specialty/index, then Goods/index) as tabs over a pager whose pages are
 * FragmentCourseList.
 */
public class FragmentCourses extends Fragment {

    /**
     * Inflated once and reused, so coming back to the tab keeps the pager and does not reload.
     */
    private View mContentView;
    private View mLoadingView;
    private ViewPager mViewPager;
    /**
     * Pager data: majors first, then goods; adapter positions index straight into it.
     */
    private final List<Major> mMajors = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_courses, container, false);
            HeaderView header = (HeaderView) mContentView.findViewById(R.id.header);
            header.setTitle("课程");
            header.hideLeftBtn();
            header.hideRightImage();
            mLoadingView = mContentView.findViewById(R.id.id_loading);
            mViewPager = (ViewPager) mContentView.findViewById(R.id.view_pager);
            mViewPager.setAdapter(new MajorsAdapter());
            ((TabLayout) mContentView.findViewById(R.id.tabLayout)).setupWithViewPager(mViewPager);
            // false starts the chain at the majors step.
            loadMajors(false);
        }
        return mContentView;
    }

    /**
     * The majors (cached on App and shared with the exam tab), then the goods. The goods stay
     * here: App's special majors hold only the common basic course the exam tab keeps.
     */
    private void loadMajors(final boolean goods) {
        // With majors already held by App, go straight to goods; a second instance of this
        // fragment thus makes only the goods request.
        if (!goods && !App.getInstance().getMajors().isEmpty()) {
            loadMajors(true);
            return;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        String url = "https://www.courses.example/lmk_hk3b1kskn/" + (goods ? "Goods" : "Specialty") + "/index";
        // Both steps ask for page 1 with up to 100 items; anything beyond that is not fetched.
        new CommonPaginationAction<Major>(getActivity(), 1, 100, url, new HashMap<String, Object>(), Major.class)
                .execute(new AbstractAction.UICallBack<Pagination<Major>>() {
                    @Override
                    public void onSuccess(Pagination<Major> result, AbstractAction.ActionResult raw) {
                        for (Major major : result.getItems()) {
                            // The JSON carries no type, so each item is tagged by which endpoint
                            // returned it.
                            major.setType(goods ? Major.Type.GOODS : Major.Type.MAJOR);
                        }
                        if (!goods) {
                            // Appending to App's list makes it the shared copy; the goods step
                            // reads it back from there.
                            App.getInstance().getMajors().addAll(result.getItems());
                            loadMajors(true);
                            return;
                        }
                        mLoadingView.setVisibility(View.GONE);
                        // Cleared before refilling so a repeated load does not duplicate pages.
                        mMajors.clear();
                        mMajors.addAll(App.getInstance().getMajors());
                        mMajors.addAll(result.getItems());
                        mViewPager.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult raw) {
                        // On a failure in either step the spinner hides and the pager keeps what
                        // it had, possibly nothing.
                        mLoadingView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private class MajorsAdapter extends FragmentPagerAdapter {

        MajorsAdapter() {
            // Only the visible page is resumed; the other created pages are held below the resumed
            // state.
            super(getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putParcelable(FragmentCourseList.INTENT_EXTRA_CATEGORY, mMajors.get(position));
            Fragment fragment = new FragmentCourseList();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return mMajors.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mMajors.get(position).getName();
        }
    }
}

/*
 * Builds the home tab: an ad carousel at the top and entry buttons that open the news, search,
 * free practice, live and micro-class screens, or switch the hosting MainActivity to its exam tab.
 * onCreate restores the ad list from saved state. onCreateView wires the buttons and calls
 * initAdPhotos, which shows the restored ads or fetches them over the network and then fills the
 * pager. onSaveInstanceState writes mAds back under the same "ads" key that onCreate reads. The
 * pager's auto-scroll runs only between onResume and onPause.
 */
package com.talrotix.vivi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.model.Ad;
import com.talrotix.vivi.model.Pagination;
import com.talrotix.vivi.ui.common.NewsActivity;
import com.talrotix.vivi.ui.common.SearchActivity;
import com.talrotix.vivi.ui.exam.FreePracticeListActivity;
import com.talrotix.vivi.ui.live.LiveListActivity;
import com.talrotix.vivi.ui.micro.MicroListActivity;
import com.talrotix.vivi.views.PhotoPager;

import java.util.ArrayList;

public class FragmentHome extends Fragment {
    private final static String TAG = "XYK-FragmentHome";

    /**
     * Carousel pager, assigned in onCreateView; initAdPhotos, onResume and onPause all use it and
     * so depend on the view having been created first.
     */
    private PhotoPager mViewPager;
    /**
     * Ad list; null until it is restored from saved state or a fetch succeeds, and a null value
     * makes initAdPhotos fetch.
     */
    private ArrayList<Ad> mAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first creation there is no saved bundle, so mAds stays null and the ads are fetched
        // later.
        if (savedInstanceState != null) {
            mAds = savedInstanceState.getParcelableArrayList("ads");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mViewPager = view.findViewById(R.id.home_photos_pager);
        view.findViewById(R.id.id_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry launches through the host activity, while the other entries use the
                // fragment's own startActivity.
                getActivity().startActivity(new Intent(getActivity(), NewsActivity.class));
            }
        });

        EditText editText = view.findViewById(R.id.id_txt_search);
        Button button = view.findViewById(R.id.id_search);
        // A tap on the search field and a tap on the search button both open the same search
        // screen.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });

        // Runs after mViewPager is looked up, because initAdPhotos uses the pager at once.
        initAdPhotos();

        LinearLayout btn_free_practice = view.findViewById(R.id.btn_free_practice);
        btn_free_practice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FreePracticeListActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout btn_player = view.findViewById(R.id.btn_player);
        btn_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LiveListActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout btn_micro_class = view.findViewById(R.id.btn_micro_class);
        btn_micro_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MicroListActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout btn_mock_exam = view.findViewById(R.id.btn_mock_exam);
        btn_mock_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exam entry opens no screen; it asks the host to switch tabs and does nothing
                // if there is no host, the host is finishing, or the host is not a MainActivity.
                Activity activity=getActivity();
                if(activity!=null&&!(activity).isFinishing()) {
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).setTabHostWithName(MainActivity.TAB_NAMES_EXAM);
                    }
                }
            }
        });

        return view;
    }

    /**
     * With restored ads, it fills the pager without a request. Otherwise it shows the pager's
     * loading state and requests page 1 with a page size of 10. Both callbacks return early if the
     * fragment is detached or has no activity, so the pager is not touched after the fragment has
     * left its activity.
     */
    private void initAdPhotos() {
        if (mAds != null) {
            mViewPager.addPhotos(getChildFragmentManager(), mAds);
        } else {
            CommonPaginationAction<Ad> action = new CommonPaginationAction<>(getActivity(),
                    1, 10, "https://www.viviks.com/lmk_hk3b1kskn/Carousel/index", null, Ad.class);
            mViewPager.showLoading();
            action.execute(new AbstractAction.UICallBack<Pagination<Ad>>() {
                @Override
                public void onSuccess(Pagination<Ad> result, AbstractAction.ActionResult loadingResult) {
                    if (isDetached() || getActivity() == null) {
                        return;
                    }
                    // The fetched items are kept in mAds, so a recreated fragment shows them
                    // without fetching again.
                    mAds = new ArrayList<>(result.getItems());
                    mViewPager.addPhotos(getChildFragmentManager(), result.getItems());
                }

                @Override
                public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult loadingResult) {
                    if (isDetached() || getActivity() == null) {
                        return;
                    }
                    // A failed fetch leaves mAds null, so a later recreation of the fragment tries
                    // the fetch again.
                    mViewPager.hideLoading();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopAutoScroll in onPause, so the carousel only moves while the fragment is
        // resumed.
        mViewPager.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        mViewPager.stopAutoScroll();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no fetch has succeeded yet; onCreate then reads null back and
        // initAdPhotos fetches again.
        outState.putParcelableArrayList("ads", mAds);
    }
}

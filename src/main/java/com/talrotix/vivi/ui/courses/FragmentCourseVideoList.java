/*
 * Lists the chapters and videos of the course that the Video in the fragment arguments belongs to.
 * onCreateView calls loadChapters, which shows a loading dialog and fetches the course using the
 * course id and the current user's id. On success, showChapters builds one block per chapter, with
 * one row per video. Each row's action button either plays the video in the host
 * PolyvPlayerActivity or, for a video the user can't watch, fetches the video's details and opens
 * order submission. Tapping a row itself reopens the player on that video.
 */
package com.talrotix.vivi.ui.courses;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.easefun.polyvsdk.PolyvBitRate;
import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonObjectAction;
import com.talrotix.vivi.model.Chapter;
import com.talrotix.vivi.model.Course;
import com.talrotix.vivi.model.Video;
import com.talrotix.vivi.ui.order.SubmitOrderActivity;
import com.talrotix.vivi.ui.polyv.PolyvPlayerActivity;
import com.talrotix.vivi.util.UIUtil;

import java.util.HashMap;
import java.util.Map;

public class FragmentCourseVideoList extends Fragment {
    private View mView;

    private Video mVideo;
    private LinearLayout mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a Video under "EXTRA_DATA".
        mVideo = getArguments().getParcelable("EXTRA_DATA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated once and reused, but loadChapters runs on every onCreateView, so
        // the list is refetched each time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_video_detail_chapters, null);
            mContentView = mView.findViewById(R.id.contentPanel);
        }
        // load course info
        loadChapters();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void loadChapters() {

        // The dialog is dismissed in both callbacks.
        final Dialog dialog = UIUtil.showLoadingDialog(getActivity(), "加载视频列表信息...", false);
        Map<String, String> filterParams = new HashMap<>();
        filterParams.put("cid", mVideo.getCourseId());
        // Needs a current user in App, whose id is sent as uid.
        filterParams.put("uid", App.getInstance().getUser_2().getId());
        CommonObjectAction<Course> courseAction = new CommonObjectAction<>(getActivity(),
                "https://www.courses.example/lmk_hk3b1kskn/Course/superView",
                filterParams,
                Course.class);
        courseAction.setSecurity(false);
        courseAction.execute(new AbstractAction.UICallBack<Course>() {
            @Override
            public void onSuccess(Course dataObject, AbstractAction.ActionResult result) {
                dialog.dismiss();
                // The course is flagged as holding full info before its chapters are drawn.
                dataObject.setWithFullInfo(true);
                showChapters(dataObject);
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult result) {
                dialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showChapters(Course course) {
        // Old rows are cleared first so that a reload replaces the list instead of adding to it;
        // this happens before the null check, so a null course leaves the panel empty.
        mContentView.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (course == null) return;

        // Each chapter gets its own inflated block, and that block's list_view holds only that
        // chapter's video rows.
        for (int i = 0; i < course.getChapters().size(); i++) {
            final Chapter chapter = course.getChapters().get(i);

            View chapterView = inflater.inflate(R.layout.view_list_item_chapter, null);

            TextView tvChapterTitle = (TextView) chapterView.findViewById(R.id.id_chapter_title);
            LinearLayout linearLayoutListView = (LinearLayout) chapterView.findViewById(R.id.list_view);

            tvChapterTitle.setText(chapter.getName());

            for (int j = 0; j < chapter.getVideos().size(); j++) {

                final Video video = chapter.getVideos().get(j);

                View videoView = inflater.inflate(R.layout.view_list_item_video_with_action, null);
                TextView tvNum = (TextView) videoView.findViewById(R.id.id_course_num);
                TextView tvVideoName = (TextView) videoView.findViewById(R.id.id_course_title);
                TextView tvDuration = (TextView) videoView.findViewById(R.id.id_length);
                TextView tvActionBuy = (TextView) videoView.findViewById(R.id.id_action);

                // Numbering restarts in each chapter: the first video, at j = 0, is labelled
                // "课时1.".
                tvNum.setText("课时" + (j + 1) + ".");
                tvVideoName.setText(video.getName());
                tvDuration.setText(video.getDuration());
                // canWatch decides the button's text, colour, border and action: play when it
                // returns true, buy when it returns false.
                if (video.canWatch()) {
                    tvActionBuy.setText("播放");
                    tvActionBuy.setTextColor(getResources().getColor(R.color.main_color));
                    tvActionBuy.setBackgroundResource(R.drawable.border_deep_green_cornered);
                    tvActionBuy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cast requires the host activity to be PolyvPlayerActivity;
                            // playback starts in that activity without leaving it.
                            final PolyvPlayerActivity activity = (PolyvPlayerActivity) getActivity();
                            activity.play(video.getPolyId(), PolyvBitRate.ziDong.getNum(),false, false);
                        }
                    });
                } else {
                    tvActionBuy.setText("购买");
                    tvActionBuy.setTextColor(getResources().getColor(R.color.orange));
                    tvActionBuy.setBackgroundResource(R.drawable.border_orange_cornered);
                    tvActionBuy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadVideoDetailAndShowSubmitOrderActivity(video);
                        }
                    });
                }
                // Unlike the play button, tapping the row starts a new PolyvPlayerActivity for the
                // video's id and finishes the current activity.
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PolyvPlayerActivity.show(getActivity(), video.getId());
                        getActivity().finish();
                    }
                });
                linearLayoutListView.addView(videoView);
            }
            mContentView.addView(chapterView);
        }
    }

    /**
     * Fetches the video again by uid and video_id, so the order screen gets the model from the
     * response, not the list item.
     */
    private void loadVideoDetailAndShowSubmitOrderActivity(final Video v) {
        final Dialog dialog = UIUtil.showLoadingDialog(getActivity(), "加载视频信息...", false);
        Map<String, String> filterParams = new HashMap<>();
        filterParams.put("uid", App.getInstance().getUser_2().getId());
        filterParams.put("video_id", v.getId());

        CommonObjectAction<Video> action = new CommonObjectAction<>(getActivity(),
                "https://www.courses.example/lmk_hk3b1kskn/Video/view",
                filterParams,
                Video.class);
        action.setSecurity(false);
        action.execute(new AbstractAction.UICallBack<Video>() {
            @Override
            public void onSuccess(Video model, AbstractAction.ActionResult result) {
                dialog.dismiss();
                SubmitOrderActivity.showForResult(getActivity(), model);
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult result) {
                dialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}

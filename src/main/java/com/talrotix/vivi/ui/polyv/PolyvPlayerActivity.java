/*
 * Plays one course video for a logged-in user and shows its course's chapter list beneath it.
 * onCreate sends a logged-out user to login and closes; otherwise loadVideo asks the server for
 * the video by id and uid, behind a loading dialog. On success the title is set, and the video
 * plays only if canWatch allows. A chapter list fragment then receives the Video as its argument.
 * A paid result from a chapter purchase runs loadVideo again, which swaps in a new list and checks
 * canWatch again.
 */
package com.talrotix.vivi.ui.polyv;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.talrotix.vivi.App;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonObjectAction;
import com.talrotix.vivi.model.Video;
import com.talrotix.vivi.ui.LoginActivity;
import com.talrotix.vivi.ui.courses.FragmentCourseVideoList;
import com.talrotix.vivi.util.UIUtil;
import com.talrotix.vivi.views.HeaderView;

import java.util.HashMap;
import java.util.Map;

/**
 * Video player: loads the video for the logged-in user, plays it when the user may watch it and
 * lists its course's chapters below.
 */
public class PolyvPlayerActivity extends FragmentActivity {

    public static void show(Context context, String videoId) {
        Intent intent = new Intent(context, PolyvPlayerActivity.class);
        intent.putExtra("EXTRA_DATA", videoId);
        context.startActivity(intent);
    }

    /**
     * Both views are looked up once in onCreate and then used by loadVideo's callback and by play.
     */
    private HeaderView mHeaderView;
    private PolyvVideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Video/view and the chapter list are per user.
        if (!App.getInstance().isUserLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            // finish and return stop the method before setContentView, so loadVideo never runs
            // without a logged-in user.
            finish();
            return;
        }
        setContentView(R.layout.activity_polyv_player);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.hideRightImage();
        mVideoView = (PolyvVideoView) findViewById(R.id.video_view);
        loadVideo();
    }

    private void loadVideo() {
        // Each callback below dismisses this dialog first, on success and on failure alike.
        final Dialog dialog = UIUtil.showLoadingDialog(this, "加载视频信息...", false);
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getInstance().getUser_2().getId());
        params.put("video_id", getIntent().getStringExtra("EXTRA_DATA"));
        new CommonObjectAction<>(this, "https://www.courses.example/lmk_hk3b1kskn/Video/view", params, Video.class)
                .execute(new AbstractAction.UICallBack<Video>() {
                    @Override
                    public void onSuccess(Video video, AbstractAction.ActionResult result) {
                        dialog.dismiss();
                        mHeaderView.setTitle(video.getName());
                        // A video the user may not watch still gets its title and chapter list;
                        // only the playback is replaced by a text.
                        if (video.canWatch()) {
                            // The true and false passed here have no effect, because play passes
                            // only the vid and bit rate on.
                            play(video.getPolyId(), PolyvBitRate.ziDong.getNum(), true, false);
                        } else {
                            mVideoView.setText("购买后可观看");
                        }
                        Bundle args = new Bundle();
                        args.putParcelable("EXTRA_DATA", video);
                        Fragment fragment = new FragmentCourseVideoList();
                        fragment.setArguments(args);
                        // replace is used instead of add, so each reload swaps in a fresh list.
                        // commitAllowingStateLoss lets the commit go through even if the reply
                        // arrives after the activity's state was saved.
                        getSupportFragmentManager().beginTransaction().replace(R.id.contentPanel, fragment).commitAllowingStateLoss();
                    }

                    @Override
                    public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult result) {
                        dialog.dismiss();
                        Toast.makeText(PolyvPlayerActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001: a lesson of the chapter list was paid, so the video and its chapters load again
        if (requestCode == 105 && resultCode == 10001) {
            // Only request 105 with result 10001 reloads; any other return leaves the screen as it
            // is.
            loadVideo();
        }
    }

    /**
     * Plays the vid in place. The stand-in view has neither downloads nor a paused start, so
     * startNow and isMustFromLocal change nothing.
     */
    public void play(String vid, int bitRate, boolean startNow, boolean isMustFromLocal) {
        // A new vid changes what the view plays, and bitRate goes through unchanged.
        mVideoView.setVid(vid, bitRate);
    }
}

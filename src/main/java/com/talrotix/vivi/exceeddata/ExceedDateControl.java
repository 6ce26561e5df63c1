/*
 * Gates entry to the replay screen for live broadcasts and micro-classroom sessions by first
 * asking the server about the item, then opening LiveReviewActivity. Both check methods read an id
 * from the item's JSON and send it with the current user's uid. They show a loading dialog until
 * the request answers, and on failure they show the error as a toast without navigating. For live
 * items, a successful answer may first show a pick-list of recorded videos, and the chosen entry's
 * vid is written back into the same item before it is handed to the screen.
 */
package com.talrotix.vivi.exceeddata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.App;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.StringAction;
import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.ui.polyv.LiveReviewActivity;
import com.talrotix.vivi.util.UIUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ExceedDateControl {

    //跳转到直播回播界面
    public static void goLiveReviewActvity(FragmentActivity mAct, JSONObjectModel item)
    {
        // Every success path of both checks ends here, so the item passed in carries any vid
        // chosen in the list dialog.
        LiveReviewActivity.show(mAct, item);
    }

    /**
     * Items whose is_more is "-1" skip the server round trip; all others are checked first.
     */
    public static void CheckExceed(final FragmentActivity mAct, final JSONObjectModel item) {
        // 检查直播是否过期
        String liveId = "";
        Map<String, String> params = new HashMap<>();
        try {
            // optString returns "" for a missing key, so an item without is_more goes on to the
            // server check instead of throwing here.
            String isMore = item.getObj().optString("is_more");
            if (isMore.equals("-1")) {
                goLiveReviewActvity(mAct, item);
                return;
            }

            // live_brodcast_id takes precedence over id; if neither key exists, liveId stays empty
            // and the request is still sent with that empty value.
            if (item.getObj().has("live_brodcast_id")) {
                liveId = item.getObj().optString("live_brodcast_id");
            } else if (item.getObj().has("id")) {
                liveId = item.getObj().optString("id");
            }
        } catch (Exception e) {
            Toast.makeText(mAct, "错误的直播数据", Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("live_brodcast_id", liveId);
        // The uid is read from the app-wide current user object, so a user must be loaded before
        // this check runs.
        params.put("uid", App.getInstance().getUser_2().getId());

        StringAction action = new StringAction(mAct,
                "https://www.edu-platform.example/lmk_hk3b1kskn/live_brodcast/is_exceed_date", params, "code");
        action.setSecurity(false);

        // Both callbacks dismiss this dialog before doing anything else, so every outcome of the
        // request closes it.
        final Dialog progressDialog = UIUtil.showLoadingDialog(mAct, "正在加载数据...", false);
        action.execute(new AbstractAction.UICallBack<String>() {
            @Override
            public void onSuccess(String s, AbstractAction.ActionResult actionResult) {
                // The response string and result are not read here; reaching onSuccess is what
                // lets the flow continue to playback.
                progressDialog.dismiss();
                try {
                    // Titles are collected in vid_list order, so row i in the dialog matches entry
                    // i in mArray, which the click handler relies on to find the vid.
                    final JSONArray mArray = item.getObj().optJSONArray("vid_list");
                    final String[] listStr = new String[mArray.length()];
                    if (mArray != null && mArray.length() > 0) {
                        for (int i = 0; i < mArray.length(); i++) {
                            listStr[i] = mArray.getJSONObject(i).optString("title");
                        }
                    }
                    // Dialogs and navigation are skipped when the activity is gone or finishing,
                    // to avoid attaching a window to an activity that is going away.
                    if (mAct != null && !mAct.isFinishing()) {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listStr != null && listStr.length > 0) {
                                    // Example: vid_list [{title:"Part 1",vid:"v1"},{title:"Part
                                    // 2",vid:"v2"}] shows two rows; tapping the second puts vid
                                    // "v2" into the item's JSON, then opens the replay screen with
                                    // that item.
                                    createListDialog(mAct, listStr,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        dialogInterface.dismiss();
                                                        String vid = mArray.getJSONObject(i).optString("vid");
                                                        // put changes the caller's item in place, so the
                                                        // chosen vid stays on that object after this call
                                                        // returns.
                                                        item.getObj().put("vid", vid);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Navigation runs even if reading or storing the vid
                                                    // threw, in which case the item keeps whatever vid
                                                    // it had before.
                                                    goLiveReviewActvity(mAct, item);
                                                }
                                            });
                                } else {
                                    // With no titles the video choice is skipped and the item goes
                                    // straight to the replay screen.
                                    goLiveReviewActvity(mAct, item);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while preparing the list falls back to opening the replay
                    // screen with the item unchanged.
                    goLiveReviewActvity(mAct, item);
                }
            }

            @Override
            public void onFailure(AbstractAction.ActionError actionError, AbstractAction.ActionResult actionResult) {
                progressDialog.dismiss();
                // On failure nothing is opened; the user only sees the action's error message.
                Toast.makeText(mAct, actionError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 检查微课堂是否过期
    public static void CheckMicroExceed(final FragmentActivity mAct, final JSONObjectModel item) {
        String liveId = "";
        Map<String, String> params = new HashMap<>();
        try {
            // class_room_id is preferred over id, and the value is sent under the request key "id"
            // rather than under its own name.
            if (item.getObj().has("class_room_id")) {
                liveId = item.getObj().optString("class_room_id");
            } else if (item.getObj().has("id")) {
                liveId = item.getObj().optString("id");
            }
        } catch (Exception e) {
            Toast.makeText(mAct, "错误的微课堂数据", Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("id", liveId);
        params.put("uid", App.getInstance().getUser_2().getId());

        StringAction action = new StringAction(mAct,
                "https://www.edu-platform.example/lmk_hk3b1kskn/class_room/is_exceed_date", params, "code");
        action.setSecurity(false);

        final Dialog progressDialog = UIUtil.showLoadingDialog(mAct, "正在加载数据...", false);
        action.execute(new AbstractAction.UICallBack<String>() {
            @Override
            public void onSuccess(String s, AbstractAction.ActionResult actionResult) {
                progressDialog.dismiss();
                try {
                    if (mAct != null && !mAct.isFinishing()) {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike the live check there is no video list step: a successful
                                // answer opens the replay screen with the item exactly as passed
                                // in.
                                goLiveReviewActvity(mAct, item);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(AbstractAction.ActionError actionError, AbstractAction.ActionResult actionResult) {
                progressDialog.dismiss();
                Toast.makeText(mAct, actionError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a plain item list whose taps reach l with the tapped row index; the dialog is
     * cancelable, and cancelling it calls no click listener, so no screen is opened.
     */
    private static void createListDialog(Activity activity, String[] listItems, DialogInterface.OnClickListener l) {
        //创建一个AlertDialog.Builder对象
        AlertDialog.Builder listDialog = new AlertDialog.Builder(activity);
        //设置一系列的对话框内容
        listDialog.setItems(listItems, l);
        listDialog.setCancelable(true);
        //显示此对话框
        listDialog.show();
    }

}

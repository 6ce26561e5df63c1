/*
 * Application subclass that publishes itself as a static singleton on creation, stores the
 * logged-in user's JSON under one preference key, and holds the majors lists that screens share in
 * memory. Login state is only whether that stored string is non-empty, and getUser_2 parses it
 * back into a User on each call. loadUserInfo posts the uid and saves the reply as the stored user
 * before handing the parsed User to the caller, so later getUser_2 calls see the fresh data.
 */
package com.talrotix.vivi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.text.TextUtils;

import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.JSONObjectAction;
import com.talrotix.vivi.model.Major;
import com.talrotix.vivi.model.User;
import com.talrotix.vivi.util.CrashHandler;
import com.talrotix.vivi.util.PreferenceUtil;
import com.talrotix.vivi.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: keeps the logged-in user in preferences and caches the majors.
 */
public class App extends Application {

    private static final String USER_KEY = "app_login_user";
    /**
     * Set in onCreate; getInstance returns null until the Application has been created.
     */
    private static App sInstance;

    /**
     * Kept in memory only: FragmentCourses fills it once and skips the majors request while it is
     * non-empty, and callers change the returned list directly.
     */
    private List<Major> mMajors = new ArrayList<>();
    private List<Major> mSpecialMajors = new ArrayList<>();

    public interface CallBack<T> {
        void onLoadSuccess(T t);

        void onLoadFailed(AbstractAction.ActionError error);
    }

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        CrashHandler.getInstance().init(this);
    }

    public boolean isUserLogin() {
        return !TextUtils.isEmpty(PreferenceUtil.getString(this, USER_KEY, null));
    }

    /**
     * The logged-in user as the server last sent it, or null when logged out.
     */
    public User getUser_2() {
        // A stored string that is not valid JSON yields null like the logged-out case, while
        // isUserLogin still reports true for it.
        String json = PreferenceUtil.getString(this, USER_KEY, null);
        try {
            return json == null ? null : User.fromJSON(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveUser(JSONObject user) {
        PreferenceUtil.saveString(this, USER_KEY, user.toString());
    }

    public void logout() {
        PreferenceUtil.saveString(this, USER_KEY, null);
    }

    public List<Major> getMajors() {
        return mMajors;
    }

    public List<Major> getSpecialMajors() {
        return mSpecialMajors;
    }

    /**
     * Loads the user from the server, keeps it as the logged-in user and hands it to the callback.
     */
    public void loadUserInfo(String uid, Activity activity, boolean showLoading, final CallBack<User> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // The dialog exists only when showLoading is set, so both callbacks check it for null
        // before dismissing.
        final Dialog dialog = showLoading ? UIUtil.showLoadingDialog(activity, R.string.loading, true) : null;
        new JSONObjectAction(activity, "https://www.viviks.com/lmk_hk3b1kskn/User/view", params).execute(new AbstractAction.UICallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, AbstractAction.ActionResult respResult) throws JSONException {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The raw reply is stored before User.fromJSON runs, so it is kept even when that
                // parse throws.
                saveUser(result);
                callBack.onLoadSuccess(User.fromJSON(result));
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult<JSONObject> respResult) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                callBack.onLoadFailed(error);
            }
        });
    }
}

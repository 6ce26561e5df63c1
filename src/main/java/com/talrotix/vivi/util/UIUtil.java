/*
 * Static Android UI helpers: dp-to-pixel conversion, an animated loading dialog, a confirm dialog,
 * an in-app update flow and a launcher for a custom-scheme chat link. The update flow starts in
 * checkUpdates, which fetches a properties file over HTTP off the calling thread and compares its
 * version number with the installed versionCode. If the fetched version is newer, it asks the user
 * whether to download. The confirm button builds the shared progress dialog and calls
 * downloadUpdates, which saves the APK to UPDATES_FILE and then hands it to instalAPK. Both static
 * fields are set inside that flow, so downloadUpdates and instalAPK rely on checkUpdates having
 * run first.
 */
package com.talrotix.vivi.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.ParallelTask;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.http.Header;

public class UIUtil {

    public static final String TAG = "UIUtil";
    /**
     * Download target path, assigned by checkUpdates and read by downloadUpdates and instalAPK; it
     * stays empty until checkUpdates runs.
     */
    public static String UPDATES_FILE = "";
    /**
     * Created in the update confirm handler and only shown, updated and dismissed later by
     * downloadUpdates, so downloadUpdates needs it to be assigned before it is called.
     */
    private static ProgressDialog progressDialog;

    /**
     * Converts dp to pixels and adds 0.5 before the int cast so the result rounds to nearest:
     * density 1.5 and 3dp give 4.5 + 0.5 = 5.0, so 5; density 2.0 and 10.2dp give 20.4 + 0.5 =
     * 20.9, so 20.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds the same animated dialog as the four-argument showLoadingDialog but never shows it,
     * so the caller decides when to call show().
     */
    public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {

        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);//得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);// 设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        loadingDialog.setCancelable(cancelable);// 是否可以按“返回键”消失
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return loadingDialog;
    }

    public static Dialog showLoadingDialog(Context context, int msgId, boolean cancelable) {
        String msg = context.getResources().getString(msgId);
        return showLoadingDialog(context, msg, cancelable);
    }

    public static Dialog showLoadingDialog(Context context, String msg, boolean cancelable) {
        return showLoadingDialog(context, msg, true, cancelable);
    }

    /**
     * With showNow false this gives the same unshown dialog as createLoadingDialog; the shorter
     * overloads always pass true.
     */
    public static Dialog showLoadingDialog(Context context, String msg, boolean showNow, boolean cancelable) {

        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);//得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);// 设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        loadingDialog.setCancelable(cancelable);// 是否可以按“返回键”消失
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局

        if (showNow) {
            loadingDialog.show();
        }

        return loadingDialog;
    }

    /**
     * 对话框参数
     *
     * @param context
     * @param msgId            内容id
     * @param positiveId       确定按钮的id
     * @param oklistener       确定按钮的点击监听事件
     * @param negtiveId        取消按钮的id
     * @param negetiveListener 取消按钮的的点击监听事件
     */
    public static void showConfirmDialog(Context context, int msgId, int positiveId, DialogInterface.OnClickListener oklistener,
                                         int negtiveId, DialogInterface.OnClickListener negetiveListener) {
        // Resolves the three string resources and delegates. The cancel listener passed here still
        // decides whether the negative button appears.
        showConfirmDialog(context, context.getString(msgId), context.getString(positiveId), oklistener,
                context.getString(negtiveId), negetiveListener);
    }

    public static void showConfirmDialog(Context context, String msg, String okString, DialogInterface.OnClickListener okClickListener, String cancelString,
                                         DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder mBuilder;

        // GINGERBREAD_MR1 is API 10, so the themed Builder(Context, int) constructor, which exists
        // from API 11, is used only on API 11 and newer.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mBuilder = new AlertDialog.Builder(context, R.style.Theme_CustomDialog_Alert);
        } else {
            mBuilder = new AlertDialog.Builder(context);
        }
        mBuilder.setMessage(msg);

        mBuilder.setPositiveButton(okString, okClickListener);

        // A null cancel text or listener yields a dialog with only the positive button.
        if (cancelString != null && cancelClickListener != null) {
            mBuilder.setNegativeButton(cancelString, cancelClickListener);
        }
        mBuilder.create().show();
    }

    /**
     * 检查更新，如果有的话提示下载并安装，否则在非静默模式下提示已是最新版本
     */
    public static void checkUpdates(final Context context, final boolean silent, final long delay) {
        // Fixes the APK path inside the app's external cache directory before any download starts.
        UPDATES_FILE = context.getExternalCacheDir().getAbsolutePath() + "/ajf.apk";

        // The dialog is always created but only shown when not silent, matching the single dismiss
        // in onPostExecute, which also runs only when not silent.
        final Dialog loadingDialog = createLoadingDialog(context, "正在检查更新", true);
        if (!silent) {
            loadingDialog.show();
        }
        new ParallelTask<Bundle>() {

            protected Bundle doInBackground(Void... params) {

                // Optional wait before the request. An interrupt is swallowed and the check goes
                // ahead anyway.
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                    }
                }

                SyncHttpClient hc = new SyncHttpClient();
                String apkUrl = Utils.applyServerSetting("https://www.updates.example/app/updates/info.txt");
                Log.d(TAG, "Checking updates at :" + apkUrl);
                final Bundle bundle = new Bundle();
                // SyncHttpClient runs the request and its callbacks before get returns, so the
                // bundle is already filled when it is returned below. The context-based handler
                // stores the response in a file, which Properties then parses.
                hc.get(context, apkUrl, new FileAsyncHttpResponseHandler(context) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        try {
                            Properties p = new Properties();
                            p.load(new FileInputStream(file));
                            String version = p.getProperty("android.version");
                            Log.i(TAG, "successfully get update info:");
                            Log.i(TAG, "version:" + version);

                            // The fetched value must parse as an integer and exceed the installed
                            // versionCode. A non-numeric value throws, is caught below, and leaves
                            // the bundle empty.
                            if (!TextUtils.isEmpty(version) && Integer.parseInt(version) > context.getPackageManager().getPackageInfo(
                                    context.getPackageName(), 0).versionCode) {

                                String description = p.getProperty("android.description");
                                if (description != null) {
                                    // Properties.load on a stream reads bytes as ISO-8859-1, so
                                    // re-encoding to those bytes and decoding them as UTF-8
                                    // recovers non-Latin description text.
                                    description = new String(description.getBytes("ISO-8859-1"), "UTF-8");
                                    bundle.putString("android.description", description);
                                }
                                String path = p.getProperty("android.path");
                                bundle.putString("android.path", path);
                                Log.i(TAG, "path:" + path);
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "Failed to get update info.", e);
                        }
                    }

                    public void onFailure(int code, Header[] headers, Throwable error, File file) {
                        Log.e(TAG, "Failed to get update info.", error);
                    }

                });
                // The bundle is empty when the request failed, the file could not be parsed, or
                // the version was not newer.
                return bundle;
            }

            protected void onPostExecute(final Bundle result) {
                if (!silent) {
                    loadingDialog.dismiss();
                }
                // An empty result covers both "no newer version" and any failure; both are
                // reported as up to date, and only in non-silent mode.
                if (result.isEmpty()) {
                    if (!silent) {
                        Toast.makeText(context, "您已经安装最新版本", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                final String uri = result.getString("android.path");
                result.putString("DOWNLOAD_URI", uri);
                try {
                    // Any exception from building or showing the dialog is logged, and the update
                    // offer is dropped.
                    showConfirmDialog(context, "发现有新的版本，是否下载？", "确定", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The progress dialog is only configured here; downloadUpdates shows
                            // it before its background step. Back can cancel it, but touches
                            // outside cannot.
                            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
                            progressDialog.setTitle("正在下载...");
                            progressDialog.setCancelable(true);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            downloadUpdates(context, uri);
                        }
                    }, "取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "Unable to open the dialog due to activity was gone");
                }
            }
        }.execute();
    }

    /**
     * Requires progressDialog and UPDATES_FILE to be set, as checkUpdates does before the confirm
     * handler calls this.
     */
    public static void downloadUpdates(final Context context, final String uri) {
        new ParallelTask<Boolean>() {

            protected void onPreExecute() {
                progressDialog.show();
            }

            protected Boolean doInBackground(Void... params) {
                SyncHttpClient hc = new SyncHttpClient();
                Log.d(TAG, "downloading updates at " + uri);
                Utils.removeFile(UPDATES_FILE);
                File f = new File(UPDATES_FILE);
                final Bundle result = new Bundle();
                // The handler is given the file at UPDATES_FILE, so the download is written to the
                // path instalAPK later opens.
                hc.get(context, uri, new FileAsyncHttpResponseHandler(f) {

                    public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                        Log.e(TAG, "Failed to download updates.", error);
                        result.putBoolean("RESULT", false);
                    }

                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        result.putBoolean("RESULT", true);
                    }

                    public void onProgress(int progress, int max) {
                        super.onProgress(progress, max);
                        // Converts progress to a percentage, using a double to avoid integer
                        // division. For example, 512 of 1024 gives 0.5 * 100 = 50, whereas plain
                        // int division would give 0 until completion.
                        progressDialog.setProgress((int) ((1d * progress / max) * 100));
                    }

                });
                // Bundle.getBoolean returns false for a missing key, so if neither callback set
                // RESULT, the download counts as failed.
                return result.getBoolean("RESULT");
            }

            protected void onPostExecute(Boolean downloadSuccess) {
                progressDialog.dismiss();
                if (downloadSuccess) {
                    // instalAPK takes no path; it opens UPDATES_FILE, the same file the handler
                    // just wrote.
                    instalAPK(context);
                } else {
                    Toast.makeText(context, "下载更新失败，请稍候重试。", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    public static void instalAPK(Context context) {
        File apkfile = new File(UIUtil.UPDATES_FILE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 the file is shared through a content URI, with read permission granted so
        // the installer can open it. The authority string must match the FileProvider the app
        // declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, "com.talrotix.vivi.fileprovider", apkfile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        // A launch failure is only printed, and the user sees nothing.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showQQChatActivity(Context context , String qq){
        // The id is appended unescaped to a custom-scheme URI. If no installed app handles the
        // scheme, startActivity throws ActivityNotFoundException, and a toast is shown instead.
        String s = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未安装QQ", Toast.LENGTH_SHORT).show();
        }
    }
}

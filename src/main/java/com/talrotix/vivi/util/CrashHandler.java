/*
 * Installs a single process-wide handler for uncaught exceptions that records each crash twice
 * before ending the process. It logs to logcat, writes a plain-text trace file under the app's
 * external cache directory, and builds a JSON report that ErrorUploadAction sends to a fixed URL.
 * init must run before any crash, since every step reads the stored application context. The
 * handler then waits briefly and kills its own process.
 */
package com.talrotix.vivi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.JsonObject;
import com.talrotix.vivi.actions.AbstractAction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 응용프로그램의 UncaughtException 을 처리하는 Handler
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Trace files are named as this prefix, then the second-resolution timestamp, then
	 * FILE_NAME_SUFFIX, so two crashes in the same second share one name.
	 */
	private static final String FILE_NAME = "crash";
	// log파일의 이름에 첨부되는 접미사
	private static final String FILE_NAME_SUFFIX = ".trace";
	private Context mContext;
    /**
     * Includes the zone offset; used only for the uploaded ExDateTime, unlike the zone-less
     * timestamp used in the file name.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");

	/**
	 * Created eagerly when the class loads; the private constructor leaves this as the only
	 * instance.
	 */
	private static CrashHandler sInstance = new CrashHandler();

	// 생성자
	private CrashHandler() {
	}

    public static CrashHandler getInstance() {
        return sInstance;
    }

	/**
	 * Replaces the default handler for every thread in the process; keeping the application
	 * context rather than the passed one avoids holding on to an activity.
	 */
	public void init(Context context) {
		Thread.setDefaultUncaughtExceptionHandler(this);
		mContext = context.getApplicationContext();
	}
	
	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		// Logged first so the trace reaches logcat even if the file write or the upload fails.
		Log.e("VIVI", "found uncaughtException", ex);
		// The file is written synchronously before the upload is started.
		dumpExceptionToSDCard(ex);
        uploadExceptionToServer(thread, ex, null);
		// The two-second pause gives the upload time to run before the process is killed, since
		// the upload request runs in the background and is not waited on.
		SystemClock.sleep(2000);

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void dumpExceptionToSDCard(Throwable ex) {
		// Files go to a crash_log subfolder of the app's external cache directory.
		String crashRootDir = mContext.getExternalCacheDir() + "/crash_log/";

		File dir = new File(crashRootDir);

		if (!dir.exists()) {
			dir.mkdirs();
		}

		long currentTime = System.currentTimeMillis();

		String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(currentTime));

		File file = new File(crashRootDir + FILE_NAME + dateString
				+ FILE_NAME_SUFFIX);

		Log.i("VIVI", "Write error to : " + file.getAbsolutePath());

		try {
			// FileWriter creates the file, or truncates it if a same-second file already exists.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(
					file)));

			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_ACTIVITIES);

			pw.println("exceptionTime：" + dateString);

			pw.println("appVersionName："
					+ pi.versionName);

			pw.println("appVersionCode："
					+ pi.versionCode);

			pw.println("androidRelease："
					+ android.os.Build.VERSION.RELEASE);

			pw.println("androidSDK："
					+ android.os.Build.VERSION.SDK_INT);

			pw.println("deviceVendor:" + Build.MANUFACTURER);

			pw.println("deviceModel："
					+ android.os.Build.MODEL);

			// The stack trace follows the header lines and includes any cause chain.
			ex.printStackTrace(pw);

			// Closing flushes the BufferedWriter; without it the buffered text may never reach the
			// file.
			pw.close();
		} catch (Exception e) {
			// Any failure here, including the package lookup, is only logged, so the upload still
			// runs.
			Log.e("VIVI", "Failed write exception to sdcard", e);
		}

	}

	private void uploadExceptionToServer(final Thread thread, final Throwable ex, String note) {
        JsonObject json = new JsonObject();
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        // Renders the full stack trace into a string for the ExStackTrace field.
        ex.printStackTrace(printWriter);

        String result = info.toString();

        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            json.addProperty("ExStackTrace", result);
            json.addProperty("ExClass", ex.getClass().getName());
            json.addProperty("ExMessage", ex.getMessage());
            json.addProperty("ExDateTime", format.format(new Date()));
            json.addProperty("ExtraMessage", note);
            json.addProperty("ExThreadName", thread.getName());
            json.addProperty("AppVersionCode", "" + pi.versionCode);
            json.addProperty("AppVersionName", pi.versionName);
            json.addProperty("AppPackageName", pi.packageName);
            // Both values are bytes of storage on the data partition, not RAM.
            json.addProperty("DevAvailableMemory", getAvailableInternalMemorySize());
            json.addProperty("DevTotalMemory", getTotalInternalMemorySize());
            json.addProperty("DevModel", android.os.Build.MODEL);
            json.addProperty("DevSdk", android.os.Build.VERSION.SDK);
            json.addProperty("DevReleaseVersion", android.os.Build.VERSION.RELEASE);
            new ErrorUploadAction(json).execute();
        } catch (Throwable e) {
            Log.e("VIVI", "Failed upload exception to server", e);
        }
    }

    /**
     * Multiplies free blocks by block size, e.g. 1000 blocks of 4096 bytes gives 4,096,000; the
     * block count is a long, so the product is computed in long.
     */
    private long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Same calculation as above, but with the total block count instead of the free one.
     */
    private long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Posts the prepared JSON report to a fixed URL with the response body ignored; the payload is
     * supplied through getCustomizeEntity, and both JSONObject overrides return null.
     */
    class ErrorUploadAction extends AbstractAction<JsonObject> {

        JsonObject requestEntity;

        public ErrorUploadAction(JsonObject requestEntity) {
            super(mContext);
            setUrl("http://errors.example/uploaderr");
            setIgnoreRespBody(true);
            this.requestEntity = requestEntity;
        }

        @Override
        public JsonObject getCustomizeEntity() {
            return requestEntity;
        }

        @Override
        protected JSONObject getRequestBody(String timestr) throws JSONException {
            return null;
        }

        @Override
        protected JsonObject createRespObject(JSONObject obj) throws JSONException {
            return null;
        }
    }
}

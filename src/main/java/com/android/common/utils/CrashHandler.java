/*
 * Crash reporting: once init installs the singleton as the default uncaught-exception handler, a
 * crash collects the app's version name and code and writes them with the stack trace to a
 * crash-<deviceId>-<millis>.log file under AppConfig.logDir/crash. It then hands every .log file
 * in that directory, in name order, to a ReportUploadTask that posts it through ReportSubmitter.
 * The context, crash directory, collected info and current upload task are instance state shared
 * across these steps, so init must run before any crash is handled. After handling, the process
 * waits two seconds and kills itself.
 */
package com.android.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.util.Log;

import com.android.common.task.BaseAsyncTask;
import com.chaoxing.fanya.common.AppConfig;
import com.chaoxing.fanya.common.DeviceInfo;
import com.chaoxing.fanya.common.api.ReportSubmitter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeSet;

/**
 * 
 * A crash report handler,which will save the crash message,device info to local
 * and upload to the server.When the application uncaught exception happened.
 * 
 */
public class CrashHandler implements UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private static final String LOG_SUFFIX = ".log";

	/**
	 * The handler installed before init; it is called only when handleException returns false.
	 */
	private UncaughtExceptionHandler defaultHandler;

	private Context context;

	/**
	 * Filled by collectDeviceInfo with versionName and versionCode; each crash overwrites the same
	 * keys, and each entry becomes a key=value line at the top of the log.
	 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();

	private File crashDir;
	private ReportUploadTask uploadTask;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}

		return instance;
	}

	public void init(Context context) {
		this.context = context;

		// Captured before replacing it, so the earlier handler can still be reached.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void createCrashDir() {
		String crashDirPath = AppConfig.logDir.getAbsolutePath() + "/crash/";
		crashDir = new File(crashDirPath);
		if (!crashDir.exists()) {
			crashDir.mkdirs();
		}
	}

	/**
	 * Replace of the default uncaughtExceptionhandler. Falls back to the
	 * default handler if the exception is not handled, otherwise kills the
	 * process.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// handleException returns false only for a null throwable; then the earlier handler runs
		// if there is one, and in every other case this process is killed.
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// An interrupt during the two-second wait is only logged, and the kill still
				// follows.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e(TAG, "Error : ", e);
			}

			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * Handler the exception,if you are caught the exception,you should save the
	 * crash message to a file and try to upload it to the server.
	 * 
	 * @param ex
	 *            The exception which you catch.
	 * @return Return true if the exception is handled,false others.
	 */
	public boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}

		new LooperThread(this).start();

		collectDeviceInfo(context);
		saveCrashLog(ex);

		// Uploads every pending .log file in the directory, including files left by earlier
		// crashes, not just the one just written.
		uploadPendingReports();
		return true;
	}

	private String saveCrashLog(Throwable ex) {
		createCrashDir();
		String fileName = null;
		StringBuffer sb = new StringBuffer();
		for (Entry<String, String> entry : deviceInfo.entrySet()) {
			sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}
		Writer w = new StringWriter();
		PrintWriter printWriter = new PrintWriter(w);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		String message = w.toString();
		printWriter.close();
		sb.append(message);
		try {
			long timestamp = System.currentTimeMillis();
			// The device id sits between the first and last hyphen, where uploadReport later reads
			// it back as userId.
			fileName = "crash-" + DeviceInfo.getDeviceId(context) + "-" + timestamp + LOG_SUFFIX;

			// The file is written only when external storage is mounted.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				FileOutputStream trace = new FileOutputStream(crashDir.getAbsolutePath() + "/" + fileName);
				try {
					trace.write(sb.toString().getBytes());
				} finally {
					trace.close();
				}
			}

		} catch (Exception e) {
			// Any failure while writing makes the method return null.
			Log.e(TAG, "an error occured while writing report file...", e);
			fileName = null;
		}
		return fileName;
	}

	private void collectDeviceInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is stored as the text "null".
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}

		} catch (NameNotFoundException e) {
			Log.e(TAG, "Error while collect package info", e);
		}
	}

	private String[] listLogFiles() {
		LogFileFilter logFilter = new LogFileFilter(this);
		return crashDir.list(logFilter);
	}

	private void uploadPendingReports() {
		createCrashDir();
		String[] logs = listLogFiles();
		if (logs != null && logs.length > 0) {
			// TreeSet sorts names lexicographically and drops duplicates, so files upload in name
			// order.
			TreeSet<String> sortedLogs = new TreeSet<String>();
			sortedLogs.addAll(Arrays.asList(logs));
			for (String file : sortedLogs) {
				uploadReport(new File(crashDir, file));
			}
		}
	}

	private void uploadReport(File file) {
		final String name = file.getName();

		String userId = null;
		// Takes the text between the first and last hyphen: crash-abc-123.log gives first 5 and
		// last 9, so userId is "abc". With only one hyphen both indices match and userId stays
		// null.
		int lastIndex = name.lastIndexOf("-");
		int firstIndex = name.indexOf("-");
		if (lastIndex != firstIndex) {
			userId = name.substring(firstIndex + 1, lastIndex);
		}

		StringBuffer sb = new StringBuffer();
		String message = null;
		try {
			FileReader reader = new FileReader(file);
			BufferedReader bufferReader = new BufferedReader(reader);
			try {
				String line = null;
				while ((line = bufferReader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} finally {
				bufferReader.close();
			}

			message = sb.toString();

		} catch (Exception e) {
			// On a read failure nothing is uploaded and the file stays for a later try.
			e.printStackTrace();
			return;
		}

		uploadTask = new ReportUploadTask();
		// Each file gets a new task that replaces the uploadTask reference; params are message,
		// userId and file path, in the order submitReport reads them.
		uploadTask.execute(new String[] { message, userId, file.getAbsolutePath() });
	}

	public void resendCrashReports() {
		uploadPendingReports();
	}

	private class ReportUploadTask extends BaseAsyncTask {

		@Override
		protected boolean canExecute() {
			if (isRunning()) {
				LogUtils.logDebug("isRunning");
				return false;
			}

			// Without a network the task does not run, and onUploadFinished(null) clears
			// uploadTask.
			if (!NetworkUtils.isNetworkAvailable(context)) {
				LogUtils.logDebug("无网络");
				onUploadFinished(null);
				return false;
			}

			return true;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return submitReport((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onUploadFinished((String) result);
		}

		protected String submitReport(String... params) {
			String response = null;
			try {
				// Any exception is logged and yields a null response.
				response = ReportSubmitter.submit(params[0], params[1], params[2]);
			} catch (Exception e) {
				LogUtils.logException(e.toString(), e);
			}
			return response;
		}

		protected void onUploadFinished(String response) {
			// The shared reference is cleared whatever the response was.
			uploadTask = null;
			if ("success".equals(response)) {
				// 成功
			}
		}
	}
}

/*
 * Runs CrashHandler end to end. A crash is logged to logDir/crash and posted to a local
 * ReportServer, and the file is deleted on success. While offline the file is kept, and
 * resendCrashReports uploads it later. Uploads finish asynchronously, so awaitEmpty polls the
 * folder while draining the main looper.
 */
package com.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.chaoxing.fanya.common.AppConfig;
import com.chaoxing.fanya.common.AppPaths;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void crashIsLoggedUploadedAndResentWhenTheNetworkIsBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HttpHelper.appContext = app;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The device id becomes the report's user id, so stored report names start with dev42-.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
		AppConfig.logDir = tmp.newFolder("log");
		File crashDir = new File(AppConfig.logDir, "crash");
		File reports = tmp.newFolder("reports");
		// Port 0 lets the server pick a free port, which is read back for the base url.
		HttpServer server = ReportServer.start(0, reports);
		AppPaths.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		CrashHandler handler = CrashHandler.getInstance();
		handler.init(app);
		try {
			// init installs the handler as the JVM-wide default, and finally puts the previous one
			// back.
			assertEquals(handler, Thread.getDefaultUncaughtExceptionHandler());
			assertTrue(handler.handleException(new RuntimeException("boom", new IllegalStateException("root cause"))));
			awaitEmpty(crashDir);
			File[] stored = reports.listFiles();
			assertEquals(1, stored.length);
			assertTrue(stored[0].getName(), stored[0].getName().startsWith("dev42-"));
			String report = new String(Files.readAllBytes(stored[0].toPath()), StandardCharsets.UTF_8);
			assertTrue(report, report.contains("versionName=1.0\n") && report.contains("versionCode=1\n"));
			assertTrue(report, report.contains("RuntimeException: boom") && report.contains("IllegalStateException: root cause"));

			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			ShadowConnectivityManager network = shadowOf(cm);
			NetworkInfo connected = cm.getActiveNetworkInfo();
			// With no active network the upload must not happen, so the log file has to stay.
			network.setActiveNetworkInfo(null);
			handler.handleException(new RuntimeException("offline"));
			// Runs any posted main-thread work, so the count below sees the settled state.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, crashDir.list().length);

			network.setActiveNetworkInfo(connected);
			// Once connected again, the stored log is sent and removed, giving a second stored
			// report.
			handler.resendCrashReports();
			awaitEmpty(crashDir);
			assertEquals(2, reports.list().length);
		} finally {
			server.stop(0);
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	/**
	 * Polls up to 200 times at 25 ms, about five seconds, idling the main looper each round so
	 * results posted there run. It then asserts the folder is empty.
	 */
	private static void awaitEmpty(File dir) throws InterruptedException {
		for (int i = 0; i < 200 && dir.list().length > 0; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, dir.list().length);
	}
}

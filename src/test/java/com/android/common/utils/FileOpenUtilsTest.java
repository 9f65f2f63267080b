/*
 * Covers FileOpenUtils: whether some installed activity can view a file type, where downloads are
 * placed and found, and the VIEW intent that opens one. Viewers are registered on Robolectric's
 * package manager shadow, and AppConfig.downloadDir is pointed at a temporary folder.
 */
package com.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.chaoxing.fanya.common.AppConfig;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileOpenUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void addViewer(Application app, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The entry is registered for a VIEW intent on a.pdf under external storage with type
		// application/pdf. canOpenFile finds it only if its query matches that intent.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "a.pdf")), "application/pdf");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void canOpenFileNeedsAViewerOtherThanQq() {
		Application app = RuntimeEnvironment.getApplication();
		assertFalse(FileOpenUtils.canOpenFile(app, "pdf"));
		addViewer(app, "com.tencent.mobileqq");
		// A viewer from that one package does not count, so the answer stays false.
		assertFalse(FileOpenUtils.canOpenFile(app, "pdf"));
		addViewer(app, "org.example.reader");
		assertTrue(FileOpenUtils.canOpenFile(app, "pdf"));
		// No viewer is registered for an unknown extension.
		assertFalse(FileOpenUtils.canOpenFile(app, "nosuchtype"));
	}

	@Test
	public void downloadedFileIsFoundAndOpened() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppConfig.downloadDir = new File(tmp.getRoot(), "download");

		File file = FileOpenUtils.getDownloadFile("report", "pdf");
		assertEquals(new File(AppConfig.downloadDir, "report.pdf"), file);
		// getDownloadFile creates the download folder as a side effect, but not the file itself.
		assertTrue(AppConfig.downloadDir.isDirectory());
		assertFalse(FileOpenUtils.fileExists("report", "pdf"));
		assertTrue(file.createNewFile());
		assertTrue(FileOpenUtils.fileExists("report", "pdf"));

		FileOpenUtils.openFile(app, "pdf", file);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.fromFile(file), started.getData());
		assertEquals("application/pdf", started.getType());
		// NEW_TASK is needed to start an activity from an application context.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}

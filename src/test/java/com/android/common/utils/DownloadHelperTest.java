/*
 * Checks DownloadHelper against Robolectric's DownloadManager shadow. A bean is enqueued with its
 * url, destination file and the MIME type of its extension. A second bean with the same url reuses
 * the first id, and null gives -1. Removing the id returns the stored bean once and resets
 * lastDownloadId.
 */
package com.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.chaoxing.fanya.common.model.DownloadBean;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

	private static DownloadBean bean(String url, String path) {
		DownloadBean bean = new DownloadBean();
		bean.downloadUrl = url;
		bean.filePath = new File(path);
		bean.fileType = "pdf";
		return bean;
	}

	@Test
	public void equalRequestsShareOneDownloadUntilItIsRemoved() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		DownloadBean first = bean("http://127.0.0.1/files/a.pdf", "/sdcard/a.pdf");

		long id = DownloadHelper.enqueueDownload(app, first);
		ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
		assertEquals(Uri.parse("http://127.0.0.1/files/a.pdf"), request.getUri());
		assertEquals(Uri.fromFile(new File("/sdcard/a.pdf")), request.getDestination());
		assertEquals("application/pdf", request.getMimeType());

		// Beans compare by url only, so this bean's different path is ignored and no second
		// request is made.
		assertEquals(id, DownloadHelper.enqueueDownload(app, bean("http://127.0.0.1/files/a.pdf", "/sdcard/b.pdf")));
		assertEquals(1, manager.getRequestCount());
		assertEquals(-1, DownloadHelper.enqueueDownload(app, null));

		assertSame(first, DownloadHelper.removeDownload(id));
		assertEquals(-1, DownloadHelper.lastDownloadId);
		assertNull(DownloadHelper.removeDownload(id));
	}
}

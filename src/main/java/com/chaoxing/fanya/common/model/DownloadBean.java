/*
 * Carries a download's url, target file, extension and the id the download system assigned.
 */
package com.chaoxing.fanya.common.model;

import android.text.TextUtils;

import java.io.File;

/**
 * A download request. Two beans are equal when they have the same downloadUrl.
 */
public class DownloadBean {
	public String downloadUrl;
	public File filePath;
	/** An extension such as pdf. */
	public String fileType;
	public long downloadId;

	@Override
	public boolean equals(Object o) {
		return o instanceof DownloadBean && TextUtils.equals(downloadUrl, ((DownloadBean) o).downloadUrl);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: a null url hashes to 0, and TextUtils.equals treats two null urls as
		// equal.
		return downloadUrl == null ? 0 : downloadUrl.hashCode();
	}
}

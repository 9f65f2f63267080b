/*
 * The caller passes the log text and the path of the file it came from. Only an exact "success"
 * answer removes that file, so any other answer leaves it for a later resend.
 */
package com.chaoxing.fanya.common.api;

import android.os.Bundle;

import com.android.common.utils.HttpHelper;
import com.chaoxing.fanya.common.AppPaths;

import java.io.File;

public class ReportSubmitter {
	public static final String REPORT_PATH = "/crashReport";

	/**
	 * Posts the report as form fields to AppPaths.baseUrl + REPORT_PATH and returns the answer.
	 * When the server answers "success" the log file is deleted, so it is not sent again.
	 */
	public static String submit(String message, String userId, String filePath) {
		Bundle data = new Bundle();
		data.putString("report", message);
		data.putString("userId", userId);
		String response = HttpHelper.httpPostDefault(AppPaths.baseUrl + REPORT_PATH, data);
		// Calling equals on the literal is null-safe, so a post that yields null simply keeps the
		// file.
		if ("success".equals(response)) {
			new File(filePath).delete();
		}
		return response;
	}
}

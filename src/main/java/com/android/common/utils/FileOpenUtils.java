/*
 * Locates downloaded files by name and extension under AppConfig.downloadDir and opens them with a
 * view intent typed by MimeTypeUtils. canOpenFile checks beforehand whether an installed app would
 * accept that type.
 */
package com.android.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.chaoxing.fanya.common.AppConfig;

import java.io.File;
import java.util.List;

public class FileOpenUtils {
	
	public static boolean canOpenFile(Context ctx, String extension){
		boolean can = false;
		String mime = MimeTypeUtils.getMimeType(extension);
		if(!"*/*".equals(mime)){
			File dir = Environment.getExternalStorageDirectory();
			// The file need not exist; its URI only supplies a scheme and path for intent
			// matching.
			File file = new File(dir, "a." + extension);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), mime);
			List<ResolveInfo> activities = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			//过滤掉QQ
			if(activities != null){
				// Iterates backward so that removing an entry does not shift entries not yet
				// visited; one package name is left out of the handlers counted.
				for(int pos = activities.size() - 1; pos>=0; pos--){
					ResolveInfo info = activities.get(pos);
					if("com.tencent.mobileqq".equals(info.activityInfo.packageName)){
						activities.remove(pos);
					}
				}
			}
			can = activities != null && !activities.isEmpty();
		}
		return can;
	}
	
	public static boolean fileExists(String fileName, String extension){
		File file = getDownloadFile(fileName, extension);
		return file.isFile();
	}
	
	public static File getDownloadFile(String fileName, String extension){
		String fn = fileName + "." + extension;
		File file = AppConfig.downloadDir;
		// Creates the download directory on first use, so the returned file's parent exists.
		if(!file.isDirectory()){
			file.mkdirs();
		}
		
		return new File(file, fn);
	}
	
	public static void openFile(Context ctx, String extension, File file){
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed when ctx is not an Activity; startActivity throws ActivityNotFoundException when
		// no app handles the type.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, MimeTypeUtils.getMimeType(extension));
		ctx.startActivity(intent);
	}
	
}

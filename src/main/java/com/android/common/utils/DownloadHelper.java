/*
 * Keeps a process-wide list of downloads queued through the system DownloadManager so that an
 * equal DownloadBean is not enqueued twice. lastDownloadId records the id of the latest enqueue or
 * duplicate hit.
 */
package com.android.common.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.chaoxing.fanya.common.model.DownloadBean;

import java.util.ArrayList;
import java.util.List;

public class DownloadHelper {
	
	public static long lastDownloadId = -1;

	private static List<DownloadBean> downloads = new ArrayList<DownloadBean>();

	/**
	 * 下载
	 * @return 下载任务ID
	 */
	public synchronized static long enqueueDownload(Context context, DownloadBean download){
		boolean stop = false;
		if(download != null){
			// Equality uses DownloadBean.equals; a match reuses its stored downloadId instead of
			// starting a new download.
			for(DownloadBean bean : downloads){
				if(download.equals(bean)){
					stop = true;
					lastDownloadId = bean.downloadId;
					break;
				}
			}
		}else{
			// A null bean returns -1 and leaves lastDownloadId unchanged.
			return -1;
		}
		
		if(!stop){
			lastDownloadId = startDownload(context, download);
		}
		return lastDownloadId;
	}
	
	private static long startDownload(Context context, DownloadBean download){
		DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(download.downloadUrl));
		request.setDestinationUri(Uri.fromFile(download.filePath));
		request.setMimeType(MimeTypeUtils.getMimeType(download.fileType));
		long downloadId = manager.enqueue(request);
		// The id is stored on the bean before it joins the list, so later duplicates find it.
		download.downloadId = downloadId;
		downloads.add(download);
		return downloadId;
	}
	
	public synchronized static DownloadBean removeDownload(long id){
		DownloadBean bean = null;
		// Reset even when no entry matches; the newest entry with the id is removed and returned,
		// otherwise null.
		lastDownloadId = -1;
		for(int i=downloads.size()-1;i>=0;i--){
			DownloadBean tmp = downloads.get(i);
			if(tmp.downloadId == id){
				bean = downloads.remove(i);
				break;
			}
		}
		
		return bean;
	}

}

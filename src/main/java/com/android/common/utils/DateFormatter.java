/*
 * Formats millisecond timestamps for display, either with fixed patterns in the device's default
 * time zone or relative to the current time as today-or-date or as minutes, hours, days or months
 * ago.
 */
package com.android.common.utils;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter {
	
	/**
	 * @param timestamp 13位时间戳
	 * @return 今天，YYYY-MM-DD
	 */
	public static String formatRelativeDay(long timestamp){
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(timestamp);
		Calendar now = Calendar.getInstance();
		
		boolean sameYear = date.get(Calendar.YEAR) == now.get(Calendar.YEAR);
		// Day-of-year alone would match the same date in other years, so both fields must agree.
		boolean sameDay = date.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
		
		if(sameYear && sameDay){
			return "今天";
		}else{
			return DateFormat.format("yyyy-MM-dd", date).toString();
		}
	}
	
	public static String formatDateTime(long time){
		Date date = new Date(time);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date).toString();
	}
	
	public static String formatDateCompact(long time){
		Date date = new Date(time);
		// SimpleDateFormat prints the full year for a three-letter year pattern, so the result has
		// eight digits.
		return new SimpleDateFormat("yyyMMdd").format(date).toString();
	}
	
	public static String formatTimestamp(long time){
		Date date = new Date(time);
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date).toString();
	}
	
	public static String formatDateChinese(long timestamp){
		// Zero or negative timestamps yield an empty string.
		if(timestamp <= 0) return "";
		
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(timestamp);
		
		return DateFormat.format("yyyy年M月d日 HH:mm", date).toString();
	}
	
	/**
	 * @param timestamp milliseconds
	 */
	public static String formatRelativeTime(long timestamp){
		if(timestamp <= 0) return "";

		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(timestamp);
		Calendar now = Calendar.getInstance();
		
		// Example: 5,400,000 ms (90 minutes) is under a day but not under an hour, giving 1小时前;
		// anything under 60,000 ms gives 1分钟内.
		long diff = now.getTimeInMillis() - timestamp;
		
		//一天内
		if(diff < 86400000){
			//一小时内
			if(diff < 3600000){
				long min = diff / 60000;
				if(min == 0){
					return "1分钟内";
				}else{
					return min + "分钟前";
				}
			}else{
				long hour = diff / 3600000;
				return hour + "小时前";
			}
		}else{
			//超过一月
			if(diff >= 2678400000L){
				long month = 0;
				// Steps now back one calendar month at a time and counts the steps that still
				// leave the timestamp at or before it; 45 days ago counts one step and stops on
				// the second, giving 1个月前.
				while(true){
					now.add(Calendar.MONTH, -1);
					if(date.after(now)){
						break;
					}else{
						month++;
					}
				}
				return month + "个月前";
			}else{
				long day = diff / 86400000;
				return day + "天前";
			}
		}
	}
	
}

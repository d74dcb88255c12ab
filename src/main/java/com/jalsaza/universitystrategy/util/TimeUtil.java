/*
 * Static date and time helpers: formatting milliseconds with a pattern, whole-unit differences
 * between two instants, parsing strings to milliseconds or Date, relative-age labels, and a
 * double-click guard. A new SimpleDateFormat is built on every call, so no formatter is shared
 * between callers. lastClickTime is the only state shared across calls.
 */
package com.jalsaza.universitystrategy.util;

import android.text.TextUtils;

import com.jalsaza.universitystrategy.AppConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/**
	 * Time of the last click accepted by isFastDoubleClick; starts at 0.
	 */
	private static long lastClickTime;  
    public static String formateMillis(long date,String formateStr){
    	// Uses the default locale; the overload below takes an explicit one.
    	DateFormat formatter = new SimpleDateFormat(formateStr);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		return  formatter.format(calendar.getTime());	
    	
    }
    
    public static String formateMillis(long date,String formateStr,Locale local){
    	DateFormat formatter = new SimpleDateFormat(formateStr,local);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		return  formatter.format(calendar.getTime());
    	
    }
    public static long countMillisDay(long startTime,long endTime){
    	// Integer division truncates, e.g. 47 hours 59 minutes counts as 1 day; a reversed range
    	// gives zero or a negative count.
    	long value = 24*60*60*1000;
    	return (endTime-startTime)/value;	
    	
    }
    public static long countMillisHour(long startTime,long endTime){
    	long value = 60*60*1000;
    	return (endTime-startTime)/value;
    	
    }
    public static long countMillisMin(long startTime,long endTime){
    	long value = 60*1000;
    	return (endTime-startTime)/value;
    }
    
    public static long getMillisFromFormateString(String tempDate,String formateStr){
		  long timeMills = 0;
		  SimpleDateFormat sdf=new SimpleDateFormat( formateStr);
		  try {
			   // On any parse failure 0 is returned, which looks the same as the epoch.
			   timeMills = sdf.parse(tempDate).getTime();
		   } catch (Exception e) {
			e.printStackTrace();
		   }
		 return timeMills;
    }

    public static String getTimeDistanceStr(long startTime,long endTime){
    	String distance = "";
    	
    	// Checked from the largest unit down: 30 hours gives the month and day of startTime, 90
    	// minutes gives 1 plus a fixed suffix, 59 seconds gives fixed text.
    	if(countMillisDay(startTime, endTime) >= 1){
    		distance = formateMillis(startTime, "MM\ufffd\ufffddd\ufffd\ufffd");
    	}else if(countMillisHour(startTime, endTime) >= 1){
    		distance = countMillisHour(startTime, endTime)+"\u0421\u02b1\u01f0";
    	}else {
			long cTime = countMillisMin(startTime, endTime);
			if(cTime < 1){
				distance = "\ufffd\u0578\ufffd";
			}else{
				distance = cTime + "\ufffd\ufffd\ufffd\ufffd\u01f0";
			}
    	}
    	return distance;
    }
    
    /**
     * 拼装时间格式
     * 
     * @param commentTime 评论时间
     * @param curTime 当前时间
     */
    public static String getNewsCommentTimeFormat(long commentTime, long curTime) {
    	String result = "";
    	
    	String commonTimeFormat = "yyyy-MM-dd";
		// A non-positive time, or a commentTime after curTime, is shown as a plain date.
		if(commentTime <= 0 || curTime <= 0)
		{
			result = formateMillis(commentTime , commonTimeFormat);
		}
		if(curTime < commentTime)
		{
			result = formateMillis(commentTime, commonTimeFormat);
		}
		// An empty result means none of the date cases above applied.
		if(TextUtils.isEmpty(result))
		{
			// Seconds between the two times; e.g. 3 hours 20 minutes gives 12000, and 12000 / 3600
			// = 3 goes into the hour label.
			long timeSpan = (curTime - commentTime) / 1000;
			long minute = 60;
			long hour = 1 * 60 * 60;
			long day = 1 * 60 * 60 * 24;
			long week = 1 * 60 * 60 * 24 * 7;
			if( timeSpan < minute)
			{
				result = "\ufffd\u0578\ufffd";
			}
			else if( timeSpan >= minute && timeSpan < hour)
			{
				result = timeSpan / minute + "\ufffd\ufffd\ufffd\ufffd\u01f0";
			}
			else if( timeSpan >= hour && timeSpan < day)
			{
				result = timeSpan / hour + "\u0421\u02b1\u01f0";
			}
			else if( timeSpan >= day && timeSpan < week)
			{
				// From one day up to just under seven days the count is in whole days; a week or
				// more falls back to the date.
				result = timeSpan / day + "\ufffd\ufffd\u01f0";
			}
			else 
			{
				result = formateMillis(commentTime , commonTimeFormat);
			}
		}
    	return result;
    }
    
    /**
     * 拼装帖子时间格式
     * 
     * @param commentTime 帖子时间
     * @param curTime 当前时间
     */
    public static String getThreadTimeFormat(long commentTime, long curTime) {
    	String result = "";
    	
    	String commonTimeFormat = "yyyy-MM-dd";
		// Same rules and thresholds as getNewsCommentTimeFormat.
		if(commentTime <= 0 || curTime <= 0)
		{
			result = formateMillis(commentTime , commonTimeFormat);
		}
		if(curTime < commentTime)
		{
			result = formateMillis(commentTime, commonTimeFormat);
		}
		if(TextUtils.isEmpty(result))
		{
			long timeSpan = (curTime - commentTime) / 1000;
			long minute = 60;
			long hour = 1 * 60 * 60;
			long day = 1 * 60 * 60 * 24;
			long week = 1 * 60 * 60 * 24 * 7;
			if( timeSpan < minute)
			{
				result = "\ufffd\u0578\ufffd";
			}
			else if( timeSpan >= minute && timeSpan < hour)
			{
				result = timeSpan / minute + "\ufffd\ufffd\ufffd\ufffd\u01f0";
			}
			else if( timeSpan >= hour && timeSpan < day)
			{
				result = timeSpan / hour + "\u0421\u02b1\u01f0";
			}
			else if( timeSpan >= day && timeSpan < week)
			{
				result = timeSpan / day + "\ufffd\ufffd\u01f0";
			}
			else 
			{
				result = formateMillis(commentTime , commonTimeFormat);
			}
		}
    	return result;
    }
    
    /** 
     * 是否快速双击	 */ 
    public static boolean isFastDoubleClick() {  
        long time = System.currentTimeMillis();    
        // A click within ACTION_INTERVAL ms of the last accepted one is reported as fast and does
        // not move lastClickTime, so the interval is measured from the last accepted click.
        long timeD = time - lastClickTime;  
        // A gap of 0 or a negative one, as when the clock moves back, counts as not fast and
        // resets the reference time.
        if ( 0 < timeD && timeD < AppConstants.ACTION_INTERVAL) {     
            return true;    
        }      
        lastClickTime = time;      
        return false;    
    }  
    
    public static Date StringToDate(String dateStr,String formatStr){  
        DateFormat sdf = new SimpleDateFormat(formatStr);  
        // Stays null when the string does not match the pattern.
        Date date = null;  
        try {  
            date = sdf.parse(dateStr);  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        return date;  
    }  
}

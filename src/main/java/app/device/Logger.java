/*
 * Wraps android.util.Log behind a global switch and a default tag: warnings and info print only
 * after setEnabled(true), starting off, while errors always print.
 */
package app.device;

import android.util.Log;

/**
 * 日志相关功能
 * 
 */
public final class Logger {
	private static boolean enabled;
	private static String tag;
	
	/**
	 * 是否启用log输出
	 */
	public static void setEnabled(boolean b){
		enabled = b;
	}
	
	/**
	 * Used by the one-argument log methods, and null until set.
	 */
	public static void setTag(String tag){
		Logger.tag = tag;
	}
	
	public static void logWarning(String tag,String report){
		if(enabled)
			Log.w(tag, report);
	}
	
	public static void logWarning(String report){
		if(enabled)
			Log.w(tag, report);
	}
	
	public static void logError(String tag,String report){
		Log.e(tag, report);
	}
	
	public static void logError(String report){
		Log.e(tag, report);
	}
	
	public static void logInfo(String tag,String report){
		if(enabled)
			Log.i(tag, report);
	}
	
}

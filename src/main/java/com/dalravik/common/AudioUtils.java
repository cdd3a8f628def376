package com.dalravik.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Static helpers; the print and log methods output only when AudioConfigurations.isDebug() is
 * true.
 */
public class AudioUtils {
	/**
	 * find the frame header (seven 0xAA followed by 0xAB) in cmd[]
	 * @param cmd short[] to search for the frame header
	 * @return CmdInfo with the start and end index of the frame in cmd[]
	 */
	public static CmdInfo getCmdInfo(short[] cmd) {
		CmdInfo cmdInfo = new CmdInfo();
		int start = -1;
		int countOfAA = 0;
		// Counts consecutive 170 (0xAA) values and stops at the first 171 (0xAB) that follows
		// exactly seven of them.
		for(int i=0, length=cmd.length; i<length; i++) {
			if(cmd[i] == 170) {
				countOfAA++;
			}
			else if(cmd[i] == 171) {
				// A run longer than seven does not match, so the count resets and the search goes
				// on.
				if(countOfAA == 7) {
					start = i - 7;
					break;
				}
				countOfAA=0;
			}
			else {
				countOfAA=0;
			}
		}
		// If no header is found, or no length byte follows it, start and end keep their default of 0.
		if(start != -1 && start + 7 + 1 < cmd.length) {
			cmdInfo.start = start;
			// cmd[start + 8] is the value right after 0xAB. With start 0 and that value 3, end = 0
			// + 7 + 1 + 3 + 1 + 1 = 13.
			cmdInfo.end = start + 7 + 1 + cmd[start + 7 + 1] + 1 + 1;
		}
		return cmdInfo;
	}
	
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A missing or empty name and a failing lookup all give an empty string.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
	
	public static String getCurrentDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
	
	public static String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
	
	public static String getMobileTypeName() {
		return android.os.Build.MODEL;
	}
	
	public static String getMobileInfo() {
		String info = "";
		
		info += "Mobile Type:" + android.os.Build.MODEL + "\n";// 手机型号
		info += "Release Version:" + android.os.Build.VERSION.RELEASE + "\n";// android系统版本号
		
		return info;
	}
	
	public static String getAppInfo(Context context) {
		String info = "";
		info += "App Name:" + context.getString(R.string.app_name) + "\n";
		info += "App Version:" + AudioUtils.getAppVersionName(context) + "\n";
		return info;
	}
	
	/**
	 * return the activity's name without package name
	 * @param mActivity activity
	 * @return activity's name without package name
	 */
	public static String getLocalClassName(Activity mActivity) {
		String str = mActivity.getLocalClassName();
		// Drops everything up to the last dot, so "ui.MainActivity" gives "MainActivity".
		while(str.indexOf(".") != -1) {
			str = str.substring(str.indexOf(".")+1);
		}
		return str;
	}
	
	/**
	 * print debug information
	 * @param TAG class name
	 * @param msg message
	 */
	public static void printInfo(String TAG, String msg) {
		if(AudioConfigurations.isDebug()) {
			System.out.println(TAG + ":: " + msg);
		}
	}
	
	/**
	 * log debug information
	 * @param tag class name
	 * @param msg message
	 */
	public static void printLogInfo(String tag, String msg){
		if(AudioConfigurations.isDebug()) {
			Log.i(tag, msg);
		}
	}
	
	/**
	 * log debug error
	 * @param tag class name
	 * @param msg message
	 */
	public static void printLogErr(String tag, String msg){
		if(AudioConfigurations.isDebug()) {
			Log.e(tag, msg);
		}
	}
	
	/**
	 * send String msg to handler
	 * @param TAG class name
	 * @param handle handler
	 * @param what message type
	 * @param arg1 holds the first custom int value
	 * @param arg2 holds the second custom int value
	 * @param str message loaded
	 */
	public static void sendMessage(String TAG, Handler handle, int what, int arg1, int arg2, String str) {
		// With no handler the message is dropped, and this is only logged when debug is on.
		if(handle != null) {
			handle.obtainMessage(what, arg1, arg2, str).sendToTarget();
		}
		else {
			AudioUtils.printLogInfo(TAG, "send msg failed: handler == null");
		}
	}
	
	/**
	 * send msg to handler
	 * @param TAG class name
	 * @param handle handler
	 * @param what message type
	 * @param arg1 holds the first custom int value
	 * @param arg2 holds the second custom int value
	 * @param obj object loaded
	 */
	public static void sendMessage(String TAG, Handler handle, int what, int arg1, int arg2, Object obj) {
		if(handle != null) {
			handle.obtainMessage(what, arg1, arg2, obj).sendToTarget();
		}
		else {
			AudioUtils.printLogInfo(TAG, "send msg failed: handler == null");
		}
	}
	
	/**
	 * show a Toast with short time
	 * @param context application
	 * @param str the String to show in Toast
	 */
	public static void showToast(Context context, String str) {
		if(context != null) {
			Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * find out the position right after the frame header
	 * (at least seven 0xAA followed by 0xAB)
	 * @param array the list to find
	 * @return the position + 1 of 0xAB, or -1 if not found
	 */
	public static int findStartofFrame(List<Short> array){
		int countOfAA=0;
		int startofframe=-1;
		if(array != null) {
			for(int i=0, size=array.size(); i<size; i++) {
				// The Short unboxes against a short literal, so this compares values, not
				// instances.
				if(array.get(i) == (short)0xAA) {
					countOfAA++;
				}
				else if(countOfAA>=7) {
					if(array.get(i) == (short)0xAB) {
						// Returns the index after 0xAB, or -1 for a null list or no match.
						startofframe=i+1;
						break;
					}
					countOfAA=0;
				}
				else {
					countOfAA=0;
				}
			}
		}
		return startofframe;
	}
	
	/**
	 * convert dev_id to String information
	 * @param dev_id list which is compressed id of device
	 * @return String including year, month, day and number in information
	 */
	public static String translateDeviceId(List<Short> dev_id) {
		StringBuffer sb = new StringBuffer("");
		if(dev_id != null) {
			// Only exactly six entries are converted; any other size, or null, gives an empty
			// string.
			if(dev_id.size() == 6) {
				// "20" is prefixed to the year value, so 14 becomes 2014.
				sb.append("20");//20 year
				sb.append(dev_id.get(0));//year
				sb.append("年");
				sb.append(dev_id.get(1));//month
				sb.append("月");
				sb.append(dev_id.get(2));//day
				sb.append("日");
				sb.append(dev_id.get(3));
				sb.append("批");
				// The last two entries form one number, high part first: 1 and 2 give 1*256 + 2 =
				// 258.
				sb.append(dev_id.get(4)*256 + dev_id.get(5));
			}
		}
		return sb.toString();
	}
	
	/**
	 * convert dev_id to String information
	 * @param dev_id short[] which is compressed id of device
	 * @return String including year, month, day and number in information
	 */
	public static String translateDeviceId(short[] dev_id) {
		StringBuffer sb = new StringBuffer("");
		if(dev_id != null) {
			if(dev_id.length == 6) {
				sb.append("20");//20 year
				sb.append(dev_id[0]);//year
				sb.append("年");
				sb.append(dev_id[1]);//month
				sb.append("月");
				sb.append(dev_id[2]);//day
				sb.append("日");
				sb.append(dev_id[3]);
				sb.append("批");
				sb.append(dev_id[4]*256 + dev_id[5]);
			}
		}
		return sb.toString();
	}
	
	public static void sleepThread(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}

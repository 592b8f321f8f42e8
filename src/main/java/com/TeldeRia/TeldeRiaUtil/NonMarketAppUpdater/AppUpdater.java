/*
 * Decides whether to start an update download by comparing version codes and, for optional
 * updates, a stored ignored version. When an update is needed it starts AppDownloaderService with
 * the url, icon and name extras and returns true, telling the caller the updater now owns the
 * flow. A return of false means nothing was started.
 */
package com.TeldeRia.TeldeRiaUtil.NonMarketAppUpdater;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AppUpdater {
	// if this returns false, the update progress is finished and everything can continue on as normal
	// if this returns true, then this function should handle this and the calling function should not worry about it
	/** Starts downloading a new version of the app if needed
	   * 
	   * @param context just another context 
	   * @param oldVersion currently installed version
	   * @param newVersion versoin we want to update to
	   * @param isManditory should this update be maditory or an option for them to ignore
	   * @param url url to the location of the apk 
	   * @return <code>true</code> or <code>false</code> Extended
	   */
	
	public static boolean handleAllMyShitForMePlease(Context context, int oldVersion, int newVersion, boolean isManditory, String url, int appIconResourceID, String appName){
		// if we have the same version, do nothing and go ahead and return false;
		if(oldVersion == newVersion){
			// Versions are compared only for equality, so any differing newVersion, higher or
			// lower, leads to a download.
			return false;
		} else {
			// we need to update some shit
			if(isManditory){
				manditoryUpdate(context,url,appIconResourceID,appName);
			} else {
				// if they ignored the version we are offering right now then bail
				SharedPreferences mPrefs = context.getSharedPreferences("NonMarketAppUpdater Prefs", Context.MODE_PRIVATE);
				// The stored value defaults to -1 when absent, so normally nothing matches; a
				// saved 7 with newVersion 7 returns false and starts nothing.
				if(mPrefs.getInt("Last Ignored Version", -1) == newVersion ){
					return false;
				}
				optionalUpdate(context,newVersion,url,appIconResourceID,appName);
			}
			return true;
		}
	}
	/**
	 * Sends the three extras AppDownloaderService.onStartCommand reads; a second call while that
	 * service is downloading is ignored there.
	 */
	public static void manditoryUpdate(Context context, String url, int appIconResourceID, String appName){
		Intent downloadIntent = new Intent(context, AppDownloaderService.class);
		downloadIntent.putExtra("url", url);
		downloadIntent.putExtra("icon", appIconResourceID);
		downloadIntent.putExtra("name", appName);
		context.startService(downloadIntent);
	}
	/**
	 * Builds and starts the same download intent as manditoryUpdate.
	 */
	public static void optionalUpdate(Context context, int newVersion,String url, int appIconResourceID, String appName){
		Intent downloadIntent = new Intent(context, AppDownloaderService.class);
		downloadIntent.putExtra("url", url);
		downloadIntent.putExtra("icon", appIconResourceID);
		downloadIntent.putExtra("name", appName);
		context.startService(downloadIntent);
		
		
	}
	
}

/*
 * Downloads one URL to a file on a background thread and reports the result to registered
 * listeners. A caller constructs it with the URL and an optional folder and file name, adds
 * DownloaderListener instances, and then calls download(). The worker checks external storage,
 * then the active network, then the connection, and then the copy. The first failure sends a
 * single error code and ends the run, while success sends the written File. downloadFile is a
 * separate synchronous copy that returns a boolean instead.
 */
package com.TeldeRia.TeldeRiaUtil.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class Downloader {
	Context context;
	public static final int ERROR_SDCARD_NOT_ACCESSABLE = 1;
	public static final int ERROR_NETWORK_NOT_ACCESSABLE = 2;
	public static final int ERROR_INVALID_URL = 3;
	public static final int ERROR_REMOTE_FILE_NOT_ACCESSABLE = 4;
	public static final int ERROR_COPYING_FILE = 5;
	public static final int THIS_IS_THE_ONLY_SHITTY_ERROR_THIS_DOWNLOADER_SUPPRTS= -5;
	
	String url, dstFolder, dstFileName;
	
	Boolean ran;
	/**
	 * Vector is synchronized; listeners are called from the worker thread in the order they were
	 * added.
	 */
	private Vector<DownloaderListener> listeners;

	public abstract static class DownloaderListener{
		abstract public void onError(int errorCode);
		abstract public void onDownloadComplete(File f);
	}
	/**
	 * @param url 			The URL of the item to download
	 */
	public Downloader(Context cotext,String url){
		this.context = cotext;
		this.url = url;
		dstFolder = "";
		// Keeps the text after the last '/', so "a/b/app.apk" gives "app.apk"; with no '/', the
		// index is -1 + 1 = 0 and the whole URL is kept.
		dstFileName = url.substring(url.lastIndexOf("/") + 1);
		ran =false;
		listeners = new Vector<Downloader.DownloaderListener>();
	}
	/**
	 * @param url 			The URL of the item to download
	 * @param dstFolder 	The destination folder for the url-data to be stored.....
	 */
	public Downloader(Context cotext,String url,String dstFolder){
		this.context = cotext;
		this.url = url;
		this.dstFolder = dstFolder;
		dstFileName = url.substring(url.lastIndexOf("/") + 1);
		ran = false;
		listeners = new Vector<Downloader.DownloaderListener>();
	}
	/**
	 * @param url 			The URL of the item to download
	 * @param dstFolder 	The destination folder for the url-data to be stored.....
	 * @param dstFileName 	The name to give the file when stored
	 */
	public Downloader(Context cotext,String url,String dstFolder,String dstFileName){
		this.context = cotext;
		this.url = url;
		this.dstFolder = dstFolder;
		this.dstFileName = dstFileName;
		ran = false;
		listeners = new Vector<Downloader.DownloaderListener>();
	}
	
	public void addDownloadListener(DownloaderListener d){
		// Duplicates are detected with equals, so the same listener object is called once per
		// event.
		if(!listeners.contains(d)){
			listeners.add(d);
		}
	}
	public void removeDownloadListener(DownloaderListener d){
		if(listeners.contains(d)){
			listeners.remove(d);
		}
	}
	
	private void notifyError(int errorCode){
		for(DownloaderListener l: listeners){
			l.onError(errorCode);
		}
	}
	private void notifyComplete(File f){
		for(DownloaderListener l: listeners){
			l.onDownloadComplete(f);
		}
	}
	
	/**
	 * Returns at once, and all checks and I/O run on a new thread; listeners should be added
	 * before this call.
	 */
	public void download(){
		new Thread(){
			
			public void run(){
				ran = true;
				//TODO: if need be check if the file in question exists and is the same filesize 
				// first thing we want to do is check for mount status on the sd card
					String state = Environment.getExternalStorageState();
				
					// Storage is checked first, so an unmounted card reports code 1 even when the
					// network is also down.
					if (!state.equals(Environment.MEDIA_MOUNTED)) {
						notifyError(ERROR_SDCARD_NOT_ACCESSABLE);
						return;
					}
	
				// next check if we have internet access
					ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
					// A null active network, or one that is not CONNECTED, reports code 2 before
					// any connection is tried.
					if (activeNetInfo == null || activeNetInfo.getState() != NetworkInfo.State.CONNECTED) {
						notifyError(ERROR_NETWORK_NOT_ACCESSABLE);
						return;
					}
					
					URL mURL;
					HttpURLConnection c = null;
					
					try {
						mURL = new URL(url);
						c = (HttpURLConnection) mURL.openConnection();
					    c.setRequestMethod("GET");
					    c.setDoOutput(false);
					    c.connect();
					} catch (MalformedURLException e) {
						e.printStackTrace();
						notifyError(ERROR_INVALID_URL);
						return;
					} catch (IOException e) {
						e.printStackTrace();
						notifyError(ERROR_REMOTE_FILE_NOT_ACCESSABLE);
						return;
					}
					
					File sdcard = new File(dstFolder);
					// The result of mkdirs is ignored; a folder that cannot be created shows up as
					// code 5 when the stream opens.
					sdcard.mkdirs();
					File file = new File(sdcard, dstFileName);
	
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(file);
					
						InputStream is = c.getInputStream();
						byte[] buffer = new byte[1024];
						int len1 = 0;
						// Copies in 1 KB chunks until read returns -1.
						while ((len1 = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len1);
						}
						fos.close();
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
						notifyError(ERROR_COPYING_FILE);
						return;
					}
					// Reached only after both streams have closed without error.
					notifyComplete(file);
					super.run();
				}
		}.start();
	}
	

	
	/**
	 * @return true if successful
	 */
	public static boolean downloadFile(String call_url,String directory,String file_name) {
			// Runs on the caller's thread with no storage or network checks; any IOException,
			// including a malformed URL, is logged and gives false.
			try {

			    URL url = new URL(call_url);
			    HttpURLConnection c = (HttpURLConnection) url.openConnection();
			    c.setRequestMethod("GET");
			    c.setDoOutput(false);
			    c.connect();

			    File sdcard = new File(directory);
			    sdcard.mkdirs();
			    File file = new File(sdcard, file_name);
			    FileOutputStream fos = new FileOutputStream(file);
			    InputStream is = c.getInputStream();
			    byte[] buffer = new byte[1024];
			    int len1 = 0;
			    while ((len1 = is.read(buffer)) != -1) {
			        fos.write(buffer, 0, len1);
			    }
			    fos.close();
			    is.close();
			    return true;

			} catch (IOException e) { 
				Log.d("log_tag", "Error: " + e);
				return false;
			}
			
	}

}

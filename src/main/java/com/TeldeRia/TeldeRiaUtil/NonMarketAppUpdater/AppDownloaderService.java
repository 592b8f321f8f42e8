/*
 * Runs one APK download per service instance in the background and reports its progress and
 * outcome through status-bar notifications. onStartCommand reads the url, icon and name extras,
 * posts an ongoing notification with ID 1, and hands the work to a Downloader. The Downloader's
 * listener later replaces that notification with an install prompt (ID 2) or an error message (ID
 * 3), then stops the service. The running flag, cleared in onCreate, keeps further start commands
 * from launching a second download while the instance lives.
 */
package com.TeldeRia.TeldeRiaUtil.NonMarketAppUpdater;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.TeldeRia.TeldeRiaUtil.Utilities.Downloader;

import java.io.File;

public class AppDownloaderService extends Service{
	NotificationManager mNotificationManager;
	/**
	 * Boxed flag, false from onCreate and true once a download starts; it is never cleared
	 * afterwards, so an instance handles only its first usable start command.
	 */
	Boolean running;
	public void onCreate(){
		running = false;
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		
		// With START_STICKY the system may restart the service and deliver a null intent; the null
		// check skips that case.
		if (!running && intent != null) {
			running = true;
			
			final String url = intent.getExtras().getString("url");
			final int icon = intent.getExtras().getInt("icon");
			final String title = intent.getExtras().getString("name");
			
			
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			int downloadIcon = icon;
			CharSequence tickerText = "Downloading...";
			long when = System.currentTimeMillis();
	
	
			Notification notification = new Notification(downloadIcon, tickerText, when);
			Context context = getApplicationContext();
			CharSequence contentTitle = title;
			CharSequence contentText = "Downloading...";
			Intent _intent = new Intent();
			PendingIntent cintent = PendingIntent.getActivity(context, 0, _intent, 0);
			notification.setLatestEventInfo(context, contentTitle, contentText, cintent);
			// FLAG_NO_CLEAR keeps the user from dismissing the progress notification, so only the
			// listener callbacks remove it, by cancelling ID 1.
			notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
			final int HELLO_ID = 1;

	
			mNotificationManager.notify(HELLO_ID, notification);
			
			// The file lands in the Download folder of external storage, named from the title plus
			// the current millis (e.g. "Notes123456.apk"), so repeated downloads do not overwrite
			// each other.
			Downloader mDownloader = new Downloader(getBaseContext(), url, Environment.getExternalStorageDirectory()+File.separator+"Download"+File.separator, title +System.currentTimeMillis()+ ".apk");
			// Both callbacks run on the Downloader's worker thread, not on the main thread.
			mDownloader.addDownloadListener(new Downloader.DownloaderListener() {
				@Override
				public void onError(int errorCode) {
					mNotificationManager.cancel(1);
					Context context = getApplicationContext();
					
					Notification n = new Notification(icon, "Download complete", System.currentTimeMillis());
					CharSequence contentTitle = title;
					CharSequence contentText = "error downloading " + title;
					// The codes match Downloader's constants: 1 storage not mounted, 2 no
					// connected network, 3 malformed URL, 4 connection failure, 5 write failure;
					// any other code keeps the generic text.
					if(errorCode ==1){
						contentText = "Error: Unable to access external storage.";
					}else if(errorCode ==5){
						contentText = "Error: Unable to save file.";
					}else if(errorCode ==4){
						contentText = "Error: Unable to access server.";
					}else if(errorCode ==3){
						contentText = "Error: Invald url.";
					}else if(errorCode ==2){
						contentText = "Error: No internet connection.";
					}
					Intent nl = new Intent();
					PendingIntent closeIntent = PendingIntent.getActivity(context, 0, nl, 0);
						
	
					n.setLatestEventInfo(context, contentTitle, contentText, closeIntent);
					n.flags = n.flags | Notification.FLAG_AUTO_CANCEL;
				
					int HELLO_ID = 3;
					mNotificationManager.notify(HELLO_ID, n);
					stopSelf();
					
				}
				
				@Override
				public void onDownloadComplete(File f) {
					mNotificationManager.cancel(1);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The file is exposed through a FileProvider content URI with the
					// package-archive MIME type, and the read grant lets whatever handles
					// ACTION_VIEW open it.
					intent.setDataAndType(FileProvider.getUriForFile(AppDownloaderService.this, "com.SolsaLia", f), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					
					
					Context context = getApplicationContext();
					
					Notification n = new Notification(icon, "Download complete", System.currentTimeMillis());
					CharSequence contentTitle = title;
					CharSequence contentText = "Press here to install " + title;
					// Tapping the notification fires this VIEW intent, and FLAG_AUTO_CANCEL below
					// removes the notification after the tap.
					PendingIntent closeIntent = PendingIntent.getActivity(context, 0, intent, 0);
						
	
					n.setLatestEventInfo(context, contentTitle, contentText, closeIntent);
					n.flags = n.flags | Notification.FLAG_AUTO_CANCEL;
				
					int HELLO_ID = 2;
					mNotificationManager.notify(HELLO_ID, n);
					stopSelf();
				}
			});
			mDownloader.download();
		}
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service, so binding returns no interface.
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
}

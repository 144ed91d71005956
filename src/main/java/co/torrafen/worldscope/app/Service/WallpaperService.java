/*
 * Sets the device wallpaper from a webcam picture as queued work, using either one chosen webcam
 * or the next entry in a favorites group. start packs the choice into an intent, and onHandleWork
 * either saves that choice to WorldscopePreferences or reloads it from there. onHandleWork then
 * checks the background-data and Wi-Fi rules and runs RefreshajWebcamAsyncTask, which picks the
 * URL and hands it to postaviWallpaperAsyncTask to download and apply the picture. onHandleWork
 * waits on the workDone latch until one of those tasks counts it down, then schedules the next
 * refresh broadcast with AlarmManager when a frequency is set. The mode flags, the latch and the
 * preferences are fields shared by the service and both inner tasks.
 */
package co.torrafen.worldscope.app.Service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import co.torrafen.worldscope.app.Activity.ActivitySettingsWallpaper;
import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.WorldscopePreferences;
import co.torrafen.worldscope.app.lib.Util.Globals;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;
import co.torrafen.worldscope.app.widgets.BaseJobIntentService;
import co.torrafen.worldscope.app.widgets.Util;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

public class WallpaperService extends BaseJobIntentService {
	
	/**
	 * Chooses the picture URL. In single-webcam mode the URL is the argument itself; in
	 * favorites-group mode it is the row after the saved position, read through the content
	 * provider. A found URL starts wallpaperTask; a null result ends the work with a failure
	 * notice.
	 */
	protected class RefreshajWebcamAsyncTask extends AsyncTask<String, Void, String>
	{
		
		String webcamTitle = null;
		postaviWallpaperAsyncTask wallpaperTask = new postaviWallpaperAsyncTask();
		/**
		 * Row id of the favorite last used as wallpaper. The value -1 means no saved position,
		 * which makes doInBackground start from the group's last row before asking for the next
		 * one.
		 */
		long favRowId = -1;
		
		public RefreshajWebcamAsyncTask() {}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String wallpaperSqliteFavRowId = preferences.getWallpaperFavRowId();
			// The stored id is parsed only when it differs from the default string, so the default
			// value never reaches Long.parseLong.
			if (!getString(R.string.PREF_WALLPAPER_FAV_ROW_ID_DEFAULT).equalsIgnoreCase(wallpaperSqliteFavRowId))
			{
				favRowId = Long.parseLong(wallpaperSqliteFavRowId); //ako je spremljeno...
			}
		}

		@Override
		protected String doInBackground(String... parametri) {
			
			String webcamUrl = null;
			long favoritesGroupId = -1;
			
			// The single argument is a URL in single-webcam mode and a numeric group id otherwise,
			// matching what onHandleWork passes.
			if (singleWebcamMode)
				webcamUrl = parametri[0];
			else
				favoritesGroupId = Long.parseLong(parametri[0]);
			
			if (favgroupMode)
			{
				//preuzmi sljedecu s liste
				ContentResolver cr = getContentResolver();
				
				// With no saved position, the group's last row becomes the starting point and its
				// values the fallback result. If that query throws, the search ends with
				// webcamUrl, which is still null in group mode.
				if (favRowId == -1)
				{
					Cursor curEnd = null;	
					try
					{
						curEnd = cr.query(Uri.parse("content://" + ((WorldscopeApplicationBase) getApplicationContext()).getAuthority() + "/favorites/" + Long.toString(favoritesGroupId)),
								new String[] { "_id", "url_direct", "title" }, null, null, null);
						if (curEnd != null && curEnd.moveToLast())
						{
							webcamUrl = curEnd.getString(curEnd.getColumnIndex("url_direct"));
							favRowId = curEnd.getLong(curEnd.getColumnIndex("_id"));
							webcamTitle = curEnd.getString(curEnd.getColumnIndex("title"));
						}						
					}
					catch (Exception e)
					{
						// the initial lookup failed, skip the next-favorite query
						return webcamUrl;
					}
					finally
					{
						if (curEnd != null) curEnd.close();
					}
				} //if favRowId
				
				Cursor cursor = null;
				try
				{
					//nextfavoriteid treba uzeti kao parametar dobaj u URIu
					cursor = cr.query(Uri.parse("content://" + ((WorldscopeApplicationBase) getApplicationContext()).getAuthority() + "/nextfavorite/" + Long.toString(this.favRowId)),
							new String[] { "_id", "url_direct", "title" }, null, null, null);
					
					// Example: with saved row 7, if the provider returns row 9, row 9's URL, id
					// and title replace the current ones, and onPostExecute later stores 9.
					if (cursor != null && cursor.moveToFirst())
					{
						webcamUrl = cursor.getString(cursor.getColumnIndex("url_direct"));
						favRowId = cursor.getLong(cursor.getColumnIndex("_id"));
						webcamTitle = cursor.getString(cursor.getColumnIndex("title"));
					}
					else if (cursor == null && favRowId != -1)
					{
						// The stored favorite was removed: go on as if no position was saved.
						favRowId = -1;
						// A null cursor while a position is saved is treated as a removed
						// favorite: the position is cleared and the whole lookup repeats from the
						// group's last row. An empty cursor, or a null one with no saved position,
						// yields null.
						return doInBackground(parametri);
					}
					else
						return null;
				}
				catch (Exception e)
				{
					// keep whatever URL was found so far
				}
				finally
				{
					if (cursor != null) cursor.close();
				}
			}
			
			// Reached with the parameter URL in single-webcam mode, or in group mode with the URL
			// found so far, including after a caught query exception.
			return webcamUrl;
		}
		
		@Override
		protected void onPostExecute(String webcamImageUrl) {
			
			// Only a found URL advances the saved position. On null the latch is counted down
			// here, because wallpaperTask never runs to do it.
			if (webcamImageUrl != null)
			{
				//spremi u preferences
				preferences.setWallpaperFavRowId(favRowId);
				
				// Single-webcam mode sets no title in doInBackground, so the title saved with the
				// single webcam is used instead.
				if (webcamTitle == null) webcamTitle = preferences.getWallpaperTitle();	 //case kad je odabrana kamera a ne favoriti
				// wallpaperTask is created together with this task, so it is still PENDING on the
				// first call.
				if (wallpaperTask.getStatus()==AsyncTask.Status.FINISHED || wallpaperTask.getStatus() == AsyncTask.Status.PENDING) {
					wallpaperTask.execute(webcamTitle, webcamImageUrl);
		        }
			}
			else
			{
				if (notificationsEnabled) notifyWallpaperNotUpdated();
				workDone.countDown();
			}
			
		}
	}
	
	/**
	 * Downloads the picture for a title and URL pair and applies it as wallpaper. On success or
	 * failure it then stops the service and releases onHandleWork by counting down the latch.
	 */
	protected class postaviWallpaperAsyncTask extends AsyncTask<String, Void, Bitmap>
	{
		/**
		 * Fetch time in milliseconds, written in doInBackground and read in onPostExecute. It
		 * stays 0 when the download fails, but in that case no wallpaper is set.
		 */
		long[] timestamp = new long[1];
		String title;
				
		public postaviWallpaperAsyncTask()
		{
		}	
		
		@Override
		protected Bitmap doInBackground(String... parametri) {
			
			Thread.currentThread().setName("wallpaper refresh");
			title = parametri[0];
			String imageUrl = parametri[1];
			Bitmap bitmap = null;
			try 
			{
				// Both the network and memory caches are bypassed, so each refresh gets the
				// webcam's current image rather than an earlier copy. get blocks, which is fine on
				// this background thread.
				bitmap = Picasso.with(WallpaperService.this).load(Uri.parse(imageUrl)).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).get();
				timestamp[0] = System.currentTimeMillis(); // the picture's time is when it was fetched
			} 
			catch (IOException e) {
			}
		
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
						
			if (result != null)
			{
				try
				{
					// The timestamp is passed in whole seconds; integer division drops the
					// remainder, so 90,500 ms becomes 90.
					Util.setWallpaper(getApplicationContext(), result, title, timestamp[0]/1000, TimeZone.getDefault(), preferences.getWallpaperUpsizeDisabled());
					if (notificationsEnabled)
					{
						String lastUpdate = "";						
						
						DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
			    		TimeZone currentTimeZone = TimeZone.getDefault();
			    		
			    		timeFormat.setTimeZone(currentTimeZone);
			    	    
						lastUpdate= timeFormat.format(new Date(timestamp[0]));
						
						showUpdatedNotification(title);
					}
					// Clearing the wait-for-Wi-Fi flag marks the refresh as done; onHandleWork
					// sets this flag when it holds back a scheduled refresh for lack of Wi-Fi.
					preferences.setWaitWifiAvailable(false); //sign that the task is handled								
				}
				catch (IOException e)
				{
					if (notificationsEnabled) notifyWallpaperNotUpdated();
				}
								
			}
			else
				if (notificationsEnabled) notifyWallpaperNotUpdated();
			// Every branch above reaches the count-down, so the thread waiting in onHandleWork
			// resumes after any download attempt.
			stopSelf();
			workDone.countDown();
		}
	}
	
	/**
	 * Broadcast that triggers the next scheduled refresh. It is built in onCreate and stays null
	 * if that fails, in which case no pending alarm is cancelled.
	 */
	PendingIntent alarmIntent; //za alarm
	NotificationManager notificationManager;
	ConnectivityManager connectivityManager;
	AlarmManager alarmManager;
	WorldscopePreferences preferences;
	
	/**
	 * Minutes between refreshes; 0 means no alarm is scheduled.
	 */
	int updateFrequency;
	Boolean notificationsEnabled = false;
	boolean scheduledRefresh = false, manualRefresh = false;
	boolean singleWebcamMode = false, favgroupMode = false;
	CountDownLatch workDone; // counted down when the tasks of the current work have ended
	String favoriteGroup = null, webcamUrl = null;
	
	/**
	 * Queues a wallpaper job. The action selects setup or refresh, and the optional arguments
	 * become extras that onHandleWork saves to preferences under the setup action.
	 */
	public static void start(Context context, String action, Integer updateFreq, WebcamExtended w, Integer favoriteGroupId) {
		Intent intent =  new Intent(context, WallpaperService.class);
		intent.setAction(action);
		if (favoriteGroupId != null) intent.putExtra("EXTRA_FAVORITES_GROUP", favoriteGroupId);
		if (w != null)
		{
			// Like the preview, fall back to the standard-size picture when there is no original.
			String url = w.getOriginalSizeImage_url();
			intent.putExtra("EXTRA_WEBCAM_WEBCAMURL", url == null || url.isEmpty() ? w.getStandardSizeImage_url() : url);
			intent.putExtra("EXTRA_WEBCAM_TITLE", w.getTitle());
		}
		// The key includes a trailing space. onHandleWork reads it with the identical string, so
		// both must change together.
		if (updateFreq != null) intent.putExtra("EXTRA_UPDATE_FREQ ", updateFreq);
		// enqueueWork with JOB_ID_WALLPAPER delivers the intent to onHandleWork on a background
		// thread.
		enqueueWork(context, WallpaperService.class, JOB_ID_WALLPAPER, intent);
    }

    @Override
    public void onCreate() {
    	
    	WorldscopePreferences prefs = WorldscopePreferences.getInstance(this);
        // Globals are set up from the saved language and country before super.onCreate runs.
        Globals.inicijalizirajGlobals(this, prefs.getLanguage(), prefs.getCountry());
    	
    	super.onCreate();
    	notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    	connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	Intent alarmWallpaperIntent = new Intent("torrafen.WorldScope.ACTION_WALLPAPER_SCHEDULED_REFRESH");
    	try
    	{
    		// The action intent is passed through getImplicitBroadcastIntent before being wrapped.
    		// Any error is printed and leaves alarmIntent null.
    		alarmIntent = PendingIntent.getBroadcast(this, 0, getImplicitBroadcastIntent(this, alarmWallpaperIntent), PendingIntent.FLAG_MUTABLE);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	
	}
    
	@Override
	protected void onHandleWork(Intent intent) {
		
		preferences = WorldscopePreferences.getInstance(this);
		// The setup action saves the caller's choice to preferences; every other action reloads
		// the choice from preferences.
		if ("torrafen.WorldScope.ACTION_WALLPAPER_SETUP".equalsIgnoreCase(intent.getAction()))
		{
			String webcamTitle = intent.getStringExtra("EXTRA_WEBCAM_TITLE");			
			
			if (intent.getExtras().containsKey("EXTRA_WEBCAM_WEBCAMURL"))
			{
				webcamUrl = intent.getStringExtra("EXTRA_WEBCAM_WEBCAMURL");				
				preferences.setWallpaperSingleWebcam(webcamTitle, webcamUrl);
			}
			
			if (intent.getExtras().containsKey("EXTRA_FAVORITES_GROUP"))
			{
				favoriteGroup = "" + intent.getIntExtra("EXTRA_FAVORITES_GROUP", 0);
				preferences.setWallpaperFavgroup(favoriteGroup);
			}
			
			// A missing frequency extra reads as 0, which saves no periodic refresh.
			updateFrequency = intent.getIntExtra("EXTRA_UPDATE_FREQ ", 0);
			preferences.setWallpaperUpdateFrequency( Integer.toString(updateFrequency) );
			
		}
		else
		{
			if (preferences.getWallpaperIsSingleWebcam()) webcamUrl = preferences.getWallpaperSingleWebcamUrl();
			if (preferences.getWallpaperIsFavgroup())
			{
				favoriteGroup = preferences.getWallpaperFavgroup();
			}
			updateFrequency = preferences.getWallpaperUpdateFrequency();
		}		
		
		// The mode flags are read from preferences after both branches, so they reflect what the
		// setup branch has just stored.
		notificationsEnabled = preferences.getNotificationsEnabled();
		singleWebcamMode = preferences.getWallpaperIsSingleWebcam();
		favgroupMode = preferences.getWallpaperIsFavgroup();
		
				
		boolean setAlarm = false;
		if (updateFrequency != 0) setAlarm = true;
		
		// Any pending alarm is cancelled first; a new one is set at the end only when the
		// frequency is non-zero.
		if (alarmIntent != null) alarmManager.cancel(alarmIntent);
		
		// A refresh always runs for the setup and manual actions, and runs for the scheduled
		// action only when a frequency is set. Any other action only reschedules the alarm.
		scheduledRefresh = "torrafen.WorldScope.ACTION_WALLPAPER_SCHEDULED_REFRESH".equalsIgnoreCase(intent.getAction());
		manualRefresh = "torrafen.WorldScope.ACTION_WALLPAPER_SETUP".equalsIgnoreCase(intent.getAction())
							|| "torrafen.WorldScope.ACTION_WALLPAPER_MANUAL_REFRESH".equalsIgnoreCase(intent.getAction());
		
				
		// A URL or group id equal to its default string means nothing has been chosen. No download
		// runs, and a manual request opens the wallpaper settings screen instead.
		if ((singleWebcamMode && getString(R.string.PREF_WALLPAPER_URL_DEFAULT).equalsIgnoreCase(webcamUrl))
				||
				(favgroupMode && getString(R.string.PREF_WALLPAPER_FAVGROUP_ID_DEFAULT).compareToIgnoreCase(favoriteGroup)==0)
			)
			{
				//sve radm ali bez refresha...
				if(manualRefresh) {
					Intent settingsIntent = new Intent(this, ActivitySettingsWallpaper.class);
					settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(settingsIntent);
				}
			}
		else				        
		{
		
	        		        
	        if (manualRefresh || (scheduledRefresh && setAlarm))
	        {
	        	boolean mjerenjeUpotrebeMre;
	        	ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	        	        	
	        	// Manual requests, and the ignore-sync preference, bypass the system
	        	// background-data setting.
	        	mjerenjeUpotrebeMre = manualRefresh || preferences.getIgnoreSyncSettings();
	        	
	        	if (!mjerenjeUpotrebeMre && !cm.getBackgroundDataSetting() ) //neee, ne davaj nikada popup...
	        	{
	        		if (notificationsEnabled) notifyWallpaperNotUpdated();
	        	}						
	        	else
	        		if (!manualRefresh && preferences.getWiFiOnly() && (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null || !connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()))
	        		{
	        			// A scheduled refresh with Wi-Fi-only set waits while Wi-Fi is absent or
	        			// not connected: the flag is saved and nothing is downloaded.
	        			preferences.setWaitWifiAvailable(true);
	        		}
	        		else {
				        	
				        	RefreshajWebcamAsyncTask refreshTask = new RefreshajWebcamAsyncTask();
				
				    		// refreshTask is new here, so it is PENDING and the status check
				    		// passes. The latch must exist before execute because both tasks count
				    		// it down.
				    		if (refreshTask.getStatus() == AsyncTask.Status.FINISHED || refreshTask.getStatus() == AsyncTask.Status.PENDING) {
				    			String favOrWebcamUrl = singleWebcamMode ? webcamUrl : favoriteGroup;
				    			workDone = new CountDownLatch(1);
				    			refreshTask.execute(favOrWebcamUrl);
				    			// The work ends only when the wallpaper is set or the refresh has failed;
				    			// until then the job keeps the service and its process alive.
				    			try { workDone.await(); } catch (InterruptedException e) { }
				            }
					}			        				        	
	        }
		} //postoji default	
        
		if (setAlarm)
        {
        	// Example: a frequency of 30 gives 30*60*1000 = 1,800,000 ms from now.
        	// ELAPSED_REALTIME counts from boot and does not wake the device.
        	long cas_slijedeceEvent = SystemClock.elapsedRealtime() + updateFrequency*60*1000L;
        	alarmManager.set(AlarmManager.ELAPSED_REALTIME, cas_slijedeceEvent, alarmIntent);											
        }
		
	}
	
	/**
	 * Posts a failure notice with id 102 that opens the wallpaper settings screen when tapped;
	 * repeated failures replace the same notice.
	 */
	protected void notifyWallpaperNotUpdated()
    {
    	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		
    	Intent intent = new Intent(this, ActivitySettingsWallpaper.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE | Intent.FILL_IN_ACTION);
    	
    	Notification notification;
    	// Android O and later need a channel id, so the platform builder with a channel is used
    	// there and the compat builder below it otherwise.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notification = new Notification.Builder(getApplicationContext(), "my_channel_01")
			.setSmallIcon(R.drawable.ic_stat_worldscope)
			.setContentTitle(getString(R.string.msgWallpaperNotUpdated))
			.setContentText(getString(R.string.msgWallpaperNotUpdatedClickToChange))
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setLargeIcon(bitmap)
			.setContentIntent(contentIntent).build();
    	} else {
			notification = new NotificationCompat.Builder(getApplicationContext())
			.setSmallIcon(R.drawable.ic_stat_worldscope)
			.setContentTitle(getString(R.string.msgWallpaperNotUpdated))
			.setContentText(getString(R.string.msgWallpaperNotUpdatedClickToChange))
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setLargeIcon(bitmap)
			.setContentIntent(contentIntent).build();
    	}
		notificationManager.notify(102, notification);
    }
    
    /**
     * Posts a success notice with id 0 naming the webcam. Because its id differs from the failure
     * notice's, it does not replace that notice.
     */
    private void showUpdatedNotification(String webcamTitle)
    {		
		Intent intent = new Intent(this, ActivitySettingsWallpaper.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
		
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				
		Notification notification;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notification = new Notification.Builder(getApplicationContext(), "my_channel_01")
			.setSmallIcon(R.drawable.ic_stat_worldscope)
			.setContentTitle(getString(R.string.msgWallpaperUpdated))
			.setContentText(webcamTitle)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setLargeIcon(bitmap)
			.setContentIntent(contentIntent).build();
    	} else {
			notification = new NotificationCompat.Builder(getApplicationContext())
			.setSmallIcon(R.drawable.ic_stat_worldscope)
			.setContentTitle(getString(R.string.msgWallpaperUpdated))
			.setContentText(webcamTitle)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setLargeIcon(bitmap)
			.setContentIntent(contentIntent).build();
    	}
		notificationManager.notify( 0, notification );
    }
	
}

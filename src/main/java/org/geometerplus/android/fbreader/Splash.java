/*
 * Shows a splash layout for about 600 ms, then opens FBReader and finishes. A background thread
 * sleeps in 100 ms steps and adds 100 to ms on each unpaused step. It stops when ms reaches
 * splashTime or when onDestroy clears splashActive. The "firstTime" flag in the default shared
 * preferences marks the first launch. On that launch the thread clears the flag, posts a
 * promotional notification and sets an alarm that opens OurPopup, and only then starts the reader.
 * onStart and onStop report the activity to EasyTracker.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Window;

import com.zalvoza.SmartReader.R;
import com.google.analytics.tracking.android.EasyTracker;

public class Splash extends Activity {
	/**
	 * Elapsed splash time in milliseconds; only the wait thread advances it.
	 */
	private long ms=0;
	private long splashTime=600;
	/**
	 * volatile because onDestroy writes it on the main thread while the wait thread reads it on
	 * every loop pass.
	 */
	private volatile boolean splashActive = true;
	private boolean paused=false;
	AlarmManager am;
	PendingIntent pendingIntent ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen);
		
		
		final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean firstTime = mPreferences.getBoolean("firstTime", true);
        
        Thread mythread =new Thread(){
			public void run(){
				try{
					// With splashTime 600 and steps of 100, the loop runs six times: ms goes 100,
					// 200 … 600, and then 600 < 600 fails, about 600 ms after start.
					while(splashActive && ms <splashTime){
						if(!paused)
							ms=ms+100;
						sleep(100);
					}
					// Left or rotated away before the end: onDestroy stopped this wait, and the
					// reader is not started from here.
					if (!splashActive)
						return;
					if (firstTime) {
	        			// The flag is committed as false before StartCounter, so the notification
	        			// and alarm are set up on only one launch that gets this far.
	        			SharedPreferences.Editor editor = mPreferences.edit();
		                editor.putBoolean("firstTime", false);
		                editor.commit();
		                StartCounter();
	                     startActivity(new Intent(Splash.this, FBReader.class));
		                finish();
	                 }else{
	       				 startActivity(new Intent(Splash.this, FBReader.class));
	       				 finish();
					}
				  
				}
				catch(Exception ex){}
			}
		}; mythread.start();
	}
		
	@Override
    protected void onDestroy() {
        super.onDestroy();
        splashActive = false;
        System.gc();
    }


	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	
	  
	public void StartCounter(){
	    // Ten minutes (600000 ms) ahead, but only used as the time shown by setWhen; notify below
	    // posts the notification at once.
	    long notificationTime = System.currentTimeMillis()+600000;
	    NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext())
		.setWhen(notificationTime)
		.setContentTitle("Get upto 15% off")
		.setSmallIcon(R.drawable.notification_icon)
		.setAutoCancel(true)
		.setContentIntent(pendingIntent)
		.setStyle(new NotificationCompat.BigTextStyle()
		.bigText("Cut off the cost upto 15% in mobile/game & web application development... Use promo code 'SR13A' on our website"));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
		// Tapping the notification opens a web page in a viewer; setAutoCancel removes the
		// notification after the tap.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
		notification.setContentIntent(pendingIntent);
		// A fixed id of 123 means a later call replaces this notification instead of adding a
		// second one.
		notificationManager.notify(123, notification.build());
		
		// schedule the popup activity to open after the delay
		Intent popupintent = new Intent(this, OurPopup.class);
        // Assigns the local pendingIntent declared above; FLAG_CANCEL_CURRENT cancels any existing
        // pending intent with request code 12345 before building the new one.
        pendingIntent = PendingIntent.getActivity( this, 12345, popupintent, PendingIntent.FLAG_CANCEL_CURRENT);
        int popupDelay = 600000;
        am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device, so if the device is
        // asleep when ten minutes pass, the popup opens when it next wakes.
        am.set(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime()+popupDelay,pendingIntent);
        Log.i("Time","Timer Started");
	 }
	
	
}

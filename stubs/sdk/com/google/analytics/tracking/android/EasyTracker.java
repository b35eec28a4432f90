package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the analytics SDK's EasyTracker, which no registry serves as a jar. It sends
 * nothing anywhere: it only lets the activities that report their start and stop run.
 */
public class EasyTracker {
	private static EasyTracker ourInstance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (ourInstance == null) {
			ourInstance = new EasyTracker();
		}
		return ourInstance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}

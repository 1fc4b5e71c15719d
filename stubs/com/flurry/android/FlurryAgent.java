// Stand-in for the Flurry analytics service: it logs each session and event under the tag
// "Flurry" instead of sending them.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
		Log.i("Flurry", "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i("Flurry", "onEndSession");
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i("Flurry", "logEvent " + eventId + " " + parameters);
	}
}

// Stand-in for the Unity Ads video service: ready once initialised; show plays its one rewarded
// placement at once and reports its start and completed finish to the listener.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public class UnityAds {

	public enum FinishState {
		COMPLETED
	}

	public enum UnityAdsError {
		NOT_INITIALIZED
	}

	private static final String PLACEMENT_ID = "rewardedVideo";
	private static IUnityAdsListener listener;
	private static boolean ready;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
		Log.i("UnityAds", "initialize " + gameId);
		listener = adsListener;
		ready = true;
		listener.onUnityAdsReady(PLACEMENT_ID);
	}

	public static void setListener(IUnityAdsListener adsListener) {
		listener = adsListener;
	}

	public static boolean isReady() {
		return ready;
	}

	public static void show(Activity activity) {
		if (!ready) {
			listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "show before initialize");
			return;
		}
		listener.onUnityAdsStart(PLACEMENT_ID);
		listener.onUnityAdsFinish(PLACEMENT_ID, FinishState.COMPLETED);
	}
}

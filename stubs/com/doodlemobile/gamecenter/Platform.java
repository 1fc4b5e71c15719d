// Stand-in for the ad and cross-promotion platform. It keeps the game's activity, lays a plain
// banner placeholder (Resources.featureView) over its content and acts on the activity's messages
// through getHandler. getServerTime stands for the game's time server: it answers with this
// machine's clock.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Platform {

	private static Activity activity;
	private static Handler handler;
	private static boolean fullScreenReady;
	private static boolean fullScreenShowing;
	private static Resources.GetServerTimeListener serverTimeListener;
	private static Resources.FullScreenTaskBeginListener taskBeginListener;
	private static Resources.FullScreenCloseListener closeListener;
	private static Resources.InAppBillingStartConsumeListener startConsumeListener;

	public static void setFull_Admob_ID(String id) {
		Log.i("Platform", "full-screen ad unit " + id);
	}

	/**
	 * The two flags choose options of the real platform that this stand-in has no use for.
	 */
	public static void onCreate(Activity gameActivity, boolean first, boolean second) {
		activity = gameActivity;
		fullScreenReady = false;
		fullScreenShowing = false;
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				act(msg);
			}
		};
		Resources.featureView = new View(activity);
		Resources.featureView.setBackgroundColor(0xFFFFC107);
		Resources.featureView.setVisibility(View.GONE);
		RelativeLayout layer = new RelativeLayout(activity);
		layer.addView(Resources.featureView);
		activity.addContentView(layer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private static void act(Message msg) {
		switch (msg.what) {
		case 1:
			Log.i("Platform", "full-screen ads off");
			fullScreenReady = false;
			break;
		case 2:
			Log.i("Platform", "more games");
			break;
		case 4:
			Log.i("Platform", "full-screen ads loaded");
			fullScreenReady = true;
			break;
		case 5:
			Rect rect = (Rect) msg.obj;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					rect.width(), rect.height());
			params.leftMargin = rect.left;
			params.topMargin = rect.top;
			if (msg.arg1 != 0) {
				params.addRule(msg.arg1);
			}
			if (msg.arg2 != 0) {
				params.addRule(msg.arg2);
			}
			Log.i("Platform", "feature view at " + rect + " rules " + msg.arg1 + "," + msg.arg2);
			Resources.featureView.setLayoutParams(params);
			Resources.featureView.setVisibility(View.VISIBLE);
			break;
		case 6:
			Resources.featureView.setVisibility(View.GONE);
			break;
		case 9:
		case 17:
			if (fullScreenReady && !fullScreenShowing) {
				Log.i("Platform", "full-screen ad shown, exit ad " + msg.obj);
				fullScreenShowing = true;
				if (taskBeginListener != null) {
					taskBeginListener.onFullScreenTaskBegined();
				}
			}
			break;
		case 16:
			if (fullScreenShowing) {
				Log.i("Platform", "full-screen ad closed");
				fullScreenShowing = false;
				if (closeListener != null) {
					closeListener.onFullSCreenClosed();
				}
			}
			break;
		}
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Handler getHandler(Context context) {
		return handler;
	}

	public static boolean isFullScreenShowing() {
		return fullScreenShowing;
	}

	public static boolean isFullScreenSmallShowing() {
		return fullScreenShowing;
	}

	public static boolean isFullScreenSmallIsReady() {
		return fullScreenReady;
	}

	/**
	 * Answers later on the main looper, in seconds, to whichever listener is set by then.
	 */
	public static void getServerTime() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (serverTimeListener != null) {
					serverTimeListener.onServerTimeRecived(System.currentTimeMillis() / 1000);
				}
			}
		});
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener listener) {
		serverTimeListener = listener;
	}

	public static void setFullScreenTaskBeginListener(Resources.FullScreenTaskBeginListener listener) {
		taskBeginListener = listener;
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener) {
		closeListener = listener;
	}

	public static void setInAppBillingStartConsumeListener(
			Resources.InAppBillingStartConsumeListener listener) {
		startConsumeListener = listener;
	}

	public static Resources.InAppBillingStartConsumeListener getInAppBillingStartConsumeListener() {
		return startConsumeListener;
	}

	public static void onStart() {
		Log.i("Platform", "onStart");
	}

	public static void onPause() {
		Log.i("Platform", "onPause");
	}

	public static void onResume() {
		Log.i("Platform", "onResume");
	}

	public static void onStop() {
		Log.i("Platform", "onStop");
	}

	public static void onDestroy() {
		Log.i("Platform", "onDestroy");
		activity = null;
	}
}

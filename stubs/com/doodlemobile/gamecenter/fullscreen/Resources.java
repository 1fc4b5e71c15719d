// Stand-in for the ad platform's shared resources: the cross-promotion banner view that Platform
// lays over the game, and the listeners through which the platform reports back to the game.
package com.doodlemobile.gamecenter.fullscreen;

import android.view.View;

import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;

public class Resources {

	public static View featureView;

	public interface GetServerTimeListener {
		void onServerTimeRecived(long servertime);
	}

	public interface FullScreenTaskBeginListener {
		void onFullScreenTaskBegined();
	}

	public interface FullScreenCloseListener {
		void onFullSCreenClosed();
	}

	public interface InAppBillingStartConsumeListener {
		void onInAppBillingStartConsume(IabHelper mHelper, Purchase purchase,
				IabHelper.OnConsumeFinishedListener mConsumeFinishedListener);
	}
}

// Stand-in for the Play billing helper: it consumes a purchase at once and refuses to once it
// is disposed of.
package com.doodlemobile.gamecenter.billing.util;

import android.util.Log;

public class IabHelper {

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase);
	}

	private boolean disposed;

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (disposed) {
			throw new IllegalStateException("IabHelper was disposed of");
		}
		Log.i("IabHelper", "consumed " + purchase);
		listener.onConsumeFinished(purchase);
	}

	public void dispose() {
		disposed = true;
	}
}

package com.welsatra.rollingball;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.doodlemobile.gamecenter.billing.Goods;

/**
 * One coin pack for sale. The goods are built while the activity is constructed, so the
 * constructor only keeps the activity; its context is first used when a purchase fails, to give
 * the player a short hint about the pack.
 */
public abstract class HintGood extends Goods {

	private Activity activity;
	private int coins;

	public HintGood(Activity activity, String sku, int coins, boolean consumable) {
		super(sku, consumable);
		this.activity = activity;
		this.coins = coins;
	}

	@Override
	public void onPurchaseFailed() {
		Log.i("RollingBall", "PurchaseFailed " + getSku());
		Toast.makeText(activity, getSku() + " (" + coins + " coins): purchase not completed",
				Toast.LENGTH_SHORT).show();
	}
}

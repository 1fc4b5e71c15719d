// Stand-in for the billing service. It answers every purchase unpaid; only a test's own call to
// setPaying(true) makes it pay. A paid consumable is consumed first through the platform's
// InAppBillingStartConsumeListener, then its goods hear of the success.
package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;

public class Store {

	private static boolean paying;

	private final Goods[] goods;
	private IabHelper helper;

	/**
	 * The message number is the index of the goods to buy.
	 */
	private final Handler billingHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			buy(goods[msg.what]);
		}
	};

	public Store(String publicKey, Goods[] goods) {
		this.goods = goods;
	}

	/**
	 * For tests only: the billing service pays for the purchases asked from now on.
	 */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	public Handler getBillingHandler() {
		return billingHandler;
	}

	public void onCreate(Activity activity) {
		helper = new IabHelper();
	}

	/**
	 * This stand-in opens no purchase screen, so no activity result is billing's.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void onDestroy() {
		if (helper != null) {
			helper.dispose();
			helper = null;
		}
	}

	private void buy(final Goods good) {
		if (helper == null || !paying) {
			Log.i("Store", "purchase failed: " + good.getSku());
			good.onPurchaseFailed();
			return;
		}
		Purchase purchase = new Purchase(good.getSku());
		if (!good.isConsumable()) {
			good.onPurchaseSuccess(purchase);
			return;
		}
		Platform.getInAppBillingStartConsumeListener().onInAppBillingStartConsume(helper, purchase,
				new IabHelper.OnConsumeFinishedListener() {
					@Override
					public void onConsumeFinished(Purchase consumed) {
						good.onPurchaseSuccess(consumed);
					}
				});
	}
}

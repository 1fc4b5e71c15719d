// Stand-in for the billing library's product: one SKU that Store sells. The game subclasses it
// for each pack and hears of the purchase's outcome through the two callbacks.
package com.doodlemobile.gamecenter.billing;

import com.doodlemobile.gamecenter.billing.util.Purchase;

public abstract class Goods {

	private final String sku;
	private final boolean consumable;

	public Goods(String sku, boolean consumable) {
		this.sku = sku;
		this.consumable = consumable;
	}

	public String getSku() {
		return sku;
	}

	public boolean isConsumable() {
		return consumable;
	}

	public abstract void onPurchaseSuccess(Purchase purchase);

	public void onPurchaseFailed() {
	}
}

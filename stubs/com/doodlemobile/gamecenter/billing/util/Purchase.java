// Stand-in for the billing library's record of one paid purchase.
package com.doodlemobile.gamecenter.billing.util;

public class Purchase {

	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	@Override
	public String toString() {
		return "Purchase " + sku;
	}
}

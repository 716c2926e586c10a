/*
 * Operations a store wrapper offers: registering SKUs, purchasing, restoring, fetching pending
 * purchases and finishing one purchase.
 */
package com.velsavio.inapppurchases;

import java.util.List;

public interface ProviderWrapper {
	public void register(List<String> skus);
	public void restorePurchases();
	public void requestPurchase(final String sku, final boolean managed);
	public void requestPendingPurchases();
	public void finishPurchase(final String sku);
}

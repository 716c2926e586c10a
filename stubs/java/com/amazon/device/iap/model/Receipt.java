/* Stand-in for com.amazon.device.iap.model.Receipt of Amazon In-App Purchasing (not in the repo): a purchase the user holds. */
package com.amazon.device.iap.model;

public final class Receipt {
	private final String receiptId;
	private final String sku;
	private final ProductType productType;

	public Receipt(String receiptId, String sku, ProductType productType) {
		this.receiptId = receiptId;
		this.sku = sku;
		this.productType = productType;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public String getSku() {
		return sku;
	}

	public ProductType getProductType() {
		return productType;
	}
}

/* Stand-in for com.amazon.device.iap.model.Product of Amazon In-App Purchasing (not in the repo): a product the store sells. */
package com.amazon.device.iap.model;

public final class Product {
	private final String sku;
	private final String price;
	private final ProductType productType;

	public Product(String sku, String price, ProductType productType) {
		this.sku = sku;
		this.price = price;
		this.productType = productType;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public ProductType getProductType() {
		return productType;
	}
}

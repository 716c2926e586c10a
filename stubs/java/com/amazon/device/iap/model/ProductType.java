/* Stand-in for com.amazon.device.iap.model.ProductType of Amazon In-App Purchasing (not in the repo). */
package com.amazon.device.iap.model;

public enum ProductType {
	CONSUMABLE, ENTITLED
}

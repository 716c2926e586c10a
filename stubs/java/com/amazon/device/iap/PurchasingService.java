/* Stand-in for com.amazon.device.iap.PurchasingService, the client of Amazon In-App Purchasing (not in the repo): the calls
 * AmazonWrapper makes, answered to the registered listener asynchronously on the main thread. It answers unpaid: it knows
 * the products the host adds, owns nothing, and a purchase ends FAILED. Only the host's own call to pay() makes the next
 * purchase of a SKU succeed, with a receipt and the user id the host gives. */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
	private static final Map<String, Product> products = new HashMap<String, Product>();
	private static final Map<String, String> paid = new HashMap<String, String>(); // sku -> user id
	private static final List<Receipt> receipts = new ArrayList<Receipt>(); // entitlements, and consumables not yet fulfilled
	private static final Set<Receipt> delivered = new HashSet<Receipt>(); // receipts already sent as purchase updates
	private static PurchasingListener listener;
	private static String userId;

	/** The host empties the store (a new run). */
	public static void reset() {
		products.clear();
		paid.clear();
		receipts.clear();
		delivered.clear();
		userId = null;
	}

	/** The store sells sku, of type, at price. */
	public static void addProduct(String sku, String price, ProductType type) {
		products.put(sku, new Product(sku, price, type));
	}

	/** The host, as the user userId, pays for the next purchase of sku. */
	public static void pay(String sku, String user) {
		paid.put(sku, user);
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static void getProductData(final Set<String> skus) {
		answer(new Runnable() {
			public void run() {
				Map<String, Product> found = new HashMap<String, Product>();
				Set<String> unavailable = new HashSet<String>();
				for (String sku : skus) {
					if (products.containsKey(sku)) found.put(sku, products.get(sku));
					else unavailable.add(sku);
				}
				listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable));
			}
		});
	}

	public static void purchase(final String sku) {
		answer(new Runnable() {
			public void run() {
				Product product = products.get(sku);
				PurchaseResponse.RequestStatus status = PurchaseResponse.RequestStatus.FAILED;
				Receipt receipt = null;
				if (product == null) {
					status = PurchaseResponse.RequestStatus.INVALID_SKU;
				} else if (product.getProductType() == ProductType.ENTITLED && held(sku)) {
					status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
				} else if (paid.containsKey(sku)) {
					userId = paid.remove(sku);
					receipt = new Receipt(UUID.randomUUID().toString(), sku, product.getProductType());
					receipts.add(receipt);
					status = PurchaseResponse.RequestStatus.SUCCESSFUL;
				}
				listener.onPurchaseResponse(new PurchaseResponse(status, receipt, new UserData(userId)));
			}
		});
	}

	/** reset: every receipt held; otherwise those not sent by an earlier call. */
	public static void getPurchaseUpdates(final boolean reset) {
		answer(new Runnable() {
			public void run() {
				List<Receipt> updates = new ArrayList<Receipt>();
				for (Receipt receipt : receipts) {
					if (reset || !delivered.contains(receipt)) updates.add(receipt);
				}
				delivered.addAll(updates);
				listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, updates,
						new UserData(userId), false));
			}
		});
	}

	/** A fulfilled consumable's receipt is spent, so the SKU can be bought again. */
	public static void notifyFulfillment(final String receiptId, final FulfillmentResult result) {
		answer(new Runnable() {
			public void run() {
				for (Receipt receipt : new ArrayList<Receipt>(receipts)) {
					if (receipt.getReceiptId().equals(receiptId) && receipt.getProductType() == ProductType.CONSUMABLE
							&& result == FulfillmentResult.FULFILLED) receipts.remove(receipt);
				}
			}
		});
	}

	private static boolean held(String sku) {
		for (Receipt receipt : receipts) {
			if (receipt.getSku().equals(sku)) return true;
		}
		return false;
	}

	private static void answer(Runnable response) {
		new Handler(Looper.getMainLooper()).post(response);
	}
}

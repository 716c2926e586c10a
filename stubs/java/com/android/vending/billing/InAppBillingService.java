/* Stand-in for Google Play's in-app billing service (version 3, the Play Store app's service bound with the action
 * com.android.vending.billing.InAppBillingService.BIND; not in the repo). It answers unpaid: it knows the products it is
 * given, owns nothing, and its buy screen closes as cancelled by the user. Only the host's own call to pay() makes the next
 * buy of a SKU succeed, with the purchase signed by the private key the host gives. The host hands it to bindService. */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {
	private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7,
			ITEM_NOT_OWNED = 8;

	private final Context context;
	private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>(); // sku -> {purchase data, signature, token}
	private final Map<String, PrivateKey> paid = new HashMap<String, PrivateKey>();
	private String buying;

	public InAppBillingService(Context context) {
		this.context = context;
	}

	/** The store sells sku at price (as shown, e.g. "$0.99"), priceAmountMicros in currency. */
	public synchronized void addProduct(String sku, String price, long priceAmountMicros, String currency) throws JSONException {
		products.put(sku, new JSONObject().put("productId", sku).put("price", price)
				.put("price_amount_micros", priceAmountMicros).put("price_currency_code", currency));
	}

	/** The host pays for the next buy of sku; the store signs that purchase with key. */
	public synchronized void pay(String sku, PrivateKey key) {
		paid.put(sku, key);
	}

	/** The buy screen closes: writes its result into data and answers the activity's result code. */
	public synchronized int closeBuyScreen(Intent data) throws Exception {
		String sku = buying;
		buying = null;
		PrivateKey key = paid.remove(sku);
		if (key == null) {
			data.putExtra("RESPONSE_CODE", USER_CANCELED);
			return Activity.RESULT_CANCELED;
		}
		String token = UUID.randomUUID().toString();
		String json = new JSONObject().put("orderId", UUID.randomUUID().toString()).put("packageName", context.getPackageName())
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("purchaseToken", token).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key);
		signer.update(json.getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		owned.put(sku, new String[] {json, signature, token});
		data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
		return Activity.RESULT_OK;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (products.containsKey(sku)) details.add(products.get(sku).toString());
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (!products.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
		} else if (owned.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
		} else {
			buying = sku;
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
			answer.putInt("RESPONSE_CODE", OK);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		}
		return answer;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<String[]> i = owned.values().iterator(); i.hasNext();) {
			if (i.next()[2].equals(purchaseToken)) {
				i.remove();
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}
}

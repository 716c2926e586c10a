package com.velsavio.googlebilling;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its JSON data and the store's signature of that data. */
public class Purchase {
	private final String mItemType;
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;
	private final int mPurchaseState;

	public Purchase( String itemType, String jsonPurchaseInfo, String signature ) throws JSONException {
		JSONObject o = new JSONObject( jsonPurchaseInfo );
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mSku = o.getString( "productId" );
		mToken = o.optString( "purchaseToken" );
		mPurchaseState = o.optInt( "purchaseState" );
	}

	public String getSku() {
		return mSku;
	}

	/** 0 = purchased, 1 = cancelled, 2 = refunded. */
	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "Purchase(" + mItemType + "): " + mOriginalJson;
	}
}

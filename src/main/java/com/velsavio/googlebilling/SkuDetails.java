package com.velsavio.googlebilling;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store lists it (JSON from the store's details list). */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;
	private final long mPriceAmountMicros;
	private final String mPriceCurrencyCode;

	SkuDetails( String json ) throws JSONException {
		JSONObject o = new JSONObject( json );
		mSku = o.getString( "productId" );
		mPrice = o.optString( "price" );
		mPriceAmountMicros = o.optLong( "price_amount_micros" );
		mPriceCurrencyCode = o.optString( "price_currency_code" );
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}
}

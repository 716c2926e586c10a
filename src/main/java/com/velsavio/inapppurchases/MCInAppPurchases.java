/*
 * Static front end for in-app purchases that sends each call to one registered store wrapper,
 * preferring the Google one whenever it exists. registerProvider creates each wrapper lazily and
 * hands it the SKU list, after which the single-argument query and purchase methods forward to the
 * first non-null wrapper. Prices, price micros, currency codes and ownership are cached per
 * provider in private SharedPreferences files named from a format prefix plus the provider name,
 * keyed by SKU. Results return to native code through the signal methods, which queue the native
 * callbacks on the Main threading context.
 */
package com.velsavio.inapppurchases;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.inapppurchases.providers.AmazonWrapper;
import com.velsavio.inapppurchases.providers.GoogleWrapper;

import java.util.Arrays;
import java.util.List;

public class MCInAppPurchases {

    public static final String GOOGLE_NAME = "Google";
    public static final String AMAZON_NAME = "Amazon";
    
    /**
     * Preference file names, where %s becomes the provider name; for example, Google ownership
     * lives in the file OWNED_ITEMS_Google, with one entry per SKU.
     */
    private static final String OWNED_ITEMS_FORMAT = "OWNED_ITEMS_%s";
    private static final String ITEM_PRICES_FORMAT = "ITEM_PRICES_%s";
    private static final String ITEM_PRICEAMOUNTMICROS_FORMAT = "ITEM_PRICEAMOUNTMICROS_%s";
    private static final String ITEM_CURRENCYCODE_FORMAT = "ITEM_CURRENCYCODES_%s";
    
    /**
     * Shared by all calls; each stays null until registerProvider names that store, and nothing
     * here clears it again.
     */
    private static GoogleWrapper _google = null;
    private static AmazonWrapper _amazon = null;
    
    /**
     * Does nothing; providers are set up through registerProvider and the activity comes from
     * Velsavio.
     */
    @Deprecated
    public static void init(Activity activity) {
    }
    
    /**
     * Matches providerName ignoring case, so "google" picks the Google wrapper; any other name
     * returns false and registers nothing. publicKey reaches only the Google wrapper, and only on
     * the first Google call, since later calls reuse the existing instance. providerName and
     * inAppSkus must be non-null or a NullPointerException is thrown.
     */
    public static boolean registerProvider(final String providerName, final String[] inAppSkus, final String publicKey) {
    	
    	boolean success = true;
    	
    	List<String> inAppSkusList = Arrays.asList(inAppSkus);
    	
    	if (providerName.equalsIgnoreCase(GOOGLE_NAME)) {
    		
    		if (_google == null) {
    			_google = new GoogleWrapper(publicKey);
    		}
    		
    		// Runs on every call, so registering Google twice passes a second SKU list to the same
    		// wrapper.
    		_google.register(inAppSkusList);
    	}
    	else if (providerName.equalsIgnoreCase(AMAZON_NAME)) {

    		if (_amazon == null) {
    			_amazon = new AmazonWrapper();
    		}
    		
    		_amazon.register(inAppSkusList);
    	}
    	else {
    		success = false;
    	}
    	
    	return success;
    }
    
    public native static String[] getConsumableSkus(final String[] inAppSkus);
    
    /**
     * Uses Google's cache if Google is registered, otherwise Amazon's; returns the empty string
     * when no provider is registered or the SKU has no stored price.
     */
    public static String getItemPrice(final String sku) {
    	String price = "";
    	if (_google != null) {
    		price = getItemPrice(GOOGLE_NAME, sku);
    	}
    	else if (_amazon != null) {
    		price = getItemPrice(AMAZON_NAME, sku);
    	}
    	return price;
    }
    
    public static long getItemPriceAmountMicros(final String sku) {
    	long price = 0;
    	if (_google != null) {
    		price = getItemPriceAmountMicros(GOOGLE_NAME, sku);
    	}
    	else if (_amazon != null) {
    		price = getItemPriceAmountMicros(AMAZON_NAME, sku);
    	}
    	return price;
    }
    
    public static String getItemCurrencyCode(final String sku) {
    	String currencyCode = "";
    	if (_google != null) {
    		currencyCode = getItemCurrencyCode(GOOGLE_NAME, sku);
    	}
    	else if (_amazon != null) {
    		currencyCode = getItemCurrencyCode(AMAZON_NAME, sku);
    	}
    	return currencyCode;
    }
    
    /**
     * Only one wrapper receives the request: with both registered Amazon never sees it, and with
     * neither it is dropped without any signal.
     */
    public static void requestPurchase(final String sku, final boolean managed) {
    	if (_google != null) {
    		_google.requestPurchase(sku, managed);
    	}
    	else if (_amazon != null) {
    		_amazon.requestPurchase(sku, managed);
    	}
    }
    
    public static void restorePurchases() {
    	
    	if (_google != null) {
    		_google.restorePurchases();
    	}
    	else if (_amazon != null) {
    		_amazon.restorePurchases();
    	}
    }
    
    public static void refreshPurchases() {
    	
    	if (_google != null) {
    		_google.refreshPurchases();
    	}
    	else if (_amazon != null) {
    		_amazon.refreshPurchases();
    	}
    }
    
    public static void requestPendingPurchases() {
    	if (_google != null) {
    		_google.requestPendingPurchases();
    	}
    	else if (_amazon != null) {
    		_amazon.requestPendingPurchases();
    	}
    }
    
    public static void finishPurchase(final String sku) {
    	if (_google != null) {
    		_google.finishPurchase(sku);
    	}
    	else if (_amazon != null) {
    		_amazon.finishPurchase(sku);
    	}
    }

    /**
     * Response codes for purchase results; unknown error is the only negative value.
     */
    public static int PURCHASE_SUCCESS = 0;
    public static int PURCHASE_CANCELED = 1;
    public static int PURCHASE_SERVER_FAILURE = 2;
    public static int PURCHASE_INVALID_SKU = 3;
    public static int PURCHASE_UNKNOWN_ERROR = -1;

    
    /**
     * False when no provider is registered or the SKU was never stored as owned.
     */
    public static boolean isItemOwned(final String sku) {
    	boolean isOwned = false;
    	if (_google != null) {
    		isOwned = isItemOwned(GOOGLE_NAME, sku);
    	}
    	else if (_amazon != null) {
    		isOwned = isItemOwned(AMAZON_NAME, sku);
    	}
    	return isOwned;
    }
    
    private native static void onRegisterProviderResult(final boolean success, final String[] failedSkus);
    
    private native static void onPurchaseResponse(final int response, final String productId, final String verificationData1,
            final String verificationData2);
    
    private native static void onPurchasesRestoredResult(final boolean success, final String[] productId,
    		final String[] verificationData1, final String[] verificationData2);
    
    /**
     * Every cache read and write calls getSharedPreferences on this activity, so Velsavio must
     * have one available before these methods run.
     */
    private static Activity getActivity() {
		return Velsavio.getActivity();
	}
    
    /**
     * providerName goes verbatim into the file name, so unlike registerProvider this is
     * case-sensitive: "google" reads ITEM_PRICES_google, not the ITEM_PRICES_Google file the
     * single-argument overload reads.
     */
    public static String getItemPrice(final String providerName, final String sku) {
    	String price = "";
    	
    	String key = String.format(ITEM_PRICES_FORMAT, providerName);
    	SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
    	price = preferences.getString(sku, "");
    	
    	return price;
    }
    
    public static void setItemPrice(final String providerName, final String sku, final String price) {
    	String key = String.format(ITEM_PRICES_FORMAT, providerName);
    	SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putString(sku, price);    	
    	// apply updates the in-memory preferences at once and writes to disk asynchronously, so a
    	// following getItemPrice already sees the new value.
    	editor.apply();
     }
    
    public static long getItemPriceAmountMicros(final String providerName, final String sku) {
    	long price = 0;
    	
    	String key = String.format(ITEM_PRICEAMOUNTMICROS_FORMAT, providerName);
    	SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
    	// A missing SKU reads as 0, which cannot be told apart from a stored zero.
    	price = preferences.getLong(sku, 0L);
    	
    	return price;
    }
    
    public static void setItemPriceAmountMicros(final String providerName, final String sku, final long price) {
    	String key = String.format(ITEM_PRICEAMOUNTMICROS_FORMAT, providerName);
    	SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putLong(sku, price);    	
    	editor.apply();
     }
    
    public static String getItemCurrencyCode(final String providerName, final String sku) {
    	String currencyCode = "";
    	
    	String key = String.format(ITEM_CURRENCYCODE_FORMAT, providerName);
    	SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
    	currencyCode = preferences.getString(sku, "");
    	
    	return currencyCode;
    }
    
    public static void setItemCurrencyCode(final String providerName, final String sku, final String currencyCode) {
    	String key = String.format(ITEM_CURRENCYCODE_FORMAT, providerName);
    	SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putString(sku, currencyCode);    	
    	editor.apply();
     }
    
    public static boolean isItemOwned(final String providerName, final String sku) {
    	boolean owned = false;
    	
    	String key = String.format(OWNED_ITEMS_FORMAT, providerName);
    	SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
    	// A missing SKU reads as false, the same as an explicitly unowned one.
    	owned = preferences.getBoolean(sku, false);
    	
    	return owned;
    }
    
    public static void setItemOwned(final String providerName, final String sku, final boolean owned) {
    	String key = String.format(OWNED_ITEMS_FORMAT, providerName);
    	SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	// Writes the same file and key that isItemOwned reads for this provider and SKU.
    	editor.putBoolean(sku, owned);    	
    	editor.apply();
     }
    
    /**
     * Does not call the native callback directly; it wraps it in a Runnable queued on the Main
     * threading context.
     */
    public static void signalRegisterProviderResult(final boolean success, final String[] failedSkus) {
    	
    	Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {

			@Override
			public void run() {
				onRegisterProviderResult(success, failedSkus);
			}
    	});
    }
    
    /**
     * The parameters are final so the anonymous Runnable can capture them and pass them unchanged
     * to the native callback when it runs.
     */
    public static void signalPurchaseResponse(final int response, final String productId, final String verificationData1,
            final String verificationData2) {
    	
    	Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {

			@Override
			public void run() {
				onPurchaseResponse(response, productId, verificationData1,
		                verificationData2);
			}
    	});
    }
    
    /**
     * Only the array references are captured, so later changes by the caller to these arrays are
     * visible to the queued callback.
     */
    public static void signalPurchasesRestoredResult(final boolean success, final String[] productId,
    		final String[] verificationData1, final String[] verificationData2) {
    	
    	Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {

			@Override
			public void run() {
				onPurchasesRestoredResult(success, productId,
			    		verificationData1, verificationData2);
			}
    	});
    }
}

package com.velsavio.googlebilling;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What the store answered: the purchases owned and the details of the products asked about. */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	public List<SkuDetails> getAllSkuDetails() {
		return new ArrayList<SkuDetails>( mSkuMap.values() );
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>( mPurchaseMap.values() );
	}

	public Purchase getPurchase( String sku ) {
		return mPurchaseMap.get( sku );
	}

	void addSkuDetails( SkuDetails details ) {
		mSkuMap.put( details.getSku(), details );
	}

	void addPurchase( Purchase purchase ) {
		mPurchaseMap.put( purchase.getSku(), purchase );
	}
}

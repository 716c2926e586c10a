/*
 * Connects Google Play billing, through IabHelper, to the MCInAppPurchases signal methods, and
 * keeps each product's receipt and status in the shared-preferences file
 * INAPP_PURCHASED_OWNED_EXTRAv3 under keys made of the sku plus a suffix. register must run first:
 * it builds the helper, waits for setup, then queries inventory, and syncInventory stores the
 * receipts, fills registeredSkus and collects unprocessed purchases in pendingSkus. Purchases go
 * through launchPurchaseFlow and end in purchaseFinishedCallback, and finishPurchase then either
 * consumes the item or marks it processed. The mBusy flag lets one asynchronous operation run at a
 * time, and most work is queued onto the Android UI thread.
 */
package com.velsavio.inapppurchases.providers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.googlebilling.IabHelper;
import com.velsavio.googlebilling.IabResult;
import com.velsavio.googlebilling.Inventory;
import com.velsavio.googlebilling.Purchase;
import com.velsavio.googlebilling.SkuDetails;
import com.velsavio.inapppurchases.MCInAppPurchases;
import com.velsavio.inapppurchases.ProviderWrapper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.json.JSONException;

public class GoogleWrapper extends AbstractActivityListener implements ProviderWrapper {

	private static final String TAG = GoogleWrapper.class.getSimpleName();
	
	/**
	 * Built by the first register call; mHelperReady turns true only after its setup succeeds, and
	 * restorePurchases and requestPurchase check that flag before using it.
	 */
	private IabHelper mHelper;
	private boolean mHelperReady;

	/**
	 * Set when a query, purchase flow or consume starts and cleared by the matching listener;
	 * requestPurchase, finishPurchase, restorePurchases and refreshPurchases drop their work while
	 * it is set, but register sets it without checking.
	 */
	private boolean mBusy;
	
	/**
	 * Product of the latest purchase attempt; purchaseFinishedCallback reports failures under this
	 * id because a failed result may carry no Purchase.
	 */
	private String mInAppProductId;
	
	private ProgressDialog mProgressDialog;

	private Queue<Runnable> queue;
    /**
     * Key handed to IabHelper when the helper is created in register.
     */
    private String _publicKey;

	/**
	 * Only prepares empty state; no billing connection is opened until register is called.
	 */
	public GoogleWrapper(String publicKey)
    {
        registeredSkus = new HashSet<String> ();
        pendingSkus = new HashSet<String> ();
        queue = new ArrayDeque<Runnable> ();
        mHelperReady = false;
        mBusy = false;
        _publicKey = publicKey;
    }
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		Log.d( TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data );
        // Forwards the purchase-flow result, started with request code 10001 in requestPurchase,
        // to the helper, which reports whether it took the result.
        if ( mHelper.handleActivityResult( requestCode, resultCode, data ) )
        {
        	Log.d( TAG, "onActivityResult handled by IABUtil." );
		}
	}

	/**
	 * Remembers the skus that register asked for, so that after the query it can report which of
	 * them came back without details.
	 */
	private class QueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
		Collection<String> skus;
		
		QueryInventoryFinishedListener( Collection<String> skus ) {
			this.skus = skus;
		}
		
		public void onQueryInventoryFinished( IabResult result, Inventory inventory ) {
			// A null result means the query never started: the exception paths call this method
			// directly with null arguments.
			boolean success = ( result != null ) && ( !result.isFailure() );
			if ( success ) {
				Log.d( TAG, "Query inventory was successful." );
				success = true;
				syncInventory( inventory );
				Log.d( TAG, "Initial inventory query finished." );
			}
			else
			{
				complain( "Failed to query inventory: " + result );
			}

			// Starts from every requested sku and removes each one that has details; for example,
			// registering ["a","b"] with details only for "a" reports {"b"} as failed.
			Set<String> failed = new HashSet<String>( skus );

			SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0);
			SharedPreferences.Editor editorExtra = settingsExtra.edit();
			// Consumable status is looked up over registeredSkus, which syncInventory has just
			// extended with the skus from this inventory.
			List<String> consumableSkus = Arrays.asList(MCInAppPurchases.getConsumableSkus( CollectionToArray( registeredSkus ) ));

			if ( inventory != null && inventory.getAllSkuDetails() != null ) {
				for ( SkuDetails sku : inventory.getAllSkuDetails() ) {
					boolean isConsumable = consumableSkus.contains( sku.getSku() );

					editorExtra.putBoolean( sku.getSku() + "_IS_CONSUMABLE", isConsumable );

					failed.remove( sku.getSku() );
				}
			}
			editorExtra.apply();

			// mBusy is cleared before signalling so that calls made in response to the signal are
			// not dropped, and pending purchases found by syncInventory are then sent again.
			mBusy = false;
			onRegisterProviderResult( success, failed );
			requestPendingPurchases();
		}
	}
	
	@Override
	public void register( final List<String> skus ) {
		Velsavio.queueEvent( ThreadingContext.AndroidUi, new Runnable() {
			public void run() {
				final QueryInventoryFinishedListener listener = new QueryInventoryFinishedListener( skus );
				if ( !mHelperReady ) {
					// Create the helper, passing it our context and the public key to verify signatures with
					Log.d(TAG, "Creating IAB helper.");

					// A new helper is made whenever setup has not yet succeeded, so a failed setup
					// is retried on the next register.
					mHelper = new IabHelper(Velsavio.getActivity(), _publicKey);

					mHelper.enableDebugLogging( false );

					// Start setup. This is asynchronous and the specified listener
					// will be called once setup completes.
					Log.d(TAG, "Starting setup.");
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							Log.d(TAG, "Setup finished.");

							boolean success = result.isSuccess();
							if ( success ) {
								Log.d( TAG, "Setup successful." );
								mHelperReady = true;
								// Registered as an activity listener only after setup succeeds, so
								// onActivityResult reaches this object only from then on.
								Velsavio.addListener( GoogleWrapper.this );
								
								// Load the inventory for the requested SKUs
			            		mBusy = true;
			            		try {
			            			mHelper.queryInventoryAsync( true, skus, null, listener );
								} catch (IabHelper.IabAsyncInProgressException e) {
									complain( "IabAsyncInProgressException occurred during register: " + e.getMessage() );
									// Calling the listener with nulls sends the failure through
									// the normal completion path, which clears mBusy and reports
									// every requested sku as failed.
									listener.onQueryInventoryFinished( null, null );
								}
							} else {
								complain( "Problem setting up in-app billing: " + result );
								// Setup failure reports all requested skus as failed; mBusy was
								// never set on this path.
								onRegisterProviderResult( false, skus );
							}
						}
					});
				} else {
					// Load the inventory for the requested SKUs
            		mBusy = true;
            		try {
            			mHelper.queryInventoryAsync( true, skus, null, listener );
					} catch (IabHelper.IabAsyncInProgressException e) {
						complain( "IabAsyncInProgressException during register: " + e.getMessage() );
						listener.onQueryInventoryFinished( null, null );
					}
				}
			}
		});
	}
	
	@Override
	public void restorePurchases() {
		// Readiness is checked on the caller's thread; when not ready the failure is signalled at
		// once with empty arrays.
		if ( mHelperReady ) {
	        // Listener that's called when we finish querying the items and subscriptions we own
			final IabHelper.QueryInventoryFinishedListener restoreQueryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished( IabResult result, Inventory inventory ) {
					boolean success = ( result != null ) && ( !result.isFailure() );
					if ( success ) {
						Log.d( TAG, "Query inventory was successful." );
						success = true;
						syncInventory( inventory );
					    Log.d( TAG, "Inventory query finished." );
					} else {
						complain( "Failed to query inventory: " + result );
					}
					
					// Collect all purchased items
				    List<String> skusList = new ArrayList<String>();
				    List<String> jsonList = new ArrayList<String>();
				    List<String> signatureList = new ArrayList<String>();
				    if ( inventory != null && inventory.getAllPurchases() != null )
					{
				    	for ( Purchase p : inventory.getAllPurchases() )
				    	{
				    		// Only purchases in state 0 are reported as restored; the same test is
				    		// used in syncInventory.
				    		if ( p.getPurchaseState() == 0 )
				    		{
				    			skusList.add( p.getSku() );
				    			jsonList.add( p.getOriginalJson() );
				    			signatureList.add( p.getSignature() );
				    		}
				    	}
					}
					
    	            mBusy = false;
					onPurchasesRestoredResult( success, skusList, jsonList, signatureList );
				}
			};
			
			Velsavio.queueEvent( ThreadingContext.AndroidUi, new Runnable() {
				public void run() {
					// While another operation is busy, the restore is dropped and no restore
					// result is signalled.
					if ( !mBusy ) {
						Log.d( TAG, "Restoring purchases." );
	            		mBusy = true;
	            		try {
	            			// Queries a copy of registeredSkus, which holds only skus that earlier
	            			// inventory queries returned details for.
	            			mHelper.queryInventoryAsync( true, new ArrayList<String>( registeredSkus ), null, restoreQueryInventoryListener );
						} catch (IabHelper.IabAsyncInProgressException e) {
							complain( "IabAsyncInProgressException during restorePurchases: " + e.getMessage() );
							restoreQueryInventoryListener.onQueryInventoryFinished( null, null );
						}
					}
				}
			});
		} else {
			Log.w( TAG, "requestRestore not ready - " );
			onPurchasesRestoredResult( false, null, null, null );
		}
	}

	/**
	 * Works like restorePurchases but signals no restore result; its effect is the syncInventory
	 * update followed by sending pending purchases again. It does not check mHelperReady.
	 */
	public void refreshPurchases()
	{
        // Listener that's called when we finish querying the items and subscriptions we own
		final IabHelper.QueryInventoryFinishedListener refreshQueryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished( IabResult result, Inventory inventory ) {
				boolean success = ( result != null ) && ( !result.isFailure() );
				if ( success ) {
					Log.d( TAG, "Query inventory was successful." );
					success = true;
					syncInventory( inventory );
				} else {
					complain( "Failed to query inventory: " + result );
				}

	            mBusy = false;
				
				requestPendingPurchases();
			}
		};

		Velsavio.queueEvent( ThreadingContext.AndroidUi, new Runnable() {
			public void run()
			{
				if ( !mBusy ) {
					Log.d( TAG, "Refreshing purchases." );
	            	mBusy = true;
	            	try {
	            		mHelper.queryInventoryAsync( true, new ArrayList<String>( registeredSkus ), null, refreshQueryInventoryListener );
					} catch (IabHelper.IabAsyncInProgressException e) {
						complain( "IabAsyncInProgressException during refreshPurchases: " + e.getMessage() );
						refreshQueryInventoryListener.onQueryInventoryFinished( null, null );
					}
				}
			}
		});
	}

    private Set<String> registeredSkus;

    /**
     * Accessed under its own lock; filled by syncInventory and emptied per sku by finishPurchase
     * and by a successful consume.
     */
    private Set<String> pendingSkus;

	@Override
	public void requestPendingPurchases() {
		onPendingPurchasesResult();
	}

	private void onPendingPurchasesResult() {
		// Each pending sku is signalled as a success with its stored receipt, and it stays
		// pending, so every later call signals it again until it is finished.
		synchronized ( pendingSkus )
		{
			for ( String productId : pendingSkus )
			{
				Log.i( TAG, "onPendingPurchasesResult pending: " + productId );

				SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences( "INAPP_PURCHASED_OWNED_EXTRAv3", 0 );
				// Empty strings are sent when no receipt has been stored for the sku.
				String data = settingsExtra.getString( productId + "_DATA_UNIQUE", "" );
				String signature = settingsExtra.getString( productId + "_SIGNATURE_UNIQUE", "" );
				onPurchaseResponse( MCInAppPurchases.PURCHASE_SUCCESS, productId, data, signature );
			}
		}
	}

	@Override
	public void requestPurchase( final String productId, final boolean managed ) {
		Velsavio.queueEvent( ThreadingContext.AndroidUi, new Runnable() {
			public void run() {
				// A request made while busy is dropped without any response being signalled.
				if ( !mBusy ) {
					mInAppProductId = productId;		
					Log.i( TAG, "requestPurchase - " + productId );
					if ( !mHelperReady ) {
						Log.w( TAG, "requestPurchase not ready - " + productId );
						onPurchaseResponse(MCInAppPurchases.PURCHASE_UNKNOWN_ERROR, productId, "", "");
					} else {
						SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0);
						SharedPreferences.Editor editorExtra = settingsExtra.edit();
						// Unmanaged items are consumable
						editorExtra.putBoolean( productId + "_IS_CONSUMABLE", !managed );
						editorExtra.putBoolean( productId + "_IS_PENDING", true );
						editorExtra.apply();
						
						// An item already owned is not bought again; the stored receipt is sent
						// back as a success.
						if ( MCInAppPurchases.isItemOwned("Google", productId) ) {
							Log.i( TAG, "requestPurchaseAct restore: " + mInAppProductId );
							
							String data = settingsExtra.getString( productId + "_DATA_UNIQUE", "" );
							String signature = settingsExtra.getString( productId + "_SIGNATURE_UNIQUE", "" );
							onPurchaseResponse( MCInAppPurchases.PURCHASE_SUCCESS, productId, data, signature );
						} else {
							// Busy flag and wait screen are set before launching and are cleared
							// in purchaseFinishedCallback on every outcome.
							mBusy = true;					
							setWaitScreen( true );

							IabHelper.OnIabPurchaseFinishedListener listener;
							
							// The listener choice is the only way the managed flag reaches
							// purchaseFinishedCallback.
							if (managed)
								listener = mPurchaseFinishedListenerManaged;
							else
								listener = mPurchaseFinishedListener;
							
							try {
								mHelper.launchPurchaseFlow( Velsavio.getActivity(), productId, 10001, listener );
							} catch (IabHelper.IabAsyncInProgressException e) {
								complain( "IabAsyncInProgressException during requestPurchase: " + e.getMessage() );
								// A null result takes the unknown-error path, which still clears
								// mBusy and the wait screen.
								listener.onIabPurchaseFinished( null, null );
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void finishPurchase( final String productId ) {
		Velsavio.queueEvent( ThreadingContext.AndroidUi, new Runnable() {
			public void run() {
				// Stays false unless the item is owned and stored as consumable; in that case the
				// mark-processed branch below runs instead of a consume.
				boolean consumable = false;
				
				if (!mBusy)
				{
					if ( MCInAppPurchases.isItemOwned( "Google", productId ) )
					{
						SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences( "INAPP_PURCHASED_OWNED_EXTRAv3", 0 );
						consumable = settingsExtra.getBoolean( productId + "_IS_CONSUMABLE", false );
						if ( consumable )
						{
							try {
								String data = settingsExtra.getString( productId + "_DATA_UNIQUE", "" );
								String signature = settingsExtra.getString( productId + "_SIGNATURE_UNIQUE", "" );
								
								// Rebuilds the purchase of type "inapp" from the stored JSON and
								// signature. If parsing throws, consumable is already true, so the
								// sku is neither consumed nor marked processed.
								Purchase purchase = new Purchase( "inapp", data, signature );
								
								mBusy = true;
								setWaitScreen( true );

								try {
									mHelper.consumeAsync( purchase, mConsumeFinishedListener );
								} catch (IabHelper.IabAsyncInProgressException e) {
									complain( "IabAsyncInProgressException during finishPurchase: " + e.getMessage() );
					                // Passing a null result lets the listener log the error, keep
					                // ownership, and clear mBusy and the wait screen.
					                mConsumeFinishedListener.onConsumeFinished( purchase, null );
								}
							} catch (JSONException e) {
				                e.printStackTrace();
							}
						}
					}
					
					// Marking the sku completed stops syncInventory from flagging it pending again
					// on later inventory queries.
					if (!consumable) {
						SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0);
						SharedPreferences.Editor editorExtra = settingsExtra.edit();
	
						editorExtra.putBoolean(productId + "_IS_PENDING", false);
	
						// Mark the transaction as processed locally so it is not requested again
						editorExtra.putBoolean( productId + "_COMPLETED_PROCESS", true );
	
						editorExtra.apply();
	
						synchronized (pendingSkus)
						{
							pendingSkus.remove( productId );
						}
					}
				}
			}
		});
	}

	/**
	 * The two listeners differ only in the managed flag they pass to purchaseFinishedCallback.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			purchaseFinishedCallback( result, purchase, false );
		}
	};

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListenerManaged = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			purchaseFinishedCallback( result, purchase, true );
		}
	};

	private void purchaseFinishedCallback( IabResult result, Purchase purchase, boolean managed )
	{
    	Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

    	// Failures are reported under the requested id; on success this is replaced by the sku of
    	// the returned purchase.
    	String productId = mInAppProductId;
		int responseStatus = MCInAppPurchases.PURCHASE_UNKNOWN_ERROR;
		
    	String strPData = "";
    	String strPSignature = "";

        if ( result == null || result.isFailure() )
        {
        	complain("Error purchasing: " + result);
               	
        	Log.d(TAG, "purchaseFinishedCallback failed: " + mInAppProductId);
        	responseStatus = MCInAppPurchases.PURCHASE_UNKNOWN_ERROR;
			if (result != null)
			{
				// With a failed result, a purchase whose state is not 1 gives a server failure and
				// anything else gives canceled; a null result stays an unknown error.
				if (purchase != null && purchase.getPurchaseState() != 1)
				{
					responseStatus = MCInAppPurchases.PURCHASE_SERVER_FAILURE;
				}
				else
				{
					responseStatus = MCInAppPurchases.PURCHASE_CANCELED;
				}
			}
		}
        else
        {
        	Log.d(TAG, "purchaseFinishedCallback success: " + mInAppProductId);

			responseStatus = MCInAppPurchases.PURCHASE_SUCCESS;
			productId = purchase.getSku();
			strPData = purchase.getOriginalJson();
			strPSignature = purchase.getSignature();
								
        	SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences( "INAPP_PURCHASED_OWNED_EXTRAv3", 0 );
        	SharedPreferences.Editor editorExtra = settingsExtra.edit();
        	// Storing the receipt lets finishPurchase rebuild the purchase for consumption and
        	// lets pending or owned replays send it again.
        	editorExtra.putString( productId + "_DATA_UNIQUE", strPData );
        	editorExtra.putString( productId + "_SIGNATURE_UNIQUE", strPSignature );
		   	editorExtra.putBoolean( productId + "_IS_CONSUMABLE", !managed );
            editorExtra.apply();
			
			MCInAppPurchases.setItemOwned( "Google", productId, true );
        }
        
		// Cleared on both outcomes before the response is signalled, so the caller can start a new
		// operation at once.
		setWaitScreen( false );
		mBusy = false;
		onPurchaseResponse( responseStatus, productId, strPData, strPSignature );
	}

    /**
     * Writes receipts for owned purchases, derives pending status, and records price data; a null
     * inventory only logs an error.
     */
    private void syncInventory( Inventory inventory ) {
		if ( inventory == null ) {
    		Log.e( TAG, "syncInventory error: Inventory is null" );
		} else {
			SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences( "INAPP_PURCHASED_OWNED_EXTRAv3", 0 );
			SharedPreferences.Editor editorExtra = settingsExtra.edit();

		        List<Purchase> products = inventory.getAllPurchases();
		        for ( int i = 0; i < products.size(); i++ )
		        {
		        	if ( products.get( i ).getPurchaseState() == 0 )
		        	{
		        		String productId = products.get( i ).getSku();
		        		// The purchase is looked up again by sku and its receipt is taken from
		        		// that stored purchase.
		        		Purchase p = inventory.getPurchase( productId );
		                String strPData = p.getOriginalJson();
		                String strPSignature = p.getSignature();
		                
		                editorExtra.putString( productId + "_DATA_UNIQUE", strPData );
		                editorExtra.putString( productId + "_SIGNATURE_UNIQUE", strPSignature );
		                
						// Example: an owned sku whose _COMPLETED_PROCESS flag is unset is forced
						// to pending and written back; after finishPurchase sets completed and
						// clears pending, it is no longer added.
						boolean isPending = settingsExtra.getBoolean( productId + "_IS_PENDING", false );
						boolean isCompleted = settingsExtra.getBoolean( productId + "_COMPLETED_PROCESS", false );
						// Purchases not yet marked as processed are treated as pending
						if (!isCompleted)
						{
							isPending = true;
							editorExtra.putBoolean( productId + "_IS_PENDING", true );
						}
						
						if ( isPending )
		                {
		                	synchronized ( pendingSkus ) {
		                		pendingSkus.add( productId );
		                	}
	                	}

						// Ownership is only ever set here; skus absent from the inventory keep
						// whatever owned state they had.
						MCInAppPurchases.setItemOwned( "Google", productId, true );
	            	}
		        }

			editorExtra.apply();
			
	        // registeredSkus grows with every sku that has details, and restore and refresh
	        // queries use it; price, micros and currency are copied to MCInAppPurchases.
	        List<SkuDetails> skuDetails = inventory.getAllSkuDetails();
        	for (int i = 0; i < skuDetails.size(); i++) {
        		String productId = skuDetails.get(i).getSku();
        		registeredSkus.add(productId);
        		MCInAppPurchases.setItemPrice( "Google", productId, skuDetails.get(i).getPrice() );
        		MCInAppPurchases.setItemPriceAmountMicros( "Google", productId, skuDetails.get(i).getPriceAmountMicros() );
        		MCInAppPurchases.setItemCurrencyCode( "Google", productId, skuDetails.get(i).getPriceCurrencyCode() );
        	}
		}
    }
    
	private void onRegisterProviderResult( boolean success, Collection<String> failedSKUs ) {
		// The signal always gets an array, empty when the collection is null or empty.
		String[] arraySKUFailures = CollectionToArray( failedSKUs );
		MCInAppPurchases.signalRegisterProviderResult( success, arraySKUFailures );
	}
	
	private void onPurchasesRestoredResult( boolean success, List<String> productIds, List<String> responses, List<String> signatures ) {
		String[] arrayIDs = CollectionToArray( productIds );
		String[] arrayResponses = CollectionToArray( responses );
		String[] arraySignatures = CollectionToArray( signatures );
		MCInAppPurchases.signalPurchasesRestoredResult( success, arrayIDs, arrayResponses, arraySignatures );
	}
	
	private void onPurchaseResponse( int responseStatus, String productId, String strPData, String strPSignature ) {
		MCInAppPurchases.signalPurchaseResponse( responseStatus, productId, strPData, strPSignature );
	}

	/**
	 * Null and empty input both give a zero-length array, so the MCInAppPurchases signals never
	 * receive null arrays.
	 */
	private String[] CollectionToArray( Collection<String> col ) {
		String[] arrayValues;
		
		if ( col == null || col.size() == 0 ) {
			arrayValues = new String[0];
		} else {
		    arrayValues = col.toArray( new String[col.size()] );
		}
		return arrayValues;
	}
	
	private void setWaitScreen( final boolean set )
	{
		// Always queued on the UI thread. Showing replaces the stored dialog reference, and hiding
		// dismisses only the most recently shown dialog.
		Velsavio.queueEvent( ThreadingContext.AndroidUi, new Runnable() {
			public void run()
			{
				if ( set )
				{
					mProgressDialog = ProgressDialog.show( Velsavio.getActivity(), "Processing Transaction", "Please Wait" );
				}
				else
				{
					if ( mProgressDialog != null )
					{
						mProgressDialog.dismiss();
					}
				}
			}
		});
	}

    // Callback for when a consumption is finished
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished( Purchase purchase, IabResult result ) {
            Log.d( TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result );
            
            // Response code 8: clear the local ownership flag
        	if (result != null && result.getResponse() == 8)
        	{
	    		// This runs apart from the success branch below and changes only ownership, not
	    		// the pending flag or pendingSkus.
	    		MCInAppPurchases.setItemOwned("Google", purchase.getSku(), false);
        	}

            // On successful consumption the item is no longer owned or pending
            if (result != null && result.isSuccess()) {
            	
                Log.d(TAG, "Consumption successful. Provisioning.");
                  
        		// Clearing ownership, the pending flag and pendingSkus together stops
        		// onPendingPurchasesResult from sending this purchase again.
        		MCInAppPurchases.setItemOwned("Google", purchase.getSku(), false);
        		SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0);
        		SharedPreferences.Editor editorExtra = settingsExtra.edit();
        		editorExtra.putBoolean( purchase.getSku() + "_IS_PENDING", false);
        		editorExtra.apply();
        		
        		synchronized ( pendingSkus ) {
        			pendingSkus.remove( purchase.getSku() );
        		}
            }
            else
            {
                complain( "Error while consuming: " + result );
            }

            Log.d(TAG, "End consumption flow.");
            
            // Runs for every outcome, including the null-result call made from finishPurchase.
            setWaitScreen( false );
            mBusy = false;
        }
    };
    
	/**
	 * Only logs; it neither signals nor changes state.
	 */
	private void complain( String message ) {
		Log.e( TAG, "**** InAppActivity Error: " + message );
	}

}

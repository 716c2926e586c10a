package com.velsavio.googlebilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (version 3): binds it, queries the owned purchases and the product
 * details, launches the buy screen and reads its result, consumes. One async operation runs at a time; listeners are
 * called on the caller's thread. Every purchase's signature is checked against the app's public key.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	// Store responses
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	// The helper's own results
	private static final int REMOTE_EXCEPTION = -1;
	private static final int BAD_RESPONSE = -2;
	private static final int VERIFICATION_FAILED = -3;
	private static final int SEND_INTENT_FAILED = -4;

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException( String message ) {
			super( message );
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished( IabResult result );
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished( IabResult result, Inventory inv );
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished( IabResult result, Purchase info );
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished( Purchase purchase, IabResult result );
	}

	private final Context mContext;
	private final String mSignatureBase64;
	private boolean mDebugLog;
	private IInAppBillingService mService;
	private String mAsyncOperation;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper( Context ctx, String base64PublicKey ) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging( boolean enable ) {
		mDebugLog = enable;
	}

	public void startSetup( final OnIabSetupFinishedListener listener ) {
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected( ComponentName name, IBinder service ) {
				mService = IInAppBillingService.Stub.asInterface( service );
				int response = RESULT_BILLING_UNAVAILABLE;
				try {
					if ( mService != null ) {
						response = mService.isBillingSupported( API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP );
					}
				} catch ( RemoteException e ) {
					response = REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished( new IabResult( response, "Setting up in-app billing" ) );
			}

			public void onServiceDisconnected( ComponentName name ) {
				mService = null;
			}
		};
		Intent intent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
		intent.setPackage( "com.android.vending" );
		if ( !mContext.bindService( intent, connection, Context.BIND_AUTO_CREATE ) ) {
			listener.onIabSetupFinished( new IabResult( RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device" ) );
		}
	}

	public void queryInventoryAsync( final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus,
			final QueryInventoryFinishedListener listener ) throws IabAsyncInProgressException {
		startAsync( "queryInventory" );
		final Handler handler = new Handler();
		new Thread( new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				final IabResult result = queryInventory( inv, querySkuDetails, moreItemSkus );
				endAsync();
				handler.post( new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished( result, result.isSuccess() ? inv : null );
					}
				});
			}
		}).start();
	}

	private IabResult queryInventory( Inventory inv, boolean querySkuDetails, List<String> moreItemSkus ) {
		try {
			String token = null;
			do {
				Bundle owned = mService.getPurchases( API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, token );
				if ( owned.getInt( RESPONSE_CODE ) != RESULT_OK ) {
					return new IabResult( owned.getInt( RESPONSE_CODE ), "Error querying owned items" );
				}
				ArrayList<String> data = owned.getStringArrayList( "INAPP_PURCHASE_DATA_LIST" );
				ArrayList<String> signatures = owned.getStringArrayList( "INAPP_DATA_SIGNATURE_LIST" );
				for ( int i = 0; i < data.size(); i++ ) {
					if ( verifyPurchase( data.get( i ), signatures.get( i ) ) ) {
						inv.addPurchase( new Purchase( ITEM_TYPE_INAPP, data.get( i ), signatures.get( i ) ) );
					} else {
						Log.w( TAG, "Purchase signature does not match, left out: " + data.get( i ) );
					}
				}
				token = owned.getString( "INAPP_CONTINUATION_TOKEN" );
			} while ( token != null );

			if ( querySkuDetails ) {
				ArrayList<String> skus = new ArrayList<String>();
				for ( Purchase p : inv.getAllPurchases() ) {
					skus.add( p.getSku() );
				}
				for ( String sku : moreItemSkus ) {
					if ( !skus.contains( sku ) ) {
						skus.add( sku );
					}
				}
				Bundle query = new Bundle();
				query.putStringArrayList( "ITEM_ID_LIST", skus );
				Bundle details = mService.getSkuDetails( API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query );
				if ( details.getInt( RESPONSE_CODE ) != RESULT_OK ) {
					return new IabResult( details.getInt( RESPONSE_CODE ), "Error querying product details" );
				}
				for ( String json : details.getStringArrayList( "DETAILS_LIST" ) ) {
					inv.addSkuDetails( new SkuDetails( json ) );
				}
			}
			return new IabResult( RESULT_OK, "Inventory refreshed" );
		} catch ( RemoteException e ) {
			return new IabResult( REMOTE_EXCEPTION, "Remote exception while refreshing inventory" );
		} catch ( JSONException e ) {
			return new IabResult( BAD_RESPONSE, "Bad JSON in the inventory: " + e.getMessage() );
		}
	}

	public void launchPurchaseFlow( Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener )
			throws IabAsyncInProgressException {
		startAsync( "launchPurchaseFlow" );
		IabResult result;
		try {
			Bundle buy = mService.getBuyIntent( API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "" );
			if ( buy.getInt( RESPONSE_CODE ) == RESULT_OK ) {
				PendingIntent pendingIntent = buy.getParcelable( "BUY_INTENT" );
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult( pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0 );
				return;
			}
			result = new IabResult( buy.getInt( RESPONSE_CODE ), "Unable to buy " + sku );
		} catch ( SendIntentException e ) {
			result = new IabResult( SEND_INTENT_FAILED, "Could not open the buy screen for " + sku );
		} catch ( RemoteException e ) {
			result = new IabResult( REMOTE_EXCEPTION, "Remote exception while buying " + sku );
		}
		mPurchaseListener = null;
		endAsync();
		listener.onIabPurchaseFinished( result, null );
	}

	/** Takes the buy screen's result; false if it is not the result of the purchase flow in progress. */
	public boolean handleActivityResult( int requestCode, int resultCode, Intent data ) {
		if ( requestCode != mRequestCode || mPurchaseListener == null ) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		endAsync();

		int response = ( data == null ) ? RESULT_USER_CANCELED : data.getIntExtra( RESPONSE_CODE, RESULT_OK );
		if ( resultCode != Activity.RESULT_OK && response == RESULT_OK ) {
			response = RESULT_USER_CANCELED;
		}
		IabResult result = new IabResult( response, "Purchase finished" );
		Purchase purchase = null;
		if ( result.isSuccess() ) {
			String purchaseData = data.getStringExtra( "INAPP_PURCHASE_DATA" );
			String signature = data.getStringExtra( "INAPP_DATA_SIGNATURE" );
			try {
				purchase = new Purchase( ITEM_TYPE_INAPP, purchaseData, signature );
				if ( !verifyPurchase( purchaseData, signature ) ) {
					result = new IabResult( VERIFICATION_FAILED, "Signature verification failed for " + purchase.getSku() );
				}
			} catch ( Exception e ) {
				result = new IabResult( BAD_RESPONSE, "Bad purchase data: " + purchaseData );
			}
		}
		listener.onIabPurchaseFinished( result, purchase );
		return true;
	}

	public void consumeAsync( final Purchase purchase, final OnConsumeFinishedListener listener ) throws IabAsyncInProgressException {
		startAsync( "consume" );
		final Handler handler = new Handler();
		new Thread( new Runnable() {
			public void run() {
				int response;
				try {
					response = mService.consumePurchase( API_VERSION, mContext.getPackageName(), purchase.getToken() );
				} catch ( RemoteException e ) {
					response = REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult( response, "Consuming " + purchase.getSku() );
				endAsync();
				handler.post( new Runnable() {
					public void run() {
						listener.onConsumeFinished( purchase, result );
					}
				});
			}
		}).start();
	}

	/** True only if signature is the SHA1withRSA signature of signedData by the key whose public half the app was given. */
	private boolean verifyPurchase( String signedData, String signature ) {
		try {
			PublicKey key = KeyFactory.getInstance( "RSA" ).generatePublic( new X509EncodedKeySpec( Base64.decode( mSignatureBase64, Base64.DEFAULT ) ) );
			Signature verifier = Signature.getInstance( "SHA1withRSA" );
			verifier.initVerify( key );
			verifier.update( signedData.getBytes( "UTF-8" ) );
			return verifier.verify( Base64.decode( signature, Base64.DEFAULT ) );
		} catch ( Exception e ) {
			Log.e( TAG, "Signature verification failed: " + e );
			return false;
		}
	}

	private synchronized void startAsync( String operation ) throws IabAsyncInProgressException {
		if ( mAsyncOperation != null ) {
			throw new IabAsyncInProgressException( "Can't start " + operation + " while " + mAsyncOperation + " is in progress" );
		}
		mAsyncOperation = operation;
		if ( mDebugLog ) {
			Log.d( TAG, "Starting " + operation );
		}
	}

	private synchronized void endAsync() {
		mAsyncOperation = null;
	}
}

/*
 * Bridges the Amazon in-app purchasing SDK to the shared MCInAppPurchases layer. ProviderWrapper
 * calls start asynchronous PurchasingService requests, and the PurchasingListener callbacks turn
 * each reply into an MCInAppPurchases signal queued on the main thread. Registration is paged:
 * register fills a SKU queue, checkRemainingSkus sends up to 100 at a time, and each product data
 * reply asks for the next batch until the queue is empty. Per-SKU state lives in
 * SharedPreferences: a "_IS_PENDING" flag blocks repeat purchases until finishPurchase clears it,
 * and a "_RECEIPT_ID" saved on purchase or restore is later used to notify fulfillment.
 */
package com.velsavio.inapppurchases.providers;

import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.inapppurchases.MCInAppPurchases;
import com.velsavio.inapppurchases.ProviderWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AmazonWrapper implements ProviderWrapper, PurchasingListener  {

    /**
     * Name of the preferences file that holds the per-SKU pending flags and receipt IDs; every
     * access opens it with mode 0, which is Context.MODE_PRIVATE.
     */
    private static String settingsTag = "InAppPurchasesInfo";

    /**
     * Only one SKU is kept, so each new purchase request replaces it; responses handled without
     * reading a receipt report this SKU.
     */
    private String requestedProductId = null;
    private boolean inited = false;

    /**
     * Consumed from the front by checkRemainingSkus; failedSkus collects unavailable SKUs across
     * all batches, and productDataFailed stays set until the next register once any batch fails.
     */
    private List<String> remainingSkus = null;
    private List<String> failedSkus = null;
    private boolean productDataFailed = false;

	/**
	 * Returns false and sends nothing when the queue is empty; otherwise it sends at most 100 SKUs
	 * per call, e.g. 250 SKUs go out as 100, 100 and 50 over three calls. Requires register to
	 * have created the queue, and duplicate SKUs within a batch collapse in the set.
	 */
	private boolean checkRemainingSkus()
    {
        // Check if there are any remaining skus that have not been queried yet,
        // if so, request these and return true
        if (remainingSkus.size() == 0)
            return false;

        Set<String> skuSet = new HashSet<String>();
        int skuNum = 0;

        // Limit to 100 per request
        while (skuNum < 100 && remainingSkus.size() != 0) {
            String sku = remainingSkus.remove(0);
            skuSet.add(sku);
            skuNum++;
        }
        PurchasingService.getProductData(skuSet);

        return true;
    }

    @Override
	public void register(List<String> SKUs) {

        // The listener is registered once per instance; later register calls only reset the query
        // state.
        if (inited == false)
        {
            PurchasingService.registerListener(Velsavio.getActivity(), this);
            inited = true;
        }

        // Store skus for later, then query them
        remainingSkus = new ArrayList(SKUs);
        // Reset so unavailable SKUs and failure status from an earlier registration don't carry
        // into this one.
        failedSkus = new ArrayList();
        productDataFailed = false;
        // With an empty SKU list no request goes out, and completion is signalled only from
        // onProductDataResponse.
        checkRemainingSkus();
	}

    public void refreshPurchases(){
    }

    @Override
    public void requestPurchase(String sku, boolean bSubscription) {

        // Set before the pending check, so even a blocked request changes the SKU that later
        // failure or already-purchased responses report.
        requestedProductId = sku;

        Log.i("AmazonWrapper", "requestPurchase - " + sku);

        SharedPreferences settings = Velsavio.getActivity().getSharedPreferences(settingsTag, 0);
        // The flag persists across app restarts; while it is set, a repeat request returns without
        // contacting the store and without any response signal.
        boolean bPending = settings.getBoolean(sku + "_IS_PENDING", false);
        if (bPending)
        {
            Log.i("AmazonWrapper", "Purchase for product "+ sku +" pending...");
            return;
        }
        else
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(sku + "_IS_PENDING", true);
            // apply writes to disk asynchronously, but the in-memory preferences hold the flag at
            // once, so an immediate second request is already blocked.
            editor.apply();
        }
        // Make the request
        PurchasingService.purchase(sku);
    }

    /**
     * The reply arrives in onPurchaseUpdatesResponse and is reported through the same
     * restored-result signal as restorePurchases.
     */
    @Override
    public void requestPendingPurchases(){
        // Only receive updates since the last request
        PurchasingService.getPurchaseUpdates(false);
    }

    // Fulfill the product, making it available
    // again for a future purchase
    @Override
    public void finishPurchase(String sku)
    {
        // Retrieve the previously stored receiptID
        SharedPreferences settings = Velsavio.getActivity().getSharedPreferences(settingsTag, 0);
        // The empty default means no receipt was stored or an earlier finishPurchase already
        // cleared it.
        String receiptID = settings.getString(sku + "_RECEIPT_ID", "");

        if (receiptID.isEmpty())
            Log.i("AmazonWrapper", "Failed to retrieve the receiptID for the last purchase!");
        else
            // Notifying Amazon of the fulfillment and that it can now be made available for purchase again.
            PurchasingService.notifyFulfillment(receiptID, FulfillmentResult.FULFILLED);

        // Reset stored receiptID
        SharedPreferences.Editor editor = settings.edit();
        // Both keys are reset even when no receipt was found, so the SKU can be requested again.
        editor.putString(sku + "_RECEIPT_ID", "");
        editor.putBoolean(sku + "_IS_PENDING", false);
        editor.apply();
    }

    /**
     * Passing true asks for the full history; each receipt ID in the reply is saved for a later
     * finishPurchase.
     */
    @Override
    public void restorePurchases()
    {
        // Request the full purchase history
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {

        Log.i("AmazonInAppPurchase", "onProductDataResponse: " + response.toString());
        Map<String, Product> items = response.getProductData();

        // Store the pricing info we may report
        for(Map.Entry<String, Product> detail : items.entrySet() )
        {
            String product_sku = detail.getValue().getSku();

            MCInAppPurchases.setItemPrice("Amazon", product_sku, detail.getValue().getPrice());
            // Only the price string comes from the store; the micros amount and currency code are
            // fixed values written for every product.
            MCInAppPurchases.setItemPriceAmountMicros("Amazon", product_sku, -1000000l);
            MCInAppPurchases.setItemCurrencyCode("Amazon", product_sku, "USD");
        }
        final  ProductDataResponse.RequestStatus status = response.getRequestStatus();
        // One unsuccessful batch marks the whole registration failed, and later successful batches
        // don't clear it.
        if (status != ProductDataResponse.RequestStatus.SUCCESSFUL)
            productDataFailed = true;

        // Check for failed skus
        Set<String> failedList = response.getUnavailableSkus();
        if (failedList != null && !failedList.isEmpty()) {
            for(String failedSku : failedList) {
                failedSkus.add(failedSku);
            }
        }

        // If checkRemainingSkus sends another batch, this reply ends without signalling and the
        // next reply repeats the check; the accumulated result is reported once, when the queue is
        // empty.
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
	        @Override
	        public void run() {
                if (checkRemainingSkus() == false)
                {
                    // Holds the unavailable SKUs from all batches, or a zero-length array when
                    // there are none.
                    String[] failedSkusArray = failedSkus.isEmpty() ? new String[]{} : failedSkus.toArray(new String[]{});

                    for (String sku : failedSkusArray) {
                        Log.i("AmazonInAppPurchase", "signalRegisterProviderResult failed: " + sku);
                    }

                    // Signal complete
                    MCInAppPurchases.signalRegisterProviderResult(!productDataFailed, failedSkusArray);
                }
	        }
        });
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        Log.i("AmazonInAppPurchase", "onPurchaseResponse " + response.getRequestStatus() + ":" + response);

        final int responseStatus;
        final String productID;
        final String purchaseToken;
        final String userID;

        // On success the receipt ID is saved for finishPurchase, and ENTITLED products are marked
        // owned at once; the pending flag stays set until finishPurchase.
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            Receipt purchase = response.getReceipt();

            responseStatus = MCInAppPurchases.PURCHASE_SUCCESS;
            productID = purchase.getSku();
            purchaseToken = purchase.getReceiptId();
            userID = response.getUserData().getUserId();
            Velsavio.getActivity().getSharedPreferences(settingsTag, 0).edit().putString(productID + "_RECEIPT_ID", purchaseToken).apply();

            if(purchase.getProductType() == ProductType.ENTITLED) {
                MCInAppPurchases.setItemOwned("Amazon", response.getReceipt().getSku(), true);
            }
        }
        else if (response.getRequestStatus() == PurchaseResponse.RequestStatus.ALREADY_PURCHASED)
        {
            // No receipt is read in this branch: the SKU comes from requestedProductId, the token
            // is empty, the result counts as success, and the pending flag stays set.
            productID = requestedProductId;
            purchaseToken = "";
            responseStatus = MCInAppPurchases.PURCHASE_SUCCESS;
            userID = response.getUserData().getUserId();
        }
        else {
            Log.d("AmazonInAppPurchase", "onPurchaseResponse failed: " + requestedProductId);
            // Clearing the pending flag on failure lets the same SKU be requested again.
            Velsavio.getActivity().getSharedPreferences(settingsTag, 0).edit().putBoolean(requestedProductId + "_IS_PENDING", false).apply();
            productID = requestedProductId;
            purchaseToken = null;
            userID = null;

            // INVALID_SKU gets its own code; every other non-success status is reported as a
            // server failure.
            if (response.getRequestStatus() == PurchaseResponse.RequestStatus.INVALID_SKU)
                responseStatus = MCInAppPurchases.PURCHASE_INVALID_SKU;
            else
                responseStatus = MCInAppPurchases.PURCHASE_SERVER_FAILURE;
        }

        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                MCInAppPurchases.signalPurchaseResponse(responseStatus, productID, purchaseToken, userID);
            }
        });
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {

        final boolean success;
        final String[] productIDs;
        final String[] purchaseTokens;
        final String[] userIDs;

        // On success each receipt is recorded and then copied into three parallel arrays, where
        // index i describes one receipt; on failure all three arrays are null.
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            Log.i("AmazonInAppPurchase", "getPurchaseUpdatesRequestStatus :: successful");
            success = true;

            // Process receipts
            final List<Receipt> receipts = new ArrayList<Receipt>();
            for (final Receipt receipt : response.getReceipts()) {
                String product_sku = receipt.getSku();

                Log.v("AmazonInAppPurchase", String.format("Receipt: type: %s sku: %s", receipt.getProductType(), product_sku));

                // Only ENTITLED types are marked as owned
                if (receipt.getProductType() == ProductType.ENTITLED) {
                    MCInAppPurchases.setItemOwned("Amazon", product_sku, true);
                }
                receipts.add(receipt);

                // Store receiptID for consumption later
                SharedPreferences settings = Velsavio.getActivity().getSharedPreferences(settingsTag, 0);
                SharedPreferences.Editor editor = settings.edit();
                // Overwrites any earlier receipt ID for the SKU, so when several receipts share a
                // SKU only the last one is kept for finishPurchase.
                editor.putString(product_sku + "_RECEIPT_ID", receipt.getReceiptId());
                editor.apply();
            }

            productIDs = new String[receipts.size()];
            purchaseTokens = new String[receipts.size()];
            userIDs = new String[receipts.size()];

            int i = 0;
            for (Receipt receipt : receipts) {
                productIDs[i] = receipt.getSku();
                purchaseTokens[i] = receipt.getReceiptId();
                // Every entry gets the same user ID, taken from the response.
                userIDs[i] = response.getUserData().getUserId();
                i++;
            }
        }
        else {
            Log.i("AmazonInAppPurchase", "getPurchaseUpdatesRequestStatus :: failed");
            success = false;
            productIDs = null;
            purchaseTokens = null;
            userIDs = null;
        }

        // Each page of updates is signalled on its own, so a history spanning several pages
        // produces several restored-result signals.
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                MCInAppPurchases.signalPurchasesRestoredResult(success, productIDs, purchaseTokens, userIDs);
            }
        });

        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)
        {
            // More entitlements or subscriptions are available for the customer to receive.
            // To get remaining data, call the getPurchaseUpdates API again.
            if (response.hasMore()) {
                Log.v("AmazonInAppPurchase", "has more");
                // The reply comes back into this method, which keeps requesting pages until
                // hasMore returns false.
                PurchasingService.getPurchaseUpdates(false);
            }
        }
    }
}

/* Stand-in for com.amazon.device.iap.model.PurchaseResponse of Amazon In-App Purchasing (not in the repo). */
package com.amazon.device.iap.model;

public final class PurchaseResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED
	}

	private final RequestStatus requestStatus;
	private final Receipt receipt;
	private final UserData userData;

	public PurchaseResponse(RequestStatus requestStatus, Receipt receipt, UserData userData) {
		this.requestStatus = requestStatus;
		this.receipt = receipt;
		this.userData = userData;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public Receipt getReceipt() {
		return receipt;
	}

	public UserData getUserData() {
		return userData;
	}

	@Override
	public String toString() {
		return "PurchaseResponse(" + requestStatus + (receipt == null ? "" : ", " + receipt.getSku() + " " + receipt.getReceiptId()) + ")";
	}
}

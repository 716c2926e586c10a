package com.velsavio.inapppurchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.velsavio.diep.io.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AmazonPurchasesTest {
	@Before
	public void startAndRegister() throws Exception {
		App.forgetPurchaseProvider();
		PurchasingService.reset();
		PurchasingService.addProduct("gems", "$0.99", ProductType.CONSUMABLE);
		PurchasingService.addProduct("noads", "$2.99", ProductType.ENTITLED);
		App.start();
		String[] skus = new String[101]; // more than one request's worth of product data
		for (int i = 0; i < skus.length; i++) skus[i] = "unknown" + i;
		skus[0] = "gems";
		skus[100] = "noads";
		MCInAppPurchases.registerProvider("Amazon", skus, "");
	}

	@Test
	public void registerAsksForProductDataInBatchesAndReportsUnavailableSkus() {
		String register = last("onRegisterProviderResult");
		assertTrue(register.startsWith("onRegisterProviderResult(true, [unknown"));
		assertEquals(99, register.substring(register.indexOf('[')).split(",").length);
		assertEquals("$2.99", MCInAppPurchases.getItemPrice("noads"));
	}

	@Test
	public void purchaseFailsUnpaidAndSucceedsPaid() {
		MCInAppPurchases.requestPurchase("noads", true);
		assertTrue(App.engine().contains("onPurchaseResponse(2, noads, null, null)"));

		PurchasingService.pay("noads", "user-1");
		MCInAppPurchases.requestPurchase("noads", true);
		String answer = last("onPurchaseResponse");
		assertTrue(answer.startsWith("onPurchaseResponse(0, noads, ") && answer.endsWith(", user-1)"));
		assertTrue(MCInAppPurchases.isItemOwned("noads"));
	}

	@Test
	public void pendingAndRestoreReportTheReceiptsFromPurchaseUpdates() {
		PurchasingService.pay("gems", "user-1");
		MCInAppPurchases.requestPurchase("gems", false);
		String receipt = last("onPurchaseResponse").split(", ")[2];

		MCInAppPurchases.requestPendingPurchases();
		App.idle();
		MCInAppPurchases.restorePurchases();
		String restored = "onPurchasesRestoredResult(true, [gems], [" + receipt + "], [user-1])";
		assertEquals(2, Collections.frequency(App.engine(), restored));
	}

	@Test
	public void finishFulfilsTheReceiptSoItCanBeBoughtAgain() {
		PurchasingService.pay("gems", "user-1");
		MCInAppPurchases.requestPurchase("gems", false);
		App.idle();
		MCInAppPurchases.finishPurchase("gems");
		MCInAppPurchases.restorePurchases();
		assertEquals("onPurchasesRestoredResult(true, [], [], [])", last("onPurchasesRestoredResult"));

		PurchasingService.pay("gems", "user-1");
		MCInAppPurchases.requestPurchase("gems", false);
		assertTrue(last("onPurchaseResponse").startsWith("onPurchaseResponse(0, gems, "));
	}

	/** The engine's last call of that name. */
	private static String last(String name) {
		String last = null;
		for (String call : App.engine()) {
			if (call.startsWith(name + "(")) last = call;
		}
		return last;
	}
}

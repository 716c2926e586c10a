package com.velsavio.inapppurchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.velsavio.diep.io.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePurchasesTest {
	private static final KeyPair KEY = keyPair(), OTHER_KEY = keyPair();
	private Activity activity;
	private InAppBillingService store;

	@Before
	public void startAndRegister() throws Exception {
		App.forgetPurchaseProvider();
		System.setProperty("engine.consumableSkus", "gems");
		activity = App.start();
		store = new InAppBillingService(activity);
		store.addProduct("gems", "$0.99", 990000, "USD");
		store.addProduct("noads", "2,99 €", 2990000, "EUR");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
		MCInAppPurchases.registerProvider("Google", new String[] {"gems", "noads", "unknown"},
				Base64.getEncoder().encodeToString(KEY.getPublic().getEncoded()));
		awaitEngine("onRegisterProviderResult", 1);
	}

	@Test
	public void registerReportsUnknownSkusAndStorePrices() {
		assertTrue(App.engine().contains("onRegisterProviderResult(true, [unknown])"));
		assertEquals("2,99 €", MCInAppPurchases.getItemPrice("noads"));
		assertEquals(2990000, MCInAppPurchases.getItemPriceAmountMicros("noads"));
		assertEquals("EUR", MCInAppPurchases.getItemCurrencyCode("noads"));
	}

	@Test
	public void buyIsCancelledUnpaidAndSucceedsPaid() throws Exception {
		buy("noads", true);
		assertTrue(App.engine().contains("onPurchaseResponse(1, noads, , )"));
		assertFalse(MCInAppPurchases.isItemOwned("noads"));

		store.pay("noads", KEY.getPrivate());
		String answer = buy("noads", true);
		assertTrue(answer.startsWith("onPurchaseResponse(0, noads, {") && answer.contains("\"productId\":\"noads\""));
		assertTrue(MCInAppPurchases.isItemOwned("noads"));
	}

	@Test
	public void purchaseSignedWithAnotherKeyIsNoSuccess() throws Exception {
		store.pay("noads", OTHER_KEY.getPrivate());
		assertTrue(buy("noads", true).startsWith("onPurchaseResponse(2, noads, , )"));
		assertFalse(MCInAppPurchases.isItemOwned("noads"));
	}

	@Test
	public void finishConsumesConsumableAndCompletesManaged() throws Exception {
		store.pay("gems", KEY.getPrivate());
		buy("gems", false);
		MCInAppPurchases.finishPurchase("gems");
		for (int tries = 0; tries < 50 && MCInAppPurchases.isItemOwned("gems"); tries++) {
			Thread.sleep(100);
			App.idle();
		}
		assertFalse(MCInAppPurchases.isItemOwned("gems"));
		store.pay("gems", KEY.getPrivate());
		assertTrue(buy("gems", false).startsWith("onPurchaseResponse(0, gems, {"));

		store.pay("noads", KEY.getPrivate());
		buy("noads", true);
		MCInAppPurchases.finishPurchase("noads");
		MCInAppPurchases.refreshPurchases();
		List<String> calls = awaitEngine("onPurchaseResponse(0, gems", 3);
		assertEquals(1, count(calls, "onPurchaseResponse(0, noads"));
		assertTrue(MCInAppPurchases.isItemOwned("noads"));
	}

	@Test
	public void restoreAndPendingReportWhatTheStoreOwns() throws Exception {
		store.pay("noads", KEY.getPrivate());
		String bought = buy("noads", true);
		MCInAppPurchases.restorePurchases();
		List<String> calls = awaitEngine("onPurchasesRestoredResult", 1);
		String[] purchase = bought.substring("onPurchaseResponse(0, ".length(), bought.length() - 1).split(", ");
		assertTrue(calls.contains("onPurchasesRestoredResult(true, [noads], [" + purchase[1] + "], [" + purchase[2] + "])"));

		MCInAppPurchases.requestPendingPurchases();
		assertEquals(2, count(App.engine(), bought));
	}

	/** Buys sku through the store's buy screen; answers the engine's purchase response. */
	private String buy(String sku, boolean managed) throws Exception {
		int before = count(App.engine(), "onPurchaseResponse(");
		MCInAppPurchases.requestPurchase(sku, managed);
		App.idle();
		Intent result = new Intent();
		int resultCode = store.closeBuyScreen(result);
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, resultCode, result);
		List<String> calls = App.engine();
		assertEquals(before + 1, count(calls, "onPurchaseResponse("));
		return calls.get(calls.size() - 1);
	}

	/** The engine's calls once n of them start with call (the store answers queries on a background thread). */
	private static List<String> awaitEngine(String call, int n) throws InterruptedException {
		List<String> calls = App.engine();
		for (int tries = 0; tries < 50 && count(calls, call) < n; tries++) {
			Thread.sleep(100);
			calls = App.engine();
		}
		return calls;
	}

	private static int count(List<String> calls, String prefix) {
		int n = 0;
		for (String call : calls) {
			if (call.startsWith(prefix)) n++;
		}
		return n;
	}

	private static KeyPair keyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

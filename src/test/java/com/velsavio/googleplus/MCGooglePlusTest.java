package com.velsavio.googleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velsavio.diep.io.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MCGooglePlusTest {
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login";

	/** A Google account on the device, with its Google+ profile and its token for the Google+ scope. */
	private static Account addAccount(String name, String id, String displayName) {
		Account account = new Account(name, "com.google");
		Bundle profile = new Bundle();
		profile.putString("id", id);
		profile.putString("displayName", displayName);
		profile.putString("imageUrl", "https://images.example/" + id + ".png?sz=50");
		AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
		manager.addAccountExplicitly(account, null, profile);
		manager.setAuthToken(account, SCOPE, "token-" + id);
		return account;
	}

	private static Activity startSignedIn(long callback) {
		Activity activity = App.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		MCGooglePlus.signInStatic(true, callback);
		for (int i = 0; i < 20 && MCGooglePlus.isSigningInStatic(); i++) App.idle();
		return activity;
	}

	@Test
	public void signInHandsTheEngineTheAccountsTokenOnlyWithThePermission() {
		addAccount("player@example.com", "p1", "Player One");
		App.start();
		MCGooglePlus.signInStatic(true, 11);
		assertTrue(App.engine().contains("onConnected(11, 10, )"));
		assertFalse(MCGooglePlus.isSignedInStatic());

		startSignedIn(12);
		assertTrue(App.engine().contains("onConnected(12, 0, token-p1)"));
		assertTrue(MCGooglePlus.isSignedInStatic());
	}

	@Test
	public void withNoGoogleAccountSignInAsksForOneAndGoesOnOnceItIsAdded() {
		Activity activity = App.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		MCGooglePlus.signInStatic(true, 13);
		App.idle();
		assertEquals(8001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		addAccount("player@example.com", "p1", "Player One");
		App.controller.get().onActivityResult(8001, Activity.RESULT_OK, null);
		for (int i = 0; i < 20 && MCGooglePlus.isSigningInStatic(); i++) App.idle();
		assertTrue(App.engine().contains("onConnected(13, 0, token-p1)"));
	}

	@Test
	public void signOutEndsInOnSignOut() {
		addAccount("player@example.com", "p1", "Player One");
		startSignedIn(21);
		MCGooglePlus.signOutStatic(22);
		assertTrue(App.engine().contains("onSignOut(22)"));
		assertFalse(MCGooglePlus.isSignedInStatic());
	}

	@Test
	public void peopleAreTheSignedInPersonAndTheOthersOnTheDevice() {
		addAccount("player@example.com", "p1", "Player One");
		addAccount("friend@example.com", "p2", "Friend");
		startSignedIn(31);
		assertEquals("{\"id\":\"p1\",\"name\":\"Player One\",\"url\":\"https:\\/\\/images.example\\/p1.png\"}",
				MCGooglePlus.getCurrentPersonStatic());
		MCGooglePlus.getVisiblePeopleStatic(32);
		assertTrue(App.engine().contains(
				"onData(32, 0, {\"0\":{\"id\":\"p2\",\"name\":\"Friend\",\"url\":\"https:\\/\\/images.example\\/p2.png\"}})"));
	}

	@Test
	public void shareResultEndsInOnShared() {
		ShadowActivity activity = shadowOf(App.start());
		MCGooglePlus.share(41, "text/plain", "I scored 9000", "https://diep.io/");
		App.idle();
		ShadowActivity.IntentForResult share = activity.getNextStartedActivityForResult();
		assertEquals(MCGooglePlus.REQUEST_SHARE, share.requestCode);
		assertEquals("I scored 9000", share.intent.getStringExtra(Intent.EXTRA_TEXT));
		activity.receiveResult(share.intent, Activity.RESULT_OK, null);
		assertTrue(App.engine().contains("onShared(41, 0)"));

		MCGooglePlus.share(42, "text/plain", "again", "https://diep.io/");
		App.idle();
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(App.engine().contains("onShared(42, -1)"));
	}

	@Test
	public void unlockedAchievementShowsOnTheAchievementsScreen() {
		addAccount("player@example.com", "p1", "Player One");
		ShadowActivity activity = shadowOf(startSignedIn(51));
		MCGooglePlus.unlockAchievement("first_kill");
		MCGooglePlus.goToPlayGamesAchievements();
		App.idle();
		ShadowActivity.IntentForResult achievements = activity.getNextStartedActivityForResult();
		assertEquals(1337, achievements.requestCode);
		assertTrue(achievements.intent.getStringArrayListExtra("com.google.android.gms.games.UNLOCKED").contains("first_kill"));
	}

	@Test
	public void beforeSignInTheProfileAndAchievementsAreEmptyAndRevokeDoesNothing() {
		ShadowActivity activity = shadowOf(App.start());
		assertEquals("", MCGooglePlus.getCurrentPersonStatic());
		MCGooglePlus.goToPlayGamesAchievements();
		App.idle();
		assertNull(activity.getNextStartedActivityForResult());
		ReflectionHelpers.<MCGooglePlus>getStaticField(MCGooglePlus.class, "sMCGooglePlus").revokePermissions();
	}
}

package com.velsavio.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.velsavio.diep.io.App;
import com.velsavio.diep.io.DiepioActivity;
import com.velsavio.platform.MCViewManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MCFacebookTest {
	/** Answers the login activity the session started, as the user would. */
	private static void answerLogin(DiepioActivity activity, int resultCode, Intent result) {
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(login, resultCode, result);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static List<String> facebookCalls() {
		List<String> calls = new ArrayList<String>();
		for (String call : App.engine()) if (call.startsWith("Mfacebook")) calls.add(call);
		return calls;
	}

	private static DiepioActivity startLoggedIn() {
		DiepioActivity activity = App.start();
		MCFacebook.faceBook_authorize("email,user_friends");
		answerLogin(activity, Activity.RESULT_OK, null);
		return activity;
	}

	@Test
	public void loginEndsInLoginCompleteARefusedOneInLoginFailedAndLogoutClosesTheSession() {
		DiepioActivity activity = startLoggedIn();
		assertTrue(AppEventsLogger.activatedAppIds.contains(activity.getString(com.velsavio.diep.io.R.string.facebook_app_id)));
		assertEquals(1, MCFacebook.faceBook_isSessionValid());
		assertTrue(MCFacebook.faceBook_getAccessToken().length() > 0);
		assertEquals("email,user_friends", MCFacebook.faceBook_permissions());

		MCFacebook.faceBook_authorize("email");
		answerLogin(activity, Activity.RESULT_CANCELED, null);
		assertEquals("[MfacebookLoginComplete(), MfacebookLoginFailed(, 0, 0)]", facebookCalls().toString());
		App.start();
		assertEquals(1, MCFacebook.faceBook_isSessionValid());

		MCFacebook.faceBook_logout();
		assertEquals(0, MCFacebook.faceBook_isSessionValid());
	}

	@Test
	public void morePermissionsEndInLoginCompleteWhenGrantedAndLoginFailedWhenDeclined() {
		DiepioActivity activity = startLoggedIn();
		MCFacebook.faceBook_reauthorizeWithPublishPermissions("publish_actions");
		answerLogin(activity, Activity.RESULT_OK, null);
		assertEquals(1, MCFacebook.faceBook_hasPermission("publish_actions"));
		assertEquals("[MfacebookLoginComplete(), MfacebookLoginComplete()]", facebookCalls().toString());

		MCFacebook.faceBook_requestNewReadPermissions("user_birthday");
		answerLogin(activity, Activity.RESULT_OK, new Intent().putExtra("declined", "user_birthday"));
		assertEquals("user_birthday", MCFacebook.faceBook_declinedPermissions());
		MCFacebook.faceBook_requestNewReadPermissions("user_likes");
		answerLogin(activity, Activity.RESULT_CANCELED, null);
		assertEquals("[MfacebookLoginComplete(), MfacebookLoginComplete(), MfacebookLoginFailed(, 0, 0), MfacebookLoginFailed(, 0, 0)]",
				facebookCalls().toString());
	}

	@Test
	public void graphRequestsAnswerTheGraphAndFailWithoutASession() throws Exception {
		startLoggedIn();
		Request.graph.put("42", new JSONObject("{\"id\":\"42\",\"name\":\"Ann\",\"email\":\"ann@example.com\"}"));
		MCFacebook.faceBook_requestFields("/42", "name", 1);
		MCFacebook.faceBook_request("42", "{\"fields\":\"id,email\"}", 2);
		MCFacebook.facebook_postOpenGraphAction("42", "tank", "me/diepio:destroy", 3);
		MCFacebook.facebook_postOpenGraphObject("{\"type\":\"diepio:tank\",\"title\":\"Tank\"}", "me/objects", 4);
		App.idle();
		MCFacebook.deleteRequest("42", 5);
		App.idle();
		MCFacebook.faceBook_logout();
		MCFacebook.faceBook_request("me", null, 6);
		App.idle();
		MCFacebook.facebook_postOpenGraphObject("{\"type\":", "me/objects", 7);
		List<String> calls = facebookCalls();
		assertEquals("MfacebookRequestComplete(1, 14, {\"name\":\"Ann\"})", calls.get(1));
		assertEquals("MfacebookRequestComplete(2, 37, {\"id\":\"42\",\"email\":\"ann@example.com\"})", calls.get(2));
		assertTrue(calls.get(3).matches("MfacebookRequestComplete\\(3, \\d+, \\{\"id\":\"\\d+\"\\}\\)"));
		String objectId = calls.get(4).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		assertTrue(Request.graph.get(objectId).getString("object").contains("\"title\":\"Tank\""));
		assertEquals("MfacebookRequestComplete(5, 16, {\"success\":true})", calls.get(5));
		assertEquals("MfacebookRequestFailed(OAuthException, 2500, 0, 6)", calls.get(6));
		assertEquals("MfacebookRequestFailed(, 0, 0, 7)", calls.get(7));
	}

	@Test
	public void requestAndFeedDialogsEndInTheirCallbacks() {
		startLoggedIn();
		MCFacebook.facebook_sendGift("Gift", "Take it", "11,12", "7");
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		MCFacebook.faceBook_dialog("feed", "name#Tank#link#http://diep.io");
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		App.idle();
		MCFacebook.faceBook_dialog("feed", "name#Tank");
		ShadowDialog.getLatestDialog().cancel();
		MCFacebook.faceBook_invite("Play", "Join me", "13");
		ShadowDialog.getLatestDialog().cancel();
		List<String> calls = facebookCalls();
		assertTrue(calls.get(1).matches("MfacebookWebRequestComplete\\(\\d+, 11,12\\)"));
		assertEquals("[MfacebookShareComplete(), MfacebookShareCanceled(), MfacebookWebRequestFailed(User canceled the dialog., 0, 0)]",
				calls.subList(2, 5).toString());
	}

	@Test
	public void likeButtonIsPlacedTappedAndRemoved() {
		App.start();
		MCFacebook.FBLB_update("diep.io", 1, 0xff0000ff, 1, 2);
		MCFacebook.FBLB_setPosition(100, 50, 480);
		MCFacebook.FBLB_setVisible(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		RelativeLayout main = MCViewManager.getMainLayout();
		MCLikeView like = (MCLikeView) main.getChildAt(main.getChildCount() - 2);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) like.getLayoutParams();
		assertEquals(Math.round(100f * MCViewManager.displayHeight / 480 - like.getWidth() * 0.5f), params.leftMargin);
		assertEquals(Math.round(50f * MCViewManager.displayHeight / 480 - like.getHeight() * 0.5f), params.topMargin);

		long now = SystemClock.uptimeMillis();
		like.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
		like.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, 2, 0));
		assertEquals("[MfacebookLikeButtonPressed()]", facebookCalls().toString());

		MCFacebook.FBLB_setVisible(false);
		assertEquals(-1, main.indexOfChild(like));
	}
}

/*
 * Connects native code to Google Plus sign-in, profile and people queries, sharing and Play Games
 * achievements on Android. One instance, created by init, owns the GoogleApiClient, and the static
 * entry points forward to it while keeping native callback handles in static fields. Sign-in
 * connects the client and resolves connection errors through user-facing intents whose results
 * come back through onActivityResult. It then fetches an OAuth token on a background thread and
 * reports it through signInCallback, which runs the native onConnected on the main context.
 * Sign-out and share results reach native code the same way, and each stored handle is zeroed
 * after delivery. init must run before the entry points that check the instance, or they do
 * nothing or return false or an empty string.
 */
package com.velsavio.googleplus;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MCGooglePlus extends AbstractActivityListener
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Request code for the share activity; onActivityResult turns RESULT_OK into error code 0 and
	 * anything else into -1.
	 */
	public static final int REQUEST_SHARE = 8000;
	private static final String TAG = "MCGooglePlus";
	// The request code must be 0 or greater.
	private static final int REQUEST_CODE_UNUSED = 1337;
	/**
	 * Request code for the Play services error dialog that signInCallback shows.
	 */
	private static final int RC_ERROR_DIALOG = 8002;
	/**
	 * Request code for sign-in resolution intents and recoverable-error dialogs; its result makes
	 * onActivityResult reconnect.
	 */
	private static final int RC_SIGN_IN = 8001;
	/**
	 * Bundle key under which onSaveInstanceState stores mSignInProgress and onCreate reads it
	 * back.
	 */
	private static final String SAVED_PROGRESS = "sign_in_progress";
	/**
	 * No sign-in was requested, so onConnectionFailed reports errors instead of resolving them.
	 */
	private static final int STATE_DEFAULT = 0;
	/**
	 * A sign-in was requested, so onConnectionFailed tries to resolve errors with the user.
	 */
	private static final int STATE_SIGN_IN = 1;
	/**
	 * A resolution intent is on screen, so onConnectionFailed ignores further failures until
	 * onActivityResult changes the state.
	 */
	private static final int STATE_IN_PROGRESS = 2;
	/**
	 * Instance created by init; the static entry points check it for null.
	 */
	private static MCGooglePlus sMCGooglePlus = null;
	/**
	 * Native handles for pending callbacks; zero means none is stored, and signOutCallback and
	 * sharedCallback skip delivery in that case.
	 */
	private static long sConnectedCallback = 0;
	private static long sSignOutCallback = 0;
	private static long sSharedCallback = 0;
	/**
	 * Set only on the main context by signInCallback: true after error code 0, false after any
	 * other code.
	 */
	private static boolean sHasGotToken = false;
	/**
	 * True from the start of a token fetch until its signInCallback runs, so isSigningIn covers
	 * the fetch after the connection succeeds.
	 */
	private static boolean sIsFetchingToken = false;
	/**
	 * Account name cached for token requests; signIn and signOut reset it so the next fetch reads
	 * the account again.
	 */
	private static String lastAccountName = null;
	/**
	 * Set by onStop when it disconnects a connected client, so onStart reconnects only in that
	 * case.
	 */
	private static boolean connectOnStart = false;
	private GoogleApiClient mGoogleApiClient;
	private int mSignInProgress;
	private PendingIntent mSignInIntent;
	private int mSignInError;

	private native static void onConnected(final long connectionCallback,
			final int errorCode, final String authToken);

	private native static void onSignOut(final long signOutCallback);

	private native static void onShared(final long sharedCallback,
			final int errorCode);

	private native static void onData(final long dataCallback,
			final int errorCode, final String jsonString);

	/**
	 * Only stores the handle, so a later successful connection reports its token to it; on API 23
	 * and above without GET_ACCOUNTS it reports code 10 at once and disconnects.
	 */
	public static void setAutoSignInStatic(final long connectionCallback) {
		if (sMCGooglePlus != null) {
			sConnectedCallback = connectionCallback;
			if (Build.VERSION.SDK_INT >= 23) {
				if (Velsavio.getActivity().checkSelfPermission(
						Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
					Log.i(TAG, "Unable to sign in: missing GET_ACCOUNTS permission");
					signInCallback(10, "");
					sMCGooglePlus.disconnect();
				}
			}
		}
	}

	/**
	 * On API 23 and above, runs the GET_ACCOUNTS check before connecting; without the permission
	 * it reports code 10 with an empty token and disconnects instead of signing in.
	 */
	public static void signInStatic(final boolean askForAuthentication,
			final long connectionCallback) {
		if (sMCGooglePlus != null) {
			sConnectedCallback = connectionCallback;
			if (Build.VERSION.SDK_INT >= 23) {
				if (Velsavio.getActivity().checkSelfPermission(
						Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
					Log.i(TAG, "Unable to sign in: missing GET_ACCOUNTS permission");
					signInCallback(10, "");
					sMCGooglePlus.disconnect();
				} else {
					sMCGooglePlus.signIn();
				}
			} else {
				sMCGooglePlus.signIn();
			}
		}
	}

	public static void signOutStatic(final long signOutCallback) {
		if (sMCGooglePlus != null) {
			sSignOutCallback = signOutCallback;
			sMCGooglePlus.signOut();
		}
	}

	/**
	 * Any error code in the three listed Play services cases first shows the system error dialog;
	 * the native report is queued in every case.
	 */
	public static void signInCallback(final int errorCode, final String accessToken) {
		switch (errorCode) {
			case ConnectionResult.SERVICE_MISSING:
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			case ConnectionResult.SERVICE_DISABLED:
				GooglePlayServicesUtil.getErrorDialog(errorCode,
						Velsavio.getActivity(), RC_ERROR_DIALOG)
						.show();
				break;
		}

		Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
			@Override
			public void run() {
				// The native call runs first, then the state changes, and the handle is zeroed
				// last, so each stored handle receives one report.
				onConnected(sConnectedCallback, errorCode, accessToken);
				sIsFetchingToken = false;
				if (errorCode == 0) {
					sHasGotToken = true;
				} else {
					sHasGotToken = false;
				}
				sConnectedCallback = 0;
			}
		});
	}

	/**
	 * With no stored handle nothing is queued, so a sign-out without a native caller reports
	 * nothing.
	 */
	public static void signOutCallback() {
		if (sSignOutCallback != 0) {
			Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
				@Override
				public void run() {
					onSignOut(sSignOutCallback);
					sSignOutCallback = 0;
				}
			});
		}
	}

	public static void sharedCallback(final int errorCode) {
		if (sSharedCallback != 0) {
			Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
				@Override
				public void run() {
					onShared(sSharedCallback, errorCode);
					sSharedCallback = 0;
				}
			});
		}
	}

	/**
	 * onCreate is called directly here to restore mSignInProgress and build the client before the
	 * instance is registered as a listener.
	 */
	public static void init(final Bundle savedInstanceState) {
		sMCGooglePlus = new MCGooglePlus();
		sMCGooglePlus.onCreate(savedInstanceState);
		Velsavio.addListener(sMCGooglePlus);
	}
	
	/**
	 * Resets progress only when the client was connected; otherwise the state stays as it is.
	 */
	private void disconnect() {
		if (mGoogleApiClient.isConnected())
		{
			mSignInProgress = STATE_DEFAULT;
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * GoogleAuthUtil.getToken blocks, so the fetch runs on its own thread; the flag is set before
	 * the thread starts so isSigningIn never shows a gap after onConnected.
	 */
	private void fetchTokenAfterConnection()
	{
		sIsFetchingToken = true; 
		final Thread tokenThread = new Thread() {
			public void run() {
				try {
					// GoogleAuthUtil expects scopes in the form "oauth2:" followed by the scope
					// string.
					String SCOPE_PLUS_LOGIN = "oauth2:" + Plus.SCOPE_PLUS_LOGIN;
					// The account name is read once per sign-in and reused on reconnects until
					// signIn or signOut clears it.
					if (lastAccountName == null) {
						if (Build.VERSION.SDK_INT >= 23) {
							if (Velsavio.getActivity().checkSelfPermission(
									Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
								Log.i(TAG, "Unable to sign in: missing GET_ACCOUNTS permission");
								signInCallback(10, "");
								return;
							}
						}
						lastAccountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
					}
					// "com.google" is the account type for Google accounts.
					Account userAcct = new Account(lastAccountName, "com.google");
					String token = GoogleAuthUtil.getToken(
							Velsavio.getActivity(), userAcct, SCOPE_PLUS_LOGIN);
					signInCallback(0, token);
				} catch (IOException e) {
					e.printStackTrace();
					signInCallback(10, "");
				} catch (GoogleAuthException e) {
					e.printStackTrace();
					signInCallback(10, "");
				}
			}
		};
		tokenThread.start();		
	}
	
	/**
	 * Builds a JSON object with id, name and the image URL without its query string; it returns an
	 * empty string when the client is disconnected, no person is available or JSON building fails.
	 */
	public String getCurrentPerson() {
		JSONObject plus = null;
		try {
			plus = new JSONObject();
			Person p = mGoogleApiClient.isConnected() ? Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) : null;
			if (p == null) return "";
			plus.put("id", p.getId());
			plus.put("name", p.getDisplayName());
			plus.put("url", deparameterize(p.getImage().getUrl()));
		} catch (JSONException jsonerror) {
			jsonerror.printStackTrace();
			plus = null;
		}

		return (plus != null) ? plus.toString() : "";
	}

	public static String getCurrentPersonStatic() {
		return sMCGooglePlus != null ? sMCGooglePlus.getCurrentPerson() : "";
	}

	/**
	 * Asynchronous: the people list arrives in the result callback as a JSON object keyed by index
	 * strings "0", "1" and so on, each holding id, name and url. A person whose fields fail to
	 * serialize is still added with the fields that succeeded.
	 */
	public void getVisiblePeople(final long dataCallback) {
		ResultCallback<People.LoadPeopleResult> result = new ResultCallback<People.LoadPeopleResult>() {
			@Override
			public void onResult(People.LoadPeopleResult peopleData) {
				if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
					JSONObject plus = new JSONObject();
					PersonBuffer personBuffer = peopleData.getPersonBuffer();

					try {
						int count = personBuffer.getCount();
						for (int i = 0; i < count; i++) {
							JSONObject person = new JSONObject();
							try {
								person.put("id", personBuffer.get(i).getId());
								person.put("name",
										personBuffer.get(i).getDisplayName());
								person.put("url",
										deparameterize(
												personBuffer.get(i).getImage()
														.getUrl()));
							} catch (JSONException jsonerror) {
								jsonerror.printStackTrace();
							}

							try {
								plus.put(String.valueOf(i), person);
							} catch (JSONException jsonerror) {
								jsonerror.printStackTrace();
							}
						}
					} finally {
						// The buffer is closed in finally so it is released even if reading a
						// person throws.
						personBuffer.close();
					}

					Log.d(TAG, "getVisiblePeople: " + plus.length());

					// onData is called straight from the result callback, not through
					// Velsavio.queueEvent; success sends 0 with the JSON and failure sends -1 with
					// an empty string.
					onData(dataCallback, 0, plus.toString());
				} else {
					Log.e(TAG, "Error requesting visible circles: "
							+ peopleData.getStatus());
					onData(dataCallback, -1, "");
				}
			}
		};

		Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(
				result);
	}

	public static void getVisiblePeopleStatic(final long dataCallback) {
		if (sMCGooglePlus != null) {
			sMCGooglePlus.getVisiblePeople(dataCallback);
		}
	}

	/**
	 * Signed in only when a token was delivered with code 0 and the client is still connected; a
	 * disconnect after onStop makes this false until reconnection.
	 */
	public boolean isSignedIn() {
		return sHasGotToken ? mGoogleApiClient.isConnected() : false;
	}

	public static boolean isSignedInStatic() {
		return sMCGooglePlus != null ? sMCGooglePlus.isSignedIn() : false;
	}

	public boolean isSigningIn() {
		return mSignInProgress != STATE_DEFAULT || sIsFetchingToken;
	}

	public static boolean isSigningInStatic() {
		return sMCGooglePlus != null ? sMCGooglePlus.isSigningIn() : false;
	}

	/**
	 * Cuts at the last '?', so "a/p.jpg?sz=50" becomes "a/p.jpg", "a?b?c" becomes "a?b", and null
	 * becomes an empty string.
	 */
	public static String deparameterize(final String urlIn) {
		String urlOut = urlIn != null ? urlIn : "";
		final int qIndex = urlOut.lastIndexOf('?');
		if (qIndex != -1) {
			urlOut = urlOut.substring(0, qIndex);
		}
		return urlOut;
	}

	/**
	 * The handle is stored at once, while the intent is built and started on the Android UI
	 * context; its result returns through onActivityResult with REQUEST_SHARE.
	 */
	public static void share(final long onShared, final String type,
			final String text, final String iurl) {
		sSharedCallback = onShared;

		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "sharing type " + type + " text " + text + " url "
						+ iurl);
				Uri url = Uri.parse(iurl);
				PlusShare.Builder ps = new PlusShare.Builder(
						Velsavio.getActivity());
				ps.addCallToAction("PLAY", url, iurl);
				// The same iurl serves as the call-to-action URL, the deep-link id and the content
				// URL.
				ps.setContentDeepLinkId(iurl, null, null, null);
				ps.setContentUrl(url);
				ps.setType(type);
				ps.setText(text);
				Intent intent = ps.getIntent();
				Velsavio.getActivity().startActivityForResult(intent,
						REQUEST_SHARE);
			}
		});
	}
	
	// Play Games
	
	public static void unlockAchievement(final String achievementId) {
        // When the instance is missing or the client is not connected, the unlock is skipped with
        // no report.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                if (sMCGooglePlus != null
						&& sMCGooglePlus.mGoogleApiClient != null
						&& sMCGooglePlus.mGoogleApiClient.isConnected()) {
                    Games.Achievements.unlock(
                            sMCGooglePlus.mGoogleApiClient, achievementId);
                }
            }
        });
    }
	
	/**
	 * Opens the achievements screen only when connected; its result code is not handled in
	 * onActivityResult.
	 */
	public static void goToPlayGamesAchievements() {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                Activity activity = Velsavio.getActivity();
                if (sMCGooglePlus != null
						&& sMCGooglePlus.mGoogleApiClient != null
						&& sMCGooglePlus.mGoogleApiClient.isConnected())
                    activity.startActivityForResult(Games.Achievements.getAchievementsIntent(sMCGooglePlus.mGoogleApiClient), REQUEST_CODE_UNUSED);
            }
        });
    }
    
    // End Play Games
	
	/**
	 * Called from init() with the activity's saved state.
	 */
	public void onCreate(final Bundle savedInstanceState) {
		// Restores the progress state so a resolution that was pending before recreation is still
		// known.
		if (savedInstanceState != null) {
			mSignInProgress = savedInstanceState.getInt(SAVED_PROGRESS,
					STATE_DEFAULT);
		}

		// Create the Google Api Client with access to the Plus and Play Games services
		mGoogleApiClient = buildGoogleApiClient();
	}
	
	/**
	 * The client requests both Plus and Games APIs with their scopes, and this instance receives
	 * both connection and failure callbacks.
	 */
	private GoogleApiClient buildGoogleApiClient() {
	    return new GoogleApiClient.Builder(Velsavio.getActivity())
	            .addConnectionCallbacks(this)
	            .addOnConnectionFailedListener(this)
	            .addApi(Plus.API, Plus.PlusOptions.builder().build())
	            .addScope(Plus.SCOPE_PLUS_LOGIN)
	            .addApi(Games.API, Games.GamesOptions.builder().build())
	            .addScope(Games.SCOPE_GAMES)
	            .build();
	}
	
	@Override
	public void onStart() {
		if (connectOnStart) {
			connectOnStart = false;
			// The flag is cleared before connecting so a second onStart without an onStop in
			// between does not reconnect again.
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onStop() {
		if (mGoogleApiClient.isConnected()) {
			connectOnStart = true;
			mGoogleApiClient.disconnect();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SAVED_PROGRESS, mSignInProgress);
	}

	/**
	 * Ignored while a connection is in progress; otherwise it marks a requested sign-in so
	 * failures get resolved, and clears the cached account.
	 */
	public void signIn() {
		if (!mGoogleApiClient.isConnecting()) {
			mSignInProgress = STATE_SIGN_IN;
			lastAccountName = null;
			mGoogleApiClient.connect();
		}
	}
	
	/**
	 * clearDefaultAccount needs a connected client, so it runs before disconnect; the native
	 * sign-out report is sent even when the client was not connected, but nothing happens while it
	 * is connecting.
	 */
	public void signOut() {
		if (!mGoogleApiClient.isConnecting()) {
			if (mGoogleApiClient.isConnected())
			{
				lastAccountName = null;
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				mGoogleApiClient.disconnect();
			}
			onSignedOut();
		}
	}
	
	/**
	 * After revoking, the old client is replaced by a new one built the same way and connected
	 * again.
	 */
	public void revokePermissions() 
	{
		if (mGoogleApiClient.isConnected())
		{
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);	
			mGoogleApiClient = buildGoogleApiClient();
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "onConnected");
		// The token fetch starts before progress is reset, so sIsFetchingToken keeps isSigningIn
		// true until the token is reported.
		fetchTokenAfterConnection();
		mSignInProgress = STATE_DEFAULT;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG,
				"onConnectionFailed: ConnectionResult.getErrorCode() = "
						+ result.getErrorCode());
		// A missing API cannot be resolved, so it is reported right away whatever the progress
		// state.
		if (result.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
			// A requested API is not available on this device; report the
			// error.
			Log.w(TAG, "API Unavailable.");
			mSignInProgress = STATE_DEFAULT;
			signInCallback(result.getErrorCode(), "");
		} else if (mSignInProgress != STATE_IN_PROGRESS) {
			// No resolution is in progress, so store the latest error
			// resolution intent.
			mSignInIntent = result.getResolution();
			mSignInError = result.getErrorCode();

			// Only a requested sign-in opens a resolution; a connection started by onStart or
			// onConnectionSuspended just reports the error code.
			if (mSignInProgress == STATE_SIGN_IN) {
				// STATE_SIGN_IN indicates a sign in was requested, so keep
				// resolving errors until the user is signed in or cancels.
				resolveSignInError(result);
			} else {
				signInCallback(result.getErrorCode(), "");
			}
		}
	}

	/**
	 * Starts a user-facing resolution for a {@link ConnectionResult}. This
	 * method starts the resolution if the result has a resolution. Once the
	 * user responds to the resolution, {@link #onActivityResult(int, int, Intent)}
	 * will be called.
	 *
	 * @param result The result to resolve.
	 */
	private void resolveSignInError(ConnectionResult result) {
		// Without a resolution intent the error is final and is reported; with one, the state
		// becomes STATE_IN_PROGRESS before the intent starts so repeated failures are ignored
		// meanwhile.
		if (mSignInIntent != null) {
			try {
				mSignInProgress = STATE_IN_PROGRESS;
				Velsavio.getActivity().startIntentSenderForResult(
						mSignInIntent.getIntentSender(), RC_SIGN_IN, null, 0, 0,
						0);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent. Attempt to
				// connect again to get an updated ConnectionResult.
				Log.i(TAG,
						"Sign in intent could not be sent: "
								+ e.getLocalizedMessage());
				// A cancelled intent sends the state back to STATE_SIGN_IN and reconnects, which
				// brings a fresh ConnectionResult into onConnectionFailed.
				mSignInProgress = STATE_SIGN_IN;
				mGoogleApiClient.connect();
			}
		} else {
			// The intent is null, so the error was fatal and recovery is not
			// possible.
			// Return to the default state and announce the error.
			mSignInProgress = STATE_DEFAULT;
			signInCallback(result.getErrorCode(), "");
		}
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int responseCode,
			final Intent intent) {
		switch (requestCode) {
		case REQUEST_SHARE: {
			final boolean success = responseCode == Activity.RESULT_OK;
			if (success) {
				sharedCallback(0);
			} else {
				sharedCallback(-1);
			}
		}
			break;
		case RC_SIGN_IN:
			if (responseCode == Activity.RESULT_OK) {
				// If the error resolution was successful we should continue
				// processing errors.
				mSignInProgress = STATE_SIGN_IN;
			} else {
				// If the error resolution was not successful or the user
				// canceled,
				// we should stop processing errors.
				mSignInProgress = STATE_DEFAULT;
			}

			// Reconnecting after either outcome means a cancelled resolution still ends in
			// onConnectionFailed, now in STATE_DEFAULT, which reports the error to native code.
			if (!mGoogleApiClient.isConnecting()) {
				// If Google Play services resolved the issue with a dialog then
				// onStart is not called so we need to re-attempt connection
				// here.
				mGoogleApiClient.connect();
			}
			break;
		}
	}

	private void onSignedOut() {
		signOutCallback();
	}

	/**
	 * Reconnects at once with the current progress state, so a suspension during a requested
	 * sign-in can lead to another resolution.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		// Attempt to reconnect
		mGoogleApiClient.connect();
	}

	/**
	 * User-recoverable errors get the Play services dialog with RC_SIGN_IN as its request code;
	 * others get a plain alert. Cancelling or closing either one resets progress to STATE_DEFAULT.
	 */
	private Dialog createErrorDialog() {
		if (GooglePlayServicesUtil.isUserRecoverableError(mSignInError)) {
			return GooglePlayServicesUtil.getErrorDialog(mSignInError,
					Velsavio.getActivity(), RC_SIGN_IN,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Log.e(TAG,
									"Google Play services resolution cancelled");
							mSignInProgress = STATE_DEFAULT;
						}
					});
		} else {
			return new AlertDialog.Builder(Velsavio.getActivity())
					.setMessage(R.string.play_services_error)
					.setPositiveButton(R.string.close,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Log.e(TAG,
											"Google Play services error could not be resolved: "
													+ mSignInError);
									mSignInProgress = STATE_DEFAULT;
								}
							}).create();
		}
	}
}

/*
 * Bridges native code and the Facebook Android SDK through static entry points for login and
 * permission requests, Graph API calls, Open Graph posts, request and feed web dialogs, and a like
 * button view. Most entry points move their SDK work onto the UI thread with
 * mContext.runOnUiThread, and SDK callbacks hand results back to the native M-prefixed methods
 * through mGLView.queueEvent. mContext, mGLView and mUSE_FACEBOOK must be set, and onCreate run,
 * before other calls, because with mUSE_FACEBOOK true most methods use mFB_Session without a null
 * check. Graph requests carry an int delegate that is returned unchanged with the reply, so the
 * native side can match each reply to its request.
 */
package com.velsavio.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.OpenRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.LikeView.AuxiliaryViewPosition;
import com.facebook.widget.LikeView.HorizontalAlignment;
import com.facebook.widget.LikeView.Style;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.velsavio.platform.MCViewManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class MCFacebook {
	public static Activity mContext;
	public static QueueEvent mGLView;

	// Facebook
	public static String mFacebookAPP_ID;
	/**
	 * Current session. It comes from the cache or is created in onCreate, and it is replaced with
	 * a new Session on every faceBook_authorizeAndRun call, so callers should not keep a reference
	 * to it.
	 */
	private static Session mFB_Session;
	/**
	 * Receives activity results in onActivityResult next to the session; its status callback only
	 * logs.
	 */
	private static UiLifecycleHelper mUIHelper;
	/**
	 * Delays runAfterLogin after login; as a static initializer, new Handler() binds to the looper
	 * of the thread that first initializes this class.
	 */
	private static Handler mFacebookHandler = new Handler();
	/**
	 * Set when a login starts and cleared once success or failure is queued to the native side;
	 * the open callback runs runAfterLogin only while this is still true.
	 */
	private static boolean mFB_AuthenticationRequested = false;
	/**
	 * Null until the first FBLB_update; every other FBLB_ method does nothing while it is null.
	 */
	private static MCLikeView mLikeView = null;
	/**
	 * Added to and removed from the main layout together with mLikeView, so both views always
	 * share one parent state.
	 */
	private static View likeViewOverlay = null;

	/**
	 * When true, login and permission requests use SUPPRESS_SSO; otherwise they use
	 * SSO_WITH_FALLBACK.
	 */
	public static boolean mFORCE_FB_WEB = false;
	/**
	 * Master switch; when false, most entry points return early, and the getters return 0, an
	 * empty string or null.
	 */
	public static boolean mUSE_FACEBOOK = false;

	/**
	 * Must run before any other Facebook call when mUSE_FACEBOOK is true, since it is the only
	 * place mUIHelper is created and the first place mFB_Session is set.
	 */
	public static void onCreate(Bundle savedInstanceState) {
		if (mUSE_FACEBOOK) {
			mFB_Session = Session.openActiveSessionFromCache(mContext);
			mUIHelper = new UiLifecycleHelper(mContext, new StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					Log.i("MCFacebook", "UiLifecycleHelper StatusCallback");
				}
			});

			// If the cache holds no usable session, a fresh unopened Session is used, so
			// mFB_Session is never null after this call.
			if (mFB_Session == null) {
				Log.i("MCFacebook", "FB: Cannot open session from cache");
				mFB_Session = new Session(mContext);
			}
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mUSE_FACEBOOK) {
			// Both the session and the lifecycle helper get the result, so a login or permission
			// activity started by either one can finish.
			mFB_Session.onActivityResult(mContext, requestCode, resultCode, data);
			mUIHelper.onActivityResult(requestCode, resultCode, data, null);
		}
	}

	public static void onResume() {
		// Track installs
		if (mUSE_FACEBOOK) {
			AppEventsLogger.activateApp(mContext, mFacebookAPP_ID);
			Log.i("Facebook", "Tracked installation.");
		}
	}

	public static int faceBook_isSessionValid() {
		// Returns an int, not a boolean, so the native side gets 1 for an open session and 0
		// otherwise, including when Facebook is disabled.
		return (mUSE_FACEBOOK && mFB_Session.isOpened()) ? 1 : 0;
	}

	public static String faceBook_getAccessToken() {

		return (!mUSE_FACEBOOK) ? "" : mFB_Session.getAccessToken();
	}

	public static void faceBook_logout() {
		if (mUSE_FACEBOOK) {
			mFB_Session.closeAndClearTokenInformation();

			// reset the active session
			Session.setActiveSession(null);
		}
	}

	/**
	 * Clears the pending-login flag on the queued runnable, not on the caller's thread, so it
	 * changes in the same order as the native completion call.
	 */
	public static void facebookLoginSuccess() {
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mFB_AuthenticationRequested = false;
				MfacebookLoginComplete();
			}
		});
	}

	public static void faceBook_authorize(String permissions) {
		faceBook_authorizeAndRun(permissions, new Runnable() {

			@Override
			public void run() {
				facebookLoginSuccess();
			}
		});
	}

	/**
	 * Starts a login and runs runAfterLogin 500 ms after the session opens. A token saved in
	 * preferences under "access_token" takes priority; otherwise an interactive read login asks
	 * for the comma-separated permissions, so "email,user_birthday" becomes two permission
	 * entries.
	 */
	public static void faceBook_authorizeAndRun(String permissions, final Runnable runAfterLogin) {
		if (mUSE_FACEBOOK) {
			mFB_AuthenticationRequested = true;
			// A new Session replaces the old one on every call, so callbacks from an earlier open
			// attempt act on a session that is no longer stored.
			mFB_Session = new Session(mContext);

			SharedPreferences mPrefs = mContext.getPreferences(Activity.MODE_PRIVATE);
			String access_token = mPrefs.getString("access_token", null);

			if (access_token == null) {
				final String[] permissionsArray = permissions.split(",");

				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Skips the login when the new session is already open, so runAfterLogin
						// is not scheduled on that path.
						if (mFB_Session != null && !mFB_Session.isOpened()) {

							// open the session
							OpenRequest openRequest = new Session.OpenRequest(mContext)
									.setCallback(new StatusCallback() {

										@Override
										public void call(Session session, SessionState state, Exception exception) {
											// The callback detaches itself once the session opens
											// or an error arrives, so later state changes of this
											// session do not run runAfterLogin again.
											if (state.isOpened() || exception != null) {
												session.removeCallback(this);
											}
											if (mFB_AuthenticationRequested) {
												if (state.isOpened()) {
													mFacebookHandler.postDelayed(runAfterLogin, 500);
												}
											}

											// Any exception reports a login failure; type, code
											// and subCode keep their defaults of "", 0 and 0
											// unless an error dictionary is read below.
											if (exception != null) {
												final HashMap<String, Object> response = null;
												mGLView.queueEvent(new Runnable() {
													@Override
													public void run() {
														mFB_AuthenticationRequested = false;

														String type = "";

														// get error json dict
														int code = 0;
														int subCode = 0;
														if (response != null) {
															try {
																type = (String) response.get("com.facebook.platform.status.ERROR_TYPE");
																String jsonString = (String) response.get("com.facebook.platform.status.ERROR_JSON");
																if (jsonString != null) {
																	JSONObject jError = new JSONObject(jsonString);
																	code = jError.getInt("error_code");
																	// getInt throws if either key is missing, and the
																	// catch below keeps the defaults, so a dictionary
																	// with only error_code still reports the parsed code
																	// and a subCode of 0.
																	subCode = jError.getInt("error_subcode");
																}
															} catch (Exception e) {
																// empty
															}
														}

														MfacebookLoginFailed(type, code, subCode);
													}
												});
											}
										}
									});
							if (openRequest != null) {
								openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
								openRequest.setPermissions(Arrays.asList(permissionsArray));

								if (mFORCE_FB_WEB) {
									openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
								}
								else {
									openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
								}
								// The session is made the active session right after openForRead,
								// so the image and Open Graph posts, which use
								// Session.getActiveSession(), work with this session.
								mFB_Session.openForRead(openRequest);
								Session.setActiveSession(mFB_Session);
							}
						}
					}
				});
			}
			else {
				// The stored token is cleared before use, so a saved token is tried for one login
				// only, and the next call falls back to the interactive path.
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("access_token", null);
				editor.commit();

				final AccessToken accessToken = AccessToken.createFromExistingAccessToken(access_token, null, null, null, null);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFB_Session.open(accessToken, new StatusCallback() {
							@Override
							public void call(Session session, SessionState state, Exception exception) {
							}
						});
						Session.setActiveSession(mFB_Session);
						// runAfterLogin is posted without waiting for the open callback, so it
						// runs after 500 ms whether or not the token opens the session.
						mFacebookHandler.postDelayed(runAfterLogin, 500);
					}
				});
			}
		}

	}

	/**
	 * Asks an already open session for extra publish permissions. Success is reported only if
	 * publish_actions is granted afterwards and the callback got no exception, whatever
	 * permissions were requested.
	 */
	public static void faceBook_reauthorizeWithPublishPermissions(String permissions) {
		if (mUSE_FACEBOOK) {
			final String[] permissionsArray = permissions.split(",");

			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Nothing happens, and no native callback fires, when the session is missing
					// or not open.
					if (mFB_Session != null && mFB_Session.getState().isOpened()) {
						Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mContext,
								Arrays.asList(permissionsArray));

						if (mFORCE_FB_WEB) {
							newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
						}
						else {
							newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
						}


						mFB_Session.addCallback(new StatusCallback() {
							@Override
							public void call(Session session, SessionState state, final Exception exception) {
								// Detached on its first call, so only the state change that
								// follows this request is judged.
								session.removeCallback(this);
								mGLView.queueEvent(new Runnable() {
									@Override
									public void run() {
										int hasPermissions = faceBook_hasPermission("publish_actions");
										Log.i("FACEBOOK", "the has permission value is " + hasPermissions);
										if (hasPermissions == 1 && exception == null) {
											Log.i("FACEBOOK", "GOT PUBLISH PERMISSION ");
											MfacebookLoginComplete();
										}
										else {
											MfacebookLoginFailed("", 0, 0);
										}
									}
								});
							}
						});
						mFB_Session.requestNewPublishPermissions(newPermissionsRequest);
					}
				}
			});
		}
	}

	/**
	 * Builds the shared reply callback for Graph requests. The graph object's JSON is sent as
	 * bytes with its length; for example a body of "{}" goes out as 2 bytes and length 2. An error
	 * reply sends type, code and subcode instead, and both results carry the same delegate back.
	 */
	static public Request.Callback facebookRequestCallback(final int delegate) {
		return new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Log.i("FACEBOOK", "facebookRequestHelper REQUEST COMPLETE " + response);
				String json = "";
				// A reply without a graph object throws here, and data stays "", so success is
				// then reported with length 0.
				try {
					json = response.getGraphObject().getInnerJSONObject().toString();
				} catch (Exception e) {

				}
				final String data = json;

				Log.i("FACEBOOK", "Facebook: request: response: " + data);
				if (response.getError() == null) {
					mGLView.queueEvent(new Runnable() {
						@Override
						public void run() {
							// getBytes uses the platform default charset, and the length passed is
							// the byte count, which can be larger than the string's character
							// count for non-ASCII text.
							MfacebookRequestComplete(delegate, data.getBytes().length, data.getBytes());
						}
					});
				}
				else {
					final int errorCode = response.getError().getErrorCode();
					final int errorSubcode = response.getError().getSubErrorCode();
					final String errorType = response.getError().getErrorType();

					mGLView.queueEvent(new Runnable() {
						@Override
						public void run() {
							MfacebookRequestFailed(errorType, errorCode, errorSubcode, delegate);
						}
					});
				}
			}
		};
	}

	/**
	 * Unlike the publish variant, this runs even when mUSE_FACEBOOK is false and reports success
	 * only if every requested permission is granted afterwards; for example "email,user_likes"
	 * fails if either one is missing.
	 */
	public static void faceBook_requestNewReadPermissions(String permissions) {
		final String[] permissionsArray = permissions.split(",");

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mFB_Session != null && mFB_Session.getState().isOpened()) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mContext,
							Arrays.asList(permissionsArray));
					if (mFORCE_FB_WEB) {
						newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
					}
					else {
						newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
					}

					mFB_Session.addCallback(new StatusCallback() {
						@Override
						public void call(Session session, SessionState state, final Exception exception) {
							session.removeCallback(this);
							mGLView.queueEvent(new Runnable() {
								@Override
								public void run() {
									boolean hasAllPermissions = true;
									// Stops at the first permission that is not granted, since one
									// missing permission already means failure.
									for (String permission : permissionsArray) {
										if (faceBook_hasPermission(permission) == 0) {
											hasAllPermissions = false;
											break;
										}
									}
									if (hasAllPermissions && exception == null) {
										MfacebookLoginComplete();
									}
									else {
										MfacebookLoginFailed("", 0, 0);
									}

								}
							});
						}
					});
					mFB_Session.requestNewReadPermissions(newPermissionsRequest);
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread against mFB_Session, not the active session; executeAsync
	 * returns at once and the reply arrives through facebookRequestCallback.
	 */
	public static void facebookRequestHelper(HttpMethod httpMethod, String path, Bundle params, final int delegate) {
		Log.i("FACEBOOK", "facebookRequestHelper " + path + " " + params);

		Request.Callback c = facebookRequestCallback(delegate);

		Request r = new Request(mFB_Session, path, params, httpMethod, c);

		r.executeAsync();
	}

	/**
	 * Sends a GET to graphPath with parameters taken from a flat JSON object. For example
	 * {"limit":"5"} becomes the string parameter limit=5.
	 */
	public static void faceBook_request(final String graphPath, final String objParams, final int object) {
		if (mUSE_FACEBOOK) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// parse parameters
					Bundle params = null;
					// A null objParams leaves params null. If the JSON cannot be parsed, the catch
					// below also leaves params null, so the request goes out without parameters
					// instead of failing.
					if (objParams != null) {
						try {
							JSONObject obj = new JSONObject(objParams);
							params = new Bundle();
							for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
								String key = keys.next();
								String value = null;
								try {
									value = obj.getString(key);
								} catch (Exception e) {
									// empty
								}
								// A key whose value cannot be read as a string is still added,
								// with a null value.
								params.putString(key,  value);
							}
						} catch (Exception e) {
							// empty
						}
					}
					facebookRequestHelper(HttpMethod.GET, graphPath, params, object);
				}
			});
		}
	}

	/**
	 * imageData must hold raw ARGB_8888 pixels, 4 bytes per pixel, so a 2x2 image needs 16 bytes;
	 * a shorter buffer makes copyPixelsFromBuffer throw on the caller's thread.
	 */
	public static void facebook_postOpenGraphImage(final String objParams, final int delegate, byte[] imageData, int imageWidth,
			int imageHeight) {

		Log.i("FACEBOOK", "facebook_postOpenGraphImage params: " + objParams + " delegate: " + delegate + " imageWidth: " + imageWidth
				+ " imageHeight: " + imageHeight);

		// Build a bitmap from the raw ARGB pixel data
		final Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		// The bitmap is built before the mUSE_FACEBOOK check, so bad pixel data throws even when
		// Facebook is disabled.
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(imageData));

		if (mUSE_FACEBOOK) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Request.Callback c = facebookRequestCallback(delegate);
					
					Request imageRequest = Request.newUploadStagingResourceWithImageRequest(Session.getActiveSession(),
							bitmap, c);
					imageRequest.executeAsync();
				}
			});
		}
	}

	public static void facebook_postOpenGraphImageWithPath(String imagePath, final int delegate) {
		Log.i("FACEBOOK", "facebook_postOpenGraphImageWithPath: " + imagePath + " delegate: " + delegate);

		// The file is decoded on the caller's thread before the upload is queued on the UI thread.
		final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

		if (mUSE_FACEBOOK) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Request.Callback c = facebookRequestCallback(delegate);
					
					Request imageRequest = Request.newUploadStagingResourceWithImageRequest(Session.getActiveSession(),
							bitmap, c);
					imageRequest.executeAsync();
				}
			});
		}
	}

	/**
	 * Creates an Open Graph object from flat JSON. "type", "title" and "description" set the
	 * object's fields, "image" becomes its image URL list, and every other key, title and
	 * description included, is also copied into the object's data. For example
	 * {"title":"T","image":"u","score":"5"} gives title T, images [u], and data title and score.
	 */
	public static void facebook_postOpenGraphObject(final String objParams, final String objPath, final int delegate) {
		Log.i("FACEBOOK", "facebook_postOpenGraphObject " + objParams + " " + objPath + " " + delegate);
		if (mUSE_FACEBOOK) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// parse params
					Bundle params = new Bundle();
					JSONObject obj = null;
					try {
						obj = new JSONObject(objParams);

					} catch (Exception e) {
						// Unparseable JSON is reported as a failed request with an empty type and
						// zero codes for this delegate, and nothing is sent.
						mGLView.queueEvent(new Runnable() {
							@Override
							public void run() {
								MfacebookRequestFailed("", 0, 0, delegate);
							}
						});
						return;
					}
					for (@SuppressWarnings("unchecked") Iterator<String> keys = obj.keys(); keys.hasNext();) {
						String key = keys.next();
						String value = null;
						try {
							value = obj.getString(key);
						} catch (Exception e) {
							// empty
						}
						params.putString(key,  value);
					}

					// create object
					OpenGraphObject graphObj = OpenGraphObject.Factory.createForPost(params.getString("type"));
					graphObj.setTitle(params.getString("title"));
					graphObj.setDescription(params.getString("description"));

					String imgUrl = params.getString("image");
					if (imgUrl != null) {
						graphObj.setImageUrls(Arrays.asList(imgUrl));

						// remove image url from params to avoid be inserted in
						// request again;
						params.remove("image");
					}

					// insert objects
					for (String key : params.keySet()) {
						graphObj.getData().setProperty(key, params.getString(key));
					}

					Log.i("FACEBOOK", "graph object is " + graphObj);

					Request.Callback c = facebookRequestCallback(delegate);

					Request objectRequest = Request.newPostOpenGraphObjectRequest(Session.getActiveSession(), graphObj, c);
					objectRequest.executeAsync();

				}
			});
		}
	}

	/**
	 * Posts an action with one parameter that maps objKey to objId; for example objKey "item" with
	 * objId "42" sends item=42 to actionPath.
	 */
	static public void facebook_postOpenGraphAction(final String objId, final String objKey, final String actionPath, final int delegate) {
		if (mUSE_FACEBOOK) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("FACEBOOK", "graph object id and key " + objId + " " + objKey + " actionPath " + actionPath);
					Bundle params = new Bundle();
					params.putString(objKey, objId);

					facebookRequestHelper(HttpMethod.POST, actionPath, params, delegate);
				}
			});
		}
	}

	/**
	 * Shows the request web dialog and reports either the request id with the recipients joined by
	 * commas, or a failure message with zero codes. A reply without a "request" value counts as a
	 * failure with the message "Error".
	 */
	private static void facebook_showRequestDialog(final Bundle params) {

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(mContext, Session.getActiveSession(), params))
						.setOnCompleteListener(new OnCompleteListener() {
							@Override
							public void onComplete(final Bundle values, final FacebookException error) {
								if (error != null) {
									// Cancellation and other errors both forward the exception
									// message with zero codes.
									if (error instanceof FacebookOperationCanceledException) {
										mGLView.queueEvent(new Runnable() {
											@Override
											public void run() {
												MfacebookWebRequestFailed(error.getMessage(), 0, 0);
											}
										});
									}
									else {
										mGLView.queueEvent(new Runnable() {
											@Override
											public void run() {
												MfacebookWebRequestFailed(error.getMessage(), 0, 0);
											}
										});
									}
								}
								else {
									final String requestId = values.getString("request");
									if (requestId != null) {
										mGLView.queueEvent(new Runnable() {
											@Override
											public void run() {
												ArrayList<String> userIds = new ArrayList<String>();
												for (String key : values.keySet()) {
													// Every result key whose lowercase name contains
													// "to" counts as a recipient, so keys "to[0]" and
													// "to[1]" with values A and B give "A,B".
													if (key.toLowerCase().contains("to")) {
														userIds.add(values.getString(key));
													}
												}
												Log.i("FACEBOOK:", TextUtils.join(",", userIds));
												MfacebookWebRequestComplete(requestId, TextUtils.join(",", userIds));
											}
										});
									}
									else {
										mGLView.queueEvent(new Runnable() {
											@Override
											public void run() {
												MfacebookWebRequestFailed("Error", 0, 0);
											}
										});
									}
								}
							}
						}).build();
				requestsDialog.show();
			}
		});
	}

	/**
	 * friendsIds is passed as one "to" string, so several recipients must already be joined in the
	 * form the dialog expects.
	 */
	static public void facebook_askForGift(String title, String message, String friendsIds, String objectId) {
		if (mUSE_FACEBOOK) {

			Bundle params = new Bundle();
			params.putString("message", message);
			params.putString("title", title);
			params.putString("to", friendsIds);
			params.putString("object_id", objectId);

			params.putString("action_type", "askfor");
			params.putString("frictionless", "1");

			params.putString("data", "gift_request");

			facebook_showRequestDialog(params);
		}
	}

	static public void facebook_sendGift(String title, String message, String friendsIds, String objectId) {
		if (mUSE_FACEBOOK) {
			Bundle params = new Bundle();
			params.putString("message", message);
			params.putString("title", title);
			params.putString("to", friendsIds);
			params.putString("object_id", objectId);

			params.putString("action_type", "send");
			params.putString("frictionless", "1");

			params.putString("data", "gift");

			facebook_showRequestDialog(params);
		}
	}

	static public void faceBook_invite(String title, String message, String friendsIds) {
		if (mUSE_FACEBOOK) {
			Bundle params = new Bundle();
			params.putString("message", message);
			params.putString("data", "invite");
			params.putString("title", title);
			params.putString("to", friendsIds);
			params.putString("frictionless", "1");
			facebook_showRequestDialog(params);
		}
	}

	/**
	 * Throws IllegalArgumentException before any dialog work when the arrays differ in length; a
	 * duplicate key keeps its last value.
	 */
	static public void facebook_customRequest(String[] keys, String[] values) {
		if (mUSE_FACEBOOK) {
			if (keys.length != values.length) {
				throw new IllegalArgumentException("The keys must have the same number of elements as the values");
			}

			Bundle params = new Bundle();
			for (int i = 0; i < keys.length; i++) {
				params.putString(keys[i], values[i]);
			}

			facebook_showRequestDialog(params);
		}
	}

	static public void deleteRequest(final String requestId, final int delegate) {
		if (mUSE_FACEBOOK) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The request id becomes the Graph path, so id "123" deletes "/123"; the reply
					// goes to the callback for this delegate.
					facebookRequestHelper(HttpMethod.DELETE, "/" + requestId, null, delegate);
				}
			});
		}
	}

	static public int faceBook_hasPermission(String permission) {
		return (mUSE_FACEBOOK && mFB_Session.isPermissionGranted(permission)) ? 1 : 0;
	}

	static public String faceBook_declinedPermissions() {
		// Returns null when Facebook is disabled, and an empty string when it is on but nothing
		// was declined.
		return (!mUSE_FACEBOOK) ? null : TextUtils.join(",", mFB_Session.getDeclinedPermissions());
	}

	static public String faceBook_permissions() {
		return (!mUSE_FACEBOOK) ? null : TextUtils.join(",", mFB_Session.getPermissions());
	}

	static public void faceBook_refreshPermissions() {
		if (mUSE_FACEBOOK) {
			mFB_Session.refreshPermissions();
		}
	}

	/**
	 * Logs in with the fixed permissions "email,user_birthday" and then opens the feed dialog.
	 * facebookLoginSuccess queues its native completion before the dialog opens.
	 */
	public static void faceBook_dialogWithLogin(final String action, final String params) {
		faceBook_authorizeAndRun("email,user_birthday", new Runnable() {

			@Override
			public void run() {
				facebookLoginSuccess();
				faceBook_dialog(action, params);
			}

		});
	}

	/**
	 * Pairs keysArray[i] with objectsArray[i]. objectsArray must be at least as long as keysArray,
	 * and extra values are ignored.
	 */
	static public void faceBook_dialog(String action, String[] keysArray, String[] objectsArray) {
		if (mUSE_FACEBOOK) {
			Log.i("FACEBOOK", "faceBook_dialog_withArrays");
			Bundle parBundle = new Bundle();
			for (int index = 0; index < keysArray.length; index++) {
				Log.i("FACEBOOK", "Paring key: " + keysArray[index] + " with object: " + objectsArray[index]);
				parBundle.putString(keysArray[index], objectsArray[index]);
			}

			faceBook_dialog(action, parBundle);
		}
	}

	static public void faceBook_dialog(String action, String params) {
		if (mUSE_FACEBOOK) {
			Log.i("FACEBOOK", "faceBook_dialog");
			Bundle parBundle = new Bundle();
			// params are "key#value#key#value..."
			String[] individualItems = params.split("#");
			// Integer division drops an unpaired trailing item: "a#1#b" splits into three items,
			// giving one pair a=1, and b is ignored.
			for (int i = 0; i < individualItems.length / 2; i++)
				parBundle.putString(individualItems[i * 2], individualItems[i * 2 + 1]);

			faceBook_dialog(action, parBundle);
		}
	}

	/**
	 * Shows the feed dialog for mFB_Session without checking mUSE_FACEBOOK. The bundle keys are
	 * passed to the dialog unchanged.
	 */
	static public void faceBook_dialog(String action, final Bundle parBundle) {

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebDialog dialog = (new WebDialog.FeedDialogBuilder(mContext, mFB_Session, parBundle))
						.setOnCompleteListener(new OnCompleteListener() {
							@Override
							public void onComplete(Bundle values, FacebookException error) {
								boolean posted = false;

								if (error == null) {
									// The post counts as shared only when the result has a
									// "request" or "post_id"; an empty result with no error is
									// reported as cancelled.
									posted = values.getString("request") != null || values.getString("post_id") != null;
								}
								else if (error instanceof FacebookOperationCanceledException) {
									// userCanceled
									posted = false;
								}
								else {
									// other errors
									posted = false;
								}

								if (posted) {
									mGLView.queueEvent(new Runnable() {
										@Override
										public void run() {
											MfacebookShareComplete();
										}
									});
								}
								else {
									mGLView.queueEvent(new Runnable() {
										@Override
										public void run() {
											MfacebookShareCanceled();
										}
									});

								}
							}
						}).build();
				dialog.show();
			}
		});
	}

	static public void faceBook_requestFields(final String graphPath, final String fields, final int object) {
		if (mUSE_FACEBOOK) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle params = new Bundle();
					params.putString("fields", fields);
					facebookRequestHelper(HttpMethod.GET, graphPath, params, object);
				}
			});
		}
	}

	/* ************ Native callbacks ************ */

	public static native void MfacebookLoginComplete();

	public static native void MfacebookLoginFailed(String type, int code, int subCode);

	/**
	 * length is the byte count of data, which can be 0 when the reply had no graph object.
	 */
	public static native void MfacebookRequestComplete(int delegate, int length, byte[] data);

	public static native void MfacebookRequestFailed(String type, int code, int subCode, int delegate);

	public static native void MfacebookWebRequestComplete(String requestId, String recipients);

	public static native void MfacebookWebRequestFailed(String message, int code, int subCode);

	public static native void MfacebookShareComplete();

	public static native void MfacebookShareCanceled();

	public static native void MfacebookLikeComplete();

	public static native void MfacebookLikeButtonPressed();

	/**
	 * Maps native style codes: 1 is BOX_COUNT, 2 is BUTTON, and any other value, 0 included, is
	 * STANDARD.
	 */
	public static void FBLB_setStyle(final int likeControlStyle) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLikeView != null) {
					Style style;
					switch (likeControlStyle) {
					case 1:
						style = Style.BOX_COUNT;
						break;
					case 2:
						style = Style.BUTTON;
						break;
					default:
						style = Style.STANDARD;
						break;
					}
					mLikeView.setLikeViewStyle(style);
				}
			}
		});
	}

	public static void FBLB_setObjectId(final String objectId) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLikeView != null) {
					mLikeView.setObjectId(objectId);
				}
			}
		});
	}

	/**
	 * Maps 1 to CENTER and 2 to RIGHT; any other value gives LEFT.
	 */
	public static void FBLB_setHorizontalAlignment(final int likeControlHorizontalAlignment) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLikeView != null) {
					HorizontalAlignment horizontalAlignment;
					switch (likeControlHorizontalAlignment) {
					case 1:
						horizontalAlignment = HorizontalAlignment.CENTER;
						break;
					case 2:
						horizontalAlignment = HorizontalAlignment.RIGHT;
						break;
					default:
						horizontalAlignment = HorizontalAlignment.LEFT;
						break;
					}
					mLikeView.setHorizontalAlignment(horizontalAlignment);
				}
			}
		});
	}

	/**
	 * Maps 1 to TOP and 2 to BOTTOM; any other value gives INLINE.
	 */
	public static void FBLB_setAuxiliaryPosition(final int likeControlAuxiliaryPosition) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLikeView != null) {
					AuxiliaryViewPosition auxiliaryPosition;
					switch (likeControlAuxiliaryPosition) {
					case 1:
						auxiliaryPosition = AuxiliaryViewPosition.TOP;
						break;
					case 2:
						auxiliaryPosition = AuxiliaryViewPosition.BOTTOM;
						break;
					default:
						auxiliaryPosition = AuxiliaryViewPosition.INLINE;
						break;
					}
					mLikeView.setAuxiliaryViewPosition(auxiliaryPosition);
				}
			}
		});
	}

	public static void FBLB_setForegroundColor(final int foregroundColor) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLikeView != null) {
					Log.i("FBLB_setForegroundColor", String.format("%d", foregroundColor));
					mLikeView.setForegroundColor(foregroundColor);
				}
			}
		});
	}

	/**
	 * Runs later on the UI thread, so it applies to whichever like view exists at that time, which
	 * may be one made by a later FBLB_update.
	 */
	public static void FBLB_setPosition(final float x, final float y, final float virtualScreenHeight) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLikeView != null) {
					mLikeView.setPosition(x, y, virtualScreenHeight);
				}
			}
		});
	}

	/**
	 * Whether the like view is visible follows only from whether it has a parent. Showing an
	 * already attached view, or hiding a detached one, does nothing, so the overlay is never added
	 * twice.
	 */
	public static void FBLB_setVisible(final boolean visible) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLikeView != null) {
					Log.i("FBLB_setVisible: ", String.format("%b", visible));
					if (visible && mLikeView.getParent() == null) {
						MCViewManager.getMainLayout().addView(mLikeView);
						MCViewManager.getMainLayout().addView(likeViewOverlay);
					}
					else if (!visible && mLikeView.getParent() != null) {
						MCViewManager.getMainLayout().removeView(mLikeView);
						MCViewManager.getMainLayout().removeView(likeViewOverlay);
					}
				}
			}
		});
	}

	public static void FBLB_setOpacity(final float opacity) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLikeView != null) {
					// setAlpha exists only from API level 11, so on older systems the opacity is
					// ignored.
					if (Build.VERSION.SDK_INT >= 11) {
						mLikeView.setAlpha(opacity);
					}
				}
			}
		});
	}

	public static void FBLB_setHeight(final float height, final float virtualScreenHeight) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLikeView != null) {
					mLikeView.setHeight(height, virtualScreenHeight);
				}
			}
		});
	}

	/**
	 * Replaces the like view with a fresh one but does not attach it; FBLB_setVisible(true) must
	 * be called afterwards to show it. Position, height and opacity are not carried over and must
	 * be set again.
	 */
	public static void FBLB_update(final String objectId, final int likeControlStyle, final int foregroundColor,
			final int likeControlHorizontalAlignment, final int likeControlAuxiliaryPosition) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("MCFacebook", "FBLB_update " + objectId);

				// The old view and its overlay are detached first, since after mLikeView is
				// reassigned below there is no reference left to remove them by.
				if (mLikeView != null && mLikeView.getParent() != null) {
					MCViewManager.getMainLayout().removeView(mLikeView);
					MCViewManager.getMainLayout().removeView(likeViewOverlay);
				}

				mLikeView = new MCLikeView(mContext);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				mLikeView.setLayoutParams(params);

				likeViewOverlay = new View(mContext);
				RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(1, 1);
				// The 1x1 overlay sits on the last pixel of the display; for example a 1280x720
				// display gives margins 1279 and 719.
				overlayParams.leftMargin = MCViewManager.displayWidth - 1;
				overlayParams.topMargin = MCViewManager.displayHeight - 1;
				likeViewOverlay.setLayoutParams(overlayParams);
				// A color of 0 is fully transparent in ARGB, so the overlay takes up layout space
				// without drawing anything.
				likeViewOverlay.setBackgroundColor(0);

				// These setters post new runnables instead of running inline, so they run after
				// this one finishes and apply to the new mLikeView.
				FBLB_setObjectId(objectId);
				FBLB_setStyle(likeControlStyle);
				FBLB_setHorizontalAlignment(likeControlHorizontalAlignment);
				FBLB_setAuxiliaryPosition(likeControlAuxiliaryPosition);
				FBLB_setForegroundColor(foregroundColor);
			}
		});
	}

	/**
	 * Lets the host supply the thread that runs the native callbacks; every M-prefixed native call
	 * in this class goes through queueEvent.
	 */
	public interface QueueEvent {
		public void queueEvent(Runnable event);
	}

}

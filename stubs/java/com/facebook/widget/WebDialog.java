/* Stand-in for com.facebook.widget.WebDialog of the Facebook SDK 3.x (not in the repo). Facebook's web dialogs are not
 * rebuilt: the dialog shows one button (id android.R.id.button1) standing for the page's send/share; pressing it posts the
 * dialog's parameters through the stand-in Graph (Request) and completes with the new object's id ("request" and the
 * recipients of "to" as "to[i]" for requests, "post_id" for the feed); canceling the dialog completes with
 * FacebookOperationCanceledException. */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, final Session session, final String action, final Bundle parameters,
			final OnCompleteListener listener) {
		super(context);
		Button send = new Button(context);
		send.setId(android.R.id.button1);
		send.setText(action);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				String id = new Request(session, "me/" + action, parameters, HttpMethod.POST, null).executeAndWait()
						.getGraphObject().getInnerJSONObject().optString("id");
				Bundle values = new Bundle();
				if (action.equals("feed")) {
					values.putString("post_id", id);
				}
				else {
					values.putString("request", id);
					String[] recipients = parameters.getString("to", "").split(",");
					for (int i = 0; i < recipients.length; i++) {
						values.putString("to[" + i + "]", recipients[i]);
					}
				}
				listener.onComplete(values, null);
			}
		});
		setContentView(send);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog."));
			}
		});
	}

	public static class Builder {
		private final Context context;
		private final Session session;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, action, parameters, listener);
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "apprequests", parameters);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "feed", parameters);
		}
	}
}

/* Stand-in for com.google.android.gms.plus.PlusShare (Google Play services): builds the intent that asks the Google+
 * app to share a post; the app's answer comes back through onActivityResult. */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
	public static final String PLUS_PACKAGE = "com.google.android.apps.plus";

	public static final class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PLUS_PACKAGE);

		public Builder(Activity activity) {
		}

		public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
			intent.putExtra(PLUS_PACKAGE + ".CALL_TO_ACTION_LABEL", label).putExtra(PLUS_PACKAGE + ".CALL_TO_ACTION_URL", uri)
					.putExtra(PLUS_PACKAGE + ".CALL_TO_ACTION_DEEP_LINK_ID", deepLinkId);
			return this;
		}

		public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri) {
			intent.putExtra(PLUS_PACKAGE + ".CONTENT_DEEP_LINK_ID", deepLinkId).putExtra(PLUS_PACKAGE + ".CONTENT_DEEP_LINK_TITLE", title)
					.putExtra(PLUS_PACKAGE + ".CONTENT_DEEP_LINK_DESCRIPTION", description)
					.putExtra(PLUS_PACKAGE + ".CONTENT_DEEP_LINK_THUMBNAIL", thumbnailUri);
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			intent.putExtra(PLUS_PACKAGE + ".CONTENT_URL", uri);
			return this;
		}

		public Builder setType(String type) {
			intent.setType(type);
			return this;
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Intent getIntent() {
			return intent;
		}
	}
}

/* Stand-in for com.facebook.widget.FacebookDialog of the Facebook SDK 3.x (not in the repo): only its Callback type is used. */
package com.facebook.widget;

public class FacebookDialog {
	public interface Callback {
	}
}

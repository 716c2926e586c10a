/* Stand-in for com.facebook.SessionLoginBehavior of the Facebook SDK 3.x (not in the repo). */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK, SUPPRESS_SSO
}

/* Stand-in for com.facebook.SessionDefaultAudience of the Facebook SDK 3.x (not in the repo). */
package com.facebook;

public enum SessionDefaultAudience {
	FRIENDS
}

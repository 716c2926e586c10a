/* Stand-in for com.facebook.AccessTokenSource of the Facebook SDK 3.x (not in the repo): only used as a parameter type. */
package com.facebook;

public enum AccessTokenSource {
}

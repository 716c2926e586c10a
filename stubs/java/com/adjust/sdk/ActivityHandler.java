/* Stand-in for com.adjust.sdk.ActivityHandler (Adjust's SDK): keeps the install's attribution and the adid. */
package com.adjust.sdk;

public final class ActivityHandler {
	AdjustAttribution attribution;
	String adid;
}

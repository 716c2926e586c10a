/* Stand-in for com.adjust.sdk.AdjustAttribution (Adjust's SDK): the install's attribution, as plain fields. */
package com.adjust.sdk;

public final class AdjustAttribution {
	public String network;
	public String campaign;
}

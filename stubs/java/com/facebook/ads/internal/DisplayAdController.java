/* Stand-in for com.facebook.ads.internal.DisplayAdController of Facebook Audience Network (not rebuilt): the controller
 * of an ad shown for a placement, holding its placement id. */
package com.facebook.ads.internal;

public final class DisplayAdController {
	private final String placementId;

	public DisplayAdController(String placementId) {
		this.placementId = placementId;
	}
}

/* Stand-in for com.adjust.sdk.AdjustInstance (Adjust's SDK): holds the ActivityHandler, which keeps the attribution and
 * adid the host hands over as Adjust's server would answer them; none until then. */
package com.adjust.sdk;

public final class AdjustInstance {
	private final ActivityHandler activityHandler = new ActivityHandler();

	String getAdid() {
		return activityHandler.adid;
	}

	/** The host's part: Adjust's server answered the install's attribution and the device's adid (null: none yet). */
	public void attributionReceived(AdjustAttribution attribution, String adid) {
		activityHandler.attribution = attribution;
		activityHandler.adid = adid;
	}
}

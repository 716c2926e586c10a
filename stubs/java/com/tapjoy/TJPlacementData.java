/* Stand-in for com.tapjoy.TJPlacementData of the Tapjoy SDK 11.x (not in the repo): a placement's name, content URL and
 * the Tapjoy server's response text for it, as the run gives them. */
package com.tapjoy;

import java.io.Serializable;

public class TJPlacementData implements Serializable {
	private final String placementName;
	private final String url;
	private final String httpResponse;

	public TJPlacementData(String placementName, String url, String httpResponse) {
		this.placementName = placementName;
		this.url = url;
		this.httpResponse = httpResponse;
	}

	public String getPlacementName() {
		return placementName;
	}

	public String getUrl() {
		return url;
	}

	public String getHttpResponse() {
		return httpResponse;
	}
}

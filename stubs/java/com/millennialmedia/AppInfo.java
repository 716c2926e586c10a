// Stand-in for com.millennialmedia.AppInfo (Millennial Media SDK, not rebuilt): the app's site id, as the host sets it.
package com.millennialmedia;

public final class AppInfo {
	private String siteId;

	public AppInfo setSiteId(String siteId) {
		this.siteId = siteId;
		return this;
	}

	public String getSiteId() {
		return siteId;
	}
}

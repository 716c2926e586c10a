/* Stand-in for com.google.android.gms.common.api.Api (Google Play services): names a service API a client asks for. */
package com.google.android.gms.common.api;

public final class Api<O> {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}

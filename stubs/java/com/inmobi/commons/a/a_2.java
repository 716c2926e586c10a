// Stand-in for the InMobi SDK's internal holder of the account id (com.inmobi.commons.a.a_2, as the integration names
// it): d() answers the account id the SDK was initialised with.
package com.inmobi.commons.a;

public final class a_2 {
	private static String accountId;

	public static void a(String id) {
		accountId = id;
	}

	public static String d() {
		return accountId;
	}
}

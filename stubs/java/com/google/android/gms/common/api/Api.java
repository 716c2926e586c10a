/* Stand-in for com.google.android.gms.common.api.Api (Google Play services): a service API a client asks for. */
package com.google.android.gms.common.api;

public final class Api<O> {
}

/* Stand-in for com.amazon.device.iap.model.UserDataResponse of Amazon In-App Purchasing (not in the repo); the stand-in
 * client never sends one. */
package com.amazon.device.iap.model;

public final class UserDataResponse {
}

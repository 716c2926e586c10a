/* Stand-in for com.facebook.ads.AdError of Facebook Audience Network (not rebuilt): the error an ad listener is given. */
package com.facebook.ads;

public class AdError {
}

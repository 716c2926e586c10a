/* Stand-in for com.facebook.ads.Ad of Facebook Audience Network (not rebuilt): an ad, as its listeners get it. */
package com.facebook.ads;

public interface Ad {
}
